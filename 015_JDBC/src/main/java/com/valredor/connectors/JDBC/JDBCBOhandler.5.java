package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCChildCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBGenericException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCNoOwnershipCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCRetrieveException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.DefaultSettingFailedException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import java.util.Vector;

/**
 * Handles the Create verb for business objects that map to database tables. Each parent row is
 * inserted around its children so that foreign keys can be copied in both directions.
 */
public class JDBCBOhandler extends
	CWConnectorBOHandler {
	
	JDBCSPRetriever spRtrvr = null;
	
	/**
	 * Recursive create of one business object and its child objects, in this order: the
	 * before-create stored procedure, then single children with ownership value 0 or with no
	 * ownership, then the parent's foreign keys, its UID, the copy attributes, the insert, reading
	 * back the UID, and the children's foreign keys. After that come containers and single
	 * children with ownership value 1, and last the after-create stored procedure.
	 */
	private int doCreate(CWConnectorBusObj prevBo,
			JDBCSessionServices session) 
			throws JDBCCreateException {
		
		// Trace method entry
		JDBCUtility.trace(1, 90018, "doCreate");
		
		JDBCDBManager dbm = session.getDBManager();
		
		//	Get the Application specific information
		JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
		JDBCAppSpecInfo asi = null;
		JDBCStoredProcedureInfo spinfo = null;

		try {
			// RETRIEVE THE APPLICATION SPECIFIC INFO FROM THE META DATA OF THE BO
			asi = asiRtrvr.retrieve(prevBo.getName());
		} catch (JDBCASIRetrieverException e) {
			// LOG THE ERROR AND RETURN FAILURE CODE
			JDBCUtility.logMsg(90007, 6);
			// This is the only failure reported by a return value instead of an exception, and it
			// happens before any database work.
			return -1;
		}
		
		//If the BO is a wrapper then don't do before/after creates.
		if (!asi.getIsWrapper()){
			/**************************************/
			/**   Call SP Before insert          */
			/**************************************/

			// Retrieve the info for calling the stored proc before insert
			// using the BO name
			spinfo = spRtrvr.getSPBeforeCreate(prevBo.getName());
			
			try {
				dbm.execSP(spinfo, prevBo, "DUMMY");
			} catch (JDBCDBManagerException e1) {
				// Error in executing a sp
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCCreateException();
			}

			try {
				// Children created here must exist before the parent row, because setForeignKeys
				// below copies their keys into the parent.
				doChildCreate(prevBo, session);
			} catch (JDBCChildCreateException e1) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						35906, 6);
				throw new JDBCCreateException();
			}
			
			try {
				// Must follow doChildCreate so that the child keys it copies are already
				// populated.
				JDBCBusinessObject.setForeignKeys(prevBo);
			} catch (WrongAttributeException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNotFoundException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNullValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			}
			
			// Set the UID of this object
			JDBCDBGeneric dbgeneric= new JDBCDBGeneric();
			try {
				// Runs before the insert; getUID after the insert reads the key back so it can be
				// passed to the children.
				dbgeneric.setUID(prevBo, session);
			} catch (JDBCDBGenericException e) {
				JDBCUtility.logMsg(38004, 6);
				throw new JDBCCreateException();				
			}
			
			// Set the copy attributes
			try {
				JDBCBusinessObject.setCopyAttributes(prevBo, null);
			} catch (WrongAttributeException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNotFoundException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNullValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			}
			
			// Check if SP exist to Create
			spinfo = spRtrvr.getSPForCreate(prevBo.getName());
			
			// A configured create stored procedure fully replaces the generated INSERT statement.
			if (spinfo != null) {
				/*****************************************/
				/** Call the execSP on the dbm object **/
				/*****************************************/
				try {
					dbm.execSP(spinfo,prevBo, "DUMMY");
				} catch (JDBCDBManagerException e1) {
					// Error in executing a sp
					JDBCUtility.logMsg(37005, 6);
					throw new JDBCCreateException();
				}
			} else {
				/*****************************************/
				/** Creating an SQL Statement **/
				/*****************************************/
				Vector<Object> vSQLStatement = null;
				
				// Get the JDBCQueryBuilder to generate the sql query
				try {
					vSQLStatement = JDBCQueryBuilder.createSQL(prevBo);
				} catch (JDBCQueryBuilderException e2) {
					// Error in SQL generation
					JDBCUtility.logMsg(35027, 6);
					throw new JDBCCreateException();
				}
				
				try{
					dbm.setValuesOnPrepStmt(vSQLStatement);
					// execute the statement
					dbm.execPrepCUDStmt();
				} catch (JDBCDBManagerException e1) {
					// Error in executing the statement
					JDBCUtility.logMsg(37005, 6);
					throw new JDBCCreateException();
				}

				// Close the prepared statment
				try {
					dbm.closePrepStmt();
				} catch (JDBCDBManagerException e1) {
					// Error in Closing the statemnt
					JDBCUtility.logMsg(37012, 6);
					throw new JDBCCreateException();
				}
			}

			// retrieve the PK for this object
			try {
				// The parent's key must be known before setChildForeignKeys pushes it into the
				// children that are created after the parent.
				dbgeneric.getUID(prevBo, session);
			} catch (JDBCDBGenericException e1) {
				throw new JDBCCreateException();
			}
			
			// set FK for the child objects which
			// require foreign key
			if (JDBCBusinessObject.setChildForeignKeys(prevBo)==-1) {
				// Error when setting FK of the child
				JDBCUtility.logMsg(35029, 6);
				throw new JDBCCreateException();
			}
		}
		
		// This scan runs for wrapper objects too, so a wrapper creates only its children and
		// writes no row of its own. The bound stops one short of the attribute count, so the last
		// attribute is never examined here.
		for (int index = 0; index < prevBo.getAttrCount() - 1; index++) {
			try {
				if (prevBo.isObjectType(index)) {
					// It is is a BO, then check if it is Ownership or not. It can be any one
					// a) Multi-cardinality child
					// b) Single child - ownership. Hence needs to be created here
					// c) No ownership - No action needed here

					if (prevBo.isMultipleCard(index)) {
						try {
							doContainerCreate(prevBo, index, session);
						} catch (JDBCContainerCreateException e) {
							/*****************************************/
							/** Check and Log the Exception **/
							/*****************************************/
							JDBCUtility.logMsg(35908, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}
					} else {
						CWConnectorBusObj boValue = null;
						try {
							boValue = prevBo.getBusObjValue(index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						} catch (WrongAttributeException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}
						
						// check if attr value is null and if it is null then
						// if it is mandatory attr then error
						boolean isReqAttr = false;
						try {
							isReqAttr = prevBo.isRequiredAttr(index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}

						// A required single child that is null fails even when its ownership value
						// is 0 or -1. In that case doChildCreate has already applied the same
						// check.
						if (isReqAttr && (boValue == null)) {
							JDBCUtility.logMsg(20055, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}

						int OSInfoRetVal = -1;
						// check if the child BO present is not null,
						// get OS info
						// if OS is applicable then call doCreate
						// else do nothing
						try {
							OSInfoRetVal = JDBCBusinessObject.isOwnership(
									prevBo, index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}
						// Only ownership value 1 is created here, after the parent insert. Values
						// 0 and -1 were handled by doChildCreate before the insert.
						if (OSInfoRetVal == 1) {
							if (boValue != null)
								try {
									doCreate(boValue, session);
								} catch (JDBCCreateException e) {
									/*****************************************/
									/** Check and Log the Exception **/
									/*****************************************/
									JDBCUtility.logMsg(35903, 6);
									throw new JDBCCreateException();
								}
						}
					}
				}
			} catch (AttributeNotFoundException e2) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
				throw new JDBCCreateException();
			}
		}
		
		//If the BO is a wrapper then don't do before/after creates.
		if (!asi.getIsWrapper()){
			/*************************************/
			/** Call SP AfterCreate ***/
			/*************************************/

			// Retrieve the info for caling the stored proc after insert
			// using the BO name
			spinfo = spRtrvr.getSPAfterCreate(prevBo.getName());

			try {
				dbm.execSP(spinfo, prevBo, "DUMMY");
			} catch (JDBCDBManagerException e1) {
				// Error in executing a sp
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCCreateException();
			}
		}

		// Trace method exit
		JDBCUtility.trace(1, 90019, "doCreate");

		return 1;
	}
	

	
	/**
	 * Handles only single-cardinality children and ignores containers. Children with ownership
	 * value 0 are created, children with -1 must already exist and are retrieved, and any other
	 * value is skipped.
	 */
	private int doChildCreate(
			CWConnectorBusObj prevBo,
			JDBCSessionServices session) 
			throws JDBCChildCreateException {

		// Trace method entry
		JDBCUtility.trace(4, 90018, "doChildCreate");

		JDBCUtility.TimingStats(2, "doChildCreate() Begin :");
		session.getDBManager();

		CWConnectorBusObj boValue = null;


		// get all the child objects(i.e. Single cardinalty only, Multi caridninality is
		// handled in a saperate method) 
		// if the child is OS then call doCreate,
		// if it has no ownership then call doNoOwnershipCreate

		for (int index = 0; index < prevBo.getAttrCount() - 1; index++)
			try {
				// If it is a child BO then extract the BO
				if (prevBo.isObjectType(index)) {
					// Multiple-cardinality attributes are left to doContainerCreate, which
					// doCreate calls after the parent insert.
					if (!prevBo.isMultipleCard(index)) {
						try {
							boValue = prevBo.getBusObjValue(index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCChildCreateException();
						} catch (WrongAttributeException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCChildCreateException();
						}

						// Get the child object from the BO. If it
						// is not null then process it.
						// If it is null then just skip it.
						// If it is null and the attr is mandatory attr
						// then throw an error
						if (boValue != null) {
							// check the ownership of the child

							int OSInfoRetVal = -1;
							try {
								OSInfoRetVal = JDBCBusinessObject.isOwnership(prevBo, index);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
								throw new JDBCChildCreateException();
							}
							// Value 0 causes a create before the parent row. Contrast this with
							// value 1, which doCreate creates after the parent.
							if (OSInfoRetVal == 0) { /* Has OS and hence create it */ 
								
								try {
									doCreate(boValue, session);
								} catch (JDBCCreateException e) {
									JDBCUtility.logMsg(35903, 6);
									throw new JDBCChildCreateException();
								}
							} else if (OSInfoRetVal == -1) {
								// Retrieve the referenced object that is not owned

								/****************************************/
								/** Call doNoOwnershipCreate method ****/
								/****************************************/
								try {
									// A referenced object that is not owned is never inserted. It
									// must already be present, or the whole create fails.
									doNoOwnershipCreate(boValue, session);
								} catch (JDBCNoOwnershipCreateException e1) {
									JDBCUtility.logMsg(35907, 6);
									throw new JDBCChildCreateException();
								}
							 }
						} else { // boValue is null
							// An optional null child is skipped silently. A required null child
							// aborts the create.
							boolean isReqAttr = false;
							try {
								isReqAttr = prevBo.isRequiredAttr(index);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
								throw new JDBCChildCreateException();
							}

							if (isReqAttr) {
								JDBCUtility.logMsg(20055, 6, Integer.toString(index), prevBo.getName());
								throw new JDBCChildCreateException();
							}
						}
					}
				}
			} catch (AttributeNotFoundException e2) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
				throw new JDBCChildCreateException();
			}

		JDBCUtility.TimingStats(2, "doChildCreate() End :");
		// Trace method exit
		JDBCUtility.trace(4, 90019, "doChildCreate");

		return 1;
	}
	
	
	/**
	 * Checks that a referenced, non-owned child exists by retrieving it through a shallow clone.
	 * Returns 0 on success, unlike the other helpers here, which return 1. Any failure throws.
	 */
	private int doNoOwnershipCreate(
			CWConnectorBusObj prevBo,
			JDBCSessionServices session) 
			throws JDBCNoOwnershipCreateException {
		
		// Trace method entry
		JDBCUtility.trace(4, 90018, "doNoOwnershipCreate");
	
		// retrieve for this reference object
		int retVal = -1;
		CWConnectorBusObj newBO = null;
		JDBCUtility.TimingStats(3, "doNoOwnerShipCreate() Begin :");
		// create a BO with whatever attributes are set
		try {
			// The clone carries the Retrieve verb and the attributes already set on the child, and
			// those attributes drive the lookup.
			newBO = JDBCBusinessObject.shallowClone(prevBo, "Retrieve");
		} catch (SpecNameNotFoundException e1) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(90003, 6, prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (WrongAttributeException e1) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), prevBo.getName());
			throw new JDBCNoOwnershipCreateException();				
		} catch (AttributeNotFoundException e1) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (InvalidVerbException e) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(20036, 6, prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (AttributeNullValueException e) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(20036, 6, prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (AttributeValueException e) {
			/*****************************************/
			/** Check and Log the Exception **/
            /*****************************************/
            JDBCUtility.logMsg(20036, 6, prevBo.getName());
            throw new JDBCNoOwnershipCreateException();
		} 
		
		try {
			// The false argument and the original object are passed on to doRetrieve. Only a
			// return value of exactly 1 counts as found.
			retVal = doRetrieve(newBO, prevBo, false, session);
		} catch (JDBCRetrieveException e) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(35900, 6, prevBo.getName());
		
			throw new JDBCNoOwnershipCreateException();
		}
		

		// Any result other than 1, including "not found", is treated as a failure rather than a
		// reason to insert the object.
		if (retVal != 1) {
			// Retrieve of the reference object did not succeed
			JDBCUtility.logMsg(35907, 6);
			throw new JDBCNoOwnershipCreateException();
		}
		
		JDBCUtility.TimingStats(3, "doNoOwnerShipCreate() End :");
		
		// Trace method exit
		JDBCUtility.trace(4, 90019, "doNoOwnershipCreate");
	
		return 0; // return 0 (success)
	}
	
	/**
	 * Creates every element of the container attribute at the given index, and stops at the first
	 * failure. An ignored attribute creates nothing and still returns 1. An empty container also
	 * returns 1.
	 */
	private int doContainerCreate(CWConnectorBusObj prevBO, int index,
			JDBCSessionServices session) 
			throws JDBCContainerCreateException {

		// Trace method entry
		JDBCUtility.trace(4, 90018, "doContainerCreate");

		JDBCUtility.TimingStats(2, "doContainerCreate() Begin :");

		CWConnectorBusObj boValue = null;

		// The ignore check covers the whole container, so no element is examined when it is set.
		if (!prevBO.isIgnore(index)) { // Attribute is not ignored for
			// process

			try {
				for (int i = 0; i < prevBO.getObjectCount(index); i++) {
					// check for null, if it is null then log error and return
					// failure
					try {
						boValue = prevBO.getBusObjValue(index, i);
					} catch (AttributeNotFoundException e2) {
						JDBCUtility.logMsg(90000, 6, Integer.toString(i), prevBO.getName());
						throw new JDBCContainerCreateException();						
					} catch (WrongAttributeException e2) {
						JDBCUtility.logMsg(90000, 6, Integer.toString(i), prevBO.getName());
						throw new JDBCContainerCreateException();						
					}

					// Unlike an optional single child, a null element inside a container is always
					// an error.
					if (boValue == null) {
						JDBCUtility.logMsg(35108, 6, Integer.toString(i));
						throw new JDBCContainerCreateException();
					} else {
						
						// Applying default values for children BO's when the property
						// "UseDefaultsForCreatingChildBOs" is set to true.
						boolean useDefaults = Boolean.valueOf(JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs")).booleanValue();
						// The property is read again for each element. If it is missing or has any
						// value other than "true" (case ignored), Boolean.valueOf gives false and
						// no defaults are applied.
						if (useDefaults) {
							try {
								CWConnectorUtil.initAndValidateAttributes(boValue);
							} catch (DefaultSettingFailedException e) {
								JDBCUtility.logMsg(35023, 6);
								throw new JDBCContainerCreateException();
							} catch (SpecNameNotFoundException e) {
								JDBCUtility.logMsg(90003, 6, boValue.getName());
								throw new JDBCContainerCreateException();								
							}
						}

						// Call doCreate on the child object
						try {
							// Each element goes through the full doCreate, so its own before and
							// after stored procedures and its grandchildren are processed too. The
							// parent's key has already been set into the element by
							// setChildForeignKeys.
							doCreate(boValue, session);
						} catch (JDBCCreateException e) {
							/*****************************************/
							/** Check and Log the Exception **/
							/*****************************************/
							JDBCUtility.logMsg(35903, 6);
							throw new JDBCContainerCreateException();

						}
					}
				}
			} catch (AttributeNotFoundException e2) {
				JDBCUtility.logMsg(35903, 6);
				throw new JDBCContainerCreateException();
			}

		}
		JDBCUtility.TimingStats(2, "doContainerCreate() End :");

		// Trace method exit
		JDBCUtility.trace(4, 90019, "doContainerCreate");

		return 1;
	}


}
