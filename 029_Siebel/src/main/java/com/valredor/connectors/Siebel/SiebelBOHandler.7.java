package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelChildVerbProcessingException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeltaUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelGetAttrException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelException;
import java.util.Hashtable;

public class SiebelBOHandler extends CWConnectorBOHandler {

	private SiebelBeanPool beanPool = null;
	/**
	 * Overwritten from the bean pool on every call to doComponentDeltaUpdate. Only version 7
	 * triggers the release of the component.
	 */
	private int siebelVersion = 7;

	/**
	 * Searches the Siebel business component for the business object, applies
	 * the child verbs and the changed attributes, and writes the record.
	 */
	public int doComponentDeltaUpdate(CWConnectorBusObj bo, SiebelBusComp comp)
			throws SiebelComponentDeltaUpdateException {
		CWConnectorBusObj cbo = null;
		SiebelBusComp hComp = null;
		SiebelBusComp mvComp = null;
		SiebelBusObject bObj = null;
		SiebelBusComp nomvfComp = null;
		String cn = null;

		/* Check if all key attributes are present */
		try {
			// The search spec is built from the business object's keys, so a business object
			// without all primary keys is rejected before any query runs.
			if (!bo.hasAllPrimaryKeys()) {
				SiebelUtility.logMsg(35115, 6);
				throw (new SiebelComponentDeltaUpdateException());
			}
		} catch (WrongAttributeException macv) {
			SiebelUtility.logMsg(35095, 6, bo.getName());
			throw (new SiebelComponentDeltaUpdateException());
		} catch (AttributeNotFoundException mac) {
			SiebelUtility.logMsg(35096, 6, bo.getName());
			throw (new SiebelComponentDeltaUpdateException());
		}

		try {
			SearchSpec(bo, comp);
		} catch (SiebelSearchSpecException sssex) {
			SiebelUtility.logMsg(35092, 6);
			throw (new SiebelComponentDeltaUpdateException());
		}

		try {
			// Move to the first record.
			comp.firstRecord();
		} catch (SiebelException sex) {
			CWConnectorUtil.printStackTrace(sex);
			SiebelUtility.logMsg(35087, 6, sex.getErrorMessage());
			throw (new SiebelComponentDeltaUpdateException());
		}

		SiebelAppSpecInfo asi = null;
		SiebelAppSpecInfo childAsi = null;
		String verb = null;
		// Declared outside the loop so the catch blocks can report the index of the attribute that
		// failed.
		int ii = -1;
		int tempIndex = -1;
		Hashtable attrASItable = null;
		SiebelASIRetriever asir = new SiebelASIRetriever();
		String fn = null;
		String val = null;

		try {
			asi = asir.retrieve(bo.getName());
		} catch (SiebelASIRetrieverException asirex) {
			SiebelUtility.logMsg(35119, 6);
			throw (new SiebelComponentDeltaUpdateException());
		}
		try {
			// The last attribute is never visited: the bound stops at getAttrCount() - 2. The same
			// bound is used for every attribute loop in this method.
			for (ii = 0; ii < (bo.getAttrCount() - 1); ii++) {
				if (bo.isObjectType(ii) && !bo.isIgnore(ii)) {
                    attrASItable = asi.getAttributeInfo(ii).getAttrASItable();
					/****************************************************************************/
					String lfn = null;
					String type = getComponentType(attrASItable);

					// These type checks are independent ifs, not else-ifs. "ASSOCIATE" also enters
					// the MVL block, so mvComp is set before getAssocBusComp is called on it.
					if (type.equals("SL")) {
						try {
							SiebelAppSpecInfo cASI = asir.retrieve(bo
									.getTypeName(ii));
							cn = (String) (cASI.getBusObjASItable())
									.get("CN");
							hComp = comp.busObject().getBusComp(cn);
							// mvComp and nomvfComp keep their value from an earlier attribute when
							// the current type sets neither. Update and Delete then act on that
							// earlier component.
							mvComp = hComp;
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility.logMsg(35087, 6,
									sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						} catch (SiebelASIRetrieverException asirex) {
							SiebelUtility.logMsg(35119, 6);
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					if (type.equals("MVL") || type.equals("ASSOCIATE")) {
						try {
							lfn = (String) (attrASItable.get("LFN"));
							hComp = comp.getMVGBusComp(lfn);
							mvComp = hComp;
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility
							.logMsg(35076, 6,
									lfn, sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					if (type.equals("ASSOCIATE")) {
						try {
							mvComp.getAssocBusComp();
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility
							.logMsg(35076, 6,
									lfn, sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					if (type.equals("ASSOCNOMVF")) {
						try {
							bObj = comp.busObject();
							lfn = (String) (attrASItable.get("LFN"));
							nomvfComp = bObj.getBusComp(lfn);
							// The ASSOCNOMVF component is queried with an empty spec first. The
							// Update branch then narrows it with the child's own search spec.
							nomvfComp.clearToQuery();
							nomvfComp.executeQuery(false);
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility
							.logMsg(35076, 6,
									lfn, sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					/****************************************************************************/
					if (bo.isMultipleCard(ii) && !bo.isIgnore(ii)) {
						for (int jj = 0; jj < bo.getObjectCount(ii); jj++) {
							cbo = bo.getBusObjValue(ii, jj);
							try {
								childAsi = asir.retrieve(cbo.getName());
							} catch (SiebelASIRetrieverException asirex) {
								SiebelUtility.logMsg(35119, 6);
								throw (new SiebelComponentDeltaUpdateException());
							}
							verb = cbo.getVerb();
							// A child without a verb aborts the whole update. Verbs other than
							// Create, Update and Delete are skipped without a message.
							if (verb.equals("")) {
								SiebelUtility.logMsg(35110, 6);
								throw (new SiebelComponentDeltaUpdateException());
							}
							// Create always goes through doVerbForChild on the parent component
							// with the container attribute's info, whatever the component type.
							if (verb.equals("Create")) {
								try {
									doVerbForChild(comp, cbo, attrASItable);
								} catch (SiebelChildVerbProcessingException cvcv) {
									SiebelUtility.logMsg(35108, 6);
									throw (new SiebelComponentDeltaUpdateException());
								}
							} else if (verb.equals("Update")) {
								
								if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
									try {
										// The child record must be found by its own search spec.
										// If there is no first record the update fails instead of
										// creating one.
										SearchSpec(cbo, mvComp);

										if (!mvComp.firstRecord()) {
											SiebelUtility.logMsg(35118, 6,
													cbo.getName());
											throw (new SiebelComponentDeltaUpdateException());
										} else {
											for (tempIndex = 0; tempIndex < (cbo.getAttrCount() - 1); tempIndex++) {
												// Keys, nested child objects and ignored attributes
												// are never written. Keys identify the record and
												// children are handled by their own verbs.
												if (cbo.isKeyAttr(tempIndex)|| cbo.isObjectType(tempIndex) || cbo.isIgnore(tempIndex)) {
													continue;
												} else {
													attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
													fn = (String) (attrASItable.get("FN"));
													val = cbo.getStringValue(tempIndex);
													// A missing field name aborts before writeRecord, so
													// fields already set on this record are not written.
													if (fn == null) {
														SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
														throw (new SiebelComponentDeltaUpdateException());
													}
													mvComp.setFieldValue(fn, val);
													CWConnectorUtil
													.generateAndTraceMsg(
															5,
															35121,
															0, fn, val);
												}
											}
											// On a failed write, pending field changes are undone
											// before throwing. This keeps the component from
											// holding a half-set record.
											if (mvComp.writeRecord()) {
											} else {
												mvComp.undoRecord();
												throw (new SiebelComponentDeltaUpdateException());
											}
										}
									} catch (SiebelException sex) {
										CWConnectorUtil.printStackTrace(sex);
										SiebelUtility.logMsg(35087, 6,
												sex.getErrorMessage());
										throw (new SiebelComponentDeltaUpdateException());
									} catch (SiebelSearchSpecException sssex) {
										SiebelUtility.logMsg(35092, 6);
										throw (new SiebelComponentDeltaUpdateException());
									}
								} else if (type.equals("ASSOCNOMVF")) {
									try {
										SearchSpec(cbo, nomvfComp);
										if (!nomvfComp.firstRecord()) {
											SiebelUtility.logMsg(35118, 6, cbo.getName());
											throw (new SiebelComponentDeltaUpdateException());
										} else {
											for (tempIndex = 0; tempIndex < (cbo.getAttrCount()- 1); tempIndex++) {
												if (cbo.isKeyAttr(tempIndex) || cbo.isObjectType(tempIndex)|| cbo.isIgnore(tempIndex)) {
													continue;
												} else {
													attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
													fn = (String) (attrASItable.get("FN"));
													val = cbo.getStringValue(tempIndex);
													if (fn == null) {
														SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
														throw (new SiebelComponentDeltaUpdateException());
													}
													nomvfComp.setFieldValue(fn, val);
													CWConnectorUtil
													.generateAndTraceMsg(
															5,
															35121,
															0, fn, val);
												}
											}
											if (nomvfComp.writeRecord()) {
											} else {
												nomvfComp.undoRecord();
												throw (new SiebelComponentDeltaUpdateException());
											}
										}
									} catch (SiebelException sex) {
										CWConnectorUtil.printStackTrace(sex);
										SiebelUtility.logMsg(35087, 6,
												sex.getErrorMessage());
										throw (new SiebelComponentDeltaUpdateException());
									} catch (SiebelSearchSpecException sssex) {
										SiebelUtility.logMsg(35092, 6);
										throw (new SiebelComponentDeltaUpdateException());
									}
								} else if (type.equals("PICK")) {
									
								}
							} else if (verb.equals("Delete")) {
								if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
									doComponentDelete(cbo, mvComp);
								} else if (type.equals("ASSOCNOMVF")) {
									doComponentDelete(cbo, nomvfComp);
								} else if (type.equals("PICK")) {
									// A PICK child is deleted through the parent component, not a
									// child component.
									doComponentDelete(cbo, comp);
								}
							}
						}
					} else if (!bo.isMultipleCard(ii) && !bo.isIgnore(ii)) {
						cbo = bo.getBusObjValue(ii);
						try {
							childAsi = asir.retrieve(cbo.getName());
						} catch (SiebelASIRetrieverException asirex) {
							SiebelUtility.logMsg(35119, 6);
							throw (new SiebelComponentDeltaUpdateException());
						}
						verb = cbo.getVerb();
						if (verb.equals("")) {
							SiebelUtility.logMsg(35110, 6);
							throw (new SiebelComponentDeltaUpdateException());
						}
						// attrASItable has not been reassigned since the type was read at the top
						// of the loop, so this yields the same type.
						type = getComponentType(attrASItable);
						if (verb.equals("Create")) {
							try {
								doVerbForChild(comp, cbo, attrASItable);
							} catch (SiebelChildVerbProcessingException cvcv) {
								SiebelUtility.logMsg(35108, 6);
								throw (new SiebelComponentDeltaUpdateException());
							}
						} else if (verb.equals("Update")) {
							if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
								try {
									SearchSpec(cbo, mvComp);
									if (!mvComp.firstRecord()) {
										SiebelUtility.logMsg(35118, 6, cbo.getName());
										throw (new SiebelComponentDeltaUpdateException());
									} else {
										for (tempIndex = 0; tempIndex < (cbo.getAttrCount() - 1); tempIndex++) {
											if (cbo.isKeyAttr(tempIndex)|| cbo.isObjectType(tempIndex) || cbo.isIgnore(tempIndex)) {
												continue;
											} else {
												attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
												fn = (String) (attrASItable.get("FN"));
												val = cbo.getStringValue(tempIndex);
												if (fn == null) {
													SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
													throw (new SiebelComponentDeltaUpdateException());
												}
												mvComp.setFieldValue(fn, val);
												CWConnectorUtil
												.generateAndTraceMsg(
														5,
														35121,
														0, fn, val);
											}
										}
										if (mvComp.writeRecord()) {
										} else {
											mvComp.undoRecord();
											throw (new SiebelComponentDeltaUpdateException());
										}
									}
								} catch (SiebelException sex) {
									CWConnectorUtil.printStackTrace(sex);
									SiebelUtility.logMsg(35087, 6,
											sex.getErrorMessage());
									throw (new SiebelComponentDeltaUpdateException());
								} catch (SiebelSearchSpecException sssex) {
									SiebelUtility.logMsg(35092, 6);
									throw (new SiebelComponentDeltaUpdateException());
								}
							} else if (type.equals("ASSOCNOMVF")) {
								try {
									SearchSpec(cbo, nomvfComp);
									if (!nomvfComp.firstRecord()) {
										SiebelUtility.logMsg(35118, 6, cbo.getName());
										throw (new SiebelComponentDeltaUpdateException());
									} else {
										for (tempIndex = 0; tempIndex < (cbo.getAttrCount() - 1); tempIndex++) {
											if (cbo.isKeyAttr(tempIndex)|| cbo.isObjectType(tempIndex) || cbo.isIgnore(tempIndex)) {
												continue;
											} else {
												attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
												fn = (String) (attrASItable.get("FN"));
												val = cbo.getStringValue(tempIndex);
												if (fn == null) {
													SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
													throw (new SiebelComponentDeltaUpdateException());
												}
												nomvfComp.setFieldValue(fn, val);
												CWConnectorUtil
												.generateAndTraceMsg(
														5,
														35121,
														0, fn, val);
											}
										}
										if (nomvfComp.writeRecord()) {
										} else {
											nomvfComp.undoRecord();
											throw (new SiebelComponentDeltaUpdateException());
										}
									}
								} catch (SiebelException sex) {
									CWConnectorUtil.printStackTrace(sex);
									SiebelUtility.logMsg(35087, 6,
											sex.getErrorMessage());
									throw (new SiebelComponentDeltaUpdateException());
								} catch (SiebelSearchSpecException sssex) {
									SiebelUtility.logMsg(35092, 6);
									throw (new SiebelComponentDeltaUpdateException());
								}
							} else if (type.equals("PICK")) {
								
							}
						} else if (verb.equals("Delete")) {
							if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
								doComponentDelete(cbo, mvComp);
							} else if (type.equals("ASSOCNOMVF")) {
								doComponentDelete(cbo, nomvfComp);
							} else if (type.equals("PICK")) {
								doComponentDelete(cbo, comp);
							}
						}
					}
				}
			}
		} catch (AttributeNotFoundException macv) {
			// Every failure is logged with its own message number and rethrown as
			// SiebelComponentDeltaUpdateException without the cause. Callers can only tell that
			// the update failed.
			SiebelUtility.logMsg(35072, 6,
					bo.getName(), Integer.toString(ii));
			throw (new SiebelComponentDeltaUpdateException());
		} catch (WrongAttributeException macv) {
			SiebelUtility.logMsg(35073, 6,
					bo.getName(), Integer.toString(ii));
			throw (new SiebelComponentDeltaUpdateException());
		} catch (SiebelComponentDeleteException scdex) {
			// cbo is the child that was being processed when the delete failed.
			SiebelUtility.logMsg(35080, 6, cbo.getName());
			throw (new SiebelComponentDeltaUpdateException());
		} finally {

			// This runs in finally, so under version 7 the parent component is released whether
			// the child loop finished or threw. The parent field writes below come after this
			// release.
			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {

				comp.release();
			}
		}

		fn = null;
		val = null;
		try {
			// Parent fields are written only after all child verbs have succeeded. A child failure
			// leaves the parent record unwritten.
			for (tempIndex = 0; tempIndex < (bo.getAttrCount() - 1); tempIndex++) {
				if (bo.isKeyAttr(tempIndex)) {
					continue;
				} else if (bo.isObjectType(tempIndex)) {
					continue;
				} else if (bo.isIgnore(tempIndex)) {
					continue;
				} else {
					attrASItable = asi.getAttributeInfo(tempIndex).getAttrASItable();
					fn = (String) (attrASItable.get("FN"));
					val = bo.getStringValue(tempIndex);
					if (fn == null) {
						// bogus field
						SiebelUtility.logMsg(35122, 6, bo.getName(), Integer.toString(tempIndex));
						throw (new SiebelComponentDeltaUpdateException());
					}
					comp.setFieldValue(fn, val);
					CWConnectorUtil.generateAndTraceMsg(5,
							35121, 0, fn, val);
				}
			}
			// As with the children, a rejected write is undone before the exception.
			if (comp.writeRecord()) {
			} else {
				comp.undoRecord();
				throw (new SiebelComponentDeltaUpdateException());
			}
			// Runs only after the parent record has been written.
			GetAttrVal(bo, comp, true);
		} catch (SiebelException sex) {
			CWConnectorUtil.printStackTrace(sex);
			SiebelUtility.logMsg(35087, 6, sex.getErrorMessage());
			throw (new SiebelComponentDeltaUpdateException());
		} catch (AttributeNotFoundException macv) {
			SiebelUtility.logMsg(35072, 6, bo.getName(), tempIndex);
			throw (new SiebelComponentDeltaUpdateException());
		} catch (WrongAttributeException macv) {
			SiebelUtility.logMsg(35073, 6, bo.getName(), tempIndex);
			throw (new SiebelComponentDeltaUpdateException());
		} catch (SiebelGetAttrException sgex) {
			SiebelUtility.logMsg(35089, 6);
			throw (new SiebelComponentDeltaUpdateException());
		}

		// Success always returns 0. Every failure path throws instead.
		return 0;
	}
}
