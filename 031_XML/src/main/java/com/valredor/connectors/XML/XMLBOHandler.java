package com.valredor.connectors.XML;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.utils.ConnectorUtil;
import com.valredor.connectors.utils.ProtocolHandlers.CWURLConnection;
import com.valredor.connectors.utils.exception.CW_URLTimedOutException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class XMLBOHandler extends BOHandlerBase {
	
	/**
	 * The platform line separator breaks up trace and error messages.
	 */
	private String newline = System.getProperty("line.separator");
	// needed for unique ObjectEventID
	private String connectorName = "";
	private boolean useCaches = false;
	private boolean mBusObjResponse = true;
	private Boolean mUseBase64Encoding;
	private Integer mMaxRetries;
	private String mPropUseDigitalSig;
	private Long ServerTimeout;
	private String Credentials;
	

	/**
	 * mMaxRetries is unboxed in the retry loop, so a null value fails every verb with message
	 * 50011. Timeout and credentials are only passed on to getContent.
	 */
	XMLBOHandler(String aName, boolean pUseCaches, boolean PBusObjResponse, Integer pMaxRetries, Boolean pUseBase64Encoding,Long pServerTimeout,String pCredentials) {
		connectorName = aName;
		useCaches = pUseCaches;
		mBusObjResponse = PBusObjResponse;
		mMaxRetries = pMaxRetries;
		mUseBase64Encoding = pUseBase64Encoding;
		ServerTimeout = pServerTimeout;
		Credentials = pCredentials;
		// READ Connector Properties values here
		mPropUseDigitalSig = JavaConnectorUtil.getConfigProp("UseDigitalSignature");
		// A missing UseDigitalSignature property is logged as message 50001 and treated as
		// "false".
		if (mPropUseDigitalSig==null) {
			
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(50001, 4, 0, 0, null ));
			mPropUseDigitalSig = "false";
		}
		setName("XMLBOHandler");
		if (JavaConnectorUtil.isTraceEnabled(1))
			JavaConnectorUtil.traceWrite(1, "XMLBOHandler initialized!");
	}
	
	/**
	 * Sends the request BO to the URL given in the parent BO and copies
	 * the reply into the matching response BO attribute.
	 */

	public int doVerbFor(BusinessObjectInterface aBusObj, ReturnStatusDescriptor aDescriptor) {    
		// Ensure we have a valid BO
		if (aBusObj == null) {
			// A null BO fails with the message "NULL BO" before anything else runs.
			return finalStatus("NULL BO", aDescriptor);
		}
		if (JavaConnectorUtil.isTraceEnabled(3)) {
			JavaConnectorUtil.traceWrite(3, "XMLBOHandler::doVerbFor()");
		}
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			JavaConnectorUtil.traceWrite(5, "XMLBOHandler::doVerbFor(): Parent Business Object *before* filling default values: " + aBusObj.dump());
		}
		String errorMsg = "";
		String data = "";
		String mimeType = "";
		Vector placeHolders = new Vector();
		int replyStatus = 0;
		try {
			// Do any default filling of attributes
			JavaConnectorUtil.initAndValidateAttributes(aBusObj);
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				JavaConnectorUtil.traceWrite(5, "XMLBOHandler::doVerbFor(): Parent Business Object *after* filling default values: " + aBusObj.dump());
			}
			data = (String) aBusObj.getAttrValue("URL"); 
			mimeType = (String) aBusObj.getAttrValue("MimeType");
			
			String bopPrefix = (String) aBusObj.getAttrValue("BOprefix");

			// Both checks share placeHolders, so when URL and MimeType are both missing the second
			// message carries both names.
			if (aBusObj.isIgnore("URL") || aBusObj.isBlank("URL")) {
				placeHolders.addElement("URL");
				errorMsg = JavaConnectorUtil.generateMsg(50014, 6, 0, 5, placeHolders );
			}
			if (aBusObj.isIgnore("MimeType") || aBusObj.isBlank("MimeType")) {
				placeHolders.addElement("MimeType");
				errorMsg = JavaConnectorUtil.generateMsg(50014, 6, 0, 5, placeHolders );
			}
			
			if (JavaConnectorUtil.isTraceEnabled(3)) {
				JavaConnectorUtil.traceWrite(3, "Using these attributes:" + newline +
						"\tURL                  : " + data + newline +
						"\tMimeType             : " + mimeType + newline+
						"\tBOprefix             : " +bopPrefix+ newline
						);
			}
			

			// No connection is attempted unless both URL and MimeType were present.
			if (errorMsg.equals(""))
			{
				// The loop allows mMaxRetries+1 passes, and the time-out handler stops at the pass
				// where i exceeds mMaxRetries. With mMaxRetries 3, time-outs on passes 1 to 3 log
				// 50002 and retry, and a time-out on pass 4 ends with 50003. With mMaxRetries 0
				// there is one pass, and a time-out ends it at once.
				for (int i = 1; i<=mMaxRetries+1; i++)
				{					
					if (JavaConnectorUtil.isTraceEnabled(3)) {
						JavaConnectorUtil.traceWrite(3, "XMLBOHandler::doVerbFor () : -- Try = " + i);
					}
					// If the URL's handler does not return a CWURLConnection, the cast throws
					// ClassCastException, which the generic Exception catch reports as 50011.
					try {
						// we create a new URLConnection object for each attempt
						CWURLConnection cwURLConnection = (CWURLConnection)(new URL(data).openConnection());
						// Set additional properties that we got using properties
						cwURLConnection.setProperty("Base64Encoding", mUseBase64Encoding);
						cwURLConnection.setUseCaches(useCaches);
						cwURLConnection.setProperty("UseDigitalSignature", mPropUseDigitalSig);
						
						// The request BO is looked up on every pass. If none is found,
						// BONotFoundException leaves the retry loop and is reported as 50008.
						BusinessObjectInterface requestBOi = (BusinessObjectInterface) aBusObj.getAttrValue(getRequestBOIndex(aBusObj));
						if (JavaConnectorUtil.isTraceEnabled(5)) {
							JavaConnectorUtil.traceWrite(5, " XMLBOHandler::doVerbFor(): Try ["+ i + "] Request BO dump :  " + newline + requestBOi.dump());
						}
						Object response = null;
						response = cwURLConnection.getContent(requestBOi,mimeType,bopPrefix,ServerTimeout,Credentials);						
						// A null response leaves replyStatus 0 and errorMsg empty, so the verb
						// still ends with status 1 and no response BO is copied.
						if (response != null) {
							if (response == "401") {
								errorMsg = "Unauthorized Access, This request requires HTTP authentication";
								aDescriptor.setErrorString(errorMsg);
								replyStatus = -1;
							} 
							else if (response.equals("Server is Busy")){
								errorMsg = "Failed to get Response :" + "Returning ";
								if (aDescriptor != null) {
									aDescriptor.setErrorString(errorMsg);
								}
								replyStatus = -1;
							}
							else if (response instanceof String && !response.equals("")){
								errorMsg = response.toString();
								aDescriptor.setErrorString(errorMsg);
								replyStatus = -1;
							}
							else if (mBusObjResponse) {
								// This is reached only when mBusObjResponse is true. A reply that
								// is not a BO becomes BONotFoundException and message 50008.
								if (response instanceof BusinessObjectInterface) {
									BusinessObjectInterface replyBo = (BusinessObjectInterface) response;
									replyStatus = 1;
									if (JavaConnectorUtil.isTraceEnabled(5)) {
										JavaConnectorUtil.traceWrite(5, "XMLBOHandler::doVerbFor() : Try [" + i + "] Reply BO dump :  " + newline + replyBo.dump());
									}
									// The reply's BO name picks the target attribute. If no
									// attribute matches, BONotFoundException is reported as 50008.
									int responseIndex = getResponseBOIndex(replyBo, aBusObj);
									BusinessObjectInterface boInterface = (BusinessObjectInterface) aBusObj.getAttrValue(responseIndex);
									if (boInterface != null) {
										if (JavaConnectorUtil.isTraceEnabled(5)) {
											JavaConnectorUtil.traceWrite(5, "Try [" + i + "] Response BO *before* copying reply :  " + newline + boInterface.dump());
										}
									} 
									else {
										if (JavaConnectorUtil.isTraceEnabled(5)) {
											JavaConnectorUtil.traceWrite(5, "Try [" + i + "] Response BO *before* copying reply :  null");
										}
									}
									// copy child object to the indexed attribute
									aBusObj.setAttrValue(responseIndex, replyBo); 
									// This is read back only to trace what the parent now holds.
									boInterface = (BusinessObjectInterface) aBusObj.getAttrValue(responseIndex);									
									if (JavaConnectorUtil.isTraceEnabled(5)) {
										JavaConnectorUtil.traceWrite(5, "Try [" + i + "] Response BO *after* copying reply :  " + newline + boInterface.dump());
									}
								} else {
									throw (new BONotFoundException("Try [" + i + "] Response from getContent() is not a BO"));
								}
							}
						}
						// Only a copied BO reply sets 1. The error branches above keep their
						// message.
						if (replyStatus == 1) {
							errorMsg = "";
						} 
						// any answer ends the loop; only a time-out leads to another try
						break; //come-out of for loop
					}
					catch(CW_URLTimedOutException tex) {
						// Each time-out refills the vector from empty, so 50002 and 50003 get the
						// try number, URL, newline and exception text, with the limit added for
						// 50003.
						placeHolders.clear();
						placeHolders.addElement(new Integer(i));
						placeHolders.addElement(data);
						placeHolders.addElement(newline);
						placeHolders.addElement(tex.toString());
						if (i > mMaxRetries) {
							placeHolders.addElement(new Integer(mMaxRetries));
							errorMsg = JavaConnectorUtil.generateMsg(50003, 6, 0, 5, placeHolders);
							break;
						} else {
							JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(50002, 6, 0, 4, placeHolders));
						}
					}
				} //end for loop
			}
		} catch (CxObjectNoSuchAttributeException e) {
			placeHolders.addElement(newline);
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());
			errorMsg = JavaConnectorUtil.generateMsg(50004, 6, 0, 3, placeHolders);
		} catch (CxObjectInvalidAttrException e) {
			placeHolders.addElement(newline);
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());
			errorMsg = JavaConnectorUtil.generateMsg(50005, 6, 0, 3, placeHolders);
		} catch (MalformedURLException e) {
			placeHolders.addElement(data);
			placeHolders.addElement(newline);
			placeHolders.addElement(newline);
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());	
			errorMsg = JavaConnectorUtil.generateMsg(50006, 6, 0, 5, placeHolders);
		} catch (IOException e) {
			placeHolders.addElement(data);
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());	
			errorMsg = JavaConnectorUtil.generateMsg(50007, 6, 0, 3, placeHolders);
		} catch (BONotFoundException e) {
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());	
			errorMsg = JavaConnectorUtil.generateMsg(50008, 6, 0, 2, placeHolders);
		} catch (BusObjSpecNameNotFoundException e) {
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());	
			errorMsg = JavaConnectorUtil.generateMsg(50009, 6, 0, 2, placeHolders);
		} catch (SetDefaultFailedException e) {
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());	
			errorMsg = JavaConnectorUtil.generateMsg(50010, 6, 0, 2, placeHolders);
		} 

		
		catch (Exception e) {
			placeHolders.addElement(data);
			placeHolders.addElement(newline);
			placeHolders.addElement(e.toString());	
			errorMsg = JavaConnectorUtil.generateMsg(50011, 6, 0, 3, placeHolders);
		} 
		catch (Throwable ex){ // catch all catcher.
			errorMsg = ConnectorUtil.getExceptionMsg(ex);
		}
		finally {	        
			 // Returning from finally makes this the single exit. Every path yields 1 only if
			 // errorMsg is still empty and -1 otherwise, and any exception pending from the try is
			 // discarded.
			 int result = finalStatus(errorMsg, aDescriptor);       
			 if (JavaConnectorUtil.isTraceEnabled(5)) {
				 JavaConnectorUtil.traceWrite(5, "Parent BO being returned to collaboration is : " + newline + aBusObj.dump());
			 }
			 return result;
		}
	}
	
	/**
	 * The request BO is the first attribute of the parent that holds
	 * a BO and is neither blank nor ignored.
	 * @param parentBOi
	 * @return int containing the index to the request BO
	 */
	protected int getRequestBOIndex(BusinessObjectInterface parentBOi) throws BONotFoundException {
		int numAttrs = parentBOi.getAttrCount();
		int attrIdx = 0;
		Object o = null;
		// The last attribute is never checked: with 4 attributes only indices 0 to 2 are tried. An
		// attribute whose read throws is skipped.
		while (attrIdx <numAttrs-1) {
			try{
				o = parentBOi.getAttrValue(attrIdx);
				if (((!parentBOi.isBlank(attrIdx)) && (!parentBOi.isIgnore(attrIdx))) 
						&& ((o instanceof BusinessObjectInterface))) {
					break;
				}
			} catch (Exception ex) {
				//ignore exception
			}
			attrIdx++;
		} 
		// Reaching numAttrs-1 means no match. With 0 or 1 attributes the loop never runs and this
		// always throws.
		if (attrIdx > -1 && attrIdx < numAttrs-1) {
			return attrIdx;
		} else {
			throw new BONotFoundException("No 'RequestBO' found in the parent object!  " +
					newline + "RequestBO is the first BO element of parentBO which is not CxBlank or CxIgnore ");
		}
	}
	
	
	/**
	 * The response BO is the attribute of the parent whose type name
	 * matches the name of the BO returned by the remote application.
	 * @param childBOi
	 * @param parentBOi
	 * @return int containing the index to the response BO
	 */
	protected int getResponseBOIndex(BusinessObjectInterface childBOi, BusinessObjectInterface parentBOi) throws BONotFoundException {
		int numAttr = parentBOi.getAttrCount();
		int attrIdx = 0;
		// The bounds are the same as in getRequestBOIndex. The first attribute whose type name
		// equals the reply BO's name wins, so two attributes of that type resolve to the lower
		// index.
		while (attrIdx <numAttr-1) { // ignore the last attribute
			try{
				CxObjectAttr cxa = parentBOi.getAttrDesc(attrIdx);
				if (cxa.getTypeName().equals(childBOi.getName())) {
					break;
				}
			} catch (Exception ex) {}
			attrIdx++;
		} 
		if (attrIdx > -1 && attrIdx < numAttr-1) {
			return attrIdx;
		} else {
			throw new BONotFoundException( "Failed to find a 'ResponseBO' in parent object according to these criterias" + newline + 
					"\t 1. Must be of type BO" + newline +
					"\t 2. The name (ie type) of the BO should match with the name of BO returned from remote application " +
					"(this case [" + childBOi.getName() +"]");
		}
	}	
		
	protected final String objectEventID = "ObjectEventId";
	/**
	 * One generator is shared by all handler instances.
	 */
	static Random rand = new Random();
	
	/** 
	 * Cascade down through the business object tree and fill in
	 * every blank or ignored ObjectEventId with a unique value.
	 * 
	 * All BO's in a business object tree must have UNIQUE EventID's.
	 * They are built from the connector name, the current time
	 * and a random number.
	 */
	protected void fillObjectEventIDs(BusinessObjectInterface aBusObj) {
	    if (aBusObj == null) return;
		JavaConnectorUtil.traceWrite(3, "fillObjectEventIDs");
	
		// A caught attribute exception ends the walk of this BO only. Each recursive call catches
		// its own, so the parent carries on with its next attribute.
		try {
			int numAttr;
			
			// fill in the EventID if available
			// -------------------------------
			
			if ( aBusObj.isIgnore(objectEventID) || aBusObj.isBlank(objectEventID) ) {
				// The plus signs concatenate left to right after the string prefix, so the time
				// and the random int are appended as text, not added. "XML_" with time 1000 and
				// random -5 gives "XML_1000-5", and a negative random value shows as a minus sign.
				String evtID = connectorName + "_" +

				// use a combination of the current time in MS, PLUS a random number.
				  (new Date()).getTime() + rand.nextInt();
				aBusObj.setAttrValue( objectEventID, evtID);
				JavaConnectorUtil.traceWrite(5,"fillObjectEventIDs() : ObjectEventID=" + evtID );
			}
		
			
			// Need to iterate each attribute/container in the BO,
			// --------------------------------------------------
			
			// Iterate thru each attribute, check to see if it is a container,
			// and populate each of them BO's
			numAttr = aBusObj.getAttrCount();
			
			for (int i=0; i < numAttr; i++) {
				// Blank or ignored attributes are not descended into.
				if (aBusObj.isIgnore(i) || aBusObj.isBlank(i)) continue;
				
				CxObjectAttr attr = aBusObj.getAttrDesc(i);
			
				if (attr != null && attr.isObjectType()) {  // Only look for object types

					if (attr.isMultipleCard()) { // If the attribute is a container, need to iterate thru the BO's in the container
						CxObjectContainerInterface container = (CxObjectContainerInterface)aBusObj.getAttrValue(i);
						int numObj = container.getObjectCount();
						JavaConnectorUtil.traceWrite(5,"fillObjectEventIDs() : Attribute ["+container.toString()+"] is container...populating its children");
				
						for (int j=0; j<numObj; j++) {
							fillObjectEventIDs(container.getBusinessObject(j));
						}
					} else {					
						// populate the single BO for this attribute
						JavaConnectorUtil.traceWrite(5,"fillObjectEventIDs() : Attribute ["+attr.toString()+"] is an Object Type,  populating it ...");
						BusinessObjectInterface childBusObj = (BusinessObjectInterface) aBusObj.getAttrValue(i);
						fillObjectEventIDs(childBusObj);
					}
				}
			}
		   
		} catch (CxObjectNoSuchAttributeException e) {
			Vector placeHolders = new Vector(1);
			placeHolders.addElement(e.toString());
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(50012, 6, 0, 1, placeHolders));

		} catch (CxObjectInvalidAttrException e) {
			Vector placeHolders = new Vector();
			placeHolders.addElement(objectEventID);
			placeHolders.addElement(e.toString());
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(50013, 6, 0, 2, placeHolders));
		}
	}
	
	/**
	 * An empty errorMsg is the only success signal. Any other text is logged, copied to a non-null
	 * descriptor, and gives -1.
	 */
	protected int finalStatus(String errorMsg, ReturnStatusDescriptor aDescriptor) {
		if (errorMsg.equals("")) {
			return 1;
		} else {
			JavaConnectorUtil.logMsg(errorMsg);
			if (aDescriptor != null) {
				aDescriptor.setErrorString(errorMsg);
			}
			return -1;
		}
	}
	
}
