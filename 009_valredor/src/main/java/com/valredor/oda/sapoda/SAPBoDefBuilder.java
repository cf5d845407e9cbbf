/*
 * Turns a list of selected tree-path strings into business object definitions for an SAP
 * connection. createBoDefs reads each entry's leading path text to pick IDoc, BAPI (BOR or RFC),
 * header or dynamic handling. It builds that kind's AgentProperty descriptors with a
 * getObjectSpecificProperties method, has odkUtil show them under the item's name, and reads the
 * chosen values back. Those values go to one of the borgen generators, which append definitions
 * into one shared Vector. A failing entry is logged and skipped, so the result holds whatever the
 * other entries produced; system IDoc entries call mConnMgr directly, and BAPI parameter lookup
 * uses the static repository set by the one-argument constructor.
 */
package com.valredor.oda.sapoda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKAgentBase2;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODKInfrastructure.UnsupportedContentException;
import com.valredor.connectors.sap.codegen.BapiBOHandlerCodeGenerator;
import com.valredor.oda.sapoda.borgen.SAPAleBoGen;
import com.valredor.oda.sapoda.borgen.SAPBapiBoGen;
import com.valredor.oda.sapoda.borgen.SAPDynamicBoGen;
import com.valredor.oda.sapoda.borgen.SAPHdrBoGen;
import com.valredor.oda.sapoda.borgen.SAPIDocBoGen;
import com.valredor.oda.sapoda.borgen.SAPIDocBoGen3x;
import com.valredor.oda.sapoda.borgen.SAPIDocBoGen40;
import com.valredor.oda.sapoda.exceptions.SAPBoDefBuilderException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class that creates BO Definitions.
 */

public class SAPBoDefBuilder {

	public final static String copyrights = "Licensed Material - Property of Acme Corp. Acme(R) Integration Suite(R) Business Integration Adapters, 5724-D17. (C) Copyright Acme Corp. 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
	/**
	 * Shared with SAPOda; every trace, message lookup, user prompt and property dialog in this
	 * class goes through this one instance.
	 */
	private static ODKUtility odkUtil = SAPOda.odkUtil;
	private SAPConnectionManager mConnMgr = null;
	private BapiBOHandlerCodeGenerator codeGen = null;

	/**
	 * Static, so each one-argument construction replaces the repository for every instance; the
	 * no-argument constructor leaves whatever was last set, which may still be null.
	 */
	private static IRepository mRepository = null;

	public static final String NEWLINE = System.getProperty("line.separator");



	/**
	* Constructor SAPBoDefBuilder.
	*/
	public SAPBoDefBuilder() {

	}



	/**
	* Constructor SAPBoDefBuilder to initialize the SAP Connection.
	 * @param mConnMgr the SAP connection manager.
	*/
	public SAPBoDefBuilder(SAPConnectionManager mConnMgr) {

		this.mConnMgr = mConnMgr;
		// Caches the repository once here, so getObjectSpecificPropertiesBORParams can look up
		// function templates without going back to the connection manager.
		mRepository = this.mConnMgr.getRepository();
	}

	/**
	 * Creates BusObjDef from the selected items in the UI.
	 * 
	 * @param boNames
	 *            String[]
	 * @param owner
	 *            ODKAgentBase2
	 * @param handlerVector
	 *            Vector
	 * @param dynamicVector
	 *            Vector
	 * @return BusObjDef[]
	 * @throws SAPBoDefBuilderException
	 */
	public BusObjDef[] createBoDefs(String boNames[], ODKAgentBase2 owner, Vector handlerVector, Vector dynamicVector)
		throws SAPBoDefBuilderException {

		odkUtil.trace(1, 9000, 4, "createBoDefs");

		String moduleAbbrev = null;
		AgentProperty releaseProp = null;
		String prefix = null;
		String release = null;

		// An empty array skips the loop and returns an empty result with no failure message;
		// entries matching none of the four prefixes are passed over silently.
		int numItems = boNames.length;

		BusObjDef[] sapBODefs = new BusObjDef[0];
		Vector vecSapBoDefs = null;
		boolean success = true;
		String logMsg = null;

		// Collects definitions from every entry; each generator appends its own results here, so
		// one entry may add several definitions or none.
		vecSapBoDefs = new Vector();

		for (int indx = 0; indx < numItems; indx++) {
			// IDOC
			if (boNames[indx].startsWith("IDoc Types")) {
				AgentProperty[] propertys = null;
				boolean browseBasic = true;

				// 0: from a client file, 1: basic IDoc, 2: extension type
				int idocType = 0;

				// Classifies the entry by searching its full path: system basic searches give 1,
				// extension searches give 2, and anything else under "IDoc Types" is treated as a
				// client file (0).
				if ((boNames[indx].indexOf("Basic IDoc Types:Search By Name") != -1)
					|| (boNames[indx].indexOf("Generate from System:Search By Name") != -1)
					|| (boNames[indx].indexOf("Generate from System:Search By Description") != -1)) {
					idocType = 1;
				} else if ((boNames[indx].indexOf("Extension Types:Search By Name") != -1)
					|| (boNames[indx].indexOf("Extension Types:Search By Description") != -1)) {
					idocType = 2;
				}

				int lastIndx = 0;
				String idocName = null;
				if (idocType != 0) {
					// System entries keep only the text after the last colon, trimmed; for example
					// "IDoc Types:Extension Types:Search By Name: ABC" gives "ABC".
					lastIndx = boNames[indx].lastIndexOf(":");
					idocName = new String(boNames[indx].substring(lastIndx + 1).trim());
				} else {
					// Client-file entries keep everything after the second colon, untrimmed, so
					// further colons survive: "IDoc Types:X:C:\f.txt" gives "C:\f.txt".
					int firstIndx = boNames[indx].indexOf(":");
					int secondIndx = boNames[indx].indexOf(":", firstIndx + 1);
					idocName = new String(boNames[indx].substring(secondIndx + 1));
				}

				if (idocType == 0) {
					propertys = new AgentProperty[2];
					release = null;
				} else {
					browseBasic = false;
					propertys = new AgentProperty[3];
					// The system release is only a default shown in the dialog; the value actually
					// used is read back from the Release property below.
					release = mConnMgr.getSAPRelease().trim();
				}

				// The array length (2 or 3) matches how many slots
				// getObjectSpecificPropertiesIDocs fills for this idocType, and the reads below
				// depend on slot order: prefix, module, then release.
				getObjectSpecificPropertiesIDocs(propertys, idocType, release);

				String boName = idocName;
				String logTitle = odkUtil.getMsg(4003, 64);

				AgentProperty prefixProperty;
				AgentProperty moduleIdocProp;

				try {

					// Shows the properties for this item and stores the answers inside odkUtil;
					// getBOSpecificProperty then fetches each answered property by its display
					// name.
					odkUtil.getBOSpecificProps(propertys, boName, logTitle);

					prefixProperty = odkUtil.getBOSpecificProperty(propertys[0].propName);
					moduleIdocProp = odkUtil.getBOSpecificProperty(propertys[1].propName);

					if (idocType != 0) {
						releaseProp = odkUtil.getBOSpecificProperty(propertys[2].propName);
					}

				} catch (Exception e) {

					// The trace message number differs between system IDocs and client files, but
					// the user message is the same.
					if (idocType != 0) {
						// Basic IDOC or Extension			
						odkUtil.trace(0, 4000, 6, idocName, e.getMessage());
					} else {
						// IDOC from a client file
						odkUtil.trace(0, 4001, 6, idocName, e.getMessage());
					}

					logMsg = odkUtil.getMsg(4005, 64, idocName, e.getMessage());
					odkUtil.sendMsg(logMsg, 0L);
					success = false;
					continue;
				}

				// allValues[0] of each returned property holds the value the user settled on.
				prefix = prefixProperty.allValues[0].toString();
				moduleAbbrev = moduleIdocProp.allValues[0].toString();

				if (idocType != 0) {

					// A blank release answer becomes an empty string rather than null; otherwise
					// it is uppercased, so "46c" reaches the generator as "46C".
					Object test = releaseProp.allValues[0];
					if (test == null) {
						release = "";
					} else {
						release = test.toString().toUpperCase();
					}
				} else {
					release = null;
				}

				Hashtable rfcProperties = new Hashtable();

				// Only system IDocs whose Module answer is "Extension" (any case) fetch function
				// properties; every other case passes an empty table to the generator.
				if (moduleAbbrev.equalsIgnoreCase("Extension") && (browseBasic == false)) {

					SAPUtilities sapUtil = new SAPUtilities();
					try {
						rfcProperties = sapUtil.getFunctionProps(idocName);
					} catch (Exception e) {
						// This failure is not traced or reported to the user on its own; it only
						// sets success so the closing summary message appears.
						success = false;
						continue;
					}
				}

				// browseBasic stays true only for client-file entries (idocType 0), so those read
				// a local file instead of querying the system.
				if (browseBasic) {

					byte[] dataFile = null;
					try {
						// Reads the file named by the entry through the agent owner; both content
						// and I/O failures are reported the same way.
						dataFile = odkUtil.getClientFile(idocName, owner);
					} catch (UnsupportedContentException ue) {
						odkUtil.trace(0, 4001, 6, idocName, ue.getMessage());
						logMsg = odkUtil.getMsg(4005, 64, idocName, ue.getMessage());
						odkUtil.sendMsg(logMsg, 0L);
						success = false;
						continue;
					} catch (IOException ie) {
						odkUtil.trace(0, 4001, 6, idocName, ie.getMessage());
						logMsg = odkUtil.getMsg(4005, 64, idocName, ie.getMessage());
						odkUtil.sendMsg(logMsg, 0L);
						success = false;
						continue;
					}

					try {
						SAPAleBoGen sapALEBoGen = new SAPAleBoGen();
						sapALEBoGen.generateBO(dataFile, prefix, vecSapBoDefs, moduleAbbrev);
					} catch (Exception e) {
						odkUtil.trace(0, 4001, 6, idocName, e.getMessage());
						logMsg = odkUtil.getMsg(4005, 64, idocName, e.getMessage());
						odkUtil.sendMsg(logMsg, 0L);
						success = false;
						continue;
					}
				}

				else if ((SAPOda.gSapVersion > 4) || ((SAPOda.gSapVersion == 4) && (SAPOda.gSapRelease > 0))) {
					// 4.1 or higher
					try {
						// This branch runs for system IDocs when gSapVersion is above 4, or is 4
						// with gSapRelease above 0. Exactly 4.0 goes to SAPIDocBoGen40, and
						// versions below 4 go to SAPIDocBoGen3x.
						SAPIDocBoGen idocbo = new SAPIDocBoGen(mConnMgr);
						// idocType is passed through so the generator can tell a basic type (1)
						// from an extension (2).
						idocbo.generateBO(idocName, prefix, release, vecSapBoDefs, idocType, moduleAbbrev, rfcProperties);
					} catch (Exception e) {
						odkUtil.trace(0, 4000, 6, idocName, e.getMessage());
						logMsg = odkUtil.getMsg(4005, 64, idocName, e.getMessage());
						odkUtil.sendMsg(logMsg, 0L);
						success = false;
					}
				} else if ((SAPOda.gSapVersion == 4) && (SAPOda.gSapRelease == 0)) {
					// 4.0
					try {
						SAPIDocBoGen40 idocbo = new SAPIDocBoGen40(mConnMgr);
						idocbo.generateBO(idocName, prefix, release, vecSapBoDefs, idocType, moduleAbbrev, rfcProperties);
					} catch (Exception e) {
						odkUtil.trace(0, 4000, 6, idocName, e.getMessage());
						logMsg = odkUtil.getMsg(4005, 64, idocName, e.getMessage());
						odkUtil.sendMsg(logMsg, 0L);
						success = false;
					}
				} else if ((SAPOda.gSapVersion < 4) && (SAPOda.gSapRelease >= 0)) {

					// A version below 4 with a negative gSapRelease matches no branch, so the
					// entry adds nothing and success is left unchanged.
					try {
						// SAP versions below 4
						SAPIDocBoGen3x idocbo = new SAPIDocBoGen3x(mConnMgr);
						idocbo.generateBO(idocName, prefix, release, vecSapBoDefs, moduleAbbrev, rfcProperties);
					} catch (Exception e) {
						odkUtil.trace(0, 4000, 6, idocName, e.getMessage());
						logMsg = odkUtil.getMsg(4005, 64, idocName, e.getMessage());
						odkUtil.sendMsg(logMsg, 0L);
						success = false;
					}
				}
			}

			// BAPI
			else if (boNames[indx].startsWith("BOR") || boNames[indx].startsWith("RFC")) {

				int lastIndx = boNames[indx].lastIndexOf(":");
				// The BAPI or RFC function name is whatever follows the last colon, trimmed.
				String bapiName = new String(boNames[indx].substring(lastIndx + 1)).trim();

				AgentProperty[] propertys = null;

				propertys = new AgentProperty[3];

				// Fills three slots in a fixed order: prefix, verb, server support; the reads
				// below depend on that order.
				getObjectSpecificPropertiesBOR(propertys);

				String boName = bapiName;
				String logTitle = odkUtil.getMsg(4003, 64);

				String verb = null;
				String svrSupp = null;

				AgentProperty prefixProperty;
				AgentProperty nounProperty;
				AgentProperty svrProperty;

				try {

					odkUtil.getBOSpecificProps(propertys, boName, logTitle);

					prefixProperty = odkUtil.getBOSpecificProperty(propertys[0].propName);
					nounProperty = odkUtil.getBOSpecificProperty(propertys[1].propName);
					svrProperty = odkUtil.getBOSpecificProperty(propertys[2].propName);

				} catch (Exception e) {

					odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
					logMsg = odkUtil.getMsg(4005, 64, bapiName, e.getMessage());
					odkUtil.sendMsg(logMsg, 0L);
					success = false;
					continue;
				}

				prefix = prefixProperty.allValues[0].toString();
				// The second property is the Verb property, despite the variable that holds it.
				verb = nounProperty.allValues[0].toString();
				svrSupp = svrProperty.allValues[0].toString();

				Vector optParams = new Vector();
				boolean hasOptParams = false;

				try {
					// Builds one property per import, export and table parameter; throws if the
					// function cannot be found or has no parameter lists, which skips this entry.
					hasOptParams = getObjectSpecificPropertiesBORParams(optParams, bapiName);
				} catch (Exception e) {
					odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
					logMsg = odkUtil.getMsg(4005, 64, bapiName, e.getMessage());
					odkUtil.sendMsg(logMsg, 0L);
					success = false;
					continue;
				}


				// True only when at least one parameter is optional; otherwise no second dialog is
				// offered and the base three properties go to the generator.
				if (hasOptParams) {
					logMsg = odkUtil.getMsg(4004, 64, bapiName);
					int msgStatus = odkUtil.sendMsg(logMsg, 4L);
					// the user chose to set the parameter properties
					if (msgStatus == 6) {
						// From here on propertys holds the parameter properties instead of prefix,
						// verb and server support, and the user's answers in them are what
						// generateBO receives.
						propertys = new AgentProperty[optParams.size()];
						optParams.copyInto(propertys);

						boName = bapiName;
						logTitle = odkUtil.getMsg(4003, 64);

						try {

							odkUtil.getBOSpecificProps(propertys, boName, logTitle);

						} catch (Exception e) {

							odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
							logMsg = odkUtil.getMsg(4005, 64, bapiName, e.getMessage());
							odkUtil.sendMsg(logMsg, 0L);
							success = false;
							continue;
						}
					} else {
						// Any other reply drops the parameter choices, so generateBO gets the base
						// three properties with hasOptParams false.
						hasOptParams = false;
					}
				}

				try {
					SAPBapiBoGen bapibo = new SAPBapiBoGen(mConnMgr);
					// If generation throws, the handler code below is not generated for this item.
					bapibo.generateBO(
						bapiName,
						verb,
						prefix,
						vecSapBoDefs,
						hasOptParams,
						propertys,
						svrSupp);

					BapiBOHandlerCodeGenerator codeGen = new BapiBOHandlerCodeGenerator(mConnMgr);

					// "Yes" in any case selects server-side handler code; every other answer,
					// including the default "No", selects client code.
					if (svrSupp.equalsIgnoreCase("Yes")) {
						codeGen.generateBapiServerCode(bapiName, verb, handlerVector);
					} else {
						codeGen.generateBapiClientCode(bapiName, verb, handlerVector);
					}

				} catch (Exception e) {

					odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
					logMsg = odkUtil.getMsg(4005, 64, bapiName, e.getMessage());
					odkUtil.sendMsg(logMsg, 0L);
					success = false;
				}
			} else if (boNames[indx].startsWith("Dynamic Definitions:HDR")) {

				int lastIndx = boNames[indx].lastIndexOf(":");
				String hdrName = new String(boNames[indx].substring(lastIndx + 1)).trim();

				Vector optParams = new Vector();

				optParams.add(hdrName);

				AgentProperty[] propertys = null;

				propertys = new AgentProperty[1];

				// Header entries ask only for a prefix, so one slot is enough.
				getObjectSpecificPropertiesHDR(propertys);

				String boName = hdrName;
				String logTitle = odkUtil.getMsg(4003, 64);

				AgentProperty prefixProperty;

				try {

					odkUtil.getBOSpecificProps(propertys, boName, logTitle);

					prefixProperty = odkUtil.getBOSpecificProperty(propertys[0].propName);

				} catch (Exception e) {
					odkUtil.trace(0, 4000, 6, hdrName, e.getMessage());
					logMsg = odkUtil.getMsg(4005, 64, hdrName, e.getMessage());
					odkUtil.sendMsg(logMsg, 0L);
					success = false;
					continue;
				}

				prefix = prefixProperty.allValues[0].toString();

				try {
					SAPHdrBoGen hdrbo = new SAPHdrBoGen(mConnMgr);
					hdrbo.generateBO(hdrName, prefix, vecSapBoDefs);

				} catch (Exception e) {
					odkUtil.trace(0, 4000, 6, hdrName, e.getMessage());
					logMsg = odkUtil.getMsg(4005, 64, hdrName, e.getMessage());
					odkUtil.sendMsg(logMsg, 0L);
					success = false;
				}

			} else if (boNames[indx].startsWith("Dynamic Definitions:Dynamic Transaction and Retrieve")) {

				int lastIndx = boNames[indx].lastIndexOf(":");
				String dynName = new String(boNames[indx].substring(lastIndx + 1)).trim();

				try {
					// Dynamic entries show no property dialog; the generator receives only the
					// name and the two shared vectors.
					SAPDynamicBoGen dynbo = new SAPDynamicBoGen(mConnMgr);
					dynbo.generateBO(dynName, vecSapBoDefs, dynamicVector);

				} catch (Exception e) {
					odkUtil.trace(0, 4000, 6, dynName, e.getMessage());
					logMsg = odkUtil.getMsg(4005, 64, dynName, e.getMessage());
					odkUtil.sendMsg(logMsg, 0L);
					success = false;
				}
			}
		}

		// One summary message is sent however many entries failed, after all entries have been
		// tried.
		if (!success) {
			odkUtil.trace(0, 4002, 6);
			logMsg = odkUtil.getMsg(4002, 64);
			odkUtil.sendMsg(logMsg, 0L);
		}

		// Partial results are still returned when some entries failed.
		sapBODefs = new BusObjDef[vecSapBoDefs.size()];
		vecSapBoDefs.copyInto(sapBODefs);

		odkUtil.trace(1, 9001, 4, "createBoDefs");
		return sapBODefs;
	}

	/**
	 * Obtains the ODK Property awareness for the IDocs object types defined.
	 * 
	 * @param propertys
	 *            AgentProperty[]
	 * @param objType
	 *            int
	 * @param release
	 *            String
	 */
	public void getObjectSpecificPropertiesIDocs(AgentProperty[] propertys, int objType, String release) {

		odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesIDocs");

		AgentProperty property = null;

		boolean prop_isRequired;
		boolean isUnbounded = false;

		String prop_displayName;
		String prop_bounds;
		String prop_description;

		Object[] prop_allValues;
		Object[] prop_defaultValue;

		// The agent-level DefaultBOPrefix becomes the pre-filled prefix for every IDoc.
		String prefix = odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString();

		prop_displayName = "Prefix";
		prop_description = SAPOda.getMessage("6000");
		prop_isRequired = true;
		prop_defaultValue = new Object[1];
		prop_defaultValue[0] = prefix;
		prop_bounds = "1";
		prop_allValues = null;
		property =
			new AgentProperty(
				prop_displayName,
				5,
				prop_description,
				prop_isRequired,
				isUnbounded,
				prop_bounds,
				prop_allValues,
				prop_defaultValue);

		propertys[0] = property;

		property = null;

		prop_displayName = "Module";
		prop_description = SAPOda.getMessage("6003");
		prop_isRequired = true;
		prop_defaultValue = new Object[1];
		prop_defaultValue[0] = new String("ALE");
		prop_bounds = "1";
		// The Module choice is limited to "ALE" or "Extension", defaulting to "ALE"; createBoDefs
		// compares the answer with "Extension" to decide on fetching function properties.
		prop_allValues = new Object[2];
		prop_allValues[0] = new String("ALE");
		prop_allValues[1] = new String("Extension");
		property =
			new AgentProperty(
				prop_displayName,
				5,
				prop_description,
				true,
				true,
				prop_bounds,
				prop_allValues,
				prop_defaultValue);
		propertys[1] = property;
		property = null;

		// Client-file IDocs (objType 0) get no Release property, so the caller sizes the array at
		// 2 for them and 3 otherwise.
		if (objType != 0) {
			prop_displayName = "Release";
			prop_description = SAPOda.getMessage("6004");
			prop_isRequired = false;
			prop_defaultValue = new Object[1];
			// The default release is the trimmed system release passed in by createBoDefs; bounds
			// stay "1" from the earlier properties.
			prop_defaultValue[0] = release;
			prop_allValues = null;
			property =
				new AgentProperty(
					prop_displayName,
					5,
					prop_description,
					prop_isRequired,
					isUnbounded,
					prop_bounds,
					prop_allValues,
					prop_defaultValue);
			propertys[2] = property;
		}

		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesIDocs");
	}

	/**
	 * Obtains the ODK Property awareness for the BAPI object types defined.
	 * 
	 * @param propertys
	 *            AgentProperty[]
	 */
	public void getObjectSpecificPropertiesBOR(AgentProperty[] propertys) {

		odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesBOR");

		AgentProperty property = null;

		boolean isAttribute = true;
		boolean prop_isRequired = true;
		boolean isUnbounded = false;

		String prop_displayName;
		String prop_bounds;
		String prop_description;

		Object[] prop_allValues;
		Object[] prop_defaultValue;

		// Same agent-level prefix default as for IDocs.
		String prefix = odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString();

		prop_displayName = "Prefix";
		prop_description = SAPOda.getMessage("6000");
		prop_defaultValue = new Object[1];
		prop_defaultValue[0] = prefix;
		prop_bounds = "1";
		prop_allValues = null;
		property =
			new AgentProperty(
				prop_displayName,
				5,
				prop_description,
				prop_isRequired,
				isUnbounded,
				prop_bounds,
				prop_allValues,
				prop_defaultValue);

		propertys[0] = property;

		property = null;

		prop_displayName = "Verb";
		prop_description = SAPOda.getMessage("6001");
		prop_defaultValue = new Object[1];
		// Verb is free text with "Create" pre-filled, since allValues is null.
		prop_defaultValue[0] = new String("Create");
		prop_allValues = null;

		property =
			new AgentProperty(
				prop_displayName,
				5,
				prop_description,
				prop_isRequired,
				isUnbounded,
				prop_bounds,
				prop_allValues,
				prop_defaultValue);
		propertys[1] = property;
		property = null;

		prop_displayName = "ServerSupport";
		prop_description = SAPOda.getMessage("6002");
		prop_isRequired = true;
		prop_defaultValue = new Object[1];
		prop_defaultValue[0] = new String("No");
		// Restricted to "Yes" or "No", defaulting to "No", which selects client handler code in
		// createBoDefs.
		prop_allValues = new Object[2];
		prop_allValues[0] = new String("Yes");
		prop_allValues[1] = new String("No");
		property =
			new AgentProperty(
				prop_displayName,
				5,
				prop_description,
				prop_isRequired,
				true,
				prop_bounds,
				prop_allValues,
				prop_defaultValue);

		propertys[2] = property;

		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesBOR");

	}

	/**
	 * Obtains the ODK Property awareness for the HDR object types defined.
	 * 
	 * @param propertys
	 *            AgentProperty[]
	 */
	public void getObjectSpecificPropertiesHDR(AgentProperty[] propertys) {

		odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesHDR");

		AgentProperty property = null;

		boolean isAttribute = true;
		boolean prop_isRequired = true;
		boolean isUnbounded = false;

		String prop_displayName;
		String prop_bounds;
		String prop_description;

		Object[] prop_allValues;
		Object[] prop_defaultValue;

		// Same agent-level prefix default as the other kinds.
		String prefix = odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString();

		prop_displayName = "Prefix";
		prop_description = SAPOda.getMessage("6000");
		prop_defaultValue = new Object[1];
		prop_defaultValue[0] = prefix;
		prop_bounds = "1";
		prop_allValues = null;
		property =
			new AgentProperty(
				prop_displayName,
				5,
				prop_description,
				prop_isRequired,
				isUnbounded,
				prop_bounds,
				prop_allValues,
				prop_defaultValue);

		propertys[0] = property;

		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesHDR");

	}

	/**
	 * Browses and retrieves the values of all of the properties pertaining to the BAPI problem method.
	 * 
	 * @param optParamsVect
	 *            Vector
	 * @param problemObject
	 *            String
	 * @return boolean
	 * @throws Exception -
	 *             all exceptions are sent back to the calling program for logging.
	 */
	public boolean getObjectSpecificPropertiesBORParams(Vector optParamsVect, String problemObject) throws Exception {

		odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesHDRParams");

		boolean hasOptParams = false;

		AgentProperty property = null;

		boolean prop_isRequired = true;
		boolean isUnbounded = true;

		String description = null;
		Object[] prop_allValues = null;
		Object[] prop_defaultValue = null;
		Object[] prop_allValuesReq = null;
		Object[] prop_allValuesOpt = null;

		// Validate the function template.
		IFunctionTemplate function = null;
		try {
			String bapiString = problemObject.toUpperCase();
			// Looks up the uppercased name, so "bapi_x" and "BAPI_X" find the same template; a
			// null repository or a missing template both end in the same 4200 message.
			function = mRepository.getFunctionTemplate(bapiString);

			if (function == null) {
				throw new Exception(odkUtil.getMsg(4200, 6, problemObject, "getObjectSpecificPropertiesBORParams"));
			}
		} catch (Exception e1) {
			throw new Exception(odkUtil.getMsg(4200, 6, problemObject, "getObjectSpecificPropertiesBORParams"));
		}

		// A function with no import, export or table list throws, which makes createBoDefs skip
		// the BAPI.
		if ((function.getImportParameterList() == null)
			&& (function.getExportParameterList() == null)
			&& (function.getTableParameterList() == null)) {
			throw new Exception(odkUtil.getMsg(4201, 6, problemObject));
		}

		prop_allValuesOpt = new Object[2];
		prop_allValuesOpt[0] = new String("Yes");
		prop_allValuesOpt[1] = new String("No");

		// Slot 0 holds "Yes" and slot 1 is left null, so required parameters list "Yes" as their
		// only value.
		prop_allValuesReq = new Object[2];
		prop_allValuesReq[0] = new String("Yes");

		// One default array is shared by every parameter property, all defaulting to "Yes".
		prop_defaultValue = new Object[1];
		prop_defaultValue[0] = new String("Yes");		

		String fieldTag = "(Imp)";
		String expTag = "(Exp)";
		String structTag = "(Structure)";
		String optTag = "(Opt)";
		String tableTag = "(Table)(Imp/Exp)";

		// import parameters
		if (function.getImportParameterList() != null) {
			// Each import parameter becomes one property named after the parameter, with a
			// description built from its kind, direction, optional flag and system text.
			for (int fieldIndx = 0; fieldIndx < function.getImportParameterList().getFieldCount(); fieldIndx++) {
				description = function.getImportParameterList().getName(fieldIndx);
				String prop_displayName = description;

				prop_allValues = prop_allValuesReq;
				prop_isRequired = true;

				if (function.getImportParameterList().isStructure(fieldIndx)) {
					description = structTag + fieldTag;
				} else {
					description = "(Field)" + fieldTag;
				}
				if (function.getImportParameterList().isOptional(fieldIndx)) {
					prop_allValues = prop_allValuesOpt;
					prop_isRequired = false;
					hasOptParams = true;
					description += optTag;
				}
				// For example an optional non-structure import with text "d" gets
				// "(Field)(Imp)(Opt) d".
				description += " " + function.getImportParameterList().getDescription(fieldIndx);

				property =
					new AgentProperty(
						prop_displayName,
						5,
						true,
						false,
						prop_isRequired,
						description,
						isUnbounded,
						"1",
						prop_allValues,
						prop_defaultValue);
				optParamsVect.add(property);

			}

		}

		// export parameters

		if (function.getExportParameterList() != null) {
			for (int fieldIndx = 0; fieldIndx < function.getExportParameterList().getFieldCount(); fieldIndx++) {
				// Export display names get a trailing space appended, unlike import and table
				// names.
				String prop_displayName = function.getExportParameterList().getName(fieldIndx) + " ";
				description = expTag;

				prop_isRequired = true;
				prop_allValues = prop_allValuesReq;

				if (function.getExportParameterList().isStructure(fieldIndx)) {
					description = structTag + expTag;
				} else {
					description = "(Field)" + expTag;
				}

				if (function.getExportParameterList().isOptional(fieldIndx)) {
					prop_allValues = prop_allValuesOpt;
					prop_isRequired = false;
					hasOptParams = true;
					description = description + optTag;
				}

				description += " " + function.getExportParameterList().getDescription(fieldIndx);

				property =
					new AgentProperty(
						prop_displayName,
						5,
						true,
						false,
						prop_isRequired,
						description,
						isUnbounded,
						"1",
						prop_allValues,
						prop_defaultValue);

				optParamsVect.add(property);

			}

		}

		// table parameters
		if (function.getTableParameterList() != null) {
			for (int fieldIndx = 0; fieldIndx < function.getTableParameterList().getFieldCount(); fieldIndx++) {
				description = function.getTableParameterList().getName(fieldIndx);
				String prop_displayName = description;
				// Tables are always tagged "(Table)(Imp/Exp)" and are not checked for structure.
				description = tableTag;
				prop_allValues = prop_allValuesReq;

				prop_isRequired = true;
				if (function.getTableParameterList().isOptional(fieldIndx)) {
					prop_allValues = prop_allValuesOpt;
					prop_isRequired = false;
					hasOptParams = true;
					description += optTag;
				}

				description += " " + function.getTableParameterList().getDescription(fieldIndx);

				property =
					new AgentProperty(
						prop_displayName,
						5,
						true,
						false,
						prop_isRequired,
						description,
						isUnbounded,
						"1",
						prop_allValues,
						prop_defaultValue);
				optParamsVect.add(property);

			}
		}

		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesBORParams");
		// Every parameter was added to optParamsVect, required or not; the return value only
		// reports whether any of them was optional.
		return hasOptParams;

	}

}
