package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCChildUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerCompareException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerSoftDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCSoftDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCUpdateException;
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

public class JDBCBOhandler extends CWConnectorBOHandler {
	JDBCSPRetriever spRtrvr = null;

	/** doUpdate
	 * entry for doUpdate
	 * @param  busObj
	 * @param  oldBusObj
	 *=======================================================
	 *1) Get Application Specific info for this BO
	 *2) Get DB Mgr from Container manager
	 *3) Invoke before update SP
	 *4) Create oldBO if it is null
	 *5) Do update of child business object(objects contained in embedded object)
	 *6) Invoke update on current business object if there are active query attributes
	 *7) Do container update
 	*=======================================================
	 * @return int
	 * @throws JDBCUpdateException
	 */
	private int doUpdate(CWConnectorBusObj busObj, CWConnectorBusObj oldBusObj, JDBCSessionServices sessionSvcs) throws JDBCUpdateException {
		JDBCUtility.trace(4, 90018, "doUpdate");
		int retVal = 0;

		//Step 1: Get Application Specific info for this BO
		JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
	    JDBCAppSpecInfo asi = null;
	    
	    try {
	    	// Failing to read the application-specific info returns -1 instead of throwing, and
	    	// nothing has been executed yet.
	    	asi = asiRtrvr.retrieve(busObj.getName());
	    } catch (JDBCASIRetrieverException e) {
			JDBCUtility.logMsg(90007, 6);
			return -1;
		}

		//Get a handle to the connection Object. 
		//Step 2:Get DB Mgr from Container manager and execute before Update SP
		JDBCDBManager dbManager = sessionSvcs.getDBManager();
		
		//=========================================== 
		//validate business Obj
		//Check if ServiceGeneralUpdate comes with at least one PK.
		if (JDBCBusinessObject.hasAtLeastOnePrimaryKey(busObj) == -1) {
			JDBCUtility.logMsg(35018, 6, busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Check if we have ALL active Pks & Fks
		if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(busObj) == -1) {
			JDBCUtility.logMsg(35018, 6, busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Step that checks if incoming & existing object are same?
		try {
			//Oldbusobj is null for child doUpdate
			if (oldBusObj != null) {
				// A non-zero result means busObj and oldBusObj do not describe the same record,
				// and the update is refused.
				if (JDBCBusinessObject.isSameObject(busObj, oldBusObj) != 0) {
					JDBCUtility.logMsg(35111,6);
					throw new JDBCUpdateException();
				}
			}
		} catch (AttributeNotFoundException e) {
			JDBCUtility.logMsg(90014, 6, busObj.getName());
			throw new JDBCUpdateException();
		} catch (WrongAttributeException e1) {
			JDBCUtility.logMsg(90015, 6, busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeValueException e2) {
			JDBCUtility.logMsg(90014, 6, busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Step 3:Invoke before update SP
		if (!asi.getIsWrapper()) {
			JDBCStoredProcedureInfo jsp = spRtrvr.getSPBeforeUpdate(busObj.getName());
			try {
				dbManager.execSP(jsp,busObj,"DUMMY");
			} catch (JDBCDBManagerException e3) {
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCUpdateException();
			}
		}
		//===========================================
		try {
			JDBCBusinessObject.setCopyAttributes(busObj, null);
		} catch (WrongAttributeException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeNotFoundException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeNullValueException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeValueException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Step 4: Create oldBO if it is null
		if (oldBusObj == null) {
			CWConnectorBusObj tempOldBusObj = null;
			try {
				// The clone carries the Retrieve verb and is truncated on retrieve. It serves only
				// as the database snapshot and is never written back.
				tempOldBusObj = JDBCBusinessObject.shallowClone(busObj, "Retrieve");
			} catch (SpecNameNotFoundException e1) {
				JDBCUtility.logMsg(90003, 6,busObj.getName());
				throw new JDBCUpdateException();
			} catch (InvalidVerbException e2) {
				JDBCUtility.logMsg(20036, 6,busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeNotFoundException e5) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			} catch (WrongAttributeException e6) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeValueException e3) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeNullValueException e4) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			}
			if (tempOldBusObj == null) {
				JDBCUtility.logMsg(20037, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			}
			boolean truncateObject = true;
			int retVal1 = 0;
			try {
				retVal1 = doRetrieve(tempOldBusObj, null, truncateObject, sessionSvcs);
			} catch (JDBCRetrieveException e) {
				JDBCUtility.logMsg(35900, 6);
				throw new JDBCUpdateException();
			}
			// -7 from the retrieve is passed back unchanged to the caller. In that case nothing
			// below runs, so no child, row or container is touched.
			if (retVal1 == -7) {
				return -7;
			}
			// The freshly retrieved copy stands in for the old object. Child and container
			// comparisons in steps 5 and 7 diff against what is actually stored in the database.
			oldBusObj = tempOldBusObj;
			// The dump is built only when level 5 tracing is on, so its cost is not paid
			// otherwise.
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				JDBCUtility.trace(5, "Representation of BusinessObject retrieved from Database"); 
				JDBCUtility.trace(5, oldBusObj.dump());
			}
		}
		//===========================================
		//Step 5: Do update of child bus objects
		int retVal2 = 0;
		try {
			retVal2 = doChildUpdate(busObj, oldBusObj, sessionSvcs);
		} catch (JDBCChildUpdateException e1) {
			JDBCUtility.logMsg(35909, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		}
		if (retVal2 == -1) {
			return -1;
		}
		//===========================================
		//when the application specific info says we're a wrapper
		//the foreign keys and the update of the current BO are skipped
		if (!asi.getIsWrapper()) {
			try {
				// Single-cardinality children were written in step 5 just above. Parent foreign
				// keys are therefore set only after those children are in the database; keep this
				// order.
				JDBCBusinessObject.setForeignKeys(busObj);
			} catch (AttributeNotFoundException e9) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
					busObj.getName());
				throw new JDBCUpdateException();
			} catch (WrongAttributeException e10) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
						busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeValueException e4) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
						busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeNullValueException e5) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
						busObj.getName());
				throw new JDBCUpdateException();
			}
			//Step 6: Do update on current BO if it has query attributes
			JDBCStoredProcedureInfo jsp = spRtrvr.getSPForUpdate(busObj.getName());
			// A configured update SP replaces the generated SQL entirely. In that case no
			// row-count check is applied.
			if (jsp != null) {
				try {
				dbManager.execSP(jsp,busObj,"DUMMY");
				} catch (JDBCDBManagerException e2) {
					JDBCUtility.logMsg(37005, 6);
					throw new JDBCUpdateException();
				}
			} else {
				boolean foundAnyQueryAttribs;
				try {
					foundAnyQueryAttribs = JDBCBusinessObject.hasAnyQueryAttribs(busObj);
				} catch (AttributeNotFoundException e1) {
					JDBCUtility.logMsg(9000, 6);
					throw new JDBCUpdateException();
				}
				// If no attribute qualifies for the update statement, no statement is built and
				// this object's row is left as it is.
				if (foundAnyQueryAttribs) {
					Vector updateValues = null;//Values to be set in Prepared Stmnt
					int countOfRecsUpdated=0;
					try{ 
						updateValues = JDBCQueryBuilder.updateSQL(busObj);
					} catch (JDBCQueryBuilderException e) {
						JDBCUtility.logMsg(35027,6);
						throw new JDBCUpdateException();
					}
					//Set values on prepared Stmnt & Execute Prep CUD Statement
					try{
						dbManager.setValuesOnPrepStmt(updateValues);
						countOfRecsUpdated = dbManager.execPrepCUDStmt();
					} catch (JDBCDBManagerException e) {
						JDBCUtility.logMsg(37005,6);
						throw new JDBCUpdateException();
					}
					//close the prepared statement
					try {
						// The statement is closed before the row count is checked, so a count
						// failure does not leave it open.
						dbManager.closePrepStmt();
					} catch (JDBCDBManagerException e3) {
						JDBCUtility.logMsg(37012, 6);
						throw new JDBCUpdateException();
					}
					//Check the countOfRecsUpdated variable, spit out error if != 1
					if (countOfRecsUpdated == 0 || countOfRecsUpdated > 1) {
						JDBCUtility.logMsg(35031,6);
						throw new JDBCUpdateException();
					}
				}//query attribs update ends
			}//else ends
			// Child foreign keys are set after this object's own update and before the containers
			// in step 7 are processed, so container children see the parent's final keys.
			JDBCBusinessObject.setChildForeignKeys(busObj);
		}//before going to doContainerUpdate
		//===========================================
		//Step 7: Do container updates
		for(int i = 0 ; i < busObj.getAttrCount()-1 ; i++) {
			try {
				if (busObj.isObjectType(i)) {
					if (busObj.isMultipleCard(i)) {
						String appText = null;
						appText = busObj.getAppText(i);
						try {
							doContainerUpdate(busObj, oldBusObj, appText, i, sessionSvcs);
						} catch (JDBCContainerUpdateException e1) {
							JDBCUtility.logMsg(35905, 6);
							throw new JDBCUpdateException();	
						}
					}
				}
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(i),
					busObj.getName());
				throw new JDBCUpdateException();
			}
		}//End Container Update
		//Invoke after update SP
		if (!asi.getIsWrapper()){
			JDBCStoredProcedureInfo jsp = spRtrvr.getSPAfterUpdate(busObj.getName());
			try {
				dbManager.execSP(jsp,busObj,"DUMMY");
			} catch (JDBCDBManagerException e) {
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCUpdateException();
			}
		}
		JDBCUtility.trace(4, 90019, "doUpdate");
		// Success is always 1. The early returns are -1 or -7, and every other failure throws
		// JDBCUpdateException.
		return 1;
	}//doUpdate ends
	
	public int doChildUpdate(CWConnectorBusObj busObj, CWConnectorBusObj oldBusObj, JDBCSessionServices sessionSvcs) throws JDBCChildUpdateException{
		JDBCUtility.trace(4, 90018, "doChildUpdate");
		JDBCUtility.TimingStats(2, "ChildUpdate Begin :");
		
		CWConnectorBusObj chldBoFrmNewBo = null;
		CWConnectorBusObj chldBoFrmOldBo = null;
		int pos = -1;
		
		// Only single-cardinality object attributes are handled here. Multiple-cardinality
		// containers are left to doContainerUpdate in step 7 of doUpdate. oldBusObj must be
		// non-null, because it is read at the same index.
		for(int i = 0 ; i < busObj.getAttrCount()-1 ; i++) {
			try {
				if (busObj.isObjectType(i)) {	
					//2.Handle Special objects
					if (!busObj.isMultipleCard(i)) {
						//3.Get oldchild obj and new Child obj
						try{
							chldBoFrmNewBo = busObj.getBusObjValue(i);
							chldBoFrmOldBo = oldBusObj.getBusObjValue(i);
						} catch (AttributeNotFoundException e1) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(i),
								busObj.getName());
							throw new JDBCChildUpdateException();
						} catch (WrongAttributeException e1) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(i),
								busObj.getName());
							throw new JDBCChildUpdateException();
						}
						//4.Required child missing in new obj or old obj, error out
						try {
							if (((busObj.isRequiredAttr(i))) & ((chldBoFrmNewBo == null) | 
										(chldBoFrmOldBo == null))) {
								JDBCUtility.logMsg(20037, 6, Integer.toString(i));
								throw new JDBCChildUpdateException();
							}
						} catch (AttributeNotFoundException e) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(i),
								busObj.getName());
							throw new JDBCChildUpdateException();
						}
						pos = -1;
						//5.Newobj=null
						if (chldBoFrmNewBo == null) {
							int holdOwing;
							try { 
								holdOwing = JDBCBusinessObject.isOwnership(busObj, i);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(i),
									busObj.getName());
								throw new JDBCChildUpdateException();
							}
							//actual physical or soft delete
							String phyDeleteString = JDBCConfigProps.config.getProperty("chldUpdPhyDel");
							// A child that disappeared from the new object is removed only when
							// ownership is 0. With any other ownership value it stays in the
							// database. The chldUpdPhyDel property chooses physical over soft
							// delete.
							if (chldBoFrmOldBo != null && holdOwing==0) {
								if (phyDeleteString.equalsIgnoreCase("true")) {
									try {
										doDelete(chldBoFrmOldBo, sessionSvcs);
									} catch (JDBCDeleteException e3) {
										JDBCUtility.logMsg(35913, 6, Integer.toString(i),
												busObj.getName());
										throw new JDBCChildUpdateException();	
									}
								} else {
									try {
										doSoftDelete(chldBoFrmOldBo, sessionSvcs);
									} catch (JDBCSoftDeleteException e4) {
										JDBCUtility.logMsg(35916, 6, Integer.toString(i),
											busObj.getName());
										throw new JDBCChildUpdateException();
									}
								}
							}
						//6.Newobj != null	
						} else {
							int r;
							try {
								r = JDBCBusinessObject.isOwnership(busObj, i);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(i),
									busObj.getName());
								throw new JDBCChildUpdateException();
							}
							// Ownership 0 or 1 means the child is written by this update. Any
							// other value means the child is only referenced: it is retrieved to
							// prove it exists and is never created, updated or deleted.
							if (r != 0 && r != 1) {
								//child is not owned: it only has to exist in the database
								CWConnectorBusObj tempChldBo;
								boolean truncateObject;
								try {
									tempChldBo = JDBCBusinessObject.shallowClone(chldBoFrmNewBo, "Retrieve");
									truncateObject = true;
								} catch (SpecNameNotFoundException e1) {
									JDBCUtility.logMsg(90003, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (InvalidVerbException e2) {
									JDBCUtility.logMsg(20036, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeNotFoundException e5) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (WrongAttributeException e6) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeValueException e3) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeNullValueException e4) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								}
								int retVal;
								try {
									retVal = doRetrieve(tempChldBo, busObj, truncateObject, sessionSvcs);
								} catch (JDBCRetrieveException e) {
									JDBCUtility.logMsg(35900, 6);
									throw new JDBCChildUpdateException();
								}
								// The referenced child must be found, so doRetrieve must return
								// exactly 1. Any other result, including -7, fails the whole child
								// update.
								if (retVal != 1 || retVal == -7) {
									JDBCUtility.logMsg(35030, 6, busObj.getName());
									throw new JDBCChildUpdateException();
								}
							} else if (chldBoFrmOldBo == null) {
								// Boolean.valueOf yields false for a missing property or any text
								// other than "true" (case-insensitive), so defaults are only
								// applied when they are explicitly enabled.
								Boolean useDefaults = Boolean.valueOf(JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs"));
								if (useDefaults) {
									try {
										CWConnectorUtil.initAndValidateAttributes(chldBoFrmNewBo);
									} catch (DefaultSettingFailedException e11) {
									 	JDBCUtility.logMsg(35023, 6);
										throw new JDBCChildUpdateException();
									} catch (SpecNameNotFoundException e12) {
									 	JDBCUtility.logMsg(90003, 6,chldBoFrmNewBo.getName());
										throw new JDBCChildUpdateException();
									}
								}
								try {
									doCreate(chldBoFrmNewBo, sessionSvcs);
								} catch (JDBCCreateException e1) {
									JDBCUtility.logMsg(35903, 6, Integer.toString(i),
										busObj.getName());
									throw new JDBCChildUpdateException();
								}
							} else {
								try {
									// If the new and old child have the same identity, the child
									// is updated in place, passing the old child so no second
									// retrieve is done. Otherwise the old child is deleted and the
									// new one created, in that order.
									if (JDBCBusinessObject.isSameObject(chldBoFrmNewBo, chldBoFrmOldBo) == 0) {
										try {
											doUpdate(chldBoFrmNewBo, chldBoFrmOldBo, sessionSvcs);
										} catch (JDBCUpdateException e2) {
											JDBCUtility.logMsg(35904, 6, Integer.toString(i),
												busObj.getName());
											throw new JDBCChildUpdateException();
										}
									} else {
										try {
											doDelete(chldBoFrmOldBo, sessionSvcs);
										} catch (JDBCDeleteException e2) {
											JDBCUtility.logMsg(35913, 6, Integer.toString(i),
												busObj.getName());
											throw new JDBCChildUpdateException();
										}
										
										Boolean useDefaults = Boolean.valueOf(JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs"));
										if (useDefaults) {
											try {
												CWConnectorUtil.initAndValidateAttributes(chldBoFrmNewBo);
											} catch (DefaultSettingFailedException e11) {
											 	JDBCUtility.logMsg(35023, 6);
												throw new JDBCChildUpdateException();
											} catch (SpecNameNotFoundException e12) {
											 	JDBCUtility.logMsg(90003, 6,chldBoFrmNewBo.getName());
												throw new JDBCChildUpdateException();
											}
										}
									try {
										doCreate(chldBoFrmNewBo, sessionSvcs);
									} catch (JDBCCreateException e1) {
										JDBCUtility.logMsg(35903, 6, Integer.toString(i),
											busObj.getName());
										throw new JDBCChildUpdateException();
									}
									}
								} catch (AttributeNotFoundException e21) {
									JDBCUtility.logMsg(90014, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (WrongAttributeException e22) {
									JDBCUtility.logMsg(90015, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeValueException e3) {
									JDBCUtility.logMsg(90014, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								}
							}	
						}
					}//if i is not multiple
				}//if i is of type ObjectType
			}//try ends
			catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(i),
					busObj.getName());
				throw new JDBCChildUpdateException();
			}
		}//for ends
		JDBCUtility.TimingStats(2, "ChildUpdate End :");
		JDBCUtility.trace(4, 90019, "doChildUpdate");
		return 1;
	} //doChildUpdate ends
    
	/** doContainerUpdate
	 * entry for doContainerUpdate in JDBCBOHandler
	 *
	 * @return void
	 * @param CWConnectorBusObj busObj
	 * @param CWConnectorBusObj oldBusObj
	 * @param String appText
	 * @param int attrIndex
	 * 
	 * @throws JDBCContainerUpdateException
	 */
	public void doContainerUpdate(CWConnectorBusObj busObj, CWConnectorBusObj oldBusObj, String appText, int attrIndex, JDBCSessionServices sessionSvcs) throws JDBCContainerUpdateException{
		JDBCUtility.trace(4, 90018, "doContainerUpdate");
		JDBCUtility.TimingStats(2, "ContainerUpdate Begin :");
		
		CWConnectorBusObj chldBoFrmOldBo = null;
		int j = 0;
		boolean keepRelationship = false;
		
		//KEEP_RELATIONSHIP=TRUE in the app text keeps the old children from being deleted
		if (appText.toUpperCase().indexOf("KEEP_RELATIONSHIP=TRUE") != -1) {
			keepRelationship= true;
		}
		//If newBo is in Ignore & oldBo is not in Ignore & oldBo has child BOs
		//then the first child BO of oldBo must not be null
		if((busObj.isIgnore(attrIndex)) && (!oldBusObj.isIgnore(attrIndex))){
			try {
				if (oldBusObj.getObjectCount(attrIndex) > 0) {
					try {
						chldBoFrmOldBo = oldBusObj.getBusObjValue(attrIndex, 0);
					} catch (AttributeNotFoundException e1) {
						JDBCUtility.logMsg(35036, 6);
						throw new JDBCContainerUpdateException();
					} catch (WrongAttributeException e1) {
						JDBCUtility.logMsg(35036, 6);	
						throw new JDBCContainerUpdateException();
					}				
					if ((chldBoFrmOldBo == null)) {
						JDBCUtility.logMsg(35108,6, Integer.toString(0));
						throw new JDBCContainerUpdateException();
					}
				}
			} catch (AttributeNotFoundException e1) {
				JDBCUtility.logMsg(35036, 6);
				throw new JDBCContainerUpdateException();
			}
		}
		// The ignore flags pick the action. Both not ignored: compare. Only the old one ignored:
		// create all new children. Only the new one ignored: delete the old children. Both
		// ignored: nothing happens.
		if (!busObj.isIgnore(attrIndex)) {
			if (!oldBusObj.isIgnore(attrIndex)) {
				/************Updating both*********/
				try {
					doContainerCompare(busObj,oldBusObj,attrIndex, sessionSvcs);
				} catch (JDBCContainerCompareException e2) {
					JDBCUtility.logMsg(35911, 6);
					throw new JDBCContainerUpdateException();
				}
			} else {
				/***********Creating a Link********/
				try {
					doContainerCreate(busObj,attrIndex, sessionSvcs);
				} catch (JDBCContainerCreateException e1) {
					JDBCUtility.logMsg(35908, 6);
					throw new JDBCContainerUpdateException();
				}
			}
		} else {	
			//If newBo in Ignore & oldBo in not in Ignore & oldBo has atleast one Child BO
			//then doContainerSoftDelete/doContainerDelete should be called only if flag
			//keeprelationship is false i.e its not set true
			try {
				// An old container with no children, or KEEP_RELATIONSHIP=TRUE in the app text,
				// leaves the stored children as they are.
				if (!oldBusObj.isIgnore(attrIndex) && oldBusObj.getObjectCount(attrIndex) > 0 && !keepRelationship) {
					String phyDeleteString = JDBCConfigProps.config.getProperty("chldUpdPhyDel");
					// chldUpdPhyDel set to "true" (case-insensitive) selects a physical delete.
					// Any other value soft-deletes the children.
					if (phyDeleteString.equalsIgnoreCase("true")) {
						/***************Actual physical delete************/
						try {
							doContainerDelete(oldBusObj, attrIndex, sessionSvcs);
						} catch (JDBCContainerDeleteException e1) {
							JDBCUtility.logMsg(35915, 6);
							throw new JDBCContainerUpdateException();
						}
					} else {
						/****************Soft Deleting a Link*************/
						try {
							doContainerSoftDelete(oldBusObj,attrIndex, sessionSvcs);
						} catch (JDBCContainerSoftDeleteException e) {
							JDBCUtility.logMsg(35910, 6);
							throw new JDBCContainerUpdateException();	
						}
					}
				}
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(35036, 6);
				throw new JDBCContainerUpdateException();
			}
		}
		JDBCUtility.TimingStats(2, "doContainerUpdate End :");
		JDBCUtility.trace(4, 90019, "doContainerUpdate");
	} //doContainerUpdate ends

}
