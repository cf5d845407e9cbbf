package com.valredor.connectors.sap.sapextensionmodule;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

public class EventUtils {

	/**
	 * Fill attributes of a business object from an argument string made of
	 * name=value pairs. Attribute names are matched ignoring case.
	 * 
	 * @param eventBO		 the event business object
	 * @param argStr		the argument string
	 * @param argSep		the separator between name=value pairs
	 * @return				0 for success, -1 otherwise
	 */
	public static int fillKeyFields(BusinessObjectInterface eventBO, String argStr, String argSep) {
		String attrName, attrValue, nextToken = "";
			StringReader argStrReader = new StringReader(argStr);

			SapConnectorUtil.traceMessage(3, 23037, 4, argStr, argSep, null, null);

			// The loop ends when readNextToken returns null; empty tokens are skipped.
			while (nextToken != null) {
	            try {
					nextToken = ConnectorUtil.readNextToken(argStrReader, argSep);
				} catch (IOException e) {
					SapConnectorUtil.logMessage(e.getMessage());
					return -1;
				}
	            if ((nextToken != null) && !nextToken.equals("")) {
					SapConnectorUtil.traceMessage(4, 23037, 4, nextToken, "=", null, null);
	
					StringTokenizer st = new StringTokenizer(nextToken, "=");
	
					// StringTokenizer drops empty parts, so "A=" and "=v" both count as one token.
					switch (st.countTokens()) {
						case 0 :
						case 1 :
							SapConnectorUtil.logMessage(23039, 6, nextToken, null, null, null);
							return -1;
						// Falls through on purpose: a value containing "=" is logged, then still
						// set.
						case 3 :
							SapConnectorUtil.logMessage(23040, 1, nextToken, null, null, null);
						case 2:
						default:
						// attribute with value; everything after the "=" that follows the name is the value
							attrName = st.nextToken();
							// For example, "A=b==c=" gives name "A" and value "b==c=".
							attrValue = nextToken.substring(nextToken.indexOf(attrName) + attrName.length() + 1);
							int idx = EventUtils.hasNameIgnoreCase(eventBO, attrName);
							// An unknown attribute stops parsing; attributes already set keep
							// their values.
							if (idx == -1) {
								SapConnectorUtil.logMessage(23036, 6, attrName, attrValue, null, null);
								return -1;
							} else {
								// A rejected value is only logged; parsing continues and the
								// result stays 0.
								try {
									SapConnectorUtil.traceMessage(4, 23038, 4, attrName, attrValue, null, null);
									eventBO.setAttrValue(idx, attrValue);
								} catch (CxObjectInvalidAttrException e) {
									SapConnectorUtil.logMessage(e.getMessage());
								} catch (CxObjectNoSuchAttributeException e) {
									SapConnectorUtil.logMessage(e.getMessage());
								}
							}
					}
				}
			}
		return 0;
	}
	
	
	/**
	 * Returns the index of the first attribute whose name matches ignoring case, or -1.
	 */
	public static final int hasNameIgnoreCase(BusinessObjectInterface busObj, String attrName) {

		int resultIdx = 0;
		int attCount = busObj.getAttrCount();
		String attName = new String();
		for (int i = 0; i < attCount; i++) {
			try {
				attName = busObj.getAttrName(i);
			} catch (CxObjectNoSuchAttributeException e) {
				SapConnectorUtil.logMessage(e.getMessage());
			}

			if (attName.compareToIgnoreCase(attrName) == 0) {
				resultIdx = i;
				return resultIdx;
			}
		}
		return -1;
	}
}
