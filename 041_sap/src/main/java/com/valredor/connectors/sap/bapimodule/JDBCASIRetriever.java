package com.valredor.connectors.sap.bapimodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.sap.bapimodule.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Parses the application specific information of business objects and their
 * attributes and caches the result per business object name. Building the
 * information is synchronized so that several threads can call retrieve.
 *
 */
public class JDBCASIRetriever {

	public static final String copyrights = "Licensed Material - Property of Example "
			+ "Example(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
			+ "(C) Copyright Example Corp. 1997, 2002 - "
			+ "All Rights Reserved. "
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	private static Hashtable ASIList = new Hashtable();

	// Names whose ASI is currently being built while holding this object's lock.
	private Hashtable inProgress = new Hashtable();

	/**
	 * The retrieve method generates the map for the attributes in the specified
	 * business object.  If a complete map has already been generated, it is
	 * returned.  If not, the method calls createBusinessObject on the
	 * bo, then builds the ASI for it and returns the generated ASI.
	 * @param bo The name of the business object whose ASI needs to be retrieved.
	 * @return The application specific information of the business object.
	 */
	public JDBCAppSpecInfo retrieve(String bo) throws JDBCASIRetrieverException {

		BusinessObjectInterface boi = null;
		JDBCAppSpecInfo asi = null;
		boolean isIncomplete = false;

		String tracestr1 = "App Specific Info retrieve";
		SapConnectorUtil.traceMessage(5, 29055, 2, tracestr1, bo, null, null);

		if(ASIList.containsKey(bo)) {
			// buildASI stores the status as lowercase "complete", so the comparison must ignore
			// case or cached entries would never be returned.
			if (((JDBCAppSpecInfo)ASIList.get(bo)).getStatus().equalsIgnoreCase("Complete")) {
				SapConnectorUtil.traceMessage(5, 29056, 2, tracestr1, null, null, null);
				return (JDBCAppSpecInfo)ASIList.get(bo);
			}
			else isIncomplete = true;
		}

		// Retrieving a child from within buildASI re-enters this lock on the same thread, which
		// Java monitors allow without blocking.
		synchronized(this) {
			// The map is checked again because another thread may have stored this name after the
			// first check.
			asi = (JDBCAppSpecInfo)ASIList.get(bo);
			isIncomplete = (asi != null) && !asi.getStatus().equalsIgnoreCase("Complete");
			if ((isIncomplete && !inProgress.containsKey(bo)) || asi == null) {
				try {
					boi = JavaConnectorUtil.createBusinessObject(bo);
				} catch (BusObjSpecNameNotFoundException e) {

					SapConnectorUtil.logMessage(29053, 6, bo, null, null, null);
					throw new JDBCASIRetrieverException();
				}
				// An incomplete entry is refilled in place, so the object already held in ASIList
				// is the one that becomes complete.
				if(!isIncomplete)
					asi = new JDBCAppSpecInfo(boi.getAttrCount());
				else
					asi = (JDBCAppSpecInfo)ASIList.get(bo);

				inProgress.put(bo, bo);
				try {
					this.buildASI(boi,asi);
				} finally {
					inProgress.remove(bo);
				}
			}
		}
		tracestr1 = "retrieve";
		SapConnectorUtil.traceMessage(5, 29056, 2, tracestr1, null, null, null);

		return asi;
	}

	/**
	 * This method iterates through the attributes of a business object, and calls
	 * the parsing subroutine on each attribute.  It then sets the verb to "Retrieve",
	 * puts the map containing the parsed information in ASIList and builds any
	 * sub-maps by making recursive calls to the retrieve routine.
	 * @param boi The business object to build the map for.
	 * @param asi The application specific information to be filled in.
	 */
	private void buildASI(BusinessObjectInterface boi, JDBCAppSpecInfo asi) throws JDBCASIRetrieverException {

		String tracestr1 = "build ASI";
		SapConnectorUtil.traceMessage(5, 29055, 2, tracestr1, boi.getName(), null, null);

		CxObjectAttr currAttr;
		JDBCAttributeInfo ai;

        String appText = boi.getAppText();

		// The loop stops before the last attribute, so that attribute never gets an attribute
		// info.
		for (int i = 0; i<boi.getAttrCount()-1 ; i++) {
			// Attribute infos already present at this index are reused and overwritten rather than
			// replaced.
			if (i < asi.getAttrVecSize()) {
				ai = asi.getAttributeInfo(i);
			}
			else
				ai = new JDBCAttributeInfo();

			try {
				currAttr = boi.getAttrDesc(i);
				// Attributes with null or empty app text keep their attribute info as is and skip
				// parsing.
				if ((currAttr != null) && ((currAttr.getAppText()==null) || currAttr.getAppText().equals(""))) {
					asi.setAttributeInfo(ai, i);
					continue;
				}
			} catch (CxObjectNoSuchAttributeException e) {
			SapConnectorUtil.logMessage(29052, 6, Integer.toString(i), boi.getName(), null, null);
			throw new JDBCASIRetrieverException();
			}
			parseASIForAttribute(currAttr, ai, boi, asi);
			asi.setAttributeInfo(ai, i);
		}

		try {
			boi.setVerb("Retrieve");
		} catch (BusObjInvalidVerbException e) {
			SapConnectorUtil.logMessage(29089, 6, null, null, null, null);
			throw new JDBCASIRetrieverException();
		}

		String temp = boi.getVerb();

		// The entry is stored before children are processed and before the status is set, so a
		// retrieve during that time sees it as incomplete.
		if (!(ASIList.containsKey(boi.getName())))
			ASIList.put(boi.getName(), asi);

		doRecursiveParse(boi);

		tracestr1 = "buildASI";
		SapConnectorUtil.traceMessage(5, 29056, 2, tracestr1, null, null, null);

		// This is set last, so an exception anywhere above leaves the entry incomplete and the
		// next retrieve rebuilds it.
		asi.setStatus("complete");

	}

	/**
	 * This method parses an attribute to extract the app text mapping info.
	 * @param ca The attribute to be parsed.
	 * @param ai The attribute info to be filled in.
	 * @param boi The current business object being parsed.
	 * @param asi The application specific information of the business object.
	 */
	private void parseASIForAttribute(CxObjectAttr ca, JDBCAttributeInfo ai, BusinessObjectInterface boi, JDBCAppSpecInfo asi) throws JDBCASIRetrieverException {

		String tracestr1 = "parseASIForAttribute";
		SapConnectorUtil.traceMessage(5, 29055, 2, tracestr1, ca.getName(), null, null);

		String appText = ca.getAppText();
		// App text is a colon-separated list of KEY=value tokens; for example
		// "CN=ID:TN=ORDERS:OP=GE" gives column ID, table ORDERS and operand GE. Unknown tokens are
		// ignored, and a repeated key keeps its last value.
		StringTokenizer st = new StringTokenizer(appText,":");

		// The defaults are reset here because the attribute info may hold values from an earlier
		// build.
		ai.setNotRequiredFlag(false);
		ai.setOperand("EQ");
		ai.setForeignKeyAttribute(null);

		while(st.hasMoreTokens()) {
			String crntToken = st.nextToken();
			crntToken = crntToken.trim();

			if (crntToken.startsWith("CN=")) {
				if (crntToken.substring(3).length() > 0)
					ai.setColumnName(crntToken.substring(3));
				else {
					SapConnectorUtil.logMessage(29045, 6, ca.getName(), null, null, null);
					throw new JDBCASIRetrieverException();
				}
			}

			if (crntToken.startsWith("TN=")) {
				if (crntToken.substring(3).length() > 0)
					ai.setTableName(crntToken.substring(3));
				else {
					SapConnectorUtil.logMessage(29064, 6, ca.getName(), null, null, null);
					throw new JDBCASIRetrieverException();
				}
			}

			if (crntToken.startsWith("FK=")) {
				if (crntToken.substring(3).length() > 0)
					ai.setForeignKeyAttribute(crntToken.substring(3));
				else {
					SapConnectorUtil.logMessage(29065, 6, ca.getName(), null, null, null);
					throw new JDBCASIRetrieverException();
				}
			}

			if (crntToken.startsWith("NR=X")) {
				ai.setNotRequiredFlag(true);
			}

			if (crntToken.startsWith("OP=")) {
				// Only the operand's own letters are kept, so "OP=GEX" yields GE; LIKE keeps four
				// characters.
				if (crntToken.startsWith("OP=GE") ||
						crntToken.startsWith("OP=GT") ||
						crntToken.startsWith("OP=EQ") ||
						crntToken.startsWith("OP=NE") ||
						crntToken.startsWith("OP=LE") ||
						crntToken.startsWith("OP=LT")) {
					ai.setOperand(crntToken.substring(3,5));
				}
				else if (crntToken.startsWith("OP=LIKE")) {
					ai.setOperand(crntToken.substring(3,7));
				}
				else {
					SapConnectorUtil.logMessage(29066, 6, crntToken, ca.getName(), null, null);
					throw new JDBCASIRetrieverException();
				}
			}
		}

		tracestr1 = "parseASIForAttribute";
		SapConnectorUtil.traceMessage(5, 29056, 2, tracestr1, null, null, null);
	}

	/**
	 * This method iterates through the attributes of a business object, finds all child
	 * business objects (BusinessObjectInterface types) of the current business object,
	 * and calls retrieve on them.  This builds the ASI for all of its children.
	 * @param boi The business object being parsed
	 */
	private void doRecursiveParse(BusinessObjectInterface boi) throws JDBCASIRetrieverException{

		String tracestr1 = "doRecursiveParse of BO";
		SapConnectorUtil.traceMessage(5, 29055, 2, tracestr1, boi.getName(), null, null);

		CxObjectAttr currAttr;
		BusinessObjectInterface childBO = null;

		// This uses the same bound as buildASI, so the last attribute is never followed.
		for (int i = 0 ; i < boi.getAttrCount() - 1; i++) {
			try {
				currAttr = boi.getAttrDesc(i);
			} catch (CxObjectNoSuchAttributeException e) {
				SapConnectorUtil.logMessage(29052, 6, Integer.toString(i), boi.getName(), null, null);
				throw new JDBCASIRetrieverException();
			}
	        if (currAttr.isObjectType()) {
	        	SapConnectorUtil.traceMessage(4, 29059, 2, currAttr.getName(), boi.getName(), null, null);

	        	try {
					// Non-container children are retrieved by their type name; container children
					// are retrieved by the name of a business object created from that type.
					if (!JDBCBusinessObject.isContainerType(boi,i))
	        			retrieve(currAttr.getTypeName());
	        		else {
	        			childBO = JavaConnectorUtil.createBusinessObject(currAttr.getTypeName());
	        			retrieve(childBO.getName());
	        		}
				} catch (CxObjectNoSuchAttributeException e) {
					SapConnectorUtil.logMessage(29052, 6, Integer.toString(i), currAttr.getName(), null, null);
					throw new JDBCASIRetrieverException();
				} catch (BusObjSpecNameNotFoundException e) {
					SapConnectorUtil.logMessage(29090, 6, currAttr.getName(), boi.getName(), null, null);
					throw new JDBCASIRetrieverException();
				}
	        }
		}

		tracestr1 = "doRecursiveParse";
		SapConnectorUtil.traceMessage(5, 29056, 2, tracestr1, null, null, null);
	}
}
