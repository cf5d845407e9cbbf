/*
 * Runs SAP BAPI function modules over JCo on behalf of business objects, copying object attributes
 * into import parameters and export parameters back into the objects. A plain call resolves one
 * BAPI from the verb ASI; an object whose ASI is type=BAPI_TXN runs a semicolon-separated chain of
 * BAPIs and COMMIT steps against child objects; a query/result object runs a query BAPI and then
 * one result BAPI per returned row, collecting wrapped objects in a list. Results pass between
 * methods through instance fields: checkforReturn sets rtnName for checkBapiRc, getBapiFunction
 * sets isCBOH, and the query path stores the BAPI names, table and key field that the row loop
 * later reads. Each path takes a client from getClient and releases it on every exit.
 */
package com.valredor.connectors.sap.bapimodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.sap.codegen.BapiBOHandlerBase;
import com.valredor.connectors.sap.codegen.exception.CwBoHandlerAppResponseTimeout;
import com.valredor.connectors.sap.codegen.exception.CwBoHandlerProcessingFailed;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionBOHandlerInterface;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.JCO.Client;
import com.sap.mw.jco.JCO.Function;
import com.sap.mw.jco.JCO.ParameterList;
import com.sap.mw.jco.JCO.Structure;
import com.sap.mw.jco.JCO.Table;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BapiBOHandler extends BapiBOHandlerBase implements VisionBOHandlerInterface {
	/**
	 * Shared by all instances; used here only to hand clients back after each call.
	 */
	private static VisionConnectorAgent vca = VisionConnectorAgent.getCWSapConnManager();
	/**
	 * Field initializers run in textual order, so this must stay above bapicommit, which reads the
	 * repository while it is being built.
	 */
	private IRepository repository = getRepository();

	/**
	 * One commit function per handler instance, reused for every commit and also placed into the
	 * TLO function array for each COMMIT token.
	 */
	private final Function bapicommit = new Function(
			repository.getFunctionTemplate("BAPI_TRANSACTION_COMMIT"));

	/**
	 * 0 means no BAPI error was seen; set to -1 (or -7 in the query path) when a RETURN check or
	 * commit fails, and tested after export data has been copied back.
	 */
	private int checkBapiReturn = 0;
	/**
	 * Written by checkforReturn as "RETURN" or "ES_RETURN" and read by checkBapiRc, so
	 * checkforReturn must run first on the same function.
	 */
	private String rtnName = "";
	private boolean isCBOH = false;
	/**
	 * These six fields are filled by the query/result doVerbForVision and read later by
	 * invokeResultBapi and getResultRows; tableName names the query function's table of rows and
	 * fieldName the column whose value becomes each result object's key.
	 */
	String queryBapi = new String();
	String resultBapi = new String();
	String resultKey = new String();
	String foreignKey = new String();
	String tableName = new String();
	String fieldName = new String();

	/*
	 * Runs the single BAPI named in the verb ASI, or hands a type=BAPI_TXN
	 * business object over to doVerbForVisionTLO.
	 */
	public int doVerbForVision(BusinessObjectInterface boi, ReturnStatusDescriptor retStatDesc) {
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "doVerbForVision", null, null);
		// The transaction check comes before the verb ASI is read because the TLO path reads and
		// splits the ASI itself.
		if (isTxn(boi)) {
			SapConnectorUtil.traceMessage(5, 27050, 2, boi.getName(), null, null, null);
			return doVerbForVisionTLO(boi, retStatDesc);
		}
		String asiString = getVerbASI(boi);
		// A missing or empty verb ASI returns -1 without touching retStatDesc.
		if (asiString == null || asiString.equals("")) {
			SapConnectorUtil.traceMessage(5, 27056, 2, null, null, null, null);
			return -1;
		}

		setCBOH(false);
		String bapi = getBapiFunction(asiString);
		// getBapiFunction returns this sentinel for a key=value ASI whose key is not CBOH; it maps
		// to -2.
		if (bapi.equals("Incorrect ASI")) {
			return -2;
		}
		// A custom handler class takes over completely and its own return code is passed back.
		if (isCBOH) {
			SapConnectorUtil.traceMessage(5, 27051, 2, bapi, null, null, null);
			return callCustomBOHandler(bapi, boi, retStatDesc);
		}

		Function func = new Function(repository.getFunctionTemplate(bapi));
		Client bapiClient = null;
		// Reset so an error recorded by an earlier call on this instance does not fail this one.
		checkBapiReturn = 0;
		try {
			traceMessage(1, 27025, 2, boi.getName(), boi.getVerb(), null, null);
			// Only Create and Update run default initialization and validation; other verbs send
			// the attributes as they are.
			if (boi.getVerb().equalsIgnoreCase("Create")
					|| boi.getVerb().equalsIgnoreCase("Update")) {
				traceMessage(4, 27021, 2, boi.getName(), null, null, null);
				JavaConnectorUtil.initAndValidateAttributes(boi);
			}
			bapiClient = BapiBOHandlerBase.getClient();
			// A nonzero result means the attributes could not be mapped to import parameters, so
			// the BAPI is never called.
			if (doBusObjtoRfcData(boi, func, func.getImportParameterList(), "I", false) != 0) {
				if (bapiClient != null) {
					vca.releaseClient(bapiClient);
				}
				return -1;
			}
			BapiBOHandlerBase.callBapi(bapiClient, func);
			// Errors here are caught locally so export data is still copied back below; because
			// the RETURN check and the commit share one try, an error row in RETURN also skips the
			// commit.
			try {
				if (checkforReturn(func)) {
					checkBapiRc(func);
				}
				callBapiCommit(bapiClient);
			} catch (CwBoHandlerProcessingFailed e) {
				retStatDesc.setErrorString(e.getMessage());
				retStatDesc.setStatus(-1);
				checkBapiReturn = -1;
			}
			// Export parameters are copied into the object even when the BAPI reported an error,
			// and the call still returns -1 in that case.
			if (doRfcDatatoBusObj(boi, func, func.getExportParameterList(), "E") != 0
					|| checkBapiReturn != 0) {
				if (bapiClient != null) {
					vca.releaseClient(bapiClient);
				}
				return -1;
			}
		} catch (SetDefaultFailedException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			String errorMsg = logMessage(20059, 2, boi.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (BusObjSpecNameNotFoundException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			String errorMsg = logMessage(20059, 2, boi.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (CwBoHandlerAppResponseTimeout e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-2);
			return -2;
		} catch (CwBoHandlerProcessingFailed e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		} catch (Exception e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		}
		// Success path: the client goes back to the agent and 1 is returned.
		if (bapiClient != null) {
			vca.releaseClient(bapiClient);
		}
		traceMessage(1, 27034, 2, boi.getName(), null, null, null);
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "doVerbForVision", null, null);
		return 1;
	}

	/*
	 * doVerbForVision - The BO wrapping the query and result BO's is
	 * obtained. Then a bunch of parsing is done to obtain the query and result
	 * bapi names and the foreign key. The corresponding fields for the foreign
	 * key are obtained. This method calls the invokeQueryBapi() whose purpose
	 * is to call the query bapi. If successful, then it calls the method
	 * invokeResultBapi() to obtain the results.
	 */

	public int doVerbForVision(int maxRows, BusinessObjectInterface boi, ArrayList input,
			ReturnStatusDescriptor retStatDesc) {
		String appTextString = new String();
		String queryBoName = new String();
		String resultBoName = new String();

		try {

			// The wrapper reads the ASIs of the BAPI_Query and BAPI_Result attributes as key=value
			// maps split on ';', giving the two BAPI names and the result key.
			CWConnectorBusObj jcBo = new CWConnectorBusObj(boi);
			Hashtable queryTable = new Hashtable();
			Hashtable resultTable = new Hashtable();
			queryTable = jcBo.getAttrASIHashtable("BAPI_Query", ";");
			queryBapi = (String) queryTable.get("bapi");
			resultTable = jcBo.getAttrASIHashtable("BAPI_Result", ";");
			resultBapi = (String) resultTable.get("bapi");
			resultKey = (String) resultTable.get("key");
			queryBoName = jcBo.getTypeName("BAPI_Query");
			resultBoName = jcBo.getTypeName("BAPI_Result");
			CWConnectorBusObj result = null;
			try {
				// The result object first comes from the BAPI_Result attribute type and is
				// replaced below when the key names another object.
				result = CWConnectorUtil.createBusObj(resultBoName);

				// A key of the form "Obj:Id" creates the result object from "Obj" and keeps "Id"
				// as resultKey.
				StringTokenizer keyTokens = new StringTokenizer(resultKey, ":");
				if (keyTokens.countTokens() > 1) {
					String newResultBo = keyTokens.nextToken();
					result = CWConnectorUtil.createBusObj(newResultBo);
					resultKey = resultKey.substring(resultKey.indexOf(":") + 1);
				}
				// The result key attribute's app text is expected to hold an FK= entry, for
				// example "FK=BAPI_Query:LIST:ID".
				appTextString = result.getAppText(resultKey);

				StringTokenizer st1 = new StringTokenizer(appTextString, ";");
				foreignKey = st1.nextToken();
				// Only the first two ';' tokens are examined; if the first lacks FK= the second is
				// taken whatever it holds.
				if (foreignKey.indexOf("FK=") == -1) {
					foreignKey = st1.nextToken();
				}

				// Tracing the example, "FK=BAPI_Query:LIST:ID" becomes "BAPI_Query:LIST:ID", then
				// qs is "BAPI_Query", fkBoName "LIST" and fkAttribute "ID".
				StringTokenizer st2 = new StringTokenizer(foreignKey, "=");
				st2.nextToken();
				foreignKey = st2.nextToken();
				String fkBoName = new String();
				String fkAttribute = new String();
				StringTokenizer st3 = new StringTokenizer(foreignKey, ":");
				String qs = st3.nextToken();

				// When the first part is not BAPI_Query, fkBoName and fkAttribute stay empty
				// strings.
				if (qs.equalsIgnoreCase("BAPI_Query")) {
					fkBoName = st3.nextToken();
					fkAttribute = st3.nextToken();
				}

				CWConnectorBusObj fkBo = CWConnectorUtil.createBusObj(queryBoName);
				// The part of fkBoName's app text before the first ':' with its first character
				// removed becomes tableName; for "xLIST_TAB:y" that gives "LIST_TAB".
				String fkAppTextString = fkBo.getAppText(fkBoName);
				StringTokenizer st4 = new StringTokenizer(fkAppTextString, ":");
				String rootFk = (String) st4.nextElement();
				rootFk = rootFk.substring(1);
				tableName = rootFk;
				// The same rule applied to the attribute of the child type gives fieldName, the
				// column read from each row.
				CWConnectorBusObj fkFieldBo = CWConnectorUtil.createBusObj(fkBo.getTypeName(fkBoName));
				fkAppTextString = fkFieldBo.getAppText(fkAttribute);
				StringTokenizer st5 = new StringTokenizer(fkAppTextString, ":");
				rootFk = (String) st5.nextElement();
				rootFk = rootFk.substring(1);
				fieldName = rootFk;
			} catch (SpecNameNotFoundException e) {
				SapConnectorUtil.logMessage(23060, 6, "BapiBOHandler.doVerbForVision()",
						e.toString(), null, null);
				return -1;
			}
		} catch (AttributeNotFoundException e) {
			SapConnectorUtil.logMessage(23060, 6, "BapiBOHandler.doVerbForVision()", e.toString(),
					null, null);
			return -1;
		} catch (WrongASIFormatException e) {
			SapConnectorUtil.logMessage(23060, 6, "BapiBOHandler.doVerbForVision()", e.toString(),
					null, null);
			return -1;
		}
		BusinessObjectInterface query;
		try {
			query = (BusinessObjectInterface) boi.getAttrValue("BAPI_Query");
		} catch (CxObjectNoSuchAttributeException e0) {
			SapConnectorUtil.logMessage(23060, 6, "BapiBOHandler.doVerbForVision()", e0.toString(),
					null, null);
			return -1;
		}

		// The query function is executed by invokeQueryBapi and then handed on, so
		// invokeResultBapi reads its rows from this same function's table parameters.
		Function func = new Function(repository.getFunctionTemplate(queryBapi));
		int invokeQuery = invokeQueryBapi(func, query, retStatDesc);
		// Any non-1 code, such as -7 for a RETURN error in the query BAPI, is returned unchanged
		// and no result BAPI runs.
		if (invokeQuery != 1) {
			return invokeQuery;
		}
		return this.invokeResultBapi(maxRows, func, boi.getName(), resultBoName, input, retStatDesc);
	}

	/*
	 * invokeResultBapi - reads the rows of the query result table and adds one
	 * business object per row to the ArrayList via getResultRows(). A maxRows
	 * of 0 processes all rows; a positive maxRows processes at most that many
	 * rows and returns -5 when the table holds more. If the method does not
	 * return 1 the ArrayList may contain some business objects which are junk.
	 */

	public int invokeResultBapi(int maxRows, Function func, String queryBoName, String resultBoName,
			ArrayList input, ReturnStatusDescriptor retStatDesc) {
		int resultRowCount = 0;
		int status = 1;

		try {

			// The table is looked up before maxRows is checked, so a missing table lands in the
			// catch with -1.
			Table resultTab = func.getTableParameterList().getTable(tableName);
			if (maxRows < 0) {
				SapConnectorUtil.logMessage(27062, 6, new Integer(maxRows).toString(), null, null,
						null);
				return -1;
			}

			else if (maxRows == 0) {
				// Zero means no limit: every row is processed.
				resultRowCount = resultTab.getNumRows();
				getResultRows(resultRowCount, resultTab, queryBoName, resultBoName, input,
						retStatDesc);
				return 1;
			} else if (maxRows > 0) {
				// With maxRows 10, a table of 25 rows processes 10 and returns -5, while tables of
				// 10 or 3 rows process all their rows and return 1.
				if (resultTab.getNumRows() > maxRows) {
					resultRowCount = maxRows;
					getResultRows(resultRowCount, resultTab, queryBoName, resultBoName, input,
							retStatDesc);
					return -5;
				} else if (resultTab.getNumRows() == maxRows || resultTab.getNumRows() < maxRows) {
					resultRowCount = resultTab.getNumRows();
					getResultRows(resultRowCount, resultTab, queryBoName, resultBoName, input,
							retStatDesc);
					return 1;
				}
			}
		} catch (Exception par) {
			SapConnectorUtil.logMessage(par.toString());
			retStatDesc.setErrorString(par.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		}

		return status;
	}

	private void getResultRows(int resultRowCount, Table resultTab, String queryBoName,
			String resultBoName, ArrayList input, ReturnStatusDescriptor retStatDesc) {
		int i = 0;
		// Rows are read from the table's current row, and the cursor moves with nextRow at the end
		// of each pass, so the loop starts from wherever the cursor points.
		while (i < resultRowCount) {
			String keyVal = resultTab.getString(fieldName);
			int retUtil = 1;
			BusinessObjectInterface resultBO = null;
			try {
				// Each row gets a fresh result object whose resultKey attribute holds that row's
				// key value.
				resultBO = JavaConnectorUtil.createBusinessObject(resultBoName);
				resultBO.setAttrValue(resultKey, keyVal);
			} catch (CxObjectNoSuchAttributeException e) {
				SapConnectorUtil.logMessage(e.toString());
				retUtil = -1;
			} catch (BusObjSpecNameNotFoundException e) {
				SapConnectorUtil.logMessage(20060, 6, resultBoName, null, null, null);
				retUtil = -1;
			} catch (CxObjectInvalidAttrException e) {
				SapConnectorUtil.logMessage(e.toString());
				retUtil = -1;
			}

			// A failure to build the result object ends the whole loop; objects already added stay
			// in the list.
			if (retUtil == -1) {
				SapConnectorUtil.logMessage(27061, 6, null, null, null, null);
				return;
			} else {
				// A new function instance is built from the template for every row, so no
				// parameters carry over between rows.
				Function func1 = new Function(repository.getFunctionTemplate(resultBapi));
				int invok = invokeBAPI(func1, resultBO, retStatDesc);
				BusinessObjectInterface queryBO = null;
				// On success invokeBAPI has filled resultBO from the export parameters; it is then
				// wrapped in a new query-type object under BAPI_Result and appended to the list.
				if (invok == 1) {
					try {
						queryBO = JavaConnectorUtil.createBusinessObject(queryBoName);

					} catch (BusObjSpecNameNotFoundException e) {
						SapConnectorUtil.logMessage(e.toString());
						invok = -1;

					}

					try {
						queryBO.setAttrValue("BAPI_Result", resultBO);
					} catch (CxObjectNoSuchAttributeException e1) {
						SapConnectorUtil.logMessage(e1.toString());
						invok = -1;
					} catch (CxObjectInvalidAttrException e1) {
						SapConnectorUtil.logMessage(e1.toString());
						invok = -1;
					}

					if (invok != 1) {
						SapConnectorUtil.logMessage(27061, 6, null, null, null, null);
						return;

					} else {
						input.add(queryBO);

					}

				} else {

					SapConnectorUtil.logMessage(27061, 6, null, null, null, null);
				}
			}
			// The counter and the table cursor advance together, keeping the count of processed
			// rows equal to the rows visited.
			i++;
			resultTab.nextRow();
		}

	}

	/*
	 * Private method exclusively for calling the Query BAPI (not the result
	 * BAPI).
	 */
	private int invokeQueryBapi(Function func, BusinessObjectInterface bo,
			ReturnStatusDescriptor retStatDesc) {
		Client bapiClient = null;

		try {
			traceMessage(1, 27025, 2, bo.getName(), bo.getVerb(), null, null);

			if (bo.getVerb().equalsIgnoreCase("Create")
					|| bo.getVerb().equalsIgnoreCase("Update")) {
				traceMessage(4, 27021, 2, bo.getName(), null, null, null);
				JavaConnectorUtil.initAndValidateAttributes(bo);
			}
			bapiClient = BapiBOHandlerBase.getClient();
			// Unlike the other paths, export data is not copied back into the object; the caller
			// reads the results from func's table parameters instead.
			if (doBusObjtoRfcData(bo, func, func.getImportParameterList(), "I", false) == 0) {
				BapiBOHandlerBase.callBapi(bapiClient, func);
				try {
					if (checkforReturn(func)) {
						checkBapiRc(func);
					}

					callBapiCommit(bapiClient);
				} catch (CwBoHandlerProcessingFailed e) {
					if (bapiClient != null) {
						vca.releaseClient(bapiClient);
					}
					retStatDesc.setErrorString(e.getMessage());
					// A RETURN or commit error here gives -7, which the caller returns unchanged,
					// setting it apart from the -1 of other failures.
					retStatDesc.setStatus(-7);
					checkBapiReturn = -7;
					return checkBapiReturn;
				}
			} else {
				if (bapiClient != null) {
					vca.releaseClient(bapiClient);
				}
				return -1;
			}
		} catch (SetDefaultFailedException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			String errorMsg = logMessage(20059, 2, bo.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (BusObjSpecNameNotFoundException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}

			String errorMsg = logMessage(20059, 2, bo.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (CwBoHandlerAppResponseTimeout e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}

			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-2);
			return -2;
		} catch (CwBoHandlerProcessingFailed e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}

			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		} catch (Exception e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		}

		if (bapiClient != null) {
			// The success path returns the client through the base class rather than the agent
			// used in the catch blocks.
			BapiBOHandlerBase.releaseClient(bapiClient);
		}

		traceMessage(1, 27034, 2, bo.getName(), null, null, null);
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "doVerbForVision", null, null);
		return 1;
	}

	private int invokeBAPI(Function func, BusinessObjectInterface bo,
			ReturnStatusDescriptor retStatDesc) {
		Client bapiClient = null;

		int returnCode = -1;
		// Reset so an earlier row's failure does not fail this call.
		checkBapiReturn = 0;
		try {
			traceMessage(1, 27025, 2, bo.getName(), bo.getVerb(), null, null);
			if (bo.getVerb().equalsIgnoreCase("Create")
					|| bo.getVerb().equalsIgnoreCase("Update")) {
				traceMessage(4, 27021, 2, bo.getName(), null, null, null);
				JavaConnectorUtil.initAndValidateAttributes(bo);
			}
			bapiClient = BapiBOHandlerBase.getClient();
			// On success the export parameters are copied into bo, which is how each result object
			// receives its data.
			if (doBusObjtoRfcData(bo, func, func.getImportParameterList(), "I", false) == 0) {
				BapiBOHandlerBase.callBapi(bapiClient, func);
				try {
					if (checkforReturn(func)) {
						checkBapiRc(func);
					}
					callBapiCommit(bapiClient);
				} catch (CwBoHandlerProcessingFailed e) {
					if (bapiClient != null) {
						vca.releaseClient(bapiClient);
					}
					retStatDesc.setErrorString(e.getMessage());
					retStatDesc.setStatus(-1);
					checkBapiReturn = -1;
					return checkBapiReturn;
				}
				returnCode = doRfcDatatoBusObj(bo, func, func.getExportParameterList(), "E");
				if (returnCode != 0 || checkBapiReturn != 0) {
					if (bapiClient != null) {
						vca.releaseClient(bapiClient);
					}
					return -1;
				}
			} else {
				if (bapiClient != null) {
					vca.releaseClient(bapiClient);
				}
				return -1;
			}
		} catch (SetDefaultFailedException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			String errorMsg = logMessage(20059, 2, bo.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (BusObjSpecNameNotFoundException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			String errorMsg = logMessage(20059, 2, bo.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (CwBoHandlerAppResponseTimeout e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-2);
			return -2;
		} catch (CwBoHandlerProcessingFailed e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		} catch (Exception e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		}
		if (bapiClient != null) {
			vca.releaseClient(bapiClient);
		}

		traceMessage(1, 27034, 2, bo.getName(), null, null, null);
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "doVerbForVision", null, null);
		return 1;
	}

	/*
	 * The method used when the ASI is having multiple bapis.
	 */
	public int doVerbForVisionTLO(BusinessObjectInterface boi, ReturnStatusDescriptor retStatDesc) {
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "doVerbForVisionTLO", null,
				null);
		String asiString = getVerbASI(boi);

		Function func = null;
		int returnCode = -1;
		Client bapiClient = null;
		checkBapiReturn = 0;

		// Only null is rejected here; an empty ASI continues into getBapiFunction.
		if (asiString == null) {
			SapConnectorUtil.traceMessage(5, 27052, 6, boi.getVerb(), null, null, null);
			return -1;
		}

		setCBOH(false);
		String bapi = getBapiFunction(asiString);

		if (isCBOH) {
			SapConnectorUtil.traceMessage(5, 27051, 2, bapi, null, null, null);
			return callCustomBOHandler(bapi, boi, retStatDesc);
		}
		// Two tokenizers walk the same string: the first pass builds one function per token, the
		// second runs them, and both keep the same order so index lines up with the array.
		StringTokenizer bapiTokens0 = new StringTokenizer(asiString, ";");
		StringTokenizer bapiTokens = new StringTokenizer(asiString, ";");

		// For "BAPI_A;BAPI_B;COMMIT" the array has three entries, the last being the shared commit
		// function.
		Function[] multyBAPI = new Function[bapiTokens.countTokens()];

		int cnt = 0;
		while (bapiTokens.hasMoreTokens()) {
			// Names are upper-cased for the template lookup; an unknown name returns -1 before any
			// client is taken.
			String func1 = bapiTokens.nextToken().toUpperCase();
			if (!func1.equalsIgnoreCase("COMMIT")) {
				try {
					multyBAPI[cnt] = new Function(repository.getFunctionTemplate(func1));
				} catch (Exception e) {
					SapConnectorUtil.logMessage(27055, 6, "BapiBOHandler.doVerbForTLO", func1, null,
							null);
					return -1;
				}
			} else {
				multyBAPI[cnt] = bapicommit;
			}
			SapConnectorUtil.traceMessage(5, 27053, 2, func1, new Integer(cnt).toString(), null,
					null);
			cnt++;

		}

		try {
			bapiClient = BapiBOHandlerBase.getClient();

			int index = 0;
			while (bapiTokens0.hasMoreTokens()) {
				String bapiFunction = bapiTokens0.nextToken();

				// The function is fetched before the COMMIT test, so for COMMIT tokens it is the
				// shared commit function that callBapiCommit runs anyway.
				func = multyBAPI[index];

				// A COMMIT token commits the work of the BAPIs before it; a failed commit releases
				// the client and returns -1.
				if (bapiFunction.equalsIgnoreCase("COMMIT")) {
					index++;
					try {
						callBapiCommit(bapiClient);
					} catch (CwBoHandlerProcessingFailed e) {
						retStatDesc.setErrorString(e.getMessage());
						retStatDesc.setStatus(-1);
						checkBapiReturn = -1;
					}
					if (checkBapiReturn != 0) {
						if (bapiClient != null) {
							vca.releaseClient(bapiClient);

						}
						return -1;
					} else {
						continue;
					}
				}

				else {
					// The child object is picked by attribute name; a BAPI with no matching child
					// ends the chain with -1.
					BusinessObjectInterface bo = getBOForBapiFunction(boi, bapiFunction);

					if (bo == null) {
						if (bapiClient != null) {
							vca.releaseClient(bapiClient);
						}
						return -1;
					}
					traceMessage(1, 27025, 2, bo.getName(), bo.getVerb(), null, null);
					if (bo != null) {
						// index advances only when a child is found and only once per token,
						// keeping it equal to the array position of bapiFunction.
						index++;
						if (bo.getVerb().equalsIgnoreCase("Create")
								|| bo.getVerb().equalsIgnoreCase("Update")) {
							traceMessage(4, 27021, 2, boi.getName(), null, null, null);
							JavaConnectorUtil.initAndValidateAttributes(bo);
						}
						if (doBusObjtoRfcData(bo, func, func.getImportParameterList(), "I", false) != 0) {
							if (bapiClient != null) {
								vca.releaseClient(bapiClient);
							}
							return -1;
						}
						BapiBOHandlerBase.callBapi(bapiClient, func);

						// A RETURN error is recorded instead of thrown, so the child still
						// receives export data before -1 is returned; earlier steps stay committed
						// only if a COMMIT token ran after them.
						try {
							if (checkforReturn(func)) {
								checkBapiRc(func);
							}
						} catch (CwBoHandlerProcessingFailed e) {
							retStatDesc.setErrorString(e.getMessage());
							retStatDesc.setStatus(-1);
							checkBapiReturn = -1;

						}
						returnCode = doRfcDatatoBusObj(bo, func, func.getExportParameterList(), "E");
						if (returnCode != 0 || checkBapiReturn != 0) {
							if (bapiClient != null) {
								vca.releaseClient(bapiClient);

							}
							return -1;
						}
					}
				}
			}

			// A final commit runs after all tokens, so an ASI ending in COMMIT commits twice.
			callBapiCommit(bapiClient);
		} catch (SetDefaultFailedException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			String errorMsg = logMessage(20059, 2, boi.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (BusObjSpecNameNotFoundException e1) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			String errorMsg = logMessage(20059, 2, boi.getName(), null, null, null);
			retStatDesc.setErrorString(errorMsg);
			retStatDesc.setStatus(-1);
			return -1;
		} catch (CwBoHandlerAppResponseTimeout e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-2);
			return -2;
		} catch (CwBoHandlerProcessingFailed e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);
			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		} catch (Exception e) {
			if (bapiClient != null) {
				vca.releaseClient(bapiClient);

			}
			retStatDesc.setErrorString(e.getMessage());
			retStatDesc.setStatus(-1);
			return -1;
		}
		if (bapiClient != null) {
			vca.releaseClient(bapiClient);
		}
		traceMessage(1, 27034, 2, boi.getName(), null, null, null);
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "doVerbForVisionTLO", null,
				null);
		return 1;
	}

	/*
	 * Calls the BAPI_TRANSACTION_COMMIT BAPI and checks its RETURN structure.
	 */
	public int callBapiCommit(Client bapiClient) throws CwBoHandlerProcessingFailed,
			CwBoHandlerAppResponseTimeout {
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "callBapiCommit", null, null);
		try {
			traceMessage(3, 27032, 2, null, null, null, null);
			try {
				// The exception thrown here is itself caught by the outer catch, which logs 27019
				// again and throws a new exception carrying the same message.
				bapiClient.execute(bapicommit);
			} catch (JCO.Exception jce) {
				String errorString = logMessage(27019, 6, null, null, null, null);
				throw new CwBoHandlerProcessingFailed(errorString);
			}

			// The commit's RETURN structure is checked too; an A or E type fails the commit.
			// Callers ignore the 0 returned on success.
			readBapiRc(bapicommit.getExportParameterList().getStructure("RETURN"));
		} catch (Exception e) {
			logMessage(27019, 6, null, null, null, null);
			throw new CwBoHandlerProcessingFailed(e.getMessage());
		}
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "callBapiCommit", null, null);
		return 0;
	}

	/*
	 * checkBapiRc - this method is used for checking if the return param of a
	 * Bapi has an error.
	 */
	public void checkBapiRc(Function func) throws CwBoHandlerProcessingFailed {
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "checkBapiRc", null, null);
		try {
			Table returnTab = null;
			// rtnName comes from checkforReturn; the callers in this class only reach here after
			// checkforReturn returned true.
			returnTab = func.getTableParameterList().getTable(rtnName);
			readBapiRc(returnTab);
		} catch (CwBoHandlerProcessingFailed e) {
			// Rethrown as is so an error row in the table is not taken for a missing table.
			throw e;
		} catch (Exception ex) {
			// When there is no return table, the return export structure is checked instead.
			try {
				ParameterList exportParams = func.getExportParameterList();
				// With no export list at all, the lack of a return parameter is itself reported as
				// a failure.
				if (exportParams == null) {
					String errorMsg = logMessage(27045, 2, null, null, null, null);
					throw new CwBoHandlerProcessingFailed(errorMsg);
				} else {
					Structure struct = exportParams.getStructure(rtnName);
					readBapiRc(struct);
				}
			} catch (JCO.Exception jco) {
				String errorMsg = logMessage(27045, 2, null, null, null, null);
				throw new CwBoHandlerProcessingFailed(errorMsg);
			}
		}
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "checkBapiRc", null, null);
	}

	/*
	 * Read bapi return param passed as a structure.
	 */
	public void readBapiRc(Structure struct) throws CwBoHandlerProcessingFailed {
		String msgNR = null;
		String msgTY = null;
		String msgStr = null;
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "readBapiRc(structure)", null,
				null);
		traceMessage(4, 27033, 2, null, null, null, null);
		// A null TYPE means there is no message and nothing fails; otherwise NUMBER is read,
		// falling back to CODE for structures that lack NUMBER.
		if (struct.getString("TYPE") != null) {
			try {
				msgNR = struct.getString("NUMBER");
			} catch (JCO.Exception e) {
				msgNR = struct.getString("CODE");
			}
			msgStr = struct.getString("MESSAGE");
			msgTY = struct.getString("TYPE");
			// Only types A and E fail; every other type is traced and the method returns early,
			// skipping the exit trace.
			if (msgTY.equalsIgnoreCase("A") || msgTY.equalsIgnoreCase("E")) {
				String errorMsg = logMessage(27015, 6, msgTY, msgNR, msgStr, null);
				throw new CwBoHandlerProcessingFailed(errorMsg);
			} else {
				traceMessage(1, 27016, 2, msgTY, msgNR, msgStr, null);
				return;
			}
		} else {
			traceMessage(1, 27036, 2, msgTY, msgNR, msgStr, null);
		}
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "readBapiRc(structure)", null,
				null);
	}

	/*
	 * Read bapi return param passed as a table.
	 */
	public void readBapiRc(Table tab) throws CwBoHandlerProcessingFailed {
		String msgNR = null;
		String msgTY = null;
		String msgStr = null;
		String tempMsg = null;
		int errflg = 0;

		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "readBapiRc(table)", null, null);
		traceMessage(4, 27033, 2, null, null, null, null);
		// Every row is scanned even after an error, so all error rows are logged and tempMsg keeps
		// the last one's text.
		for (int cnt = 0; cnt < tab.getNumRows(); cnt++) {
			try {
				tab.setRow(cnt);

				// When a row's TYPE is null, msgTY, msgNR and msgStr keep the previous row's
				// values and the check below runs on them again.
				if (tab.getString("TYPE") != null) {
					msgTY = tab.getString("TYPE");
					try {
						msgNR = tab.getString("NUMBER");
					} catch (JCO.Exception e) {
						msgNR = tab.getString("CODE");
					}
					msgStr = tab.getString("MESSAGE");
				}
			} catch (Exception ex) {
				String errMsg = logMessage(27043, 6, msgTY, msgNR, msgStr, null);
				throw new CwBoHandlerProcessingFailed(errMsg);
			}

			if (msgTY != null) {
				if (msgTY.equalsIgnoreCase("A") || msgTY.equalsIgnoreCase("E")) {
					tempMsg = logMessage(27015, 6, msgTY, msgNR, msgStr, null);
					errflg = -1;
				} else {
					traceMessage(1, 27044, 2, msgTY, msgNR, msgStr, null);
				}
			}
		}
		// After the scan: any A or E row throws; an empty table is traced as no message; otherwise
		// success is traced.
		if (errflg == -1) {
			logMessage(27046, 6, tempMsg, null, null, null);

			throw new CwBoHandlerProcessingFailed(tempMsg);
		} else if (tab.getNumRows() <= 0) {
			traceMessage(1, 27036, 2, msgTY, msgNR, msgStr, null);
		} else {
			traceMessage(1, 27011, 2, null, null, null, null);
		}
		SapConnectorUtil.traceMessage(5, 29056, 1, "BapiBOHandler", "readBapiRc(table)", null, null);
	}

	/*
	 * 
	 * @see
	 * com.valredor.connectors.sap.codegen.BapiBOHandlerBase#getVerbASI(CxCommon
	 * .BusinessObjectInterface)
	 */
	public String getVerbASI(BusinessObjectInterface bo) {
		// The ASI attached to the object's current verb, e.g. the BAPI name or chain used by the
		// doVerb methods.
		return bo.getVerbAppText(bo.getVerb());
	}

	public boolean isTxn(BusinessObjectInterface bo) {
		// returns true if the ASI of the business object is type=BAPI_TXN;
		// its child business objects are then processed by
		// doVerbForVisionTLO.
		String asiStr = bo.getAppText();

		String asiLevelStr = "";
		if (asiStr == null || asiStr.equalsIgnoreCase(""))
			return false;
		// Only the first '='-separated piece is compared: "type=BAPI_TXN" is true, but
		// "type=BAPI_TXN;x=y" yields "BAPI_TXN;x" and is false.
		StringTokenizer asiTok = new StringTokenizer(asiStr, "=");
		String toks = asiTok.nextToken();
		if (toks.equalsIgnoreCase("type")) {
			asiLevelStr = asiTok.nextToken();
		}

		return asiLevelStr.equalsIgnoreCase("bapi_txn");
	}

	/*
	 * callCustomBOHandler - method to load a user custom class for processing
	 * the requirement.
	 */
	public int callCustomBOHandler(String boName, BusinessObjectInterface bo,
			ReturnStatusDescriptor retStatDesc) {
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "callCustomBOHandler", null,
				null);
		try {
			// The class is loaded through the system class loader and must have a no-argument
			// constructor and implement VisionBOHandlerInterface; its doVerbForVision result is
			// returned as is.
			Class cls = ClassLoader.getSystemClassLoader().loadClass(boName);
			VisionBOHandlerInterface cwHandlerInterface = (VisionBOHandlerInterface) cls
					.newInstance();
			return cwHandlerInterface.doVerbForVision(bo, retStatDesc);
		} catch (ClassNotFoundException e) {
			SapConnectorUtil.logMessage(24006, 8, boName, null, null, null);
			SapConnectorUtil.logMessage(23041, 8, "VisionBOHandler.doVerbFor", e.getMessage(),
					e.toString(), null);
			return -2;
		} catch (VerifyError e) {
			SapConnectorUtil.logMessage(23041, 8, "VisionBOHandler.doVerbFor", e.getMessage(),
					e.toString(), null);
			return -2;
		} catch (InstantiationException e) {
			SapConnectorUtil.logMessage(24023, 8, boName, null, null, null);
			return -2;
		} catch (IllegalAccessException e) {
			SapConnectorUtil.logMessage(24024, 8, boName, null, null, null);
			return -2;
		} catch (ExceptionInInitializerError e) {
			// An initializer failure whose cause message is FU_NOT_FOUND is logged as a missing
			// function, choosing the message by whether the class name contains "bapi".
			if (e.getException().getMessage().equalsIgnoreCase("FU_NOT_FOUND")) {
				if (boName.indexOf("bapi") > -1) {
					// msg 24016 when function name contains the string 'bapi'
					SapConnectorUtil.logMessage(24016, 8, boName, null, null, null);
				} else {
					// msg 24015, when it does not contain the string 'bapi'
					SapConnectorUtil.logMessage(24015, 8, boName, e.getMessage(), null, null);
				}

			} else {
				SapConnectorUtil.logMessage(24015, 8, boName, e.getMessage(), null, null);
			}
			return -2;
		} catch (NullPointerException e) {
			SapConnectorUtil.logMessage(24025, 8, boName, null, null, null);
			return -2;
		} catch (Exception e) {
			SapConnectorUtil.logMessage(23041, 8, "VisionBOHandler.doVerbFor", e.getMessage(),
					e.toString(), null);
			return -2;
		}

	}

	/*
	 * Returns the BAPI name from the verb ASI in upper case. A value with a
	 * dot, or a 'CBOH=' entry, names a custom BO handler class instead and
	 * sets the CBOH flag. Any other 'key=value' entry gives "Incorrect ASI".
	 */
	public String getBapiFunction(String asiInput) {
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "getBapiFunction", null, null);
		// Examples: "bapi_x" returns "BAPI_X"; "com.x.Handler" returns itself with CBOH set; "CBOH
		// = com.x.H" returns "com.x.H" with CBOH set; "FOO=bar" returns "Incorrect ASI". The dot
		// test only applies when there is no '='.
		int val = asiInput.indexOf("=");
		int val2 = asiInput.lastIndexOf(".");
		setCBOH(false);
		if (val == -1) {
			if (val2 == -1) {
				return asiInput.toUpperCase();
			} else {
				setCBOH(true);
				return asiInput;
			}

		} else {
			// Everything after the first '=' is the handler name, trimmed of spaces.
			String handlerName = asiInput.substring(val + 1);
			handlerName = handlerName.trim();
			if (asiInput.substring(0, val).trim().equalsIgnoreCase("CBOH"))
				setCBOH(true);
			else {
				SapConnectorUtil.logMessage(27063, 8, null, null, null, null);
				return "Incorrect ASI";
			}
			return handlerName;

		}

	}

	/*
	 * checkforReturn - this method is used to determine whether the applicable
	 * BAPI has a return table or structure. If it does, then only an
	 * appropriate method is called which checks the return code
	 */
	public boolean checkforReturn(Function func) {
		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "checkforReturn", null, null);
		try {
			// Probes in order: table RETURN, table ES_RETURN, export structure RETURN, export
			// structure ES_RETURN; the first found sets rtnName and gives true.
			ParameterList expParams = func.getTableParameterList();
			try {
				expParams.getTable("RETURN");
				rtnName = "RETURN";
			} catch (Exception ex) {
				// When neither table exists, this lookup throws and the outer catch moves on to
				// the export structures.
				expParams.getTable("ES_RETURN");
				rtnName = "ES_RETURN";
			}
			return true;
		} catch (Exception e) {
			try {
				ParameterList exportParams = func.getExportParameterList();
				// No export list means no return parameter, so the RETURN check is skipped.
				if (exportParams == null) {
					return false;
				}
				try {
					exportParams.getStructure("RETURN");
					rtnName = "RETURN";
					return true;
				} catch (Exception ex1) {
					exportParams.getStructure("ES_RETURN");
					rtnName = "ES_RETURN";
					return true;
				}
			} // end of second try
			catch (JCO.Exception jco) {
				// False when the last structure probe fails with a JCo exception.
				return false;
			} // end of second catch JCO
		} // end of first catch Exception
	}

	public void setCBOH(boolean CBOH) {
		this.isCBOH = CBOH;
	}

	public boolean getCBOH() {
		return isCBOH;
	}

	public BusinessObjectInterface getBOForBapiFunction(BusinessObjectInterface boi, String bapi) {

		SapConnectorUtil.traceMessage(5, 29055, 1, "BapiBOHandler", "getBOForBapiFunction", null,
				null);

		BusinessObjectInterface retBO = null;
		try {

			boi.getName();

			// For "/ABC/BAPI_X", slashes become "_ABC_BAPI_X", the leading underscore is dropped,
			// and an attribute name ending in "abc_bapi_x_txn" is sought.
			bapi = bapi.replace('/', '_');

			if (bapi.startsWith("_"))
				bapi = bapi.substring(1);

			// The first matching attribute in attribute order wins; with none, null is returned
			// and the TLO chain stops.
			for (int m = 0; m < boi.getAttrCount(); m++) {
				if (boi.getAttrName(m).endsWith(bapi.toLowerCase() + "_txn")) {
					retBO = (BusinessObjectInterface) boi.getAttribute(boi.getAttrName(m));
					return retBO;
				}
			}

		} catch (CxObjectNoSuchAttributeException ceo) {
			// A missing attribute is traced and also yields null.
			SapConnectorUtil.traceMessage(5, 27054, 6, bapi, boi.getName(), null, null);
			return null;
		}

		return retBO;

	}
}
