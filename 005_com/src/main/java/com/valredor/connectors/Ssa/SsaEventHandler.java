package com.valredor.connectors.Ssa;

import CxCommon.Exceptions.IllegalLocaleException;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.eibus.xml.util.NiceW3CDOMWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SsaEventHandler class is responsible for processing application events
 * received from client applications.
 */
final class SsaEventHandler
{
	// Element Tag Constants
	private static final String TAG_DATA_AREA = "DataArea";
	private static final String TAG_CONTROL_AREA = "ControlArea";
	private static final String TAG_EVENT_ENTITY = "eventEntity";
	private static final String TAG_EVENT_ACTION = "eventAction";
	private static final String TAG_EVENT_SUPPLIER = "eventSupplier";
	private static final String TAG_EVENT_TIMESTAMP = "eventTimeStamp";

	// The Agent
	private final SsaAgent m_agent;
	// The Agent Properties
	private final SsaAgentProperties m_agentProperties;

	/**
	 * Construct a SsaEventHandler using the given SsaAgent and
	 * SsaAgentProperties.
	 * 
	 * @param agent
	 *            The SsaAgent
	 * @param agentProperties
	 *            The SsaAgentProperties
	 */
	SsaEventHandler(final SsaAgent agent, final SsaAgentProperties agentProperties)
	{
		m_agent = agent;
		m_agentProperties = agentProperties;
	}

	/**
	 * Processes the application event described by the given DOM Node, either
	 * an Element node or a Document node. If the Node is a Document node, the
	 * document element is used.
	 * 
	 * @param node
	 *            The DOM Node describing the application event to be processed
	 * @return The SsaBDEResult containing the MQO (and result) to be returned
	 *         to the Event Store
	 */
	public SsaBDEResult handleEvent(final Node node)
	{
		// A null node is rejected before anything else, with the same result code used for other
		// unusable input below.
		if (node == null)
		{
			final String message = SsaUtility.generateAndLogMessage(null, 50701, 3);
			return new SsaBDEResult("EmFatalEmptyEvent", message);
		}

		// Initialise Variables
		String eventEntity = null, eventAction = null;
		String eventLocale = null, eventLocaleDisplay = null;
		String eventSupplier = null, eventTimeStamp = null, eventTimeStampSequenceNr = null;
		String objectEventID = null;
		Map unknownElements = null;
		Element controlArea = null, dataArea = null;
		Element rootElement = null;

		// Local finals with constant initializers are constant expressions, so they are legal as
		// case labels in the switch below.
		final int NODE_TYPE_ELEMENT = Node.ELEMENT_NODE;
		final int NODE_TYPE_DOCUMENT = Node.DOCUMENT_NODE;

		// Retrieve Root Element
		SsaUtility.trace(1, "Retrieving Root Element from xmlDoc...");
		switch (node.getNodeType())
		{
			case NODE_TYPE_ELEMENT :
			{
				rootElement = (Element) node;
				break;
			}
			case NODE_TYPE_DOCUMENT :
			{
				final Document document = (Document) node;
				// A Document that has no document element yields null here, which the check after
				// the switch turns into EmFatalEmptyEvent.
				rootElement = document.getDocumentElement();
				break;
			}
			// Any other node type, such as a text or attribute node, is treated like an empty
			// event.
			default :
			{
				final String message = SsaUtility.generateAndLogMessage(null, 50702, 3);
				return new SsaBDEResult("EmFatalEmptyEvent", message);
			}
		}

		if (rootElement == null)
		{
			final String message = SsaUtility.generateAndLogMessage(null, 50703, 3);
			return new SsaBDEResult("EmFatalEmptyEvent", message);
		}
		SsaUtility.trace(1, "Root Element retrieved from xmlDoc.");

		// Iterate Root Element Children
		SsaUtility.trace(1, "Retrieving ControlArea Element from xmlDoc...");
		// Only the first child per tag name is kept. Each expected tag is removed as it is
		// consumed, so whatever remains in the map afterwards is the set of unrecognised tags.
		unknownElements = getFirstChildElements(rootElement);

		// Retrieve ControlArea Element
		controlArea = (Element) unknownElements.remove(TAG_CONTROL_AREA);
		// A missing ControlArea is reported as an unknown event type, whereas a missing DataArea
		// is reported as a parsing error.
		if (controlArea == null)
		{
			final String message = SsaUtility.generateAndLogMessage(null, 50704, 3);
			return new SsaBDEResult("EmFatalUnknownEventType", message);
		}
		SsaUtility.trace(1, "Retrieved ControlArea Element from xmlDoc.");

		// Retrieve DataArea Element
		SsaUtility.trace(1, "Retrieving DataArea Element from xmlDoc...");
		dataArea = (Element) unknownElements.remove(TAG_DATA_AREA);
		if (dataArea == null)
		{
			final String message = SsaUtility.generateAndLogMessage(null, 50705, 3, new Object[]{TAG_DATA_AREA,
					rootElement.getTagName()});
			return new SsaBDEResult("EmFatalParsingEvent", message);
		}
		SsaUtility.trace(1, "Retrieved DataArea Element from xmlDoc.");

		// Iterate Unrecognized Elements
		SsaUtility.trace(1, "Iterating Unrecognized Elements from xmlDoc...");
		// Unrecognised elements are only traced and never fail the event. HashMap gives no fixed
		// order, so the trace order can vary.
		for (final Iterator it = unknownElements.keySet().iterator(); it.hasNext();)
		{
			final String tagName = (String) it.next();
			SsaUtility.trace(1, "Ignoring unrecognised element \'" + tagName + "\' in root element");
		}
		SsaUtility.trace(1, "Finished Iterating Unrecognized Elements from xmlDoc...");

		try
		{
			// Retrieve eventEntity
			SsaUtility.trace(1, "Retrieving eventEntity Element from ControlArea...");
			unknownElements = getFirstChildElements(controlArea);

			final Element eventEntityElement = (Element) unknownElements.remove(TAG_EVENT_ENTITY);
			eventEntity = SsaBDEBOHandler.getText(eventEntityElement);
			if (eventEntity == null)
			{
				final String message = SsaUtility.generateAndLogMessage(null, 50705, 3, new Object[]{TAG_EVENT_ENTITY,
						"ControlArea"});
				return new SsaBDEResult("EmFatalParsingEvent", message);
			}
			SsaUtility.trace(1, "Retrieved eventEntity Element from ControlArea.");

			// Retrieve Optional eventLocale
			SsaUtility.trace(1, "Retrieving Optional eventLocale Element from ControlArea...");
			final Element eventLocaleElement = (Element) unknownElements.remove("eventLocale");
			eventLocale = SsaBDEBOHandler.getText(eventLocaleElement);
			// The display form is used only in the trace message. eventLocale itself stays null,
			// and processEvent resolves null to the global locale.
			eventLocaleDisplay = (eventLocale == null) ? "DEFAULT" : "\'" + eventLocale + "\'";
			SsaUtility.trace(1, "Retrieved Optional eventLocale Element from ControlArea.");

			// Retrieve eventAction
			SsaUtility.trace(1, "Retrieving eventAction Element from ControlArea...");
			final Element eventActionElement = (Element) unknownElements.remove(TAG_EVENT_ACTION);
			eventAction = SsaBDEBOHandler.getText(eventActionElement);
			if (eventAction == null)
			{
				final String message = SsaUtility.generateAndLogMessage(null, 50705, 3, new Object[]{TAG_EVENT_ACTION,
						"ControlArea"});
				return new SsaBDEResult("EmFatalParsingEvent", message);
			}
			SsaUtility.trace(1, "Retrieved eventAction Element from ControlArea.");

			// Retrieve eventSupplier
			SsaUtility.trace(1, "Retrieving eventSupplier Element from ControlArea...");
			final Element eventSupplierElement = (Element) unknownElements.remove(TAG_EVENT_SUPPLIER);
			eventSupplier = SsaBDEBOHandler.getText(eventSupplierElement);
			if (eventSupplier == null)
			{
				final String message = SsaUtility.generateAndLogMessage(null, 50705, 3, new Object[]{TAG_EVENT_SUPPLIER,
						"ControlArea"});
				return new SsaBDEResult("EmFatalParsingEvent", message);
			}
			SsaUtility.trace(1, "Retrieved eventSupplier Element from ControlArea.");

			// Retrieve eventTimeStamp
			SsaUtility.trace(1, "Retrieving eventTimeStamp Element from ControlArea...");
			final Element eventTimeStampElement = (Element) unknownElements.remove(TAG_EVENT_TIMESTAMP);
			eventTimeStamp = SsaBDEBOHandler.getText(eventTimeStampElement);
			if (eventTimeStamp == null)
			{
				final String message = SsaUtility.generateAndLogMessage(null, 50705, 3, new Object[]{TAG_EVENT_TIMESTAMP,
						"ControlArea"});
				return new SsaBDEResult("EmFatalParsingEvent", message);
			}
			// Retrieve optional eventTimeStampSequenceNR
			final Element eventTimeStampSequenceNrElement = (Element) unknownElements.remove("eventTimeStampSequenceNR");
			eventTimeStampSequenceNr = SsaBDEBOHandler.getText(eventTimeStampSequenceNrElement);
			// An absent sequence number becomes an empty string, so the event ID always keeps both
			// '!' separators. For example, supplier "A" and timestamp "T" give "A!T!", and with
			// sequence "3" they give "A!T!3".
			if (eventTimeStampSequenceNr == null)
			{				
				eventTimeStampSequenceNr = new String();
			}
			// Computed Object Event ID for Message:
			// it is a combination of eventSupplier, eventTimeStamp, and sequenceNr
			objectEventID = new StringBuffer().append(eventSupplier).append('!').append(eventTimeStamp).append('!').append(eventTimeStampSequenceNr).toString();
			SsaUtility.trace(1, "Retrieved eventTimestamp Element from ControlArea.");

			// Iterate Unrecognized Elements
			SsaUtility.trace(1, "Iterating Unrecognized Elements in ControlArea.");
			for (final Iterator it = unknownElements.keySet().iterator(); it.hasNext();)
			{
				final String tagName = (String) it.next();
				SsaUtility.trace(1, "Ignoring Unrecognised Element \'" + tagName + "\' in ControlArea");
			}
			SsaUtility.trace(1, "Finished Iterating Unrecognized Elements in ControlArea.");

		}
		catch (final ParseException e)
		{
			// The ParseException's own message becomes the result text.
			final String message = e.getExceptionObject().getMsg();
			return new SsaBDEResult("EmFatalParsingEvent", message);
		}
		// Trace Event Details
		SsaUtility.generateAndLogMessage(null, 50710, 1, new Object[]{eventEntity, eventAction, objectEventID, eventLocaleDisplay});

		// Process Event
		return processEvent(dataArea, eventEntity, objectEventID, eventAction, eventLocale);
	}

	/**
	 * Scans an Element node for child elements and maps each tag name to the
	 * first child element having that name.
	 * 
	 * @param element
	 *            The element to scan for -first- child elements.
	 * @return a Map from tag name to the first child element with that tag.
	 */
	private static Map getFirstChildElements(final Element element)
	{
		// Only direct children are scanned, and text, comment and other non-element nodes are
		// skipped. The first element with a given tag wins, and later duplicates are traced and
		// dropped. An element with no child elements gives an empty map, never null.
		final Map map = new HashMap();

		// Iterate Element Children
		final NodeList children = element.getChildNodes();
		final int length = children.getLength();
		for (int i = 0; i < length; i++)
		{
			final Node node = children.item(i);

			if (node instanceof Element)
			{
				// Retrieve Child Element Information
				final Element child = (Element) node;
				final String tagName = child.getTagName();

				// Add the Child to the Map
				if (map.containsKey(tagName))
				{
					SsaUtility.trace(1, "Ignoring duplicate \'" + tagName + "\' element (" + child + ") under \'" + element.getTagName() + "\' element.");
				}
				else
				{
					map.put(tagName, child);
				}
			}
		}
		return map;
	}

	/**
	 * Processes the Data Area element specified by the given parameters and
	 * returns an SsaBDEResult describing the results of the processing
	 * 
	 * @param dataArea
	 *            The DataArea element to be processed
	 * @param eventEntity
	 *            The eventEntity associated with the given Data Area (Tag)
	 * @param eventAction
	 *            The eventAction associated with the given Data Area. (Tag)
	 * @param eventLocale
	 *            The eventLocale associated with the given Data Area. (Tag)
	 * @return the SsaBDEResult containing the MQO to be returned to the Event
	 *         Store
	 */
	private SsaBDEResult processEvent(final Element dataArea, final String eventEntity, final String objectEventID, final String eventAction, final String eventLocale)
	{
		// Initialise Data Objects
		String verb = null;
		String locale = null;
		String busObjBEType = null;
        // With no prefix, the entity name is used as the business object type unchanged. With
        // prefix "X_" and entity "Order", the type becomes "X_Order".
        String nounNamePrefix = this.m_agentProperties.businessObjectNamePrefix;

		// Map to Business Object Name
		if (nounNamePrefix == null)
		{
			busObjBEType = eventEntity;
		}
		else
		{
            busObjBEType = new StringBuffer().append(nounNamePrefix).append(eventEntity).toString();
		}
		SsaUtility.trace(1, "Mapped \'" + eventEntity + "\' to \'" + busObjBEType + "\'");

		// Initialise Locale
		locale = (eventLocale == null) ? CWConnectorUtil.getGlobalLocale() : eventLocale;
		// The verb starts as the raw eventAction text and is normalised below only if it matches a
		// known verb.
		verb = eventAction;

		// Business object type published to WBI (the collection type for List events)
		String publishedBOType = busObjBEType;

		// Process for Error
		SsaBDEResult result = null;

		// Create Business Object
		CWConnectorBusObj listCollectionBO = null;
		CWConnectorBusObj srcBusObj = null;

		// The four known verbs are matched case-insensitively and replaced with their canonical
		// spelling, so "list" and "LIST" both become "List". Any other action is passed on
		// unchanged to the subscription check.
		try
		{
			// If verb is 'List', create the ListCollection BO
			if (verb.equalsIgnoreCase("List"))
			{
				// For List, the published type is the collection type: "X_Order" becomes
				// "X_OrderCollection". Each child is still created as the plain busObjBEType.
				publishedBOType = new String(publishedBOType + "Collection");

				// Create Collection Business Object (Instantiate an instance)
				SsaUtility.trace(1, "Instantiating Business Object: " + publishedBOType);
				listCollectionBO = CWConnectorUtil.createBusObj(publishedBOType);
				SsaUtility.trace(1, "Finished Instantiating Business Object: " + publishedBOType);

				verb = new String("List");
			}
			else if (verb.equalsIgnoreCase("Create"))
			{
				verb = new String("Create");
			}
			else if (verb.equalsIgnoreCase("Change"))
			{
				verb = new String("Change");
			}
			else if (verb.equalsIgnoreCase("Delete"))
			{
				verb = new String("Delete");
			}

			// Trace Published Business Object Type
			SsaUtility.trace(1, "The business object type to publish is: " + publishedBOType + " and " + "the verb is: " + verb);

			// Check if the WebSphere Business Integration broker is
			// subscribed to the business object and verb
			// combination of the incoming request business object
			SsaUtility.trace(1, "Checking the Business Object and Verb Combination...");
			// Subscription is checked against the published type. For List events the collection
			// type must therefore be subscribed, not the element type.
			if (!m_agent.isSubscribed(publishedBOType, verb))
			{
				final String message = SsaUtility.generateAndLogMessage(null, 50706, 3, new Object[]{"processEvent", "isSubscribed", publishedBOType,
						verb});
				return new SsaBDEResult("EmFatalNoSubscription", message);
			}
			SsaUtility.trace(1, "Finished Checking the Business Object and Verb Combination.");

			// Iterate DataArea Nodes
			SsaUtility.trace(1, "Iterating Nodes of the DataElement...");
			// Every element child of DataArea is mapped into a fresh business object. Whitespace
			// and other non-element nodes are skipped.
			final NodeList nodes = dataArea.getChildNodes();
			for (int index = 0; index < nodes.getLength(); index++)
			{
				final Node node = nodes.item(index);

				// Map DataElement Child Elements
				if (node instanceof Element)
				{
					// Create a Business Object (Instantiate an instance)
					SsaUtility.trace(1, "Instantiating Business Object: " + busObjBEType + "...");
					srcBusObj = CWConnectorUtil.createBusObj(busObjBEType);
					SsaUtility.trace(1, "Finished Instantiating Business Object: " + busObjBEType);

					// Map Child Element to Business Object
					SsaBDEBOHandler.mapToBusinessObject((Element) node, srcBusObj, null);

					if (verb.equalsIgnoreCase("List"))
					{
						// Add Business Object to Containing Collection
						SsaUtility.trace(1, "Adding Business Object to Results...");
						// Using the current count as the index appends to the end, so Results
						// keeps DataArea order. For example, the third element child lands at
						// index 2.
						listCollectionBO.setBusObjValue("Results", srcBusObj, listCollectionBO.getObjectCount("Results"));
						SsaUtility.trace(1, "Finished Adding Business Object to Results.");
					}
				}
			}
			SsaUtility.trace(1, "Finished Iterating Nodes of the DataElement.");
			// For List events publish the collection, otherwise the last mapped
			// business object
			if (verb.equalsIgnoreCase("List"))
			{
				result = publishEventToWBI(listCollectionBO, objectEventID, verb, locale);
			}
			else
			{
				if (srcBusObj == null)
				{
					final String message = SsaUtility.generateAndLogMessage(null, 50705, 3, new Object[]{eventEntity, TAG_DATA_AREA});
					return new SsaBDEResult("EmFatalParsingEvent", message);
				}
				result = publishEventToWBI(srcBusObj, objectEventID, verb, locale);
			}
		}
		catch (final SpecNameNotFoundException e)
		{
			// Raised when either the collection type or the element type has no business object
			// definition. The DataArea is serialised into the message for diagnosis.
			final String message = SsaUtility.generateAndLogMessage(null, 50707, 3, new Object[]{"processEvent",
					"CreateBusinessObject", busObjBEType, new NiceW3CDOMWriter(dataArea).toString(), verb, locale, "PushSsaException", e.getMessage()});
			return new SsaBDEResult("EmFatalParsingEvent", message);
		}
		catch (final CWException e)
		{
			// Any other connector API failure in the block, including errors from mapping a child
			// element, ends up here.
			String message = SsaUtility
					.generateAndLogMessage(null, 50740, 3, new Object[]{new NiceW3CDOMWriter(dataArea).toString(), SsaUtility.stackTraceToString(e)});
			return new SsaBDEResult("EmFatalParsingEvent", message);
		}
		return result;
	}

	/**
	 * A helper subroutine that is called from processEvent. Publishes an
	 * Application Event to WBI by calling gotApplEvent() of the agent.
	 * 
	 * @param sourceBusObj
	 *            Business Object to be published to WBI
	 * @param ObjEventId
	 *            eventId to be used for EDA or DEE
	 * @return BDEResult to the Business Delivery Engine.
	 */
	private SsaBDEResult publishEventToWBI(final CWConnectorBusObj sourceBusObj, final String ObjEventId, final String verb, final String locale)
	{

		// Trace to Log
		SsaUtility.trace(1, "Publishing the Event to WBI...");

		// Set Business Object Verb
		SsaUtility.trace(1, "Setting the Active Verb for the Business Object...");
		String errMessage = null;
		try
		{
			// The verb is set first, then the locale, then the duplicate-elimination ID. The first
			// failure returns a result without anything being sent.
			sourceBusObj.setVerb(verb);
		}
		catch (final InvalidVerbException e)
		{
			errMessage = SsaUtility.generateAndLogMessage(null, 50741, 3, new Object[]{verb, sourceBusObj.getName(),
					SsaUtility.stackTraceToString(e)});
			return new SsaBDEResult("EmFatalParsingEvent", errMessage);
		}
		SsaUtility.trace(1, "The " + verb + " Verb is set as Active Verb for the Business Object.");

		// Set Locale
		SsaUtility.trace(1, "Setting the locale for the Business Object...");
		try
		{
			sourceBusObj.setLocale(locale);
		}
		catch (final IllegalLocaleException e)
		{
			errMessage = SsaUtility.generateAndLogMessage(null, 50742, 3, new Object[]{locale, sourceBusObj.getName(),
					SsaUtility.stackTraceToString(e)});
			return new SsaBDEResult("EmFatalParsingEvent", errMessage);
		}
		SsaUtility.trace(1, "The locale is set: \'" + locale + "\'");

		SsaUtility.trace(1, "Set ObjectEventId of the Business Object.");
		// The ID is attached only when duplicate event elimination is enabled. A missing attribute
		// yields EmFatalCannotMapData, and a rejected value yields EmFatalCannotDeliver.
		if (this.m_agentProperties.duplicateEventElimination)
		{
			try
			{
                sourceBusObj.setDEEId(ObjEventId);
			}
			catch (final AttributeNotFoundException e)
			{
				errMessage = SsaUtility.generateAndLogMessage(null, 50715, 3, new Object[]{"publishEventToWBI", "setDEEId",
						sourceBusObj.getName(), "ObjectEventId", "AttributeNotFoundException", sourceBusObj.dump()});
				return new SsaBDEResult("EmFatalCannotMapData", errMessage);
			}
			catch (final AttributeValueException e)
			{
				errMessage = SsaUtility.generateAndLogMessage(null, 50716, 3, new Object[]{"publishEventToWBI", "setDEEId",
						sourceBusObj.getName(), "ObjectEventId", "AttributeValueException", sourceBusObj.dump()});
				return new SsaBDEResult("EmFatalCannotDeliver", errMessage);
			}
		}

		SsaUtility.trace(1, "The ObjectEventId is set to: " + ObjEventId);

		// Publish Event
		SsaUtility.trace(1, "Sending business object to WBI server...");
		int status = m_agent.gotApplEvent(sourceBusObj);
		SsaUtility.trace(1, "Status of gotApplEvent: " + status);

		// Process for WBIA return code
		switch (status)
		{
			// Only status 0 counts as success and returns EMPTY_RESULT. -9 is the only status
			// mapped to a recoverable result. -10 is reported as no subscription. -1 and every
			// unlisted status are treated as a fatal delivery failure.
			case -1 :
			{
				errMessage = SsaUtility.generateAndLogMessage(null, 50708, 3, new Object[]{"publishEventToWBI", "CreateRequestBO",
						sourceBusObj.getName()});
				return new SsaBDEResult("EmFatalCannotDeliver", errMessage);
			}
			case -9 :
			{
				errMessage = SsaUtility.generateAndLogMessage(null, 50709, 3, new Object[]{"publishEventToWBI", "CreateRequestBO",
						sourceBusObj.getName()});
				return new SsaBDEResult("EmRecCannotDeliver", errMessage);
			}
			case -10 :
			{
				// No subscription
				errMessage = SsaUtility.generateAndLogMessage(null, 50706, 3, new Object[]{"publishEventToWBI", "CreateRequestBO",
						sourceBusObj.getName(), verb});
				return new SsaBDEResult("EmFatalNoSubscription", errMessage);
			}
			case 0 :
			{
				SsaUtility.trace(1, "Finished Publishing the Event to WBI.");
				return SsaBDEResult.EMPTY_RESULT;
			}
			default :
			{
				errMessage = SsaUtility.generateAndLogMessage(null, 50708, 3, new Object[]{"publishEventToWBI", "CreateRequestBO",
						sourceBusObj.getName()});
				return new SsaBDEResult("EmFatalCannotDeliver", errMessage);
			}
		}
	}
}
