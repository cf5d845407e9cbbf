/*
 * Exposes a metadata service as a browsable tree to an ODK agent and turns chosen entries into
 * business object definitions. getAgentProperties supplies six configurable properties whose
 * defaults come from a resource bundle. init checks that the configured schema folder is writable.
 * getTreeNodes walks a colon-separated path from a Metadata root down to ports, operations and
 * types through a shared i2Analyzer, and generateDefs hands the selections to i2BODefBuilder for
 * definitions and schema files. The ODKUtility, analyzer and label bundle are static, so every
 * instance shares them, and the constructor must run before any static method uses odkUtil.
 */
package com.valredor.oda.i2oda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKAgentBase;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODK.TreeNode;
import com.valredor.oda.i2oda.Exceptions.i2AnalyzerException;
import com.valredor.oda.i2oda.Exceptions.i2BODefBuilderException;
import com.i2.cis.util.FileUtil;

import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

public class i2ODA extends ODKAgentBase
{

	public static final String COPYRIGHT =
		"\n\n" +
		"Licensed Materials - Property of IBM\n" +
		"5724-G91\n" +
		"(C) Copyright IBM Corporation 2004. All Rights Reserved.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
		"\n";

	/** The ODKUtility instance. */
	public static ODKUtility odkUtil = null;

	/** The agent properties. */
	AgentProperty[] agtProperties = null;

	/**
	 * Sizes the property array; getAgentProperties fills only slots 0 to 5, so the last four stay
	 * null.
	 */
	private static final int NUM_PROPERTIES = 10;

	/**
	 * Created lazily by the first getTreeNodes call and shared by every instance through this
	 * static field.
	 */
	public static i2Analyzer analyzer = null;

	/** the resource bundle. */
	public static ResourceBundle i2ODALabels = null;


	public i2ODA()
	{
		odkUtil = ODKUtility.getODKUtility();
		agtProperties = new AgentProperty[NUM_PROPERTIES];
	}

	public AgentProperty[] getAgentProperties() throws ODKException
	{
		odkUtil.trace(1, 9000, 4, "i2ODA's getAgentProperties()");

				// Reloads the bundle on every call and stores it in the static field; a missing
				// key makes getString throw MissingResourceException.
				i2ODALabels = ResourceBundle.getBundle("com.valredor.oda.i2oda.i2ODAMessages");

				String						prefix						= i2ODALabels.getString("DefaultBOPrefix");
				String						schemafileloction			= i2ODALabels.getString("SchemaFileLocation");
				String						cishostname					= i2ODALabels.getString("CISHostName");
				String						metadataService				= i2ODALabels.getString("MetadataService");
				String						portTypesOperation			= i2ODALabels.getString("PortTypesOperation");
				String						schemasOperation			= i2ODALabels.getString("SchemasOperation");

				odkUtil.trace(1, 10004, 4);

				boolean                 required                    = false;

				// Each property takes its default from the bundle value read above;
				// SchemaFileLocation is the only one passed true as the fourth argument.
				AgentProperty defaultBOPropertyPrefixProp = new AgentProperty("DefaultBOPrefix", 5,
																								prefix, false, required, "1",
																								null, null);
				agtProperties[0] = defaultBOPropertyPrefixProp;
				AgentProperty defaultBOPropertySchemaFileLocationProp = new AgentProperty("SchemaFileLocation", 5,
																										  schemafileloction,true,required,"1",
																										  null,null);
				agtProperties[1] = defaultBOPropertySchemaFileLocationProp;
				AgentProperty cisHostNameProperty = new AgentProperty("CISHostName", 5,
																								cishostname, false, required, "1",
																								null, null);
				agtProperties[2] = cisHostNameProperty;
				// The last three properties also carry a one-element array holding a fixed service
				// or operation name.
				Object metadataServiceObject[] = new Object[1];
				metadataServiceObject[0] =  "MetadataService";
				AgentProperty metadataServiceProperty = new AgentProperty("MetadataService", 5,
																								metadataService, false, required, "1",
																								null, metadataServiceObject);
				agtProperties[3] = metadataServiceProperty;
				Object portTypesOpObject[] = new Object[1];
				portTypesOpObject[0] =  "getPortTypes";
				AgentProperty portTypesOpProperty = new AgentProperty("PortTypesOperation", 5,
																								portTypesOperation, false, required, "1",
																								null, portTypesOpObject);
				agtProperties[4] = portTypesOpProperty;
				Object schemaOpObject[] = new Object[1];
				schemaOpObject[0] =  "getSchemasForOperation";
				AgentProperty schemasOpProperty = new AgentProperty("SchemasOperation", 5,
																								schemasOperation, false, required, "1",
																								null, schemaOpObject);
				agtProperties[5] = schemasOpProperty;


		odkUtil.trace(1, 9001, 4, "i2Oda's getAgentProperties()");
		odkUtil.trace(1, 9001, 4, cishostname);

		return agtProperties;
	}

	public void init() throws ODKException
	{
		// Only the first configured value is checked, and only when present, so
		// validateSchemaLocation never receives null from here.
		AgentProperty agentProperty = odkUtil.getAgentProperty("SchemaFileLocation");
		if (agentProperty.allValues[0] != null)
			validateSchemaLocation(agentProperty.allValues[0].toString());

	}

	public TreeNode[] getTreeNodes(String parent) throws ODKException
	{
		odkUtil.trace(1, 9000, 4, "i2Oda's getTreeNodes()");

		if (analyzer == null)
		{
			try
			{
				analyzer = new i2Analyzer();
				analyzer.connect();
			}
			catch (i2AnalyzerException i2ae)
			{
				// Clearing the half-built analyzer makes the next call create and connect a fresh
				// one instead of reusing a failed instance.
				analyzer = null;
				odkUtil.trace(0, 10003, 4);
				odkUtil.sendMsg(odkUtil.getMsg(10003, 5), 64L);
				throw new ODKException(i2ae.getMessage().toString());
			}

		}
		TreeNode                tn[]                 = null;
		String                  str[]                = null;
		String					typeStr[]			 = null;

		Vector<TreeNode>        vlist                = new Vector<TreeNode>();

		boolean                 leaf                 = true;
		boolean                 shouldExpand         = true;

		String[]				exclusionList		 = new String[2];

		// A null or blank parent yields only the Metadata root node; otherwise the parent is read
		// as a colon-separated path.
		if (parent != null && parent.trim().length() != 0)
		{

			// The exact text Metadata lists every port as a Port node.
			if (parent.equals("Metadata") &&
				(parent.indexOf(":") == -1))
			{
				try
				{
					str = analyzer.geti2Ports();
				}
				catch(i2AnalyzerException i2ate)
				{
					odkUtil.trace(0, 10005, 6, i2ate.getMessage().toString());
					odkUtil.sendMsg(odkUtil.getMsg(10005, 6), 64L);
					odkUtil.sendMsg(odkUtil.getMsg(10007, 7), 80L);
					throw new ODKException(i2ate.getMessage().toString());
				}

				for (int i=0; i < str.length; i++)
				{
					vlist.addElement(new TreeNode(str[i], "Port", !shouldExpand, leaf));
				}
				tn = new TreeNode[vlist.size()];
				vlist.copyInto(tn);
			}
			else if ((parent != null) &&
					 (parent.indexOf(":") > 0))
			{
				// Drops the first segment and trims, e.g. Metadata:PortA gives PortA and
				// Metadata:PortA:OpB gives PortA:OpB.
				String strict = parent.substring(parent.indexOf(":")+1).trim();
				// With a single remaining segment the path names a port, so its operations are
				// listed.
				if (strict.indexOf(":") == -1) //just port
				{
					try
					{
						str = analyzer.geti2Operations(strict);
					}
					catch(i2AnalyzerException i2ate)
					{
						odkUtil.trace(0, 10006, 6, i2ate.getMessage().toString());
						odkUtil.sendMsg(odkUtil.getMsg(10006, 6), 64L);
						odkUtil.sendMsg(odkUtil.getMsg(10007, 7), 80L);
						throw new ODKException(i2ate.getMessage().toString());
					}

				}
				else if (strict.indexOf(":") > 0) //just operation
				{
					// Takes the text after the second colon, e.g. PortA:OpB gives OpB; a fourth
					// segment leaves both arrays null and the result empty.
					String argStr = strict.substring(strict.indexOf(":")+1).trim();
					try
					{

						if (argStr.indexOf(":") == -1)
						{
							// Since argStr has no colon here, indexOf returns -1 and substring(0)
							// keeps the whole operation name.
							String output = argStr.substring(argStr.indexOf(":")+1).trim();
							output = output.trim();
							// exclusionList is passed in empty and read below, index by index, as
							// the second argument of each type node.
							typeStr = analyzer.geti2Types(output,exclusionList);
						}


					}
					catch(i2AnalyzerException i2ate)
					{
						odkUtil.trace(0, 10006, 6, i2ate.getMessage().toString());
						odkUtil.sendMsg(odkUtil.getMsg(10006, 6), 64L);
						odkUtil.sendMsg(odkUtil.getMsg(10007, 7), 80L);
						throw new ODKException(i2ate.getMessage().toString());
					}

				}
				// Only one of str and typeStr is filled on a given path, so the nodes are all
				// operations or all types.
				if (str != null)
				{
					for (int i=0; i < str.length;i++)
					{
						vlist.addElement(new TreeNode(str[i], "Operation", !shouldExpand, leaf));
					}
				}
				if (typeStr != null)
				{
					for (int i=0; i < typeStr.length;i++)

					{
						// Type nodes pass the two boolean flags in the opposite order from port
						// and operation nodes.
						vlist.addElement(new TreeNode(typeStr[i],exclusionList[i], leaf, !shouldExpand));
					}
				}

				tn = new TreeNode[vlist.size()];
				vlist.copyInto(tn);

			}

			// A non-blank parent that matches neither branch, such as one starting with a colon,
			// leaves tn null, and null is returned.
			odkUtil.trace(1, 9001, 4, "i2Oda's getTreeNodes()");
			return tn;
		}
		else
		{
			TreeNode tntop = new TreeNode("Metadata", "Metadata Service", !shouldExpand, leaf);
			TreeNode tempTN[] = new TreeNode[1];
			tempTN[0] = tntop;
			return tempTN;
		}

	}

public BusObjDef[] generateDefs(String[] topicsAndTypes) throws ODKException
	{
		odkUtil.trace(1, 9000, 4, "i2Oda's generateDefs()");
		BusObjDef[]             returnArray = null;
		i2BODefBuilder 			cisbbuilder		= null;
		try
	{
		odkUtil.trace(1, 9001, 4, "before defbuider");
		cisbbuilder		= new i2BODefBuilder();
		// Definitions are built before schemas, so a failure in generateSchemas discards the
		// definitions already made and raises an ODKException.
		returnArray		= cisbbuilder.createDefs(topicsAndTypes);
		cisbbuilder.generateSchemas(topicsAndTypes);
	}
	catch (i2BODefBuilderException cisbbe)
	{
				odkUtil.trace(0, 10002,
							  6,
							  cisbbe.getMessage().toString());
				odkUtil.sendMsg(odkUtil.getMsg(10002,
											   6, cisbbe.getMessage().toString()),
								64L);
				odkUtil.sendMsg(odkUtil.getMsg(10007, 7),
								80L);
				throw new ODKException(cisbbe.getMessage().toString());
	}
	catch (Exception ex)
	{
				odkUtil.trace(0, 10002,
							  6, String.valueOf(ex.getMessage()));
				odkUtil.sendMsg(odkUtil.getMsg(10002,
											   6, String.valueOf(ex.getMessage())),
								64L);
				odkUtil.sendMsg(odkUtil.getMsg(10007, 7),
								80L);
				throw new ODKException(String.valueOf(ex.getMessage()));
	}
		odkUtil.trace(1, 9001, 4, "i2Oda's generateDefs()");

		return returnArray;
	}


/**
 * Returns the Implementation-Version of the class's package, which can be null when the manifest
 * lacks it; the empty string remains only when no package is found.
 */
public String getVersion() {
	String version = "";
	Class c = this.getClass();
	if (c != null) {
		Package pack = c.getPackage();
		if (pack != null) {
			version = pack.getImplementationVersion();
		}
	}
	return version;
}

/**
 * Does nothing, so the static analyzer and labels stay set after the agent terminates.
 */
public void terminate()
	{

	}

	/**
	 * Fails with message 10210 when the location is null or a test file cannot be written there.
	 */
	public static void validateSchemaLocation(String tmpSchemaLocation) throws ODKException {
		if( tmpSchemaLocation == null ) {
			odkUtil.sendMsg(odkUtil.getMsg(10210, 6), 16L);
			throw new ODKException("Invalid value for schema location");
		}

		// checks that the location is writable by creating and deleting a test file
		try {
			String fileSeparator = System.getProperty("file.separator");
			 // The separator is appended unconditionally, e.g. /data/schemas becomes
			 // /data/schemas/ and the probe file /data/schemas/tempt.txt.
			 tmpSchemaLocation = tmpSchemaLocation + fileSeparator ;

			String tempfName = tmpSchemaLocation + "tempt.txt";
			FileUtil.writeFile(tempfName, "test");
			File tempFile = new File(tempfName);
			// Only an exception from the steps above marks the location invalid; the return value
			// of delete is not used.
			tempFile.delete();
		} catch (Exception e) {
			// Any exception is wrapped in an ODKException carrying its message.
			odkUtil.sendMsg(odkUtil.getMsg(10210, 6), 16L);
			throw new ODKException(e.getMessage());
		}
	}

}
