package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * <p>An instance of <code>SsaBDEResult</code> exposes a 
 * read-only view on a result object, that can be rendered to a XML document 
 * by calling its <code>toXml()</code> method.</p>
 *
 */
final class SsaBDEResult 
{
	//	Static Final Members
	static final String MC_REC_CANNOT_DELIVER		= "EmRecCannotDeliver";
	static final String MC_REC_EVENT_REJECTED		= "EmRecEventRejected";
	
	static final String MC_FATAL_EVENT_EMPTY 		= "EmFatalEmptyEvent";
	static final String MC_FATAL_UNKNOWN_TYPE 		= "EmFatalUnknownEventType";
	static final String MC_FATAL_PARSE_ERROR 		= "EmFatalParsingEvent";
	static final String MC_FATAL_NO_SUBSCRIPTION 	= "EmFatalNoSubscription";
	static final String MC_FATAL_CANNOT_MAP		 	= "EmFatalCannotMapData";
	static final String MC_FATAL_CANNOT_DELIVER	 	= "EmFatalCannotDeliver";
	static final String MC_FATAL_EVENT_REJECTED	 	= "EmFatalEventRejected";
	static final String MC_FATAL_UNKNOWN 			= "EmFatalUnknown";

	/**
	 * One builder is shared by every instance and creates each result's document.
	 */
	private static DocumentBuilder s_documentBuilder;
	static {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			s_documentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException eConfig) {
			CWConnectorExceptionObject msgobj = 
				SsaUtility.generateAndLogException(
							null, 
							-1,
							50851, 
							4, 
							SsaBDEResult.class.getName(), 
							SsaUtility.stackTraceToString(eConfig));
			// A static initializer cannot throw a checked exception, so this must be unchecked. It
			// fails class initialization, and every later use of the class then fails too.
			throw new SsaConfigurationException(msgobj.getMsg());
		}		
	}
	
	/**
	 * This must stay below the static block. The instance field initializer uses
	 * s_documentBuilder, which would still be null if this line ran first.
	 */
	static final SsaBDEResult EMPTY_RESULT = new SsaBDEResult();
	
	//	Private member variables
	private final Document m_document = s_documentBuilder.newDocument(); 
	
	/**
	 * Every result starts as a document holding only an empty <Result> root element.
	 */
	private SsaBDEResult () {
		Element elDocRoot = m_document.createElement("Result");
		m_document.appendChild(elDocRoot);
	}

	/**
	 * Creates a new result object containing a &lt;Result&gt; element with
	 * a message code, type error, message text and message source being appended. 
	 * An <code>SsaBDEResult</code> instance has an equivalent XML representation 
	 * of the following Form
	 * <pre>
	 * &lt;Result&gt;
	 *   &lt;messageCode&gt;<I>messageCode</I>&lt;/messageCode&gt;
	 *   &lt;messageType&gt;Error&lt;/messageType&gt;
	 *   &lt;messageText&gt;<I>messageText</I>&lt;/messageText&gt;
	 *   &lt;messageSource&gt;EventManager:ConnectorForWBI&lt;/messageSource&gt;
	 * &lt;/Result&gt;
	 * </pre>
	 * 
	 * @param	messageCode	a <code>String</code> identifying a reason code. 
	 * Those codes can be found in the class constants defined at the top 
	 * of this class. 
	 * The <code>messageCode</code> string becomes the text of a 
	 * <code>messageCode</code> element being created and appended to the 
	 * result document being created. 
	 * @param	messageText	a <code>String</code> representing a message 
	 * text, <code>messageText</code> string becomes the text of a 
	 * <code>messageText</code> element being created and appended to the 
	 * result document being created.
	 *  
	 */
	SsaBDEResult(String messageCode, String messageText)
	{
		// this() must run first, because it creates the root that getDocumentElement returns
		// below.
		this();
//		Element the <Result> document element 
		Element elDocRoot = m_document.getDocumentElement();

//		Create and intialize the <messageCode> child element
		Element elMsgCode = m_document.createElement("messageCode");
		Text tnMsgCode = m_document.createTextNode(messageCode);
		elMsgCode.appendChild(tnMsgCode);
		elDocRoot.appendChild(elMsgCode);

//		Create and initialize the <messageType> child element
		Element elMsgType = m_document.createElement("messageType");
		Text tnMsgType = m_document.createTextNode("Error");
		elMsgType.appendChild(tnMsgType);
		elDocRoot.appendChild(elMsgType);

//		Create and initialize the <messageText> child element
		Element elMsgText = m_document.createElement("messageText");
		Text tnMsgText = m_document.createTextNode(messageText);
		elMsgText.appendChild(tnMsgText);
		elDocRoot.appendChild(elMsgText);
		
//		Create and initialize the <messageSource> child element
		Element elMsgSource = m_document.createElement("messageSource");
		// Every error result carries this same fixed source text, whatever the code and message.
		Text tnMsgSource = m_document.createTextNode("EventManager:ConnectorForWBI");
		elMsgSource.appendChild(tnMsgSource);
		elDocRoot.appendChild(elMsgSource);
	}
	
	/**
	 * Returns the <code>Document</code> root node of the result object, that 
	 * can be used to write the result object as a XML document.
	 *
	 * @return <code>Document</code> the <code>Document</code> root node 
	 * of the result object
	 */
	Document toXml()
	{
		// The live document is returned, not a copy, so any change a caller makes through it
		// changes this result.
		return m_document;
	} 
}
