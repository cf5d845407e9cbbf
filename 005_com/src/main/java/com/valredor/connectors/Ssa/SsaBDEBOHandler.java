/*
 * Bridges connector business objects and an ElementManager back end. Each verb is turned into an
 * XML element, selection or filter, run through the manager, and the returned elements are mapped
 * back into business objects. The constructor creates and initializes the manager, doVerbFor may
 * then be called any number of times, and terminate closes it. Back-end failures and informational
 * messages are not thrown to the caller. They are appended as child objects to the business
 * object's FaultMessages attribute, and doVerbFor still returns 1. The static mapping helpers
 * recurse through nested child objects in both directions.
 */
package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;
import com.eibus.xml.util.NiceW3CDOMWriter;
import com.ssaglobal.bde.BdeException;
import com.ssaglobal.bde.BdeResultException;
import com.ssaglobal.bde.BdeToolkit;
import com.ssaglobal.bde.IBdeFilter;
import com.ssaglobal.bde.IBdeFilterExpression;
import com.ssaglobal.bde.IBdeMessage;
import com.ssaglobal.bde.IBdeMessageIterator;
import com.ssaglobal.bde.IBdeSelection;
import com.ssaglobal.bdeimpl.xml.ElementIterator;
import com.ssaglobal.bdeimpl.xml.ElementManager;

import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds one ElementManager for its whole life, so every doVerbFor call on an instance goes through
 * the same back-end session and reads that session's information messages afterwards.
 */
public class SsaBDEBOHandler {
	private java.io.PrintWriter transactionLogWriter = null;
	private SsaAgentProperties agentProperties = null;
	private String businessObjectName = null;
	/**
	 * Created and initialized in the constructor and closed only in terminate; no method here
	 * creates a replacement.
	 */
	private ElementManager manager = null;
	/**
	 * Stores the log writer and properties, then creates the manager and initializes it with the
	 * configured backendBusComponent. A BdeException during setup becomes a
	 * ConnectionFailureException built from SsaUtility.generateAndLogException, so a failed
	 * instance is never returned to the caller.
	 */
	public SsaBDEBOHandler(java.io.PrintWriter transactionLogWriter,
			SsaAgentProperties agentProperties, String businessObjectName)
			throws ConnectionFailureException {
		SsaUtility.trace(1, "SsaBDEBOHandler()");

		// Save this for later use
		this.transactionLogWriter = transactionLogWriter;
		this.agentProperties = agentProperties;
		this.businessObjectName = businessObjectName;

		try {

			// Create and initialize the ElementManager
			SsaUtility.generateAndLogMessage(
					this.transactionLogWriter, 50601, 1);
			manager = new ElementManager();
			
			// Initialization must succeed before any executeList, executeShow or executeMethod
			// call in doVerbFor.
			manager.initialize(this.agentProperties.backendBusComponent);
			SsaUtility.generateAndLogMessage(
					this.transactionLogWriter, 50602, 1);

		} catch (BdeException e) {

			throw new ConnectionFailureException(SsaUtility
					.generateAndLogException(
							this.transactionLogWriter,
							-1,
							50603,
							3,
							SsaUtility.stackTraceToString(e)));
		}
	}
	/**
	 * Closes the manager, logging before and after. A BdeException from close is logged at level 2
	 * and not rethrown, so shutdown continues for the caller.
	 */
	public void terminate() {
		SsaUtility.
		trace(1, "SsaBDEBOHandler().terminate");
		try{
			SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50604, 1);
			this.manager.close();
			SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50605, 1);
		}catch(BdeException e){
			SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50606, 2, SsaUtility.stackTraceToString(e));
		}
	}
	/**
	 * Routes by object type and verb. EventManager objects call the manager's publish-style
	 * executeMethod with a ControlArea element. List fills the Results attribute. Show and Delete
	 * send only key attributes. Every other verb sends the whole object and maps the reply back. A
	 * BdeException is turned into a fault message and the method still returns 1. A
	 * VerbProcessingFailedException passes through unchanged. Any other exception is wrapped in a
	 * new VerbProcessingFailedException.
	 */
	public int doVerbFor(CWConnectorBusObj busObj)
			throws VerbProcessingFailedException, ConnectionFailureException {
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		Element element = null;
		Element responseElement = null;
		Element childElement = null;
		Text childTextNode = null;
		CWConnectorBusObj childBusObj = null;

		try {
			SsaUtility.trace(1, "SsaBDEBOHandler.doVerbFor()");

			// BusinessObjectNamePrefix is optional: without one, names are taken as they are.
			String businessObjectNamePrefix = (null == agentProperties.businessObjectNamePrefix) ? ""
					: agentProperties.businessObjectNamePrefix;
			int businessObjectNamePrefixLen = businessObjectNamePrefix
					.length();

			// Extract the object type from the business object name
			String objectTypeName = busObj.getName();
			// The prefix length is cut off without checking that the name starts with the prefix.
			// For example, prefix "ABC_" turns "ABC_Party" into "Party". A name shorter than the
			// prefix makes substring throw, and the outer catch wraps that as a
			// VerbProcessingFailedException.
			objectTypeName = objectTypeName
					.substring(businessObjectNamePrefixLen);

			// Extract verb from business object
			String verb = busObj.getVerb();

			try {

				// Clear out the failure messages
				SsaUtility.trace(1,
                "Clearing the FaultMessages value of the business object...");
				// Clearing first matters because both error handlers append at
				// getObjectCount("FaultMessages"). Afterwards the list holds only messages from
				// this call.
				if (!busObj.isIgnore("FaultMessages")) {
					busObj.removeAllObjects("FaultMessages");
				}
				
				// In this branch the response of executeMethod is not mapped back. Selection and
				// filter stay null unless a publish verb below sets them.
				if (objectTypeName.equals("EventManager")) {

					IBdeSelection selection = null;
					IBdeFilter filter = null;

					// Create XML document & element that will be used to pass
					// additional information
					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();
					document = builder.newDocument();
					// The ControlArea element belongs to the new document but is never appended to
					// it. It is handed to executeMethod as a standalone element.
					element = document.createElement("ControlArea");

					// Determine the "root" object type because this is what the
					// agent expects for
					// publish/unpublish methods
					String rootObjectTypeName = busObj
							.getStringValue("ObjectName");

					// Unlike the object type above, the prefix is stripped here only when present.
					// With prefix "ABC_", "ABC_Order" becomes "Order" while "Order" is left as is.
					if (rootObjectTypeName
							.startsWith(businessObjectNamePrefix)) {
						rootObjectTypeName = rootObjectTypeName
								.substring(businessObjectNamePrefixLen);
					}

					// PublishList is the only verb that sends a filter. maxNumberOfObjects,
					// eventConsumer, eventBatchSize and language are added only when their
					// attributes are not ignored. destination is always added from
					// agentBusComponent.
					if (verb.equals("PublishList")) {

						SsaUtility
								.trace(1,
										"SsaBDEBOHandler.doVerbFor() Handling Verb: "
												+ verb);

						selection = mapToBdeSelection(busObj
								.getBusObjValue("Selection"));

						filter = mapToBdeFilter(busObj
								.getBusObjValue("Filter"));

						if (!busObj.isIgnore("MaxNumberOfObjects")) {
							childElement = document
									.createElement("maxNumberOfObjects");
							element.appendChild(childElement);
							childTextNode = document.createTextNode(busObj
									.getStringValue("MaxNumberOfObjects"));
							childElement.appendChild(childTextNode);
						}

						if (!busObj.isIgnore("EventConsumer")) {
							childElement = document.createElement("eventConsumer");
							element.appendChild(childElement);
							childTextNode = document.createTextNode(busObj
									.getStringValue("EventConsumer"));
							childElement.appendChild(childTextNode);
						}

						if (!busObj.isIgnore("EventBatchSize")) {
							childElement = document.createElement("eventBatchSize");
							element.appendChild(childElement);
							childTextNode = document.createTextNode(busObj
									.getStringValue("EventBatchSize"));
							childElement.appendChild(childTextNode);
						}


						if (!busObj.isIgnore("Language")) {
							childElement = document.createElement("language");
							element.appendChild(childElement);
							childTextNode = document.createTextNode(busObj
									.getStringValue("Language"));
							childElement.appendChild(childTextNode);
						}

						childElement = document.createElement("destination");
						element.appendChild(childElement);
						childTextNode = document
								.createTextNode(agentProperties.agentBusComponent);
						childElement.appendChild(childTextNode);
					}

					// PublishChanges sends a selection but leaves the filter null, and it has no
					// size or batch settings. eventConsumer and language are optional; destination
					// is always added.
					if (verb.equals("PublishChanges")) {

						SsaUtility
								.trace(1,
										"SsaBDEBOHandler.doVerbFor() Handling Verb: "
												+ verb);
						selection = mapToBdeSelection(busObj
								.getBusObjValue("Selection"));
						
						
						if (!busObj.isIgnore("EventConsumer")) {
							childElement = document.createElement("eventConsumer");
							element.appendChild(childElement);
							childTextNode = document.createTextNode(busObj
									.getStringValue("EventConsumer"));
							childElement.appendChild(childTextNode);
						}

						if (!busObj.isIgnore("Language")) {
							childElement = document.createElement("language");
							element.appendChild(childElement);
							childTextNode = document.createTextNode(busObj
									.getStringValue("Language"));
							childElement.appendChild(childTextNode);
						}

						childElement = document.createElement("destination");
						element.appendChild(childElement);
						childTextNode = document
								.createTextNode(agentProperties.agentBusComponent);
						childElement.appendChild(childTextNode);

					}

					// UnPublishChanges only traces, so it reaches executeMethod with an empty
					// ControlArea and null selection and filter. Any other verb on an EventManager
					// object does the same.
					if (verb.equals("UnPublishChanges")) {
						SsaUtility
								.trace(1,
										"SsaBDEBOHandler.doVerbFor() Handling Verb: "
												+ verb);
					}
					
					SsaUtility.
					trace(1, "Calling manager.executeMethod()...");
					SsaUtility.generateAndLogMessage(
							this.transactionLogWriter, 50611, 1);
					// Runs for every verb in the EventManager branch, including verbs none of the
					// blocks above recognized.
					manager.executeMethod(rootObjectTypeName, verb, selection,
							filter, element);
					SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50612, 1);
					SsaUtility.
					trace(1, "Returned from calling manager.executeMethod().");
				} else {
					// The three verb checks are separate ifs, but their conditions exclude each
					// other, so exactly one block runs for a non-EventManager object.
					if (verb.equals("List")) {

						SsaUtility.trace(1,
								"SsaBDEBOHandler.doVerbFor() Handling Verb: "
										+ verb);
						// Get the object type name of the "Results" element
						// (e,g. Party_Matches)
						// since this tells us what object type to create in the
						// for loop
						SsaUtility
								.trace(1,
										"Retrieving the object type of the results business object...");
						// The item type comes from the declared type of the Results attribute, not
						// from the request object's own name. Each returned element is created as
						// this type.
						String resultsObjectType = busObj
								.getTypeName("Results");
						SsaUtility
								.trace(
										1,
										"The object type of the results business object is: "
												+ resultsObjectType);

						// Determine the "root" object type because this is what
						// the agent
						// expects for the list method
						String rootObjectTypeName = resultsObjectType
								.substring(businessObjectNamePrefixLen);

						// Clear out the results before adding to it
						SsaUtility
								.trace(1,
										"Clearing the Results value of the business object...");
						// Emptying Results lets the resultsItem counter start at 0 and line up
						// with the array indices. Otherwise new items would overwrite existing
						// entries.
						if (!busObj.isIgnore("Results")) {
							busObj.removeAllObjects("Results");
						}
						SsaUtility
								.trace(1,
										"Finished clearing the Results value of the business object.");
						// Convert selection and filter from getBusObjValue to
						// BdeSelection and BdeFilter, respectively
						IBdeSelection selection = mapToBdeSelection(busObj
								.getBusObjValue("Selection"));

						IBdeFilter filter = mapToBdeFilter(busObj
								.getBusObjValue("Filter"));

						// Run a list sync verb against the agent manager
						SsaUtility.
						trace(1, "Calling manager.executeList()...");
						SsaUtility.generateAndLogMessage(
								this.transactionLogWriter, 50611, 1);
						// executeList returns the matching elements as an iterator. Each one is
						// logged, mapped into a fresh object of the Results type and stored at the
						// next index. Three returned elements end up at indices 0, 1 and 2.
						ElementIterator iterator = manager.executeList(
								rootObjectTypeName, verb, selection, filter);
						SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50612, 1);
						SsaUtility.
						trace(1, "Returned from calling manager.executeList().");
						SsaUtility
								.trace(1, "Iterating the results...");
						// Iterate through the results
						SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50613, 1);
						int resultsItem = 0;
						while (iterator.hasMoreElements()) {
							responseElement = iterator.nextElement();

							NiceW3CDOMWriter writerDebug = new NiceW3CDOMWriter(
									responseElement);
							SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50623, 1, writerDebug.toString());
							// Create an empty business object for each object
							// returned
							// and map the results element to the empty business
							// object
							SsaUtility
									.trace(1,
											"Creating empty object for individual result...");
							// A new child object per element keeps the results independent.
							// mapToBusinessObject appends nested children, so reusing one object
							// would mix results together.
							childBusObj = CWConnectorUtil.createBusObj(resultsObjectType);
							mapToBusinessObject(responseElement, childBusObj, this.transactionLogWriter);

							// Set each mapped object into the "Results"
							// attribute of the original busObj
							SsaUtility
									.trace(1,
											"Adding individual result to the results array...");
							busObj.setBusObjValue("Results", childBusObj,
									resultsItem);

							resultsItem++;
						}
						SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50614, 1);
						SsaUtility
								.trace(1,
										"Finished iterating the results.");
					}

					// Show and Delete send only the key attributes, as child elements of an
					// element named after the unprefixed object type. A CWException on one
					// attribute is swallowed and that key is left out, so the request may carry
					// fewer keys than the object defines.
					if (verb.equals("Show") || verb.equals("Delete")) {
						SsaUtility.trace(1,
								"SsaBDEBOHandler.doVerbFor() Handling Verb: "
										+ verb);
						factory = DocumentBuilderFactory.newInstance();
						builder = factory.newDocumentBuilder();
						document = builder.newDocument();
						element = document.createElement(objectTypeName);
						int attrCount = busObj.getAttrCount();
						for (int i = 0; i < attrCount; i++) {

							try {
								if (busObj.isKeyAttr(i)) {
									childElement = document.createElement(busObj
											.getAttrName(i));
									element.appendChild(childElement);
									childTextNode = document
											.createTextNode(busObj
													.getStringValue(i));
									childElement
											.appendChild(childTextNode);
								}
							} catch (CWException e) {
								// ignore these exceptions
							}
						}
						
						if (verb.equals("Delete")) {
							SsaUtility.trace(1,
									"Calling manager.executeMethod(Delete)...");
							SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50611, 1);
							// The Delete response is discarded, and the business object is
							// returned as the caller sent it, apart from any fault messages.
							manager.executeMethod(element, verb);
							SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50612, 1);
								SsaUtility
										.trace(
												1,
												"Returned from calling manager.executeMethod(Delete).");
						}

						if (verb.equals("Show")) {
							SsaUtility.trace(1,
									"Calling manager.executeShow()...");
							SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50611, 1);
							// Show passes null selection and filter. The reply is then mapped into
							// the caller's own object rather than a new one.
							responseElement = manager.executeShow(element, verb,
									null, null);
							SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50612, 1);
								SsaUtility
										.trace(1,
												"Returned from calling manager.executeShow().");

							busObj.prune();

							mapToBusinessObject(responseElement, busObj,this.transactionLogWriter);
						}
					}

					// Covers every verb not handled above, for example create or update style
					// verbs. The whole object, with nested children, is serialized by
					// mapFromBusinessObject, logged, sent, and the logged response is mapped back
					// into the same object.
					if (!verb.equals("List") && !verb.equals("Show")
							&& !verb.equals("Delete")) {
						SsaUtility
								.trace(1,
										"SsaBDEBOHandler.doVerbFor() Handling Verb: "
												+ verb);

                        factory = DocumentBuilderFactory.newInstance();
                        builder = factory.newDocumentBuilder();
                        document = builder.newDocument();

						// The normalized prefix is passed so nested child element names are
						// stripped the same way as the top-level name.
						element = mapFromBusinessObject(busObj,
								document,this.transactionLogWriter,businessObjectNamePrefix);
						NiceW3CDOMWriter writerDebug= new NiceW3CDOMWriter(element);
						SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50622, 1, writerDebug.toString());
						SsaUtility
								.trace(1,
										"Calling manager.executeMethod() for: "
												+ verb);
						SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50611, 1);
						responseElement = manager.executeMethod(element, verb);
						SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50612, 1);
								SsaUtility
										.trace(
												1,
												"Returned from calling manager.executeMethod() for: "
														+ verb);

							NiceW3CDOMWriter writerDebug2= new NiceW3CDOMWriter(responseElement);
							SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50623, 1, writerDebug2.toString());

							busObj.prune();

							mapToBusinessObject(responseElement, busObj,this.transactionLogWriter);
							
					}
				}
			} catch (BdeException e) {
				// BdeException is the only exception caught here. Everything else skips the fault
				// handling and reaches the outer catches.
				handleFatalProcessingError(e, busObj);
			}

			// Runs after success and after a caught BdeException alike. It reads whatever
			// information the manager kept from the last execute call.
			handleNonFatalProcessingError(busObj);

			// Reached on success and also after a back-end error was recorded as a fault message.
			// Callers must inspect FaultMessages to tell the two apart.
			return 1;

		} catch (VerbProcessingFailedException e) {
			// Re-propogate the same exception
			throw e;
		} catch (Exception e) {
			throw new VerbProcessingFailedException(SsaUtility
					.generateAndLogException(
							this.transactionLogWriter,
							-1,
							50610,
							3,
							SsaUtility.stackTraceToString(e)));
		}
	}
	/**
	 * Copies a returned element into a business object, recursing for object-typed attributes. The
	 * actionType XML attribute goes to ActionType. Each element child is matched to the attribute
	 * of the same name. Children with no matching attribute are logged at level 2 and skipped,
	 * while text, comment and whitespace nodes are ignored. An unknown type number throws
	 * VerbProcessingFailedException. A CWException while setting a value is logged at level 3 with
	 * the attribute name and rethrown, so one bad attribute aborts the whole mapping.
	 */
	static void mapToBusinessObject(Element element, CWConnectorBusObj busObj,
			PrintWriter transactionLogWriter) throws CWException {

		SsaUtility
				.trace(
						1,
						"SsaBDEBOHandler.mapToBusinessObject()");
		SsaUtility.generateAndLogMessage(transactionLogWriter, 50615, 1);
		if (element.hasAttribute("actionType")
				&& busObj.isAttrPresent("ActionType")) {
			busObj.setStringValue("ActionType", element.getAttribute("actionType"));
		}
		// Get a list of all the nodes in the agent business object instance
		// data (XML DOM element)
		NodeList childList = element.getChildNodes();

		// Populate the attribute values on the busObj
		// ----------------------------------------------
		for (int i = 0; i < childList.getLength(); i++) {

			Node child = childList.item(i);

			// Only element children are mapped to attributes
			if (child instanceof Element) {

				String sourceValueName = child.getNodeName();

				// Check that the destination business object supports the
				// given field (e.g. may be truncated)
				if (!busObj.isAttrPresent(sourceValueName)) {
					SsaUtility.generateAndLogMessage(transactionLogWriter,50619, 2, sourceValueName);
				}
				else
				{
	
					// Map the attribute values from the destination application
					// to the application specific business objects
					try {
	
						String attributeValue = new String();
	
						// The case numbers come from getTypeNum on the business object. The
						// comments on each case give the type they are handled as.
						switch (busObj.getTypeNum(sourceValueName)) {
	
						case 0: // object
							
							SsaUtility
									.trace(
											1,
											"Attribute: '"
													+ sourceValueName
													+ "' will be handled as an object type.");
							SsaUtility
									.trace(1,
											"Retrieving the object type of the child business object(s)...");
							String childObjectType = busObj
									.getTypeName(sourceValueName);
							SsaUtility
									.trace(
											1,
											"The object type of the child business object(s) is: "
													+ childObjectType);
							Element sourceAttributeValue = (Element) child;
							SsaUtility
									.trace(1,
											"Creating empty object for individual result...");
							// The nested element is mapped recursively into a fresh child of the
							// attribute's declared type, to any depth of nesting.
							CWConnectorBusObj childBusObj = CWConnectorUtil.createBusObj(childObjectType);
							mapToBusinessObject(sourceAttributeValue,
									childBusObj, transactionLogWriter);
							
							if (busObj.isMultipleCard(sourceValueName)) {
								
								SsaUtility
										.trace(1,
												"Handling multiple cardinality object attribute...");
								// Appending at the current count keeps repeated sibling elements
								// in document order. On an empty attribute, two <Address> children
								// land at indices 0 and 1.
								busObj.setBusObjValue(sourceValueName,
										childBusObj, busObj.getObjectCount(sourceValueName));
								SsaUtility
										.trace(
												1,
												"Finished handling multiple cardinality object attribute...");
							} else {
								busObj.setBusObjValue(sourceValueName,
										childBusObj);
								SsaUtility
										.trace(
												1,
												"Finished handling single cardinality object attribute...");
							}

							break;
	
						case 5: // String
	
							SsaUtility.trace(1,
									"Attribute: '" + sourceValueName
											+ "' will be handled as a String type.");
	
							// Get the value from the first child node since
							// some of the tags have an empty value
							Node sourceAttributeValueNode = child.getFirstChild();
	
							// Only the first child node is read, so <Name>abc</Name> gives "abc"
							// and an empty <Name/> sets null. Unlike getText, a text value split
							// across several nodes keeps only its first part.
							if (sourceAttributeValueNode != null) {
								busObj.setStringValue(sourceValueName, sourceAttributeValueNode.getNodeValue());
							}else{
								busObj.setStringValue(sourceValueName, null);
							}
	
							break;
	
						case 1: // boolean

							SsaUtility.trace(1,
									"Attribute: '" + sourceValueName
											+ "' will be handled as an boolean type.");
	
							// getText throws ParseException on an empty element. Boolean.valueOf
							// yields true only for "true" in any letter case, so "TRUE" is true
							// and "yes" or "1" is false.
							busObj.setbooleanValue(sourceValueName, Boolean.valueOf(getText((Element) child)).booleanValue());
	
							break;
	
						case 2: // integer
	
							SsaUtility
									.trace(
											1,
											"Attribute: '"
													+ sourceValueName
													+ "' will be handled as an integer type.");
	
							// parseInt accepts no surrounding spaces, so " 12" throws
							// NumberFormatException. That is not a CWException, so it skips the
							// catch below and propagates to doVerbFor's generic handler. The float
							// and double cases behave the same way.
							busObj.setintValue(sourceValueName, Integer
									.parseInt(getText((Element) child)));
	
							break;
	
						case 3: // float
	
							SsaUtility.trace(1,
									"Attribute: '" + sourceValueName
											+ "' will be handled as a float type.");
	
							busObj.setfloatValue(sourceValueName, Float
									.parseFloat(getText((Element) child)));
	
							break;
	
						case 4: // double
	
							SsaUtility.trace(1,
									"Attribute: '" + sourceValueName
											+ "' will be handled as a double type.");
	
							busObj.setdoubleValue(sourceValueName, Double
									.parseDouble(getText((Element) child)));
	
							break;
	
						default:
	
							throw new VerbProcessingFailedException(
									SsaUtility
											.generateAndLogException(
													transactionLogWriter,
													-1,
													50618,
													3,
													sourceValueName));
						}
	
					} catch (CWException e) {
	
						// Log that there was a problem populating the given
						// attribute
						SsaUtility
								.generateAndLogMessage(
										transactionLogWriter,
										50617, 3,
										sourceValueName,
										SsaUtility.stackTraceToString(e));
	
						throw e;
					}
				}
			}
		}
		SsaUtility.generateAndLogMessage(transactionLogWriter, 50616, 1);
	}

	/**
	 * Builds an element named after the object's name minus the prefix length. Ignored attributes
	 * are skipped. Object attributes become nested elements, and multiple-cardinality ones produce
	 * one element per entry in index order. ActionType becomes the actionType XML attribute, and
	 * every other attribute becomes a child element holding its string value. The nested elements
	 * are named after each child object's own name, not the parent's attribute name. The prefix
	 * must be non-null. Any exception is logged and rethrown at each recursion level, so a failure
	 * three levels deep is logged three times.
	 */
	static Element mapFromBusinessObject(CWConnectorBusObj busObj,
			Document document, PrintWriter transactionLogWriter,String businessObjectNamePrefix)
			throws Exception {
		SsaUtility.trace(1,
				"SsaBDEBOHandler.mapFromBusinessObject()");
		SsaUtility.generateAndLogMessage(transactionLogWriter, 50620, 1);
		int nBusinessObjectNamePrefixLen = businessObjectNamePrefix
				.length();
		Element element = null;
		Element childElement = null;
		Text childTextNode = null;

		// Extract the object type from the business object name
		String objectTypeName = busObj.getName();
		objectTypeName = objectTypeName.substring(nBusinessObjectNamePrefixLen);

		try {

			element = document.createElement(objectTypeName);
			int attrCount = busObj.getAttrCount();
			for (int i = 0; i < attrCount; i++) {
				if (!busObj.isIgnore(i)) {
					if (busObj.isObjectType(i)) {

						if (busObj.isMultipleCard(i)) {
							for (int nObj = 0; nObj < busObj.getObjectCount(i); nObj++) {
								element.appendChild(mapFromBusinessObject(
										busObj.getBusObjValue(i, nObj),
										document, transactionLogWriter,businessObjectNamePrefix));
							}
						} else {
							element.appendChild(mapFromBusinessObject(busObj
									.getBusObjValue(i), document, transactionLogWriter,businessObjectNamePrefix));
						}
					} else {
						if (busObj.getAttrName(i).equals("ActionType")) {
							element.setAttribute("actionType", busObj
									.getStringValue(i));
						} else {
							childElement = document.createElement(busObj
									.getAttrName(i));
							element.appendChild(childElement);

							childTextNode = document.createTextNode(busObj
									.getStringValue(i));
							childElement.appendChild(childTextNode);
						}
					}
				}
			}

			return element;
		} catch (Exception e) {
			SsaUtility.generateAndLogMessage(transactionLogWriter,
					50621, 3, SsaUtility.stackTraceToString(e));

			// Propogate same error
			throw e;
		}
	}
	/**
	 * Collects the informational messages the manager holds after an execute call. Each one is
	 * logged at level 2, mapped into a new FaultMessages entry and appended after any entry
	 * already there. Every exception is logged at level 3 and swallowed, so this step can never
	 * fail the verb.
	 */
	private void handleNonFatalProcessingError(CWConnectorBusObj busObj) {
		SsaUtility
				.trace(
						1,
						"SsaBDEBOHandler.handleNonFatalProcessingError()");
		String failureMessageObjectType = null;
		CWConnectorBusObj failureMessageBusObj = null;

		SsaUtility
				.generateAndLogMessage(this.transactionLogWriter, 50624, 1);
		try {
			
		if(manager.hasInformation()){
			// Find the object type to be used for failure messages
			SsaUtility
					.trace(1,
							"Retrieving the object type of the fault messages business object...");
			failureMessageObjectType = busObj.getTypeName("FaultMessages");
			SsaUtility
					.trace(
							1,
							"The object type of the fault messages business object is: "
									+ failureMessageObjectType);

			IBdeMessageIterator messages = manager.getInformation();
			while (messages.hasMoreElements()) {
				IBdeMessage message = messages.nextElement();
				SsaUtility.generateAndLogMessage(
						this.transactionLogWriter, 50625, 2, message.getMessageText());
				failureMessageBusObj = CWConnectorUtil.createBusObj(failureMessageObjectType);
				mapToFaultMessage(failureMessageBusObj, message);
				busObj.setBusObjValue("FaultMessages",failureMessageBusObj, busObj.getObjectCount("FaultMessages"));
			}
		}else{
			SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50626, 1);
		}
		} catch (Exception e) {
			SsaUtility
					.generateAndLogMessage(this.transactionLogWriter,
							50627, 3, SsaUtility.stackTraceToString(e));
		}
	}
	/**
	 * Records a BdeException as one FaultMessages entry. A BdeResultException has its full
	 * BdeMessage mapped, including nested details. Any other BdeException gets only MessageText,
	 * set from toString. A CWException while building the entry is logged at level 2. The closing
	 * level 3 log with the exception message is written even then.
	 */
	private void handleFatalProcessingError(
			BdeException ex,
			CWConnectorBusObj busObj) {
		SsaUtility.trace(1,
				"SsaBDEBOHandler.handleFatalProcessingError()");
		String failureMessageObjectType = null;
		CWConnectorBusObj failureMessageBusObj = null;
		
		try {

			// Find the object type to be used for failure messages
			SsaUtility
					.trace(1,
							"Retrieving the object type of the fault messages business object...");
			failureMessageObjectType = busObj.getTypeName("FaultMessages");
			SsaUtility
					.trace(
							1,
							"The object type of the fault messages business object is: "
									+ failureMessageObjectType);
			
			failureMessageBusObj = CWConnectorUtil.createBusObj(failureMessageObjectType);
			if(ex instanceof BdeResultException){

				mapToFaultMessage(failureMessageBusObj, ((BdeResultException)ex).getBdeMessage());
				SsaUtility.
				trace(1, "SsaBDEBOHandler.mapToFaultMessage() Done and returned.");

			}else {
				failureMessageBusObj.setStringValue("MessageText", ex.toString());
			}

			busObj.setBusObjValue("FaultMessages", failureMessageBusObj,busObj.getObjectCount("FaultMessages"));

		} catch (CWException e) {
			SsaUtility.generateAndLogMessage(this.transactionLogWriter,
					50628, 2, SsaUtility.stackTraceToString(e));
		}
		
		SsaUtility.generateAndLogMessage(transactionLogWriter, 50609, 3,  ex.getMessage());
	}
	/**
	 * Copies code, type, text and source. MessageIndex defaults to "0" when absent, and
	 * MessageCorrectiveAction is set only when present. Each non-null detail message becomes a
	 * DetailMessages child, mapped by the same method, so nested details recurse to any depth. Any
	 * exception stops the copy and is logged at level 2; fields already set stay set.
	 */
	private void mapToFaultMessage(CWConnectorBusObj failureMessageBusObj, IBdeMessage message) {
		SsaUtility.trace(1, "SsaBDEBOHandler.mapToFaultMessage()");
		
		try{
			failureMessageBusObj.setStringValue("MessageCode", message.getMessageCode());
			failureMessageBusObj.setStringValue("MessageType", message.getMessageType());
			failureMessageBusObj.setStringValue("MessageText", message.getMessageText());
			failureMessageBusObj.setStringValue("MessageSource", message.getMessageSource());

			if (message.hasMessageIndex()){
				failureMessageBusObj.setStringValue("MessageIndex", message.getMessageIndex());
			}else{
				failureMessageBusObj.setStringValue("MessageIndex", "0");
			}
			if (message.hasMessageCorrectiveAction()){
				failureMessageBusObj.setStringValue("MessageCorrectiveAction", message.getMessageCorrectiveAction());
			}
			if (message.hasMessageDetails()){
				IBdeMessageIterator messages = message.getMessageDetails().getMessages();
				if(messages!=null){
					while (messages.hasMoreElements()){
						// Reusing the parameter for each detail is harmless because nothing after
						// the loop reads it.
						message = messages.nextElement();
						if(message!=null){
							
							String failureMessageObjectType = null;
							CWConnectorBusObj failureMessageDetailBusObj = null;

							SsaUtility
									.trace(1,
											"Retrieving the object type of the fault DetailMessages business object...");
							failureMessageObjectType = failureMessageBusObj.getTypeName("DetailMessages");
							SsaUtility
									.trace(
											1,
											"The object type of the fault DetailMessages business object is: "
													+ failureMessageObjectType);
							
							failureMessageDetailBusObj = CWConnectorUtil.createBusObj(failureMessageObjectType);
							mapToFaultMessage(failureMessageDetailBusObj, message);
							failureMessageBusObj.setBusObjValue("DetailMessages",failureMessageDetailBusObj, failureMessageBusObj.getObjectCount("DetailMessages"));
						}
					}
				}
			}
			}catch (Exception e) {
				SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50628, 2, SsaUtility.stackTraceToString(e));
			}
	}
	/**
	 * Builds one comparison on the given filter from LeftOperand, Operator and RightOperand. Any
	 * operator not listed, such as "=", "==" or "<>", falls through to equality. A null Operator
	 * makes equals throw NullPointerException, which propagates to the caller.
	 */
	private IBdeFilterExpression translateConditionalExpression(
			CWConnectorBusObj conditionalExpressionBusObj, IBdeFilter filter)
			throws CWException {
		SsaUtility
				.trace(1,
						"SsaBDEBOHandler.translateConditionalExpression()");
		String lhs = conditionalExpressionBusObj.getStringValue("LeftOperand");
		String rhs = conditionalExpressionBusObj.getStringValue("RightOperand");
		String operator = conditionalExpressionBusObj.getStringValue("Operator");

		if (operator.equals(">")) {
			return (filter.createComparisonGreater(lhs, rhs));
		} else if (operator.equals(">=")) {
			return (filter.createComparisonGreaterOrEqual(lhs, rhs));
		} else if (operator.equals("<")) {
			return (filter.createComparisonLess(lhs, rhs));
		} else if (operator.equals("<=")) {
			return (filter.createComparisonLessOrEqual(lhs, rhs));
		} else if (operator.equals("!=")) {
			return (filter.createComparisonNotEqual(lhs, rhs));
		} else {
			return (filter.createComparisonEqual(lhs, rhs));
		}
	}
	/**
	 * Builds an AND or OR of two sides, each taken from a conditional expression or else a nested
	 * logical one. When both are set, the conditional wins. When neither is set, that side is
	 * passed as null. "or" in any letter case gives OR, and every other operator, such as "XOR",
	 * gives AND.
	 */
	private IBdeFilterExpression translateLogicalExpression(
			CWConnectorBusObj logicalExpressionBusObj, IBdeFilter filter)
			throws CWException {
		SsaUtility.trace(1,
				"SsaBDEBOHandler.translateLogicalExpression()");
		IBdeFilterExpression lhsAgentFilterExpression = null;
		IBdeFilterExpression rhsAgentFilterExpression = null;
		String operator = logicalExpressionBusObj.getStringValue("Operator");

		if (!logicalExpressionBusObj.isIgnore("LeftConditionalExpression")) {
			lhsAgentFilterExpression = translateConditionalExpression(
					logicalExpressionBusObj
							.getBusObjValue("LeftConditionalExpression"),
					filter);
		} else if (!logicalExpressionBusObj.isIgnore("LeftLogicalExpression")) {
			lhsAgentFilterExpression = translateLogicalExpression(
					logicalExpressionBusObj
							.getBusObjValue("LeftLogicalExpression"),
					filter);
		}

		if (!logicalExpressionBusObj.isIgnore("RightConditionalExpression")) {
			rhsAgentFilterExpression = translateConditionalExpression(
					logicalExpressionBusObj
							.getBusObjValue("RightConditionalExpression"),
					filter);
		} else if (!logicalExpressionBusObj.isIgnore("RightLogicalExpression")) {
			rhsAgentFilterExpression = translateLogicalExpression(
					logicalExpressionBusObj
							.getBusObjValue("RightLogicalExpression"),
					filter);
		}

		if (operator.equalsIgnoreCase("OR")) {
			return (filter.createLogicalOr(lhsAgentFilterExpression,
					rhsAgentFilterExpression));
		} else {
			return (filter.createLogicalAnd(lhsAgentFilterExpression,
					rhsAgentFilterExpression));
		}
	}
	/**
	 * Concatenates the text and CDATA children of an element and skips comments, so
	 * <Qty>1<!--x-->2</Qty> gives "12". A nested element or other node type throws ParseException,
	 * and so does an empty result. A null tag returns null.
	 */
	static String getText(Element tag) throws ParseException {
		if (tag == null) {
			return null;
		}

		StringBuffer ret = new StringBuffer();
		NodeList contentChildren = tag.getChildNodes();
		for (int i = 0, cnt = contentChildren.getLength(); i < cnt; i++) {
			Node node = contentChildren.item(i);
			switch (node.getNodeType()) {
			case Node.ATTRIBUTE_NODE:
			case Node.COMMENT_NODE:
				break;
			case Node.CDATA_SECTION_NODE:
			case Node.TEXT_NODE:
				ret.append(node.getNodeValue());
				break;
			default:
				// A null writer is passed here, since this static helper has no transaction log of
				// its own.
				throw new ParseException(SsaUtility
						.generateAndLogException(null, -1, 50640, 3));
			}
		}
		if (ret.length() == 0) {
			throw new ParseException(SsaUtility
					.generateAndLogException(null, -1, 50641, 3));
		}
		return ret.toString();
	}

	/**
	 * Collects each SelectionElements entry whose AttributeName is neither ignored nor blank. The
	 * selection is created only on the first usable name, so a null object, or entries that are
	 * all blank, give null. Entries "", "Name" and one ignored entry give a selection of just
	 * "Name".
	 */
	private IBdeSelection mapToBdeSelection(CWConnectorBusObj selectionBusObj)
			throws CWException {
		IBdeSelection selection = null;

		SsaUtility.trace(1,
				"SsaBDEBOHandler.mapToBdeSelection()");
		SsaUtility.
		trace(1, "Translating the selection value of the business object...");
		if (selectionBusObj != null) {
			if (!selectionBusObj.isIgnore("SelectionElements")) {
				for (int i = 0; i < selectionBusObj
						.getObjectCount("SelectionElements"); i++) {
					CWConnectorBusObj object = selectionBusObj.getBusObjValue(
							"SelectionElements", i);

					if (!object.isIgnore("AttributeName")
							&& !object.isBlank("AttributeName")) {
						if (selection == null) {
							selection = BdeToolkit.getDefaultToolkit()
									.createBdeSelection();
						}
						selection.addSelection(object
								.getStringValue("AttributeName"));
					}
				}
			}
		}
		SsaUtility
				.
				trace(1, "Finished translating the selection value of the business object.");
		return selection;
	}
	/**
	 * Returns null when the object is null or has neither expression. A ConditionalExpression
	 * takes priority over a LogicalExpression. The filter must exist before translation, because
	 * the translate methods create their expressions through it.
	 */
	private IBdeFilter mapToBdeFilter(CWConnectorBusObj filterBusObj)
			throws CWException {
		IBdeFilter filter = null;

		SsaUtility.trace(1,
				"SsaBDEBOHandler.mapToBdeFilter()");
		SsaUtility.
		trace(1, "Translating the filter value of the business object...");
		if (filterBusObj != null) {
			if (!filterBusObj.isIgnore("ConditionalExpression")) {
				if (filter == null) {
					filter = BdeToolkit.getDefaultToolkit()
							.createBdeFilter();
				}
				filter.setExpression(translateConditionalExpression(
						filterBusObj.getBusObjValue("ConditionalExpression"),
						filter));
			} else if (!filterBusObj.isIgnore("LogicalExpression")) {
				if (filter == null) {
					filter = BdeToolkit.getDefaultToolkit()
							.createBdeFilter();
				}
				filter.setExpression(translateLogicalExpression(filterBusObj
						.getBusObjValue("LogicalExpression"), filter));
			}
		}
		SsaUtility
				.
				trace(1, "Finished translating the filter value of the business object.");
		return filter;
	}
}
