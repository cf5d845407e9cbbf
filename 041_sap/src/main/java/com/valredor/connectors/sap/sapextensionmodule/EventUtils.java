/*
 * Fills attributes of a business object from a delimited list of name=value pairs. fillKeyFields
 * reads the list one token at a time, splits each token at its first '=' run into a name and a
 * value, and asks hasNameIgnoreCase for the matching attribute index before setting the value in
 * place. Each step is traced, and failures are logged.
 */
package com.valredor.connectors.sap.sapextensionmodule;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * A simple utility for manipulating event business objects.
 */
public class EventUtils {
  public static final String copyrights = "Licensed Material - Property of IBM IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright IBM Corp. 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Parses delimiter-separated name=value pairs into attributes matched by name ignoring case.
   * Returns -1 on a read error, a pair without '=' or of '=' alone, or an unknown name, else 0.
   * Pairs set before such a failure stay set.
   */
  public static int fillKeyFields(BusinessObjectInterface boi, String keyFieldList, String delimiter) {
    SapConnectorUtil.traceMessage(3, 23037, 1, keyFieldList, delimiter, null, null);
    StringReader sr = new StringReader(keyFieldList);
    // Starts non-null so the loop body runs at least once; the loop ends when readNextToken
    // returns null.
    String token = new String();

    while (token != null){
      try {
        token = ConnectorUtil.readNextToken(sr, delimiter);
      } catch (IOException ioe) {
        SapConnectorUtil.logMessage(ioe.getMessage());
        return -1;
      }
      // Empty tokens are skipped without error.
      if ((token != null) && !token.equals("")) {
        SapConnectorUtil.traceMessage(4, 23037, 1, token, "=", null, null);
        StringTokenizer st = new StringTokenizer(token, "=");
        int count = st.countTokens();
        // Token counts come from splitting on '='. For example, "==" gives 0 and fails, "a" gives
        // 1 with no '=' and fails, "a=" gives 1 and is kept with an empty value, and "a=b=c" gives
        // 3, which is logged but still processed.
        switch(count) {
        case 0:
          SapConnectorUtil.logMessage(23039, 6, token, null, null, null);
          return -1;
        case 1:
          if (token.indexOf("=") == -1) {
            SapConnectorUtil.logMessage(23039, 6, token, null, null, null);
            return -1;
          } 
          break;
        case 3:
          SapConnectorUtil.logMessage(23040, 4, token, null, null, null);
          break;
        default:
          break;
        }
        String key = st.nextToken();
        String keyValue = new String();
        // Everything after the '=' that follows the key belongs to the value, kept as written
        int valueStart = token.indexOf(key) + key.length() + 1;
        if (valueStart < token.length())
          keyValue = token.substring(valueStart);
        int keyIndex = hasNameIgnoreCase(boi, key);
        // An unknown name aborts the remaining pairs.
        if (keyIndex == -1) {
          SapConnectorUtil.logMessage(23036, 6, key, keyValue, null, null);
          return -1;
        } else {
          try {
            SapConnectorUtil.traceMessage(4, 23038, 1, key, keyValue, null, null);
            boi.setAttrValue(keyIndex, keyValue);
          } catch (CxObjectInvalidAttrException e1) {
            SapConnectorUtil.logMessage(e1.getMessage());
          } catch (CxObjectNoSuchAttributeException e2) {
            SapConnectorUtil.logMessage(e2.getMessage());
          }
        }
      }
    }
    return 0;
  }

  /**
   * Scans attributes in index order and returns the first index whose name equals the given name
   * ignoring case, else -1.
   */
  public static final int hasNameIgnoreCase(BusinessObjectInterface boi, String name) {
    int countAttr = boi.getAttrCount();
    int output = 0;
    String currName = new String();
    for (output = 0; output < countAttr; output++) {
      try {
        currName = boi.getAttrName(output);
      } catch (CxObjectNoSuchAttributeException e){
        SapConnectorUtil.logMessage(e.getMessage());
      }
      // compareToIgnoreCase returning 0 means "ID" matches "id".
      if (currName.compareToIgnoreCase(name) == 0) {
        return output;
      }
    }
    return -1;
  }
}
