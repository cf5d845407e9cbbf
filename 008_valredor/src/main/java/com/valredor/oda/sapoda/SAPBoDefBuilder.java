/*
 * Turns user-selected SAP objects into business object definitions. Entries naming IDoc types
 * become ALE business objects built from a file read on the client. BOR or RFC entries become BAPI
 * business objects, and server or client handler code is generated for them. For each entry,
 * AgentProperty prompts are built, ODKUtility collects the user's values, and those values go to
 * the matching generator. Parameter lookup uses the static repository set by the constructor that
 * takes a connection manager, so that constructor must run before
 * getObjectSpecificPropertiesBORParams. A failed entry is reported and skipped, and one summary
 * message follows the loop if any entry failed.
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
import com.valredor.oda.sapoda.exceptions.SAPBoDefBuilderException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;

import java.io.IOException;
import java.util.Vector;

/**
 * Use the ODA to build business objects based on SAP objects, as well as generate
 * the BAPI server and client BO handler code.
 * 
 * 
 */
public class SAPBoDefBuilder
{
	/**
	 * Shares the ODA's utility object, which is used here for tracing, message text, user prompts
	 * and reading client files.
	 */
	private static ODKUtility odkUtil = SAPOda.odkUtil;

	/**
	 * Stays null when the no-argument constructor is used; it is handed to SAPBapiBoGen and
	 * BapiBOHandlerCodeGenerator.
	 */
	private SAPConnectionManager mConnMgr = null;

	private BapiBOHandlerCodeGenerator codeGen = null;

	/**
	 * Static, so every instance shares it and the most recent constructor call with a connection
	 * manager replaces it for all of them.
	 */
	private static IRepository mRepository = null;

	public static final String NEWLINE = System.getProperty("line.separator");

	public SAPBoDefBuilder()
	{
	}

	public SAPBoDefBuilder(SAPConnectionManager aConnMgr)
	{
		mConnMgr = aConnMgr;
		// Caches the manager's repository so parameter lookups do not go back through the manager.
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * Generates or re-generates the BOEs based on previous set properties
	 * @param objectNames
	 * @param consOda
	 * @param jCoCodeGen
	 * @return
	 * @throws SAPBoDefBuilderException
	 */
	public BusObjDef[] createBoDefs(String[] objectNames, ODKAgentBase2 consOda, Vector jCoCodeGen)
		throws SAPBoDefBuilderException
	{
		odkUtil.trace(1, 9000, 4, "createBoDefs");
		String ale_idoc = null;
		String bapi = null;
		String rfc = null;
		int numObjects = objectNames.length;
		BusObjDef[] emptyBoDefs = new BusObjDef[0];
		int rc = 0;
		// Cleared by any per-entry failure; it only decides whether the summary failure message is
		// sent after the loop.
		boolean success = true;
		Vector allBoDefs = new Vector();
		AgentProperty[] agentProps = null;
		String BOPrefix = null;
		String verb = null;
		String ServerSupport = null;
		String sMsg = null;
		AgentProperty prop = null;
		AgentProperty prop1 = null;
		AgentProperty prop2 = null;
		byte[] AleIdocFile = null;
		boolean useAltCardI = false;

		// objectNames contains an array of Strings in the format "IDoc Types:Message Type:object"
		// "BOR:object" or "RFC:object"
		// Loop through each object and generate its business objects

		for (int iter = 0; iter < numObjects; iter++)
		{
			// The entry format is "IDoc Types:<message type>:<object>". For "IDoc Types:M:X" the
			// second colon is found and "X" is kept. If there is no second colon, endIdoc is -1
			// and the whole entry is used.
			if (objectNames[iter].startsWith("IDoc Types"))
			{
				int startIdoc = objectNames[iter].indexOf(":");
				int endIdoc = objectNames[iter].indexOf(":", startIdoc + 1);

				ale_idoc = new String(objectNames[iter].substring(endIdoc + 1));

				// Object specific property stuff starts here for IALE
				agentProps = new AgentProperty[1];

				// Only one prompt, Prefix, is needed for IDocs, so a one-slot array is filled.
				getObjectSpecificPropertiesIDocs(agentProps);
				sMsg = odkUtil.getMsg(4003, 64);

				// Get the user entered object specific properties
				try
				{
					// Shows the prompts for this object; the entered values are then read back by
					// property name.
					odkUtil.getBOSpecificProps(
						agentProps,
						ale_idoc,
						sMsg);

					prop = odkUtil.getBOSpecificProperty(agentProps[0].propName);
				}
				catch (Exception propsEx)
				{
					odkUtil.trace(0, 4001, 6, ale_idoc, propsEx.getMessage());
					sMsg = odkUtil.getMsg(4005, 64, ale_idoc, propsEx.getMessage());
					rc = odkUtil.sendMsg(sMsg, 0L);
					success = false;
					continue; // Go to the next object
				} //End catch
				// Only the first value of the Prefix property is used.
				BOPrefix = prop.allValues[0].toString();

				try
				{
					// Reads the IDoc definition content named by the entry from the client side
					// before generation.
					AleIdocFile = odkUtil.getClientFile(ale_idoc, consOda);
				}
				catch (UnsupportedContentException uce)
				{
					odkUtil.trace(0, 4001, 6, ale_idoc, uce.getMessage());
					sMsg = odkUtil.getMsg(4005, 64, ale_idoc, uce.getMessage());
					rc = odkUtil.sendMsg(sMsg, 0L);
					success = false;
					continue; // Go to the next object
				}
				catch (IOException e)
				{
					odkUtil.trace(0, 4001, 6, ale_idoc, e.getMessage());
					sMsg = odkUtil.getMsg(4005, 64, ale_idoc, e.getMessage());
					rc = odkUtil.sendMsg(sMsg, 0L);
					success = false;
					continue; // Go to the next object
				}


				try
				{
					SAPAleBoGen sapAleBoGen = new SAPAleBoGen();
					// Generated definitions are appended to the shared allBoDefs vector rather
					// than returned.
					sapAleBoGen.generateBO(AleIdocFile, BOPrefix, allBoDefs);
				}
				catch (Exception boGenException)
				{
					odkUtil.trace(0, 4001, 6, ale_idoc, boGenException.getMessage());
					sMsg = odkUtil.getMsg(4005, 64, ale_idoc, boGenException.getMessage());
					rc = odkUtil.sendMsg(sMsg, 0L);
					success = false;
					continue; // Go to the next object
				}
			} // end of IDocs section

			else if (
				objectNames[iter].startsWith("BOR") || objectNames[iter].startsWith("RFC"))
			{
				// The last colon is used, so "BOR:obj:BAPI_X " yields "BAPI_X" after trimming.
				int startRfc = objectNames[iter].lastIndexOf(":");
				bapi = new String(objectNames[iter].substring(startRfc + 1)).trim();
				//  Get ObjectSpecificPropsFrom BOR or RFC
				agentProps = new AgentProperty[3];
				// Fills slots 0, 1 and 2 with Prefix, Verb and ServerSupport; the reads below
				// depend on that order.
				getObjectSpecificPropertiesBOR(agentProps);
				sMsg = odkUtil.getMsg(4003, 64);

				// Get the user entered object specific properties
				try
				{
					odkUtil.getBOSpecificProps(
						agentProps,
						bapi,
						sMsg);
					prop = odkUtil.getBOSpecificProperty(agentProps[0].propName);
					prop1 = odkUtil.getBOSpecificProperty(agentProps[1].propName);
					prop2 = odkUtil.getBOSpecificProperty(agentProps[2].propName);
				}
				catch (Exception boSpecificPropertiesException)
				{
					odkUtil.trace(0, 4000, 6, bapi, boSpecificPropertiesException.getMessage());
					sMsg = odkUtil.getMsg(4005, 64, bapi, boSpecificPropertiesException.getMessage());
					rc = odkUtil.sendMsg(sMsg, 0L);
					success = false;
					continue; // Go to the next object
				}
				BOPrefix = prop.allValues[0].toString();
				verb = prop1.allValues[0].toString();
				ServerSupport = prop2.allValues[0].toString();

				// Reset on every pass because the variable outlives each loop iteration.
				useAltCardI = false;
				// Get one time User entered properties
				Vector boeaProps = new Vector();
				// Adds one Yes/No property per import, export and table parameter of the function
				// to boeaProps.
				try
				{
					// true when the function has one or more optional parameters
					useAltCardI = getObjectSpecificPropertiesBORParams(boeaProps, bapi);
				}
				catch (Exception getParamsException)
				{
					odkUtil.trace(0, 4000, 6, bapi, getParamsException.getMessage());
					sMsg = odkUtil.getMsg(4005, 64, bapi, getParamsException.getMessage());
					rc = odkUtil.sendMsg(sMsg, 0L);
					success = false;
					continue; // Go to the next object
				}

				if (useAltCardI)
				{
					// Ask whether the parameters should be selected
					sMsg = odkUtil.getMsg(4004, 64, bapi);
					// Only a reply code of 6 leads to the parameter selection prompt. Any other
					// reply clears useAltCardI, and agentProps then still holds the three
					// Prefix/Verb/ServerSupport properties.
					rc = odkUtil.sendMsg(sMsg, 4L);
					if (rc == 6)
					{
						// Let the user select the parameters
						agentProps = new AgentProperty[boeaProps.size()];
						// Replaces the prefix, verb and server properties with the parameter
						// properties, so the user's parameter choices are what reach generateBO.
						boeaProps.copyInto(agentProps);
						sMsg = odkUtil.getMsg(4003, 64);

						try
						{
							odkUtil
								.getBOSpecificProps(
								agentProps,
								bapi,
								sMsg);
						}
						catch (Exception e)
						{
							odkUtil.trace(0, 4000, 6, bapi, e.getMessage());
							sMsg = odkUtil.getMsg(4005, 64, bapi, e.getMessage());
							rc = odkUtil.sendMsg(sMsg, 0L);
							success = false;
							continue; // Go to the next object
						}
					}
					else
					{
						useAltCardI = false;
					}
				} // end of optional parameters section

				try
				{
					SAPBapiBoGen sapBapiBoGen = new SAPBapiBoGen(mConnMgr);

					sapBapiBoGen.generateBO(
						bapi,
						verb,
						BOPrefix,
						allBoDefs,
						useAltCardI,
						agentProps,
						ServerSupport);
					// get code generator connection then set information
					BapiBOHandlerCodeGenerator codeGenerator = new BapiBOHandlerCodeGenerator(mConnMgr);
					// The comparison ignores case, so any casing of "Yes" selects server code.
					// Every other value, including the default "No", selects client code.
					if (ServerSupport.equalsIgnoreCase("Yes"))
					{
						// generate server mode code
						codeGenerator.generateBapiServerCode(bapi, verb, jCoCodeGen);

					}
					else
					{
						// generate client mode code
						codeGenerator.generateBapiClientCode(bapi, verb, jCoCodeGen);
					}
				}
				catch (Exception boDefBuilderException)
				{
					odkUtil.trace(0, 4000, 6, bapi, boDefBuilderException.getMessage());
					sMsg = odkUtil.getMsg(4005, 64, bapi, boDefBuilderException.getMessage());
					rc = odkUtil.sendMsg(sMsg, 0L);
					// No continue is needed because this is the end of the iteration. Definitions
					// that generateBO already appended stay in allBoDefs even when code generation
					// throws.
					success = false;
				}
					
			} // end of logic for RFC/BOR
		} // end of Loop


		// A single summary message follows the per-object messages when at least one object
		// failed.
		if (!success)
		{
			odkUtil.trace(0, 4002, 6);

			sMsg = odkUtil.getMsg(4002, 64);
			rc = odkUtil.sendMsg(sMsg, 0L);
		}

		// Whatever was generated is returned even after failures; if nothing was generated, the
		// array is empty.
		BusObjDef[] newBoDefs = new BusObjDef[allBoDefs.size()];
		allBoDefs.copyInto(newBoDefs);

		odkUtil.trace(1, 9001, 4, "createBoDefs");
		return newBoDefs;
	} // End of createBoDefs method
	//--------------------------------------------------------------------------

	/**
	 * Builds the object specific properties for business objects
	 * generated from IDocs
	 * @param agentProps
	 */
	public void getObjectSpecificPropertiesIDocs(AgentProperty[] agentProps)
	{
		odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesIDocs");

		String prop1Name = "Prefix";
		String prop1Desc = "Prefix applied to each business object name";
		// The default prefix is the first value of the agent-level DefaultBOPrefix property.
		Object dfltPrefix = new String(
			odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString());
		Object[] dflt1 = { dfltPrefix };

		boolean allowDupsProp1 = true;
		boolean listProp1 = false;

		agentProps[0] =
			new AgentProperty(
				prop1Name,
				5,
				prop1Desc,
				allowDupsProp1,
				listProp1,
				"1",
				null,
				dflt1);
		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesIDocs");
	} // End of getObjectSpecificPropertiesIDocs()
	//--------------------------------------------------------------------------

	public void getObjectSpecificPropertiesBOR(AgentProperty[] agentProps)
	{
		odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesBOR");
		String prop1Name = "Prefix";
		String prop1Desc = "Prefix applied to each business object name";

		Object dfltPrefix = new String(
			odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString());
		Object[] dfltProp1 = { dfltPrefix };

		boolean allowDupsProp1 = true;
		boolean listProp1 = false;


		String prop2Name = "Verb";
		String prop2Desc = "Verb for the parent business object";

		// A BOR or RFC object gets the verb Create unless the user changes it.
		Object dfltVerb = new String("Create");
		Object[] dfltProp2 = { dfltVerb };

		boolean allowDupsProp2 = true;
		boolean listProp2 = false;


		String prop3Name = "ServerSupport";
		String prop3Desc = "Is this for the RFC Server Module?";

		// ServerSupport is offered as a Yes/No choice with the default No, so client code is
		// generated unless the user picks Yes.
		Object[] rvalProp3 = { new String("Yes"), new String("No")};
		Object[] dfltProp3 = { new String("No") };

		// Prop3 - "ServerSupport". Choice between Yes and No.
		boolean allowDupsProp3 = true;
		boolean listProp3 = true;

		agentProps[0] =
			new AgentProperty(
				prop1Name,
				5,
				prop1Desc,
				allowDupsProp1,
				listProp1,
				"1",
				null,
				dfltProp1);

		agentProps[1] =
			new AgentProperty(
				prop2Name,
				5,
				prop2Desc,
				allowDupsProp2,
				listProp2,
				"1",
				null,
				dfltProp2);

		agentProps[2] =
			new AgentProperty(
				prop3Name,
				5,
				prop3Desc,
				allowDupsProp3,
				listProp3,
				"1",
				rvalProp3,
				dfltProp3);
		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesBOR");
	} // End of getObjectSpecificPropertiesBOR
	//--------------------------------------------------------------------------

	/**
	 * Collects the parameters of the given RFC function as properties
	 * @param boeaProps
	 * @param aFuncName
	 * @return boolean true if one or more parameters are optional
	 */
	public boolean getObjectSpecificPropertiesBORParams(
		Vector boeaProps,
		String aFuncName)
		throws Exception
	{
		odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesBORParams");
		boolean ret = false;
		Object[] yesAsFirst = { new String("Yes"), new String("No")};
		// Required parameters are offered only Yes; the null second entry leaves no No choice.
		Object[] yesOnly = { new String("Yes"), null };
		Object[] dflt = { new String("Yes")};

		IFunctionTemplate ft = null;
		try
		{
			// The function name is upper-cased before the lookup. The exception thrown for a
			// missing template is caught by the same catch and replaced with a message of the same
			// number.
			ft = mRepository.getFunctionTemplate(aFuncName.toUpperCase());
			
			if (ft == null) {
				throw new Exception(
				    odkUtil.getMsg(
				        4200,
				        6,
				        aFuncName));
			}

		}
		catch (Exception e)
		{
			throw new Exception(odkUtil.getMsg(4200, 6, aFuncName));
		}

		// A function with no import, export or table list is rejected with message 4201.
		if (  ft.getImportParameterList() == null &&
		      ft.getExportParameterList() == null && 
		      ft.getTableParameterList()  == null) {
			throw new Exception(odkUtil.getMsg(
			    4201,
			    6, aFuncName));
		}

		String importChar = "(Imp)";
		String exportChar = "(Exp)";
		String importExpChar = "(Imp/Exp)";
		String tableChar= "(Table)";
		String fieldChar="(Field)";
		String structChar="(Structure)";
		String optChar= "(Opt)";

		// The default is Yes for every parameter; only the allowed choices vary with optionality.
		Object[] yesNoOptions = yesAsFirst;
		Object[] yesNoDefault = dflt;

		if (ft.getImportParameterList() != null)
		{
			for (int i = 0; i < ft.getImportParameterList().getFieldCount(); i++)
			{
				// The description is built from markers. For example, an optional import structure
				// described as D becomes "(Structure)(Imp)(Opt) D".
				String propName = ft.getImportParameterList().getName(i);
				yesNoOptions = yesOnly;
				boolean required = true;
				String paramDesc = importChar;
				if (ft.getImportParameterList().isStructure(i)) {
					paramDesc = structChar + paramDesc;
				}
				else {
					paramDesc = fieldChar + paramDesc;
				}
				if (ft.getImportParameterList().isOptional(i)){
					yesNoOptions = yesAsFirst;
					paramDesc += optChar;
					required = false;
					ret = true;  //  one or more optional parameters
				}

				paramDesc += " " + ft.getImportParameterList().getDescription(i);
				AgentProperty aProp = new AgentProperty(propName,
						5, true, false, required,
						paramDesc, true, "1", yesNoOptions, yesNoDefault);
				boeaProps.add(aProp);
			}
		}

		if (ft.getExportParameterList() != null)
		{
			for (int i = 0; i < ft.getExportParameterList().getFieldCount(); i++)
			{
				// The trailing space makes an export's property name differ from that of an import
				// with the same name.
				String propName = ft.getExportParameterList().getName(i)+ " ";
				yesNoOptions = yesOnly;
				boolean required = true;
				String paramDesc = exportChar;
				if (ft.getExportParameterList().isStructure(i)) {
					paramDesc = structChar + paramDesc;
				}
				else {
					paramDesc = fieldChar + paramDesc;
				}
				if (ft.getExportParameterList().isOptional(i))
				{
					yesNoOptions = yesAsFirst;
					paramDesc += optChar;
					required = false;
					ret = true;  //  one or more optional parameters
				}
				paramDesc += " " + ft.getExportParameterList().getDescription(i);
				AgentProperty aProp = new AgentProperty(propName,
						5, true, false, required,
						paramDesc, true, "1", yesNoOptions, yesNoDefault);
				boeaProps.add(aProp);
			}
		}

		if (ft.getTableParameterList() != null)
		{
			for (int i = 0; i < ft.getTableParameterList().getFieldCount(); i++)
			{
				String propName = ft.getTableParameterList().getName(i);
				boolean required = true;
				// Table parameters get "(Table)(Imp/Exp)" with no field or structure marker.
				String paramDesc = tableChar + importExpChar;
				yesNoOptions = yesOnly;
				if (ft.getTableParameterList().isOptional(i))
				{
					yesNoOptions = yesAsFirst;
					paramDesc += optChar;
					required = false;
					ret = true;  //  one or more optional parameters
				}
				paramDesc += " " + ft.getTableParameterList().getDescription(i);
				AgentProperty aProp =  new AgentProperty(propName,5,
						true, false, required, paramDesc,
						true, "1", yesNoOptions, yesNoDefault);
				boeaProps.add(aProp);
			}
		}
		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesBORParams");
		// True when at least one import, export or table parameter is optional; this is the flag
		// createBoDefs uses to offer parameter selection.
		return ret;
	} // End of getObjectSpecificPropertiesBORParams()
	//--------------------------------------------------------------------------
}
