package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper routines for connector business objects.
 */

public class JDBCBusinessObject {

	/**
	 * Clears all non-ignore object type attributes
	 * @param bobj : business object to be affected
	 * @throws AttributeNotFoundException
	 * @throws WrongAttributeException
	 * @throws SpecNameNotFoundException
	 * @throws AttributeValueException
	 * @throws AttributeNullValueException
	 */
	public static void prune(CWConnectorBusObj bobj)
		throws
		AttributeNotFoundException,
		WrongAttributeException,
		SpecNameNotFoundException,
		AttributeValueException,
		AttributeNullValueException {
		// Check each attribute
		for (int i = 0; i < bobj.getAttrCount() - 1; i++) {
			// The bound getAttrCount() - 1 leaves the last attribute untouched. Ignored attributes
			// keep their child objects as they are.
			if (bobj.isIgnore(i) == true) // ignore this step
				continue;
			// Only object-type attributes are cleared: a single child is set to null and a list is
			// emptied, so simple values stay.
			if (!bobj.isObjectType(i)) {
				// skip non-object type attributes
				continue;
			}
			// now prune it
			if (!bobj.isMultipleCard(i)) {
				// non-multiple card
				bobj.setBusObjValue(i, null);

			} else {
				// multiple card
				bobj.removeAllObjects(i);
			}
		}
	}
	/**
	 * Clones bobj with the given verb, copying only the key attributes and
	 * the attributes with empty application text.
	 * 
	 * @return cloned business object, or null if it could not be created
	 */
	public static CWConnectorBusObj shallowClone(CWConnectorBusObj bobj, String verb)
		throws
			WrongAttributeException,
			AttributeNotFoundException,
			AttributeNullValueException,
			AttributeValueException,
			SpecNameNotFoundException,
			InvalidVerbException {
		CWConnectorBusObj clone = null;
		// The clone is a fresh object of the same name, not a copy, so attributes not copied below
		// hold only what setDefaultAttrValues gives them.
		clone = CWConnectorUtil.createBusObj(bobj.getName());
		if (clone == null) {
			//error communicating with connector
			JDBCUtility.logMsg(39013, 6);
			// A null return tells the caller no clone could be made; nothing is thrown.
			return null;
		}
		// Defaults go in before the copy loop, so every attribute that is skipped below keeps its
		// default value.
		clone.setDefaultAttrValues();

		//		set all key attribs( non-ignore and non-object ) and
		//		all non-ignore and non-object attribs that have
		//		empty application text
		clone.setVerb(verb);
		for (int i = 0; i < bobj.getAttrCount() - 1; i++) {
			// Key attributes and attributes with empty application text are copied as strings, as
			// long as they are neither ignored nor object type.
			if ((bobj.isKeyAttr(i) && !bobj.isIgnore(i) && !bobj.isObjectType(i))
				||
				("".equals(bobj.getAppText(i)) && !bobj.isIgnore(i) && !bobj.isObjectType(i)))
				clone.setStringValue(i, bobj.getStringValue(i));
			else if ((bobj.getAppText(i) == null || bobj.getAppText(i).equals(""))
				&& !bobj.isObjectType(i)
				&& !bobj.isIgnore(i))
				setValues(clone, bobj, i);
		} // end for
		return clone;
	}
	/**
	 * Copies one attribute by index, picking the typed getter from dest's type number. Both
	 * objects must hold the same attribute at attrIndex. Type numbers outside 1 to 7 copy nothing.
	 */
	public static void setValues(CWConnectorBusObj dest, CWConnectorBusObj source, int attrIndex)
		throws
			WrongAttributeException,
			AttributeNotFoundException,
			AttributeNullValueException,
			AttributeValueException {
		int tnum = -1;
		tnum = dest.getTypeNum(attrIndex);
		switch (tnum) {
			case 1 :
				dest.setbooleanValue(attrIndex, source.getbooleanValue(attrIndex));
				break;
			case 2 :
				dest.setintValue(attrIndex, source.getintValue(attrIndex));
				break;
			case 3 :
				dest.setfloatValue(attrIndex, source.getfloatValue(attrIndex));
				break;
			case 4 :
				dest.setdoubleValue(attrIndex, source.getdoubleValue(attrIndex));
				break;
			case 5 :
			case 6 :
			case 7 :
				dest.setStringValue(attrIndex, source.getStringValue(attrIndex));
				break;
		}
	}
	/**
	 * Like setValues, but source is read by AttrName, so source may hold the attribute at a
	 * different index than dest.
	 */
	public static void setValueGivenAttrName(
		CWConnectorBusObj dest,
		CWConnectorBusObj source,
		int attrIndex,
		String AttrName)
		throws
			WrongAttributeException,
			AttributeNotFoundException,
			AttributeNullValueException,
			AttributeValueException {
		int tnum = -1;
		tnum = dest.getTypeNum(attrIndex);
		switch (tnum) {
			case 1 :
				dest.setbooleanValue(attrIndex, source.getbooleanValue(AttrName));
				break;
			case 2 :
				dest.setintValue(attrIndex, source.getintValue(AttrName));
				break;
			case 3 :
				dest.setfloatValue(attrIndex, source.getfloatValue(AttrName));
				break;
			case 4 :
				dest.setdoubleValue(attrIndex, source.getdoubleValue(AttrName));
				break;
			case 5 :
			case 6 :
			case 7 :
				dest.setStringValue(attrIndex, source.getStringValue(AttrName));
				break;
		}
	}
	/**
	 * Returns -1 when the application text holds NO_OWNERSHIP, 0 when it holds OWNERSHIP, and 1
	 * otherwise.
	 */
	public static int isOwnership(CWConnectorBusObj bobj, int attrIndex)
		throws
			AttributeNotFoundException, StringIndexOutOfBoundsException {
		String txt = bobj.getAppText(attrIndex);
		// NO_OWNERSHIP must be tested first because it contains OWNERSHIP: in "x;NO_OWNERSHIP"
		// both searches succeed, at 2 and at 5.
		if (txt.indexOf("NO_OWNERSHIP") >= 0)
			return -1;
		else if (txt.indexOf("OWNERSHIP") >= 0)
			return 0;
		return 1;
	}
	public static boolean isKeepRelation(CWConnectorBusObj bobj, int attrIndex)
		throws
			AttributeNotFoundException {
		// The text is upper-cased before the search, so "keep_relationship=true" anywhere in it
		// also counts.
		if (bobj.getAppText(attrIndex).toUpperCase().indexOf("KEEP_RELATIONSHIP=TRUE") != -1)
			return true;
		else
			return false;
	}
	/**
	 * Returns index of the bobj[attrIndex] list where secbobj can be found
	 * @param bobj : business object where comparison will happen
	 * @param secbobj : pattern business object
	 * @param attrIndex : attribute of bobj containing secbobj
	 * @return index of the object matching secbobj if found, -1 on a null entry, -7 if not found
	 * @throws AttributeNotFoundException
	 * @throws WrongAttributeException
	 * @throws AttributeNullValueException
	 * @throws AttributeValueException
	 */
	public static int isContainedIn(CWConnectorBusObj bobj, CWConnectorBusObj secbobj, int attrIndex)
		throws
			AttributeNotFoundException,
			WrongAttributeException,
			AttributeNullValueException,
			AttributeValueException {
		Object ret = null;
		CWConnectorBusObj lcbobj = null;
		// Scanning stops with -1 at the first null entry, so later entries are never compared even
		// if one of them matches.
		for (int i = 0; i < bobj.getObjectCount(attrIndex); i++) {
			if ((lcbobj = bobj.getBusObjValue(attrIndex, i)) == null) {
				return -1;
			}
			// secbobj is passed first, so its key flags decide which attributes are compared.
			ret = isSameObject(secbobj, lcbobj);
			if ((Integer)ret == 0)
				return i;
		}
		return -7;
	}
	/**
	 * Compares 2 business object using the key attributes of the 2 objects.
	 * If all key attributes are either set to ignore or both non-ignore and has the same values
	 * then return 0 (found) else return -1 (not found).
	 * 
	 * @param bobj1 : business object to compare
	 * @param bobj2 : business object to compare
	 * @return -1 if not same, 0 if same
	 */
	public static int isSameObject(CWConnectorBusObj bobj1, CWConnectorBusObj bobj2)
		throws AttributeNotFoundException, AttributeValueException, WrongAttributeException {
		int ret = 0;
		// Key attributes are compared by index, so matching names are checked first to make sure
		// both objects share one attribute layout.
		if (!bobj1.getName().equals(bobj2.getName())) {
			//object names don't match
			return -1;
		}
		for (int i = 0; i < bobj1.getAttrCount() - 1; i++) {
			// Only bobj1's key flags are consulted. If there are no key attributes, the two
			// objects count as the same.
			if (bobj1.isKeyAttr(i)) {
				if (bobj1.isIgnore(i)) {

					if (bobj2.isIgnore(i) == false) {
						//object 2 is not set to ignore
						//object 1 is set to ignore
						return -1;
					}
					//else both are set to ignore
				} else {

					if (bobj2.isIgnore(i) == true) {
						//object 1 is not set to ignore
						//object 2 is set to ignore
						return -1;
					}

					//object1 Object.getStringValue() is null
					if (bobj1.getStringValue(i) == null) {
						// A null key in bobj1 means not the same, even when bobj2's value is also
						// null.
						return -1;
					}

					//object1 value != object2 value
					if (bobj1.getStringValue(i).equals(bobj2.getStringValue(i)) == false) {
						// The comparison is plain string equality, so "1" and "01" differ.
						return -1;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * Sets the attributes of pbobj that pick their value from a parent key,
	 * using the values found in secbobj.
	 * 
	 * @param pbobj : business object where the keys will be set.
	 * @param secbobj : key source business object
	 * @return status pair: [0] is -1 if the ASI could not be retrieved,
	 *         [1] is -1 if a parent key value is ignored or null
	 */
	 
	public static int[] setPrimaryKeys(CWConnectorBusObj pbobj, CWConnectorBusObj secbobj)
		throws
			AttributeNotFoundException,
			WrongAttributeException,
			AttributeValueException {
		JDBCASIRetriever xfer = new JDBCASIRetriever();
		JDBCAppSpecInfo asi = null;
		JDBCUtility.trace(4, 39008);
		// Both slots start at 0, so {0, 0} means the ASI was found and every pick-parent-key
		// attribute got a non-null value.
		int[] retval = {0, 0};
		Object retobj = null;
		try {
			asi = (JDBCAppSpecInfo) xfer.retrieve(pbobj.getName());
		} catch (JDBCASIRetrieverException e) {
			JDBCUtility.logMsg(90007, 6); // ASI retrieving failed
			JDBCUtility.logMsg(39010, 6); // SetPrimaryKeys failed
			retval[0] = -1;
			return retval;
		}
		JDBCAttributeInfo ai = null;
		// Check appspec info for values to use when setting attributes
		for (int a = 0; a < pbobj.getAttrCount() - 1; a++) {
			if (pbobj.isObjectType(a)) {
				continue;
			} else // for non-object type attributes
				{
				// Attribute info is looked up by pbobj's attribute index, so the ASI must list
				// attributes in the same order as the object.
				ai = (JDBCAttributeInfo) asi.getAttributeInfo(a);
				if (ai.getPickParentKey()) {
					String valtoset = null;
					String pn = ai.getParentAttributeName();
					// An ignored parent attribute ends the whole loop, and later attributes are
					// left unfilled.
					if (secbobj.isIgnore(pn)) { // ignore this step
						retval[1] = -1;
						break;
					}
					try {
						retobj = secbobj.getStringValue(pn);
						valtoset = (String) retobj;
					} catch (AttributeNotFoundException e) {
						JDBCUtility.logMsg(34024, 5, pbobj.getAttrName(a), pbobj.getName());
						// The error is logged with the attribute and object names, then thrown
						// again as a new exception.
						throw new AttributeNotFoundException();
					}
					// A null value is still written before the flag is raised, so the attribute
					// ends up null.
					pbobj.setStringValue(a, valtoset);
					if (valtoset == null) {
						retval[1] = -1;
					}
				}
			}
		}
		JDBCUtility.trace(4, 39009);
		return retval;
	}
	public static int setForeignKeys(CWConnectorBusObj bobj)
		throws
			WrongAttributeException,
			AttributeNotFoundException,
			AttributeNullValueException,
			AttributeValueException {
		// Fills pick-child-key attributes from bobj's single-cardinality children. The method
		// returns -1 only when the ASI cannot be retrieved.
		JDBCUtility.trace(4, 39006);
		JDBCASIRetriever xfer = new JDBCASIRetriever();
		JDBCAppSpecInfo asi = null;

		try {
			asi = (JDBCAppSpecInfo) xfer.retrieve(bobj.getName());
		} catch (JDBCASIRetrieverException e) {
			JDBCUtility.logMsg(90007, 6);	
			return -1;
		}
		JDBCAttributeInfo ai = null;

		//	 Check appspec info for values to use when setting attributes
		String valtoset = null;
		for (int a = 0; a < bobj.getAttrCount() - 1; a++) {
			if (bobj.isObjectType(a)) {
				continue;
			} else // for non-object type attributes
				{
				ai = (JDBCAttributeInfo) asi.getAttributeInfo(a);
				if (ai.getPickChildKey()) {
					String cn = ai.getChildObjectName();
					String an = ai.getChildAttributeName();
					CWConnectorBusObj cobj = null;
					// Every single-cardinality child is visited, so when several children match,
					// the last one wins. A null child also overwrites valtoset with the ignore
					// value, whatever cn is.
					for (int i = 0; i < bobj.getAttrCount() - 1; i++) {
						if ((bobj.isObjectType(i) == true) && !bobj.isMultipleCard(i)) {
							cobj = bobj.getBusObjValue(i);
							if (cobj == null) // ignore null values
							{
								// This flag on the attribute info is set here and never reset by
								// this method.
								ai.setIsParentValueIgnore(true);
								valtoset = (String) JavaConnectorUtil.getIgnoreValue();
							} else {
								try {
									if (cobj.getName().equals(cn)) {
										Object retobj = cobj.getStringValue(an);
										valtoset = (String) retobj;
									}
								} catch (AttributeNotFoundException e) {
									JDBCUtility.logMsg(
										34024,
										5,
										bobj.getAttrName(a),
										bobj.getName());
									throw new AttributeNotFoundException();
								}
							}
						}
					}

				}
				// valtoset is cleared after each write so a value never carries over to the next
				// attribute.
				if (valtoset != null) {
					bobj.setStringValue(a, valtoset);
					valtoset = null;
				}

			}
		}
		JDBCUtility.trace(4, 39007);
		return 0;
	}

	/**
	 * Pushes parent key values into each child's pick-parent-key attributes. Errors are logged and
	 * reported as -1, never thrown, and children already updated keep their new values.
	 */
	public static int setChildForeignKeys(CWConnectorBusObj pbobj) {
		JDBCUtility.trace(4, 39002);
		Object retobj = null;
		for (int a = 0; a < pbobj.getAttrCount() - 1; a++) {
			CWConnectorBusObj cbobj = null;
			try {
				// Single-cardinality children are processed even when the parent attribute is
				// ignored, unlike the list case below.
				if (pbobj.isObjectType(a) == true && !pbobj.isMultipleCard(a)) {
					//single card
					cbobj = pbobj.getBusObjValue(a);
					if (cbobj == null) {
						//none set, to be assigned
						continue;
					}
					// The ASI is retrieved by each child's own name, so every child type uses its
					// own attribute info.
					JDBCASIRetriever xfer = new JDBCASIRetriever();
					JDBCAppSpecInfo asi = null;
					try {
						asi = (JDBCAppSpecInfo) xfer.retrieve(cbobj.getName());
					} catch (JDBCASIRetrieverException e) {
						JDBCUtility.logMsg(90007, 6); // ASI retrieving failed
						return -1;
					}
					JDBCAttributeInfo ai = null;
					//	Check appspec info for values to use when setting attributes
					for (int j = 0; j < cbobj.getAttrCount() - 1; j++) {
						ai = (JDBCAttributeInfo) asi.getAttributeInfo(j);
						if (ai.getPickParentKey()) {
							String pn = ai.getParentAttributeName();
							try {
								retobj = pbobj.getStringValue(pn);
							} catch (AttributeNotFoundException e) {
								JDBCUtility.logMsg(
									34024,
									5,
									cbobj.getAttrName(j),
									cbobj.getName());
								return -1;
							} catch (WrongAttributeException e) {
								JDBCUtility.logMsg(
									34019,
									5,
									Integer.toString(a),
									cbobj.getName());
								return -1;
							}
							try {
								// The parent value is written as-is, including null.
								cbobj.setStringValue(j, (String) retobj);
							} catch (AttributeNotFoundException e) {
								JDBCUtility.logMsg(
									34009,
									6,
									Integer.toString(j),
									cbobj.getName());
								return -1;
							} catch (WrongAttributeException e) {
								JDBCUtility.logMsg(
									34019,
									6,
									Integer.toString(j),
									cbobj.getName());
								return -1;
							} catch (AttributeValueException e) {
								JDBCUtility.logMsg(
									34020,
									6,
									Integer.toString(j),
									cbobj.getName());
								return -1;
							}
						}
					}

				} else if ((pbobj.isObjectType(a) == true) && pbobj.isMultipleCard(a)) {
					//multiple card
					if (pbobj.isIgnore(a))
						continue;
					// Each non-null list entry receives the same parent values; null entries are
					// skipped.
					for (int i = 0; i < pbobj.getObjectCount(a); i++) {
						cbobj = pbobj.getBusObjValue(a, i);
						if (cbobj == null) {
							//non assigned
							continue;
						}
						JDBCASIRetriever xfer = new JDBCASIRetriever();
						JDBCAppSpecInfo asi = null;
						try {
							asi = (JDBCAppSpecInfo) xfer.retrieve(cbobj.getName());
						} catch (JDBCASIRetrieverException e) {
							JDBCUtility.logMsg(90007, 6); // ASI retrieving failed
							return -1;
						}
						JDBCAttributeInfo ai = null;
						//	Check appspec info for values to use when setting attributes
						for (int j = 0; j < cbobj.getAttrCount() - 1; j++) {
							ai = (JDBCAttributeInfo) asi.getAttributeInfo(j);
							if (ai.getPickParentKey()) {
								String pn = ai.getParentAttributeName();
								try {
									retobj = pbobj.getStringValue(pn);
								} catch (AttributeNotFoundException e) {
									JDBCUtility.logMsg(
										34024,
										5,
										cbobj.getAttrName(j),
										cbobj.getName());
									return -1;
								}
								try {
									cbobj.setStringValue(j, (String) retobj);
								} catch (AttributeNotFoundException e) {
									JDBCUtility.logMsg(
										34009,
										6,
										Integer.toString(j),
										cbobj.getName());
									return -1;
								} catch (WrongAttributeException e) {
									JDBCUtility.logMsg(
										34019,
										6,
										Integer.toString(j),
										cbobj.getName());
									return -1;
								} catch (AttributeValueException e) {
									JDBCUtility.logMsg(
										34020,
										6,
										Integer.toString(j),
										cbobj.getName());
									return -1;
								}
							}
						}
					}

				}
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(34009, 6, Integer.toString(a), pbobj.getName());
				return -1;
			} catch (WrongAttributeException e) {
				JDBCUtility.logMsg(34019, 6, Integer.toString(a), pbobj.getName());
				return -1;
			}
		} // end for -- iteration through parent attribs
		JDBCUtility.trace(4, 39003);
		return 0;
	}
	/**
	 * Copies values within pbobj: each attribute whose info names a copy attribute takes that
	 * attribute's string value.
	 */
	public static int setCopyAttributes(CWConnectorBusObj pbobj)
		throws AttributeNotFoundException, WrongAttributeException, AttributeValueException, AttributeNullValueException {
		JDBCASIRetriever xfer = new JDBCASIRetriever();
		JDBCAppSpecInfo asi = null;
		JDBCUtility.trace(4, 39004);
		try {
			asi = (JDBCAppSpecInfo) xfer.retrieve(pbobj.getName());
		} catch (JDBCASIRetrieverException e) {
			JDBCUtility.logMsg(90007, 6); // ASI retrieving failed
			return -1;
		}
		JDBCAttributeInfo ai = null;
		// Attributes are handled in index order, so chained copies see the source as it stands at
		// that moment. If attribute 2 copies 5 and 5 copies 7, attribute 2 gets 5's old value.
		for (int a = 0; a < pbobj.getAttrCount() - 1; a++) {
			if (pbobj.isObjectType(a) || pbobj.isIgnore(a))
				continue;
			ai = (JDBCAttributeInfo) asi.getAttributeInfo(a);
			String copyAttr = ai.getCopyAttribute();
			if ((copyAttr == null) || copyAttr.length() == 0)
				continue;
			try {
				// Object-type or ignored sources are skipped, and the target keeps its value.
				if (pbobj.isObjectType(copyAttr) || pbobj.isIgnore(copyAttr))
					continue;
				pbobj.setStringValue(a, pbobj.getStringValue(copyAttr));
				JDBCUtility.logMsg(
					39000,
					5,
					copyAttr + ":" + pbobj.getStringValue(copyAttr));
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(34025, 5, pbobj.getAttrName(a));
				throw new AttributeNotFoundException();
			}
		}
		JDBCUtility.trace(4, 39005);
		return 0;
	}
	/**
	 * Returns 0 when every visited key attribute is non-null, otherwise -1. An empty string counts
	 * as set, and an object with no keys passes.
	 */
	public static int hasAllPrimaryKeys(CWConnectorBusObj bobj) {
		boolean ret = true;
		Object retobj = null;
		for (int i = 0; i < (bobj.getAttrCount() - 1); i++) {
			try {
				if (bobj.isKeyAttr(i) && (bobj.getStringValue(i) == null)) {
					ret = false;
					break;
				}
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(34009, 6, Integer.toString(i), bobj.getName());
				return -1;
			} catch (WrongAttributeException e) {
				JDBCUtility.logMsg(34019, 6, Integer.toString(i), bobj.getName());
				return -1;
			}
		}
		if (ret) {
			return 0;
		} else {
			JDBCUtility.logMsg(
				35018,
				6,
				bobj.getName());
			return -1;
		}
	}
	/**
	 * Returns 0 when at least one non-ignored, non-object key or foreign key has a non-empty
	 * value. Otherwise it returns -1, including when no such attribute exists.
	 */
	public static int hasActivePrimaryOrForeignKeys(CWConnectorBusObj bobj) {
		boolean ret = false;
		Object retobj = null;
		for (int i = 0; i < (bobj.getAttrCount() - 1); i++) {
			try {
				if ((bobj.isKeyAttr(i) || bobj.isForeignKeyAttr(i))
					&& (bobj.isIgnore(i) == false)
					&& (bobj.isObjectType(i) == false)) {
					String retstr = bobj.getStringValue(i);
					if (retstr != null && retstr.length() > 0) {
						ret = true;
						break;
					}
				}
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(34009, 6, Integer.toString(i), bobj.getName());
				return -1;
			} catch (WrongAttributeException e) {
				JDBCUtility.logMsg(34019, 6, Integer.toString(i), bobj.getName());
				return -1;
			}
		}
		if (ret) {
			return 0;
		} else {
			JDBCUtility.logMsg(
				35018,
				6,
				bobj.getName());
			return -1;
		}
	}
	public static boolean setKeyAttribs(CWConnectorBusObj bobj, Vector pkeys, String pkName) 
				throws AttributeNotFoundException, AttributeValueException, WrongAttributeException {
		String pkey = null;
		int j=0;
		int sz = (Integer)pkeys.size();
		// If pkName has length 0 or 1, pkeys holds plain values assigned to key attributes in
		// order. If it is longer, each entry is a Vector holding a name and a value.
		if (pkName.length()<=1) { // assign the key values to the key attributes in order
			// Unlike the other loops here, this one also visits the last attribute.
			for (int i = 0; i < bobj.getAttrCount(); i++) {
				if (bobj.isKeyAttr(i)) {
					// j is still bumped when values run out, so the count check fails: 3 keys with
					// 2 values gives j = 3 against sz = 2. 2 keys with 3 values gives j = 2
					// against 3. Keys assigned before the mismatch keep their values.
					if((sz-1)<j){
						j++;
						break;
					}
					pkey = (String)pkeys.get(j++);
					bobj.setStringValue(i,pkey);
				}
			}
			if (sz == j){
				return true;
			}
			JDBCUtility.logMsg(39012,6, Integer.toString(sz),Integer.toString(j));
			return false;// the number of primary key values doesn't match number of attributes requirements.
		}
		else if (pkName.length()>1) { // each entry holds an attribute name and its value
			for(int pkey2 = 0; pkey2 < pkeys.size(); pkey2++) {
				Vector attnameVec = (Vector)pkeys.get(pkey2);
				// Each entry needs elements 0 and 1, which are used through toString.
				bobj.setStringValue(attnameVec.get(0).toString(),attnameVec.get(1).toString());
			}
			return true;
		}
		return true;
	}
	public static void setDeleteObjAttrs(CWConnectorBusObj bobj) 
				throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		// Every non-key, non-object attribute is set to the ignore value, so only the keys and
		// children keep their values.
		for (int i = 0; i < bobj.getAttrCount()-1; i++) {
			if (bobj.isObjectType(i) == false && bobj.isKeyAttr(i) == false){
				bobj.setStringValue(i,JavaConnectorUtil.getIgnoreValue());
			}
		}
	}
	public static boolean hasAnyQueryAttribs(CWConnectorBusObj obj)
				throws AttributeNotFoundException {
		boolean ret = false;
		for (int i = 0; i < obj.getAttrCount() - 1; i++) {
			// A query attribute is non-key, non-ignored and non-object, with non-empty application
			// text; the method returns true at the first one found.
			if ((obj.isKeyAttr(i) == false)
				&& obj.isIgnore(i) == false
				&& obj.isObjectType(i) == false
				&& ((obj.getAppText(i) == null || obj.getAppText(i).equals("")) == false))
				return true; // has query attribs
		}
		// no query attributes
		return ret;
	}
	public static boolean isSPAttribute(CWConnectorBusObj bobj, int attr) throws AttributeNotFoundException {
		String aptxt = bobj.getAppText(attr);
		// Null application text means no SP attribute. The prefix match is case-sensitive.
		if (aptxt != null && aptxt.startsWith("SPN"))
			  {
			return true;
		} else {
			return false;
		}
	}
	public static Hashtable columnNamesVsAttrNames(CWConnectorBusObj obj) 
				throws AttributeNotFoundException {
		// Maps upper-cased column names to attribute names. The method returns null if the ASI
		// cannot be retrieved.
		Hashtable columnVsAttr = new Hashtable();
		JDBCAttributeInfo ai = null;
		Object retobj = null;
		JDBCASIRetriever xfer = new JDBCASIRetriever();
		JDBCAppSpecInfo asi = null;
		try {
			asi = (JDBCAppSpecInfo) xfer.retrieve(obj.getName());
		} catch (JDBCASIRetrieverException e) {
			JDBCUtility.logMsg(90007, 6); // ASI retrieving failed
			return null;
		}
		for (int i = 0; i < obj.getAttrCount() - 1; i++) {
			if (obj.isObjectType(i)) {
				continue;
			}
			ai = (JDBCAttributeInfo) asi.getAttributeInfo(i);
			// Stored procedure hook attributes are excluded by exact name.
			if (obj.getAttrName(i).equals("BeforeCreateSP")
				|| obj.getAttrName(i).equals("CreateSP")
				|| obj.getAttrName(i).equals("AfterCreateSP")
				|| obj.getAttrName(i).equals("BeforeUpdateSP")
				|| obj.getAttrName(i).equals("UpdateSP")
				|| obj.getAttrName(i).equals("AfterUpdateSP")
				|| obj.getAttrName(i).equals("BeforeRetrieveSP")
				|| obj.getAttrName(i).equals("RetrieveSP")
				|| obj.getAttrName(i).equals("AfterRetrieveSP")
				|| obj.getAttrName(i).equals("BeforeDeleteSP")
				|| obj.getAttrName(i).equals("DeleteSP")
				|| obj.getAttrName(i).equals("AfterDeleteSP")
				|| obj.getAttrName(i).equals("BeforeRetrieveByContentSP")
				|| obj.getAttrName(i).equals("RetrieveByContentSP")
				|| obj.getAttrName(i).equals("AfterRetrieveByContentSP")
				|| obj.getAttrName(i).equals("BeforeRetrieveUpdateSP")
				|| obj.getAttrName(i).equals("AfterRetrieveUpdateSP")) {
				continue; //don't include stored procedure "hook" attributes
			}
			String column = ai.getColumnName();
			// Attributes without a column name are left out. If two columns differ only in case,
			// the later attribute wins.
			if (column != null)
				columnVsAttr.put(column.toUpperCase(), obj.getAttrName(i));
		}
		return columnVsAttr;
	}
	 
}
