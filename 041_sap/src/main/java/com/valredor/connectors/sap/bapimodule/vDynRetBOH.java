/*
 * Fills a business object from SAP tables through the RFC_READ_TABLE function. For each table its
 * attributes map to, the code lists the columns in FIELDS, builds WHERE fragments in OPTIONS from
 * key and foreign-key values, and names the table in QUERY_TABLE. It then executes the call and
 * slices each returned DATA row into attribute values. doVerbForVision prepares one JCO function
 * and keeps it and its tables in fields that every helper reads and overwrites, so each query's
 * results must be consumed before the next query clears them. doRetrieve handles one object,
 * doRecursiveRetrieve walks its object-typed attributes, and doContainerRetrieve creates one child
 * per returned row before recursing back.
 */
package com.valredor.connectors.sap.bapimodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.sap.bapimodule.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.sap.bapimodule.exceptions.SAPDynRetRFCException;
import com.valredor.connectors.sap.bapimodule.exceptions.SAPDynamicRetrieveException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionBOHandlerInterface;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.Vector;

public class vDynRetBOH implements VisionBOHandlerInterface {

	public static final String copyrights =
		"Licensed Material - Property of IBM "
			+ "IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
			+ "(C) Copyright IBM Corp. 1997, 2003 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Connection manager taken once per handler; callRFC borrows a client through it for each
	 * query and hands the client back afterwards.
	 */
	private VisionConnectorAgent vc =
		VisionConnectorAgent.getCWSapConnManager();

	/**
	 * Running text of the WHERE fragments sent in OPTIONS, kept only so printSqlStatement can show
	 * the query; clearAllTables resets it.
	 */
	private String whereStringLog = new String();
	/**
	 * Running, space-separated list of the requested columns, used the same way as whereStringLog
	 * and reset by clearAllTables.
	 */
	private String fieldsLog = new String();
	/**
	 * Created anew by each doVerbForVision; this field and the four below are null until then, so
	 * no helper may run before it.
	 */
	private JCO.Function retrieveFunction = null;
	private JCO.ParameterList retrieveImport = null;
	private JCO.Table retrieveTableOptions = null;
	private JCO.Table retrieveTableFields = null;
	/**
	 * Rows returned by the last execute; each row's WA column is one fixed-width record that
	 * getDataForAttribute slices by offset and length.
	 */
	private JCO.Table retrieveTableData = null;

	/**
	 * Returns 1 when a Retrieve succeeds and -1 for an empty verb or a failed retrieve. Returns -2
	 * when the function cannot be prepared or the JVM runs out of memory or stack. Returns 0 after
	 * logging any other verb.
	 */
	public int doVerbForVision(
		BusinessObjectInterface boi,
		ReturnStatusDescriptor retDesc) {

		SapConnectorUtil.traceMessage(
			5,
			29055,
			1,
			"vDynRetBOH",
			"doVerbForVision",
			null,
			null);

		SapConnectorUtil.traceMessage(
			1,
			29084,
			2,
			boi.getName(),
			boi.getVerb(),
			null,
			null);

		SapConnectorUtil.traceMessage(
			3,
			23031,
			2,
			boi.getName(),
			boi.getVerb(),
			null,
			null);

		//Code for creating the RFC
		try {
			// The repository lookup can either return null or throw a JCO exception keyed
			// FU_NOT_FOUND; both paths end in the same 20064 message and -2.
			IFunctionTemplate functionTemplate =
				VisionConnectorAgent.getJCORepository().getFunctionTemplate(
					"RFC_READ_TABLE");
			if (functionTemplate == null) {
				String errmsg =
					SapConnectorUtil.generateMessage(20064,
						6,
						"RFC_READ_TABLE",
						null,
						null,
						null);
				SapConnectorUtil.logMessage(errmsg);
				retDesc.setErrorString(errmsg);
				return -2;
			}
			// A fresh function per verb means no rows from an earlier verb remain in its tables.
			retrieveFunction = new JCO.Function(functionTemplate);

			retrieveImport = retrieveFunction.getImportParameterList();

			// The OPTIONS, FIELDS and DATA handles are fetched once here and reused by every
			// nested query this verb issues.
			retrieveTableOptions =
				retrieveFunction.getTableParameterList().getTable(
					"OPTIONS");
			retrieveTableFields =
				retrieveFunction.getTableParameterList().getTable(
					"FIELDS");
			retrieveTableData =
				retrieveFunction.getTableParameterList().getTable(
					"DATA");
		} catch (JCO.Exception jcox) {
			if (jcox.getKey().equalsIgnoreCase("FU_NOT_FOUND")) {
				String errmsg =
					SapConnectorUtil.generateMessage(20064,
						6,
						"RFC_READ_TABLE",
						null,
						null,
						null);
				SapConnectorUtil.logMessage(errmsg);
				retDesc.setErrorString(errmsg);
				return -2;

			} else {
				String errmsg =
					SapConnectorUtil.generateMessage(23041,
						6,
						jcox.getKey(),
						jcox.getMessage(),
						null,
						null);
				SapConnectorUtil.logMessage(errmsg);
				retDesc.setErrorString(errmsg);
				return -2;
			}
		} catch (Exception ex) {
			String errmsg =
				SapConnectorUtil.generateMessage(23041,
					6,
					ex.getMessage(),
					ex.toString(),
					null,
					null);
			SapConnectorUtil.logMessage(errmsg);
			retDesc.setErrorString(errmsg);
			return -2;
		}
		int retVal = 0;
		String verb = boi.getVerb();

		// A missing or empty verb is rejected before anything is sent, and the object is dumped at
		// trace level 5 for diagnosis.
		if (verb == null || verb.equals("")) {
			SapConnectorUtil.logMessage(29061,
				6,
				boi.getName(),
				null,
				null,
				null);
			SapConnectorUtil.traceWrite(
				5,
				boi.dump());
			return -1;
		}
		// Retrieve is the only verb handled; any other verb falls to the else branch and the
		// method then returns 0.
		if (verb.equals("Retrieve")) {

			// prune leaves the caller's object with its object-typed attributes set to null, which
			// doRecursiveRetrieve later requires before it fills them.
			try {
				// build a copy of the boi holding only simple values
				prune(boi);
			} catch (CxObjectInvalidAttrException ciae) {
				SapConnectorUtil.logMessage(29001, 6, boi.getName(), null, null, null);

				return -1;
			} catch (CxObjectNoSuchAttributeException cnsae) {
				SapConnectorUtil.logMessage(29001, 6, boi.getName(), null, null, null);
				return -1;
			} catch (BusObjSpecNameNotFoundException bonfe) {
				SapConnectorUtil.logMessage(29004, 6, boi.getName(), null, null, null);
				return -1;
			}

			try {

				// Any result other than 1 is reported as a failure, including -7 when a top-level
				// table returns no rows.
				if (doRetrieve(boi, null) != 1) {
					String ex_msg =
						SapConnectorUtil.logMessage(29003,
							6,
							boi.getName(),
							null,
							null,
							null);
					retDesc.setErrorString(ex_msg);
					return -1;
				}

			} catch (SAPDynamicRetrieveException ex) {
				SapConnectorUtil.logMessage(29003,
					6,
					boi.getName(),
					null,
					null,
					null);
				SapConnectorUtil.traceWrite(
					5,
					boi.dump());
				retDesc.setErrorString(ex.toString());
				return -1;
			} catch (SAPDynRetRFCException ex) {
				retDesc.setErrorString(ex.toString());
				return -1;
			} catch (Exception ex) {
				SapConnectorUtil.logMessage(29076,
					8,
					ex.toString(),
					null,
					null,
					null);
				retDesc.setErrorString(ex.toString());
				return -1;
			} catch (java.lang.OutOfMemoryError me) {
				SapConnectorUtil.logMessage(23060,
					6,
					"vDynRetBOH.doVerbFor()",
					me.toString(),
					null,
					null);
				return -2;
			} catch (java.lang.StackOverflowError soe) {
				SapConnectorUtil.logMessage(23060,
					6,
					"vDynRetBOH.doVerbFor()",
					soe.toString(),
					null,
					null);
				return -2;
			} catch (Throwable err) {
				SapConnectorUtil.logMessage(29076,
					6,
					err.toString(),
					null,
					null,
					null);
				retDesc.setErrorString(err.toString());
				return -1;
			}

			//trace the results
			SapConnectorUtil.traceMessage(
				1,
				29085,
				2,
				boi.getName(),
				boi.getVerb(),
				null,
				null);

			// Clears the RFC tables and the log text so no rows outlive this verb.
			clearAllTables();
			SapConnectorUtil.traceMessage(
				5,
				29056,
				1,
				"vDynRetBOH",
				"doVerbForVision",
				null,
				null);
			return 1;

		} else {
			SapConnectorUtil.logMessage(29005,
				6,
				verb,
				boi.getName(),
				null,
				null);
		}
		// Reached only for an unsupported verb, so the value returned is 0.
		return retVal;
	}

	/**
	 *Routine to build a copy of the boi holding only its simple attribute values
	 */
	public void prune(BusinessObjectInterface boi)
		throws
			CxObjectNoSuchAttributeException,
			CxObjectInvalidAttrException,
			BusObjSpecNameNotFoundException {

		// The clone is built from the same business object definition and given the same verb; a
		// rejected verb is logged, not thrown.
		BusinessObjectInterface boiClone =
			JavaConnectorUtil.createBusinessObject(boi.getName());
		String verb = boi.getVerb();
		try {
			boiClone.setVerb(verb);
		} catch (BusObjInvalidVerbException e) {
			SapConnectorUtil.logMessage(29005,
				6,
				verb,
				boi.getName(),
				null,
				null);
		}
		// Loop through all of the attributes, copying the ones that
		// are not of object type
		for (int i = 0; i < (boi.getAttrCount() - 1); i++) {

			// Simple values go to the clone, while object-typed attributes are cleared on the
			// original. The loop stops at count minus one, so the last attribute index is not
			// visited.
			if (!isObjectType(boi, i)) {
				boiClone.setAttrValue(i, boi.getAttrValue(i));
			} else {
				boi.setAttrValue(i, null);
			}
		}

		//the copy is only assigned to the local parameter
		boi = boiClone;
	}

	/**************************************************************************
	* doRetrieve
	*
	* This function builds an outer select statement based on the top level BO
	* information, executes it, and then prepares the inner SQL selects.  It
	* also calls methods recursively to prepare the rest of the select statements.
	*
	*********************************************************************************/

	private int doRetrieve(
		BusinessObjectInterface boi,
		BusinessObjectInterface boParent)
		throws SAPDynamicRetrieveException, SAPDynRetRFCException {

		// Returns 1 when every table of boi returned rows and all children were filled, -1 when
		// boi maps to no table, and -7 as soon as one table returns no rows. boParent is null at
		// top level and is the owning object for a child, where it supplies values for foreign
		// keys that begin with two dots.
		SapConnectorUtil.traceMessage(
			3,
			29006,
			2,
			null,
			null,
			null,
			null);

		BusinessObjectInterface childObject = null;
		Vector tableNames = new Vector();
		boolean outerSQL_stmt;

		outerSQL_stmt = false;

		//Make sure that keys or foreign keys are set before building the Select statement
		if (hasActivePrimaryOrForeignKeys(boi) == -1) {
			// hasActivePrimaryOrForeignKeys returns -1 only when an attribute lookup fails; an
			// object with no populated key gets 1 and still goes on to the query.
			String errmsg =
				SapConnectorUtil.logMessage(29008,
					6,
					boi.getName(),
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		try {

			//
			//Builds the select statements for the root object of BOi Structure

			//Count the number of DB Tables in the Business Object
			countTables(boi, tableNames);
			// An object whose attributes carry no application text maps to no table; that case
			// returns -1 rather than throwing.
			if ((tableNames == null) || (tableNames.size() == 0)) {
				String errmsg =
					SapConnectorUtil.logMessage(29079,
						6,
						boi.getName(),
						null,
						null,
						null);
				return -1;
			}

			//Get the number of the tables and loop through all and get the details.
			for (int i = 0; i < tableNames.size(); i++) {

				// clear data structures and log information
				clearAllTables();

				//Formulate the where string parameters with Tablename infos

				buildSQLForTable(
					boi,
					boParent,
					tableNames.get(i).toString(),
					outerSQL_stmt);

				//set table name
				setTableName(tableNames.get(i).toString());

				// Per table the order is: clear, build FIELDS and OPTIONS, set QUERY_TABLE, then
				// execute. assignSqlResultsToAttributes reads QUERY_TABLE back to decide which
				// attributes this table fills.
				callRFC(boi);

				// -7 is the no-rows signal doRecursiveRetrieve uses to drop an optional child or
				// fail on a required one; the object's later tables are not queried.
				try {
					//If there are no rows
					if (retrieveTableData.getNumRows() == 0) {
						String errmsg =
							SapConnectorUtil.logMessage(
								29083,
								6,
								boi.getName(),
								null,
								null,
								null);
						return -7;
					}
				} catch (Exception ex) {
					String errmsg =
						SapConnectorUtil.logMessage(
							29086,
							6,
							boi.getName(),
							ex.toString(),
							null,
							null);
					throw new SAPDynamicRetrieveException(ex.toString());
				}

				// now populate attributes with this data
				assignSqlResultsToAttributes(boi, 0);
				// Clearing after the assignment gives the next table empty FIELDS and OPTIONS,
				// since buildSQLForTable only appends rows.
				clearAllTables();
			}
		} catch (SAPDynRetRFCException ex_r) {
			// RFC failures keep their own exception type so doVerbForVision reports them without
			// the retrieve-failure log.
			throw new SAPDynRetRFCException(ex_r.toString());
		} catch (SAPDynamicRetrieveException ex) {
			SapConnectorUtil.logMessage(29063,
				6,
				ex.toString(),
				null,
				null,
				null);
			throw new SAPDynamicRetrieveException(ex.toString());
		} catch (Exception ex) {
			String ex_msg =
				SapConnectorUtil.logMessage(29076,
					6,
					ex.toString(),
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException(ex.toString());
		}

		// walk through BOI, finding attributes that are "contains" and populate them
		try {
			// Children are filled only after all of this object's tables, because foreign keys
			// with two dots read the parent's now-populated values.
			doRecursiveRetrieve(boi);
		} catch (SAPDynamicRetrieveException ex) {
			String errmsg =
				SapConnectorUtil.generateMessage(29012,
					6,
					null,
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		SapConnectorUtil.traceMessage(
			3,
			29015,
			2,
			null,
			null,
			null,
			null);

		return 1;
	}

	/***************************************************************************
	* doRecursiveRetrieve
	*
	*         This method populates the BOR for the objects responsibility.  Populates
	*         the attributes of the parent business object first and then populates the
	*         child objects.
	*
	****************************************************************************/
	private int doRecursiveRetrieve(BusinessObjectInterface boi)
		throws SAPDynamicRetrieveException, SAPDynRetRFCException {

		// Returns 0 or throws. Each object-typed attribute is filled either as a single child
		// through doRetrieve or as a container through doContainerRetrieve, with boi passed as
		// parent.
		SapConnectorUtil.traceMessage(
			3,
			29016,
			2,
			boi.getName(),
			null,
			null,
			null);
		//****************************************************************************
		//    Loop thru the BOI structure looking for top level business objects
		//****************************************************************************
		for (int childCntr = 0; childCntr < boi.getAttrCount() - 1; childCntr++) {
			try {

				//****************************************************************************
				//if a child attribute is an object type
				//****************************************************************************

				if (JDBCBusinessObject.isObjectType(boi, childCntr)) {
					try {

						//****************************************************************************
						//If an object is of type Object then make sure it is not already populated
						//****************************************************************************
						if (boi.getAttrValue(childCntr) != null) {
							String errmsg =
								SapConnectorUtil.logMessage(
									29010,
									6,
									boi.getName(),
									null,
									null,
									null);
							throw new SAPDynamicRetrieveException();
						}
					} catch (CxObjectNoSuchAttributeException e) {
						String errmsg =
							SapConnectorUtil.logMessage(
								29001,
								6,
								Integer.toString(childCntr),
								boi.getName(),
								null,
								null);
						throw new SAPDynamicRetrieveException();
					}

					//**************************************************************************
					//Check whether the attribute is a container
					//**************************************************************************
					if (!JDBCBusinessObject.isContainerType(boi,
						childCntr)) {
						BusinessObjectInterface boiRetVal = null;
						int ret;
						try {
							// The child is created from the attribute's type name; ret starts at
							// -1 and is then replaced by doRetrieve's result.
							boiRetVal =
								JavaConnectorUtil.createBusinessObject(
									JDBCBusinessObject.getName(
										boi,
										childCntr));
							ret = -1;
						} catch (BusObjSpecNameNotFoundException be) {
							String errmsg =
								SapConnectorUtil.logMessage(
									29004,
									6,
									null,
									null,
									null,
									null);
							throw new SAPDynamicRetrieveException();
						}

						try {
							ret = doRetrieve(boiRetVal, boi);
						} catch (SAPDynamicRetrieveException ex_r) {
							String errmsg =
								SapConnectorUtil.logMessage(
									29024,
									6,
									null,
									null,
									null,
									null);
							throw new SAPDynamicRetrieveException();
						} catch (SAPDynRetRFCException ex_r) {
							throw new SAPDynRetRFCException(
								ex_r.toString());
						}
						// Example: the child's table returns no rows, so ret is -7. If the
						// attribute is required, the whole retrieve fails; otherwise boiRetVal
						// becomes null and the attribute stays empty. Any other result, including
						// -1, still attaches the child.
						if (ret == -7) {
							if (JDBCBusinessObject
								.isRequiredAttr(boi, childCntr)) {
								String errmsg =
									SapConnectorUtil.logMessage(
										29025,
										6,
										Integer.toString(childCntr),
										boi.getName(),
										null,
										null);
								throw new SAPDynamicRetrieveException();
							} else
								boiRetVal = null;
						}
						if (boiRetVal != null) {
							try {
								boi.setAttrValue(childCntr, boiRetVal);
							} catch (CxObjectInvalidAttrException iae) {
								String errmsg =
									SapConnectorUtil.logMessage(
										29001,
										6,
										Integer.toString(childCntr),
										boi.getName(),
										null,
										null);
								throw new SAPDynamicRetrieveException();
							} catch (CxObjectNoSuchAttributeException cs) {
								String errmsg =
									SapConnectorUtil.logMessage(
										29001,
										6,
										Integer.toString(childCntr),
										boi.getName(),
										null,
										null);
								throw new SAPDynamicRetrieveException();
							}

						}
					} else {
						try {
							// Container attributes may yield many children, so they take the
							// row-per-child path instead of doRetrieve.
							doContainerRetrieve(boi, childCntr);
						} catch (SAPDynamicRetrieveException ex) {
							String errmsg =
								SapConnectorUtil.logMessage(
									29011,
									6,
									null,
									null,
									null,
									null);
							throw new SAPDynamicRetrieveException();
						}
					}
				}

			} catch (CxObjectNoSuchAttributeException cns) {
				String errmsg =
					SapConnectorUtil.logMessage(29001,
						6,
						Integer.toString(childCntr),
						boi.getName(),
						null,
						null);
				throw new SAPDynamicRetrieveException();
			}
		}
		SapConnectorUtil.traceMessage(
			3,
			29019,
			2,
			null,
			null,
			null,
			null);
		return 0;
	}

	/**
	 * doContainerRetrieve
	 *
	 * This method populates the BOR with container attributes information.  It returns
	 *       an object instance for each contained BO / row
	 *  o retrieve the attribute information, returns mulitple selects - one for each table
	 *  o Internally executes a dynamic outer retrieve.
	 *  o Returns multiple instances of the BOi  and return them to the parent in the contained
	 object attribute values array.
	 *
	 *  @param   Business Object, int containerAttrIndex
	 *  @return  0
	 */

	private int doContainerRetrieve(
		BusinessObjectInterface boi,
		int containerAttrIndex)
		throws SAPDynamicRetrieveException, SAPDynRetRFCException {

		// Returns 0 or throws. The first table of the contained type is queried once with boi as
		// parent, and one child is created per DATA row. Then, for each child, the remaining
		// tables are queried using the child's own values, and its children are filled
		// recursively.
		SapConnectorUtil.traceMessage(
			3,
			29020,
			2,
			boi.getName(),
			null,
			null,
			null);

		BusinessObjectInterface childObject = null;
		Vector tableNames = new Vector();
		int i;
		BusinessObjectInterface boiTemplate = null;
		boolean outerSQL_stmt = false;
		String container_object = null;

		// get the contained Object (Template BO)

		try {
			// A template instance is needed only to learn the contained type's name and tables;
			// the real children are created separately per row.
			boiTemplate =
				JavaConnectorUtil.createBusinessObject(
					JDBCBusinessObject.getName(boi, containerAttrIndex));
		} catch (BusObjSpecNameNotFoundException e) {
			String errmsg =
				SapConnectorUtil.logMessage(29004,
					6,
					boi.getName(),
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		} catch (CxObjectNoSuchAttributeException e) {
			String errmsg =
				SapConnectorUtil.logMessage(29001,
					6,
					Integer.toString(containerAttrIndex),
					boi.getName(),
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		if (boiTemplate == null) {
			String errmsg =
				SapConnectorUtil.logMessage(29082,
					6,
					Integer.toString(containerAttrIndex),
					boi.getName(),
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		container_object = boiTemplate.getName();

		// tableNames.get(0) throws when the contained type maps to no table. That, and any RFC
		// error here, ends as a SAPDynamicRetrieveException, so RFC failures in this step lose
		// their own type.
		try {
			//Clear the RFC tables
			clearAllTables();

			//Count the number of distinct DB tables
			countTables(boiTemplate, tableNames);

			//Formulate the where string parameters with infos from BOi
			buildSQLForTable(
				boiTemplate,
				boi,
				tableNames.get(0).toString(),
				outerSQL_stmt);

			//set table name
			setTableName(tableNames.get(0).toString());
			callRFC(boi);

		} catch (Exception ex_r) {
			String errmsg =
				SapConnectorUtil.logMessage(29084,
					6,
					ex_r.toString(),
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		int current_selector = 0;
		// The first query's rows must be consumed before the loop further down, because each later
		// query clears the shared DATA table.
		if (retrieveTableData.getNumRows() > 0) {

			try {
				current_selector = 0;

				/*Populate one object per returned row */
				for (int idx = 0;
					idx < retrieveTableData.getNumRows();
					idx++, current_selector++) {

					try {
						childObject =
							JavaConnectorUtil.createBusinessObject(
								JDBCBusinessObject.getName(
									boi,
									containerAttrIndex));
					} catch (BusObjSpecNameNotFoundException e) {
						String errmsg =
							SapConnectorUtil.logMessage(
								29004,
								6,
								boi.getName(),
								null,
								null,
								null);
						throw new SAPDynamicRetrieveException();
					} catch (CxObjectNoSuchAttributeException e) {
						String errmsg =
							SapConnectorUtil.logMessage(
								29001,
								6,
								Integer.toString(containerAttrIndex),
								boi.getName(),
								null,
								null);
						throw new SAPDynamicRetrieveException();
					}

					// current_selector advances together with idx, so row n of DATA fills child n;
					// with three rows, the children get rows 0, 1 and 2.
					assignSqlResultsToAttributes(childObject, current_selector);

					try {
						// Each child is handed to the container attribute; the children are then
						// read back from the container object below.
						boi.setAttrValue(containerAttrIndex, childObject);
					} catch (CxObjectInvalidAttrException iae) {
						String errmsg =
							SapConnectorUtil.logMessage(29001,
								6,
								Integer.toString(containerAttrIndex),
								boi.getName(),
								null,
								null);
						throw new SAPDynamicRetrieveException();
					} catch (CxObjectNoSuchAttributeException cs) {
						String errmsg =
							SapConnectorUtil.logMessage(29001,
								6,
								Integer.toString(containerAttrIndex),
								boi.getName(),
								null,
								null);
						throw new SAPDynamicRetrieveException();
					}
				}
			}

			catch (Exception ex) {
				String errmsg =
					SapConnectorUtil.logMessage(29003,
						6,
						boi.getName(),
						null,
						null,
						null);
				throw new SAPDynamicRetrieveException();
			}
		}

		int counter = 0;
		childObject = null;
		BusinessObjectInterface boiRetVal = null;
		CxObjectContainerInterface cntnerObj = null;
		try {
			// The container is read back so that later tables and recursion work on the children
			// as stored there; a null value, as when no rows came back, skips all of that.
			cntnerObj = (CxObjectContainerInterface) boi.getAttrValue(containerAttrIndex);

		} catch (CxObjectNoSuchAttributeException cns) {
			String errmsg =
				SapConnectorUtil.logMessage(29001,
					6,
					Integer.toString(containerAttrIndex),
					boi.getName(),
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		if (cntnerObj != null) {
			for (counter = 0; counter < cntnerObj.getObjectCount(); counter ++) {

				try {
					childObject = JDBCBusinessObject.getObject(cntnerObj, counter);
				} catch (CxObjectNoSuchAttributeException cnse) {
					String errmsg =
						SapConnectorUtil.logMessage(29001,
							6,
							Integer.toString(containerAttrIndex),
							boi.getName(),
							null,
							null);
					throw new SAPDynamicRetrieveException();
				}

				// Index 0 was already queried for all children, so only the remaining tables run
				// here, once per child, each reading only row 0 of its result.
				for (i = 1; i < tableNames.size(); i++) {
					try {

						// clear data structures and log information
						clearAllTables();

						//Formulate the where string parameters with infos from BOi
						buildSQLForTable(
							childObject,
							boi,
							tableNames.get(i).toString(),
							outerSQL_stmt);

						//set table name
						setTableName(tableNames.get(i).toString());

						callRFC(childObject);

						// A table with no rows for this child just leaves those attributes unset,
						// unlike doRetrieve, which returns -7 in that case.
						if (retrieveTableData.getNumRows() > 0) {

							assignSqlResultsToAttributes(childObject, 0);
						}

						// clear data structures and log information
						clearAllTables();

					} catch (Exception ex_r) {
						String errmsg =
							SapConnectorUtil.logMessage(29083,
								6,
								ex_r.toString(),
								null,
								null,
								null);
						throw new SAPDynamicRetrieveException();
					}

				}

				try {
					// Recursion fills the child's own object attributes after all of its tables
					// are loaded, so its values can serve as parent foreign keys.
					doRecursiveRetrieve(childObject);
				} catch (SAPDynamicRetrieveException ex) {
					String errmsg =
						SapConnectorUtil.logMessage(29012,
							6,
							null,
							null,
							null,
							null);
					throw new SAPDynamicRetrieveException();
				} catch (SAPDynRetRFCException ex_r) {
					throw new SAPDynRetRFCException(ex_r.toString());
				}
			}
		}

		//end of doContainerRetrieve
		SapConnectorUtil.traceMessage(
			4,
			29021,
			2,
			null,
			null,
			null,
			null);

		return 0;
	}

	/**************************************************************************

	Convenience Methods

		 *
	* *******************************************************************************/

	public boolean isObjectType(BusinessObjectInterface boi, int attrIndex)
		throws CxObjectNoSuchAttributeException {
		// Decides object type from the attribute descriptor alone, not from the current value.
		if (boi.getAttrDesc(attrIndex).isObjectType()) {
			return true;
		}
		return false;
	}

	public int hasActivePrimaryOrForeignKeys(BusinessObjectInterface boi) {
		// Returns 0 when some non-object key or foreign-key attribute not marked ignore holds a
		// non-empty string, 1 when none does, and -1 when an attribute lookup fails. Example: key
		// values null and "" give 1; a key of "100" gives 0 and stops the scan.
		boolean hasActiveKey = false;
		int isIgnored = 0;

		for (int i = 0; i < boi.getAttrCount() - 1; i++) {
			try {
				if ((JDBCBusinessObject.isKey(boi, i)
					|| JDBCBusinessObject.isForeignKey(boi, i))
					&& (!JDBCBusinessObject.isIgnore(boi, i))
					&& (!isObjectType(boi, i))) {

					// Only non-object attributes reach this cast, and their values are read as
					// strings.
					String str = (String) boi.getAttrValue(i);
					if (str != null && str.length() > 0) {
						hasActiveKey = true;
						break;
					}
				}

			} catch (CxObjectNoSuchAttributeException cnse) {
				// The nested try exists because fetching the attribute name for the message can
				// itself fail, in which case the generic 29029 is logged instead.
				try {
					String errmsg =
						SapConnectorUtil.logMessage(
							29001,
							6,
							JDBCBusinessObject.getName(boi, i),
							null,
							null,
							null);
				} catch (CxObjectNoSuchAttributeException cs_e) {
					String errmsg =
						SapConnectorUtil.logMessage(29029,
							6,
							null,
							null,
							null,
							null);

				}
				return -1;
			}
		}

		if (hasActiveKey == false) {
			return 1;
		}

		return 0;
	}

	//***************************************************************************

	private void countTables(BusinessObjectInterface boi, Vector tableNames)
		throws SAPDynamicRetrieveException {

		// Appends each distinct table name in order of first appearance among attributes with
		// application text. Example: attributes mapped to T1, T1, T2 give [T1, T2] and two trace
		// messages. Callers pass an empty vector, so tableCount stays equal to its size.
		int tableCount = 0;
		JDBCASIRetriever apiRet = new JDBCASIRetriever();
		JDBCAppSpecInfo appSpecInfo = null;
		try {
			appSpecInfo = apiRet.retrieve(boi.getName());
		} catch (JDBCASIRetrieverException eRet) {
			String errmsg =
				SapConnectorUtil.logMessage(29018,
					6,
					null,
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}
		for (int i = 0; i < boi.getAttrCount() - 1; i++) {
			try {
				CxObjectAttr attrDesc = boi.getAttrDesc(i);

				//To only count the tables that have attributes activated
				if (attrDesc.getAppText() == null
					|| attrDesc.getAppText().equals("")) {
					continue;
				}

				// Attribute info is looked up by the same index as the attribute, so both lists
				// must share one ordering.
				JDBCAttributeInfo attrInfo = appSpecInfo.getAttributeInfo(i);

				// indexOf uses equals, so table names differing only in case are counted as
				// separate tables.
				if (tableNames.indexOf(attrInfo.getTableName()) == -1) {
					tableNames.add(tableCount, attrInfo.getTableName());
					tableCount++;
					SapConnectorUtil.traceMessage(
						4,
						29081,
						2,
						Integer.toString(tableCount),
						attrInfo.getTableName(),
						null,
						null);

				}
			} catch (Exception ex) {
				String errmsg =
					SapConnectorUtil.logMessage(29078,
						6,
						Integer.toString(i),
						boi.getName(),
						ex.toString(),
						null);
				throw new SAPDynamicRetrieveException();
			}
		}
	}

	/***************************************************************************
	* addRowToTableOptions
	*
	*****************************************************************************/

	private void addRowToTableOptions(String whereClause) {
		// Each call adds one OPTIONS row, and the rows are read in order as one condition; that is
		// why buildSQLForTable prefixes every fragment but the first with and.
		retrieveTableOptions.appendRow();
		retrieveTableOptions.setValue(whereClause, "TEXT");
		// Fragments already carry their own leading and, so plain concatenation gives readable log
		// text.
		whereStringLog = whereStringLog + whereClause;

		SapConnectorUtil.traceMessage(
			5,
			29066,
			2,
			whereClause,
			null,
			null,
			null);
	}

	/***************************************************************************
	* addRowToTableFields
	*
	*****************************************************************************/

	private void addRowToTableFields(String colName) {
		// Adds one requested column; getDataForAttribute later reads OFFSET and LENGTH from these
		// same rows after the call.
		retrieveTableFields.appendRow();
		retrieveTableFields.setValue(colName, "FIELDNAME");
		fieldsLog = fieldsLog + colName + " ";

		SapConnectorUtil.traceMessage(
			5,
			29067,
			2,
			colName,
			null,
			null,
			null);
	}

	/***************************************************************************
	* setTableName   Set the table name in the iconnector Function interface
	*
	****************************************************************************/

	private void setTableName(String tableName) {
		// Both the RFC and assignSqlResultsToAttributes read this value, so it must be set before
		// callRFC and stay unchanged until the results are assigned.
		retrieveImport.setValue(tableName, "QUERY_TABLE");
        SapConnectorUtil.traceMessage(
            5,
            29068,
            2,
            tableName,
            null,
            null,
            null);
	}

	/***************************************************************************
	* getTableName   Get the tablename from the iconnector Function interface
	*
	****************************************************************************/

	private String getTableName() {
		// Returns the table last passed to setTableName on the current function.
		return retrieveImport.getString("QUERY_TABLE");
	}

	/***************************************************************************
	* printSqlStatement   For debugging purposes to log a simulated sql
	*
	****************************************************************************/

	private String printSqlStatement() {

		// Example: fields COL1 and COL2 with fragments COL1 = 'X' and " and COL2 = '1'" yield
		// Select COL1 COL2 from T1 where COL1 = 'X' and COL2 = '1'.
		return "Select "
			+ fieldsLog
			+ "from "
			+ retrieveImport.getString("QUERY_TABLE")
			+ " where "
			+ whereStringLog;
	}

	/***************************************************************************
	* clearAllTables
	*
	*
	****************************************************************************/

	private void clearAllTables() {
		// Every query path calls this before building a new query, since FIELDS and OPTIONS only
		// grow and stale rows would otherwise be sent again.
		retrieveTableFields.deleteAllRows();
		retrieveTableOptions.deleteAllRows();
		retrieveTableData.deleteAllRows();
		whereStringLog = "";
		fieldsLog = "";

		SapConnectorUtil.traceMessage(
			4,
			29069,
			2,
			null,
			null,
			null,
			null);
	}

	/***************************************************************************
	* getDataForAttribute
	*
	* This function returns the value of the data for the given column name in boi.
	*
	****************************************************************************/

	private String
		getDataForAttribute(String colName)
		throws SAPDynamicRetrieveException {
		// Returns null when colName is not among the requested FIELDS, matching without regard to
		// case. Reads the DATA row that assignSqlResultsToAttributes selected.
		for (int fldNum = 0; fldNum < retrieveTableFields.getNumRows(); fldNum++) {
			retrieveTableFields.setRow(fldNum);

			if (colName
				.equalsIgnoreCase(
					retrieveTableFields
						.getValue("FIELDNAME")
						.toString())) {
				// LENGTH and OFFSET are read as trimmed text; a non-numeric value throws
				// NumberFormatException outside the inner try.
				int len =
					new Integer(
						retrieveTableFields
							.getValue("LENGTH")
							.toString()
							.trim())
						.intValue();
				int offset =
					new Integer(
						retrieveTableFields
							.getValue("OFFSET")
							.toString()
							.trim())
						.intValue();
				int eoffset = len + offset;
				try {
					String wa = retrieveTableData.getString("WA");
					// Slicing works on bytes in the partner charset, so OFFSET and LENGTH apply to
					// encoded bytes rather than Java characters.
					byte[] bytes = wa.getBytes(VisionConnectorAgent.getPartnerCharset());
			
					// Both bounds are clamped to the record. Example: offset 10, length 5, 12-byte
					// record: eoffset 15 becomes 12 and two bytes are decoded. With offset 20,
					// both become 12 and the result is empty.
					if (eoffset > bytes.length) {
						eoffset = bytes.length;
					}
					if (offset > bytes.length) {
						offset = bytes.length;
					}
					
                    String data = new String (bytes, offset, eoffset - offset, VisionConnectorAgent.getPartnerCharset()); 

					// Example: "AB" followed by two blanks and a tab trims to "AB"; a value made
					// only of blanks becomes the empty string.
					int j = data.length() -1;
					while (j >= 0 && data.charAt(j) <= ' ') {
						j--; // strip trailing blanks and control characters
					}
					data = data.substring(0, j+1);
					return data;
				} catch (Exception ex) {
					String errmsg =
						SapConnectorUtil.logMessage(
							29073,
							6,
							ex.toString(),
							null,
							null,
							null);
					throw new SAPDynamicRetrieveException();
				}
			}
		}
		return null;
	}

	/***************************************************************************
	 * callRFC   This method executes the RFC, leaving the results in the
	 * DATA table.
	 ****************************************************************************/

	private void callRFC(BusinessObjectInterface boi)
		throws SAPDynamicRetrieveException, SAPDynRetRFCException {
		// Borrows a client, runs the function with optional ABAP debugging switched on only around
		// execute, and returns the client; the results stay in the DATA table for the caller.
		JCO.Client client = null;
		try {
			SapConnectorUtil.traceMessage(
				3,
				29070,
				2,
				null,
				null,
				null,
				null);
			// The simulated SQL is built before executing, so it shows exactly the FIELDS and
			// OPTIONS that were sent.
			SapConnectorUtil.traceMessage(
				4,
				29072,
				2,
				printSqlStatement(),
				null,
				null,
				null);

			//Code for executing the RFC
			client =
				vc.getClient(VisionConnectorAgent.getRefreshLogonCycle());
			vc.setABAPDebugIfConfigured(client, true);
			client.execute(retrieveFunction);
			vc.setABAPDebugIfConfigured(client, false);
			vc.releaseClient(client);

			SapConnectorUtil.traceMessage(
				4,
				29075,
				2,
				(new Integer(retrieveTableData.getNumRows())).toString(),
				null,
				null,
				null);

		} catch (JCO.Exception ex) {
			// On a JCO failure, debugging is switched off, the simulated query is logged, the
			// tables are cleared and the client is returned before the error is rethrown with the
			// query text appended.
			vc.setABAPDebugIfConfigured(client, false);
			String sqlStmt = printSqlStatement();
			String errMsg =
				SapConnectorUtil.logMessage(29065,
					6,
					ex.getMessage(),
					ex.toString(),
					null,
					null);
			SapConnectorUtil.logMessage(
				29071,
				6,
				sqlStmt,
				null,
				null,
				null);
			clearAllTables();
			vc.releaseClient(client);
			throw new SAPDynRetRFCException(ex.getMessage() + sqlStmt);
		}

		SapConnectorUtil.traceMessage(
			3,
			29074,
			2,
			null,
			null,
			null,
			null);
	}

	/***************************************************************************
	 * assignSqlResultsToAttributes
	 *
	 * This method assigns the values of the given row returned by the RFC to the
	 * matching attributes of the Business object.
	 *
	 ****************************************************************************/
	private void assignSqlResultsToAttributes(
		BusinessObjectInterface boiClone,
		int current_selector)
		throws SAPDynamicRetrieveException {

		// Fills only the attributes whose table matches the current QUERY_TABLE, from DATA row
		// current_selector; object-typed attributes are left untouched. A column missing from
		// FIELDS sets its attribute to null.
		BusinessObjectInterface currentBO = null;
		BusinessObjectInterface boi = null;
		Vector tableName = null;
		int attrIndex = 0;
		String attrName = null;
		JDBCASIRetriever apiRet = new JDBCASIRetriever();
		JDBCAppSpecInfo appSpecInfo = null;

		try {
			appSpecInfo = apiRet.retrieve(boiClone.getName());
		} catch (JDBCASIRetrieverException eRet) {
			String errmsg =
				SapConnectorUtil.logMessage(29018,
					6,
					null,
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		try {
			// Selecting the row here is what getDataForAttribute depends on, since it reads WA
			// from the current row.
			retrieveTableData.setRow(current_selector);
		} catch (Exception ex) {
			String errmsg =
				SapConnectorUtil.logMessage(29077,
					6,
					Integer.toString(current_selector),
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		for (attrIndex = 0; attrIndex < boiClone.getAttrCount() - 1; attrIndex++) {

			try {
				JDBCAttributeInfo attrInfo =
					appSpecInfo.getAttributeInfo(attrIndex);
				String tableNamePerAttr = attrInfo.getTableName();
				String tableNamePerRS = getTableName();
				// Attributes of other tables, or with no table, are skipped, so several queries
				// can fill one object piece by piece.
				if (tableNamePerAttr == null
					|| !(tableNamePerAttr
						.equalsIgnoreCase(tableNamePerRS))) {
					continue;
				}

				CxObjectAttr attrDesc = boiClone.getAttrDesc(attrIndex);

				Object attrValue = boiClone.getAttrValue(attrIndex);

				boolean attrHasNoDB = false;

				if ((attrDesc == null) || attrDesc.equals("")) {
					attrHasNoDB = true;
				}

				// if the attribute doesn't have any  information (attr list item, attr data type.)
				// then continue on to the next attribute
				if (!(attrHasNoDB && JDBCBusinessObject.isObjectType(boiClone, attrIndex))) {
					if (!(JDBCBusinessObject.isObjectType(boiClone, attrIndex)) && !(attrHasNoDB)) {

						try {
							String colName = attrInfo.getColumnName();
							String val = getDataForAttribute(colName);
							SapConnectorUtil.traceMessage(
								5,
								29007,
								2,
								boiClone.getAttrName(attrIndex),
								val,
								null,
								null);
							boiClone.setAttrValue(attrIndex, val);
						} catch (CxObjectInvalidAttrException ciae) {
							String errmsg =
								SapConnectorUtil.logMessage(29001, 6, Integer.toString(attrIndex), boiClone.getName(), null, null);
							throw new SAPDynamicRetrieveException();
						} catch (CxObjectNoSuchAttributeException cnae) {
							String errmsg =
								SapConnectorUtil.logMessage(29001, 6, Integer.toString(attrIndex), boiClone.getName(), null, null);
							throw new SAPDynamicRetrieveException();
						}
					}
				}
			} catch (CxObjectNoSuchAttributeException e) {
				String errmsg =
					SapConnectorUtil.logMessage(29001,
						6,
						Integer.toString(attrIndex),
						boiClone.getName(),
						null,
						null);
				throw new SAPDynamicRetrieveException();

			}
		}
	}

	/***************************************************************************
	* quoteValue   Doubles single quotes so a value stays inside its literal
	*
	****************************************************************************/
	private static String quoteValue(Object value) {
		// Example: O'Brien becomes O''Brien, keeping the value inside its quoted literal; a null
		// value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**************************************************************************
	 * buildSQLForTable
	 *
	 * This method fills the field list and the where clause of the RFC for one table.
	 * Accepts two boi's, the primary boi to process, and the parent boi to help generate
	 * the outer where clause, if necessary.
	 *
	 **************************************************************************/
	private void buildSQLForTable(
		BusinessObjectInterface boi,
		BusinessObjectInterface boParent,
		String tableName,
		boolean outerJoinClause)
		throws SAPDynamicRetrieveException {

		// Only attributes with application text whose table matches tableName contribute. Each
		// such column is added to FIELDS, and key and foreign-key attributes add OPTIONS rows.
		String whereclause = "";
		String outerWhereClause = "";

		// create a connector specific attribute information class
		JDBCASIRetriever apiRet = new JDBCASIRetriever();
		JDBCAppSpecInfo appSpecInfo = null;
		try {
			appSpecInfo = apiRet.retrieve(boi.getName());
		} catch (JDBCASIRetrieverException eRet) {
			String errmsg =
				SapConnectorUtil.logMessage(29018,
					6,
					null,
					null,
					null,
					null);
			throw new SAPDynamicRetrieveException();
		}

		//
		//Loop through all the attribute and build the Where Clause
		//
		for (int i = 0, returnValue = 0;
			i < boi.getAttrCount() - 1;
			returnValue = 0, i++) {

			try {
				CxObjectAttr attrDesc = boi.getAttrDesc(i);

				//To ignore attributes that are not activated.
				if (attrDesc.getAppText() == null
					|| attrDesc.getAppText().equals("")) {
					continue;
				}

				JDBCAttributeInfo attrInfo = appSpecInfo.getAttributeInfo(i);
				String colName = attrInfo.getColumnName();
				String attrTableName = attrInfo.getTableName();

				//Check if tablename or colname is present
				if (attrTableName == null || attrTableName.equals("")) {
					// A missing table or column name on any active attribute stops the whole
					// retrieve, even when that attribute belongs to another table.
					String errmsg =
						SapConnectorUtil.logMessage(
							29087,
							6,
							attrDesc.getName(),
							boi.getName(),
							null,
							null);
					throw new SAPDynamicRetrieveException(errmsg);
				}

				if (colName == null || colName.equals("")) {
					String errmsg =
						SapConnectorUtil.logMessage(
							29088,
							6,
							attrDesc.getName(),
							boi.getName(),
							null,
							null);
					throw new SAPDynamicRetrieveException(errmsg);
				}

				if (!attrTableName.equalsIgnoreCase(tableName)) {
					continue;
				}

				//Get the operations Information:

				String operation = attrInfo.getOperand();

				// The column is listed before the object-type check, so object attributes whose
				// table matches also appear in FIELDS.
				addRowToTableFields(colName);

				String foreignKeyName = attrInfo.getForeignKeyAttribute();

				/*If the attribute is a object type handle that separately*/
				if (attrDesc.isObjectType()) {
					continue;
				}

				if (attrDesc.isKeyAttr()) {
					Object attrVal = boi.getAttrValue(i);

					// A null key falls back to the default value unless that default is the empty
					// string.
					if (attrVal == null
						&& !"".equals(boi.getDefaultAttrValue(i))) {
						attrVal = boi.getDefaultAttrValue(i);
					}

					String whereValues = "";
					if (attrVal != null) {
						whereValues = attrVal.toString();
						// whereclause holds only the latest fragment; its length acts as the flag
						// that an earlier row exists. Example: keys K1 = A'1 and K2 = 7 with
						// operand = give the rows K1 = 'A''1' and " and K2 = '7'".
						if (whereclause.length() == 0) {
							whereclause =
								colName
									+ " "
									+ operation
									+ " '"
									+ quoteValue(whereValues)
									+ "'";
							addRowToTableOptions(whereclause);
						} else {
							whereclause =
								" and "
									+ colName
									+ " "
									+ operation
									+ " '"
									+ quoteValue(whereValues)
									+ "'";
							addRowToTableOptions(whereclause);
						}
					} else if (
						foreignKeyName == null
							|| (foreignKeyName.equalsIgnoreCase(""))) {
						// We want to build a dummy clause for the null
						// key column value since none is available
						if (whereclause.length() == 0) {
							// When a key has no value and no foreign key will supply one, a first
							// fragment col op '' is written; nothing is added if an earlier
							// fragment exists.
							whereclause =
								colName
									+ " "
									+ operation
									+ " '"
									+ whereValues
									+ "'";
							addRowToTableOptions(whereclause);
						}
					}
				} else if (attrDesc.isRequiredAttr()) {
					// A required non-key attribute is only traced; it adds nothing to OPTIONS.
					SapConnectorUtil.traceMessage(
						4,
						29080,
						2,
						tableName,
						attrDesc.getName(),
						null,
						null);
					returnValue = 1;
				}
				if (foreignKeyName != null && !foreignKeyName.equals("")) {
					// A name starting with two dots refers to the parent: ..ID reads attribute ID
					// of boParent, so this form needs a non-null parent. Any other name reads
					// another attribute of boi itself.
					if (foreignKeyName.startsWith("..")) {
						CxObjectAttr fkAttrDesc =
							boParent.getAttrDesc(
								foreignKeyName.substring(2));
						if (whereclause.length() == 0) {
							whereclause =
								colName
									+ " "
									+ operation
									+ " '"
									+ quoteValue(boParent.getAttrValue(
										fkAttrDesc.getName()))
									+ "'";
							addRowToTableOptions(whereclause);
						} else {
							whereclause =
								" and "
									+ colName
									+ " "
									+ operation
									+ " '"
									+ quoteValue(boParent.getAttrValue(
										fkAttrDesc.getName()))
									+ "'";
							addRowToTableOptions(whereclause);
						}
					} else {
						CxObjectAttr fkAttrDesc =
							boi.getAttrDesc(foreignKeyName);
						if (whereclause.length() == 0) {
							whereclause =
								colName
									+ " "
									+ operation
									+ " '"
									+ quoteValue(boi.getAttrValue(
										fkAttrDesc.getName()))
									+ "'";
							addRowToTableOptions(whereclause);
						} else {
							whereclause =
								" and "
									+ colName
									+ " "
									+ operation
									+ " '"
									+ quoteValue(boi.getAttrValue(
										fkAttrDesc.getName()))
									+ "'";
							addRowToTableOptions(whereclause);
						}
					}

				}
			} catch (CxObjectNoSuchAttributeException cnse) {
				// Any missing attribute, including a foreign-key target, is logged with its index
				// and ends the retrieve.
				SapConnectorUtil.logMessage(29052, 6, Integer.toString(i), boi.getName(), null, null);
				throw new SAPDynamicRetrieveException(cnse.toString());
			}
		}
	}
}
