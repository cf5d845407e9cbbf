/*
 * Builds business object definitions and XSD schema files from component strings shaped like
 * binding:port:operation:type, using an analyzer on i2ODA for each operation's input and output
 * types and schemas. createDefs asks once for a name prefix and schema directory, builds each
 * component's attribute list through getObjectAttributes, and names the object from the prefix and
 * operation, capped at BO_LENGTH characters. generateSchemas reads the prefix and fileLoc fields,
 * which only createDefs sets, so it relies on an earlier createDefs call on the same instance.
 * validatePrefix shortens the shared prefix field in place, so the order of naming calls changes
 * the names that follow.
 */
package com.valredor.oda.i2oda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidAttrException;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.i2oda.Exceptions.i2AnalyzerException;
import com.valredor.oda.i2oda.Exceptions.i2BODefBuilderException;
import com.valredor.oda.i2oda.util.OdaUtil;
import com.i2.cis.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class i2BODefBuilder {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor 2004.";
	/**
	 * Set from the BOPrefix property on each createDefs iteration, then possibly shortened in
	 * place by validatePrefix; later names and schema file names use whatever value is left.
	 */
	String prefix = "";
	/**
	 * Schema directory taken from the FileLocation property in createDefs; generateSchemas writes
	 * its files here.
	 */
	String fileLoc = "";
	/**
	 * Set false when a component yields no attributes and never reset, so later createDefs calls
	 * on this instance also send the status message.
	 */
	boolean wereAllAttrbsGenerated = true;
	/**
	 * Static, but assigned only in the constructor, so an instance must be created before any
	 * tracing method runs.
	 */
	public static ODKUtility odkUtil = null;
	/**
	 * Limit applied to business object names, to attribute names and, through validatePrefix, to
	 * the prefix plus suffix.
	 */
	public static final int BO_LENGTH = 80;
	/**
	 * Names already created by this instance; it persists across createDefs calls, so a name made
	 * in an earlier call is also skipped later.
	 */
	Vector boNames = null;
	

	public i2BODefBuilder() {
		boNames = new Vector();
		odkUtil = i2ODA.odkUtil;
		
	}

	/**
	 * Create the BusObjDef, and for each one call the API to generate the
	 * attributes associated with the component.
	 */
	public BusObjDef[] createDefs(String[] nameArr) throws i2BODefBuilderException {
		// The returned array matches nameArr in length, but a slot stays null when its component
		// has no attributes or repeats an existing name, so callers must allow null entries.
		odkUtil.trace(1, 9000, 4, "createDefs");
		int numComponents = nameArr.length;
		int count = 0;
		BusObjDef[] def = new BusObjDef[numComponents];

		boolean attribsFlag = false;

		int noOfObjSpecificProps = 3;

		AgentProperty prefixProp = null;
		AgentProperty fileLocProp = null;

		for (count = 0; count < numComponents; count++) {
			String temp = nameArr[count];
			odkUtil.trace(1, 9000, 4, temp);
			Vector metaDataAttribsVector = new Vector(5);
			Vector metaDataVerbsVector = new Vector();
			
			// The BO specific properties are asked for only once, for all the selected components
			if (attribsFlag == false) {
				
				odkUtil.trace(1, 10200, 4);
				
				attribsFlag = true;
				AgentProperty[] properties = new AgentProperty[noOfObjSpecificProps];
				// Fills slots 0 (prefix) and 1 (file location) with defaults; the values are then
				// read back by property name after getBOSpecificProps.
				this.getObjectSpecificProperties(properties);
				try {
					odkUtil.getBOSpecificProps(properties, "For all the Components selected");
					prefixProp = odkUtil.getBOSpecificProperty(properties[0].propName);
					fileLocProp = odkUtil.getBOSpecificProperty(properties[1].propName);
				}
				catch (Exception ex) {
					odkUtil.sendMsg(odkUtil.getMsg(10201, 5), 21L);

					odkUtil.trace(0, 6, 10201, ex.getMessage());
					throw new i2BODefBuilderException(ex.getMessage() != null ? ex.getMessage() : ex.toString());
				}

			}
			
			// Re-read on every iteration, which also discards any shortening validatePrefix made
			// for the previous component.
			if (prefixProp.allValues[0] == null)
				prefix = "";
			else
				prefix = prefixProp.allValues[0].toString();
			// A missing location aborts the whole call, including components already processed;
			// the location is validated again for each component.
			if (fileLocProp.allValues[0] == null) {
				odkUtil.trace(0, 6, 10202);
				throw new i2BODefBuilderException("SchemaFileLocation not specified.");
			}
			else {
				fileLoc = fileLocProp.allValues[0].toString();
				try {
					i2ODA.validateSchemaLocation(fileLoc);
				}
				catch (ODKException e) {
					throw new i2BODefBuilderException(e.getMsg());
				}

			}

			// Runs before the name is built below, so any prefix shortening done for the longer
			// attribute names also shortens this object's name.
			metaDataAttribsVector = this.getObjectAttributes(temp);
			if (metaDataAttribsVector.size() == 0) {
				wereAllAttrbsGenerated = false;
			}
			else {
				odkUtil.trace(1, 10203, 4);
				
				BusObjDef busObjDef = null;
				// For "b:p:getOrder:T" this yields "getOrder".
				String operationName = getOperation(temp);
				String boName = null;
				if (prefix.length() == 0){
					boName = operationName;
				}	
				else {
					// Example: with a 75-character prefix the suffix "_getOrder" gives 84
					// characters, so the prefix is cut to 71 and the name ends at 80.
					validatePrefix("_" + operationName);
					boName = prefix + "_" + operationName;
				}
				// BO name should be less than or equal to 80 chars.
				if (boName.length() > BO_LENGTH) {
					boName = boName.substring(0, BO_LENGTH);
					odkUtil.sendMsg("Your business object name has been truncated. It was greater than " + BO_LENGTH + " characters.", 64L);
				}
				// Check if the BO name has already been created and added to the vector.
				boolean found = false;
				// Components that share an operation and prefix map to the same name, so only the
				// first one gets a definition and its port.
				for(int i=0; i<boNames.size(); i++){
					if(((String) boNames.elementAt(i)).equals(boName)){
						found = true;
					}
				}
				// If the BO name was not added before, create a new business object with that name
				// and add it to the vector.
				if(found!=true){
					try {
						busObjDef = new BusObjDef(boName);
					}
					catch (BusObjInvalidAttrException ex) {
						odkUtil.sendMsg("Invalid Attribute encountered", 21L);
						odkUtil.trace(0, 6, "Invalid Attribute Found!" + ex.getMsg());
						throw new i2BODefBuilderException("Invalid Attribute! " + ex.getMessage());
					}
					catch (BusObjInvalidDefException ex) {
						odkUtil.sendMsg("Invalid BusObjDef", 21L);
						odkUtil.trace(0, 6, "Invalid Attribute Found!" + ex.getMsg());
						throw new i2BODefBuilderException("Invalid BusObjDef! " + ex.getMessage());
					} catch (Exception ex){
						throw new i2BODefBuilderException(ex.getMessage() != null ? ex.getMessage() : ex.toString());
					}

					// The app info holds the port of the component.
					busObjDef.setAppInfo("Port=" + getPort(temp));
					
					BusObjVerb busObjVerb = null;
					try {
						// Each definition gets exactly one verb, named after the operation.
						busObjVerb = new BusObjVerb(operationName, "");
						// leave the description as blank;
						metaDataVerbsVector.add(busObjVerb);
					}
					catch (BusObjInvalidVerbException ex) {
						
						odkUtil.trace(0, 6, "Invalid verb Found!" + ex.getMsg());
						
						throw new i2BODefBuilderException(ex.getMessage().toString());
					}
					try {
						busObjDef.setAttributeList(metaDataAttribsVector);
						busObjDef.setVerbList(metaDataVerbsVector);
						// Set here to avoid adding bad objects to the array
						def[count] = busObjDef;
						boNames.add(boName);
					}
					catch (BusObjInvalidAttrException ex) {
						odkUtil.trace(0, 6, 10204, ex.getMsg());
						throw new i2BODefBuilderException("Invalid Attribute! " + ex.getMessage().toString());
					}
					catch (BusObjInvalidVerbException ex) {
						throw new i2BODefBuilderException(ex.getMessage().toString());
					}
					
				}

			}

		}
		
		// Sent once per call, after all components, not once per skipped component.
		if (wereAllAttrbsGenerated == false) {
			odkUtil.sendStatusMsg(odkUtil.getMsg(10208, 5), 64L);
		}
		odkUtil.trace(1, 9001, 4, "createDefs");
		
		return def;
	}

	// Builds the BO specific properties (prefix and schema file location),
	// taking their default values from the agent properties.
	public void getObjectSpecificProperties(AgentProperty[] AProperty) {
		odkUtil.trace(1,9000,4,"getObjectSpecificProperties");
		String defaultPrefixStr = "";
		String schemaFileLocationStr = "";
		AgentProperty defaultPrefix = null;
		AgentProperty schemaFileLocation = null;
		// A null agent property value leaves the default as an empty string; the caller's array
		// must have room for at least two entries.
		defaultPrefix = odkUtil.getAgentProperty("DefaultBOPrefix");
		if (defaultPrefix.allValues[0] != null) {
			defaultPrefixStr = defaultPrefix.allValues[0].toString();
		}
		Object defaultPrefixObj[] = new Object[1];
		defaultPrefixObj[0] = defaultPrefixStr;
		schemaFileLocation = odkUtil.getAgentProperty("SchemaFileLocation");
		if (schemaFileLocation.allValues[0] != null) {
			schemaFileLocationStr = schemaFileLocation.allValues[0].toString();
		}
		Object schemaFileLocationObj[] = new Object[1];
		schemaFileLocationObj[0] = schemaFileLocationStr;

		// This property is not mandatory.
		boolean isRequired = false;
		
		String propDesc = i2ODA.i2ODALabels.getString("DefaultBOPrefix");	
		AProperty[0] = new AgentProperty("BOPrefix", 5, propDesc,
				isRequired, false, "1", null, defaultPrefixObj);
		// This property is mandatory
		isRequired = true;
		String agentPropDesc = i2ODA.i2ODALabels.getString("SchemaFileLocation");
		AProperty[1] = new AgentProperty("FileLocation", 5, agentPropDesc,
				isRequired, false, "1", null, schemaFileLocationObj);

		odkUtil.trace(1,9001,4,"getObjectSpecificProperties");
	}
	

	/**
	 * Builds the attribute list: a dummy key, the MO_Instance attribute and
	 * the input and output attributes of the operation.
	 */
	public Vector getObjectAttributes(String operationStr)
		throws i2BODefBuilderException {
			// The list is ordered DummyKey, MO_Instance, then the input and output attributes when
			// the analyzer reports those types, so it holds two to four entries on success.
			odkUtil.trace(1,9000,4,"getObjectAttributes");
			Vector list = new Vector();
			BusObjAttr busObjectAttribute = null;
			String operationName = null;
			String attrOdaName = null;
			try {
				operationName = getOperation(operationStr);

				// Uses a Dummy key to make ODA happy
				BusObjAttr busObjectKeyAttribute = new BusObjAttr("DummyKey", 5);
				busObjectKeyAttribute.setIsKey(true);
				busObjectKeyAttribute.setMaxLength(255);
				busObjectKeyAttribute.setDefault("Dummy");
				busObjectKeyAttribute.setIsRequiredKey(true);
				list.add(busObjectKeyAttribute);

				busObjectAttribute = new BusObjAttr("MO_Instance", 0, "MO_Instance");
				busObjectAttribute.setCardinality("1");
				busObjectAttribute.setBOVersion("1.0.0");
				list.add(busObjectAttribute);

				String type = i2ODA.analyzer.getInputType(operationName);
				if (type != null) {
					// Drops a namespace prefix up to the first colon, e.g. "tns:OrderReq" becomes
					// "OrderReq".
					if (type.indexOf(":") >= 0) // Strip the prefix if any
						type = type.substring(type.indexOf(":") + 1).trim();
					attrOdaName = null;
					if (prefix.equals("")){
						attrOdaName = "in_" + operationName + "_" + type;
					}
					else {
						// May shorten the shared prefix, which also affects the output attribute
						// and the object name built afterwards.
						validatePrefix("_in_" + operationName + "_" + type);
						// Example: prefix "P", operation "getOrder" and type "OrderReq" give
						// "P_in_getOrder_OrderReq".
						attrOdaName = prefix + "_in_" + operationName + "_" + type;
					}
					// Truncation here is independent of the prefix shortening; the cut-off part is
					// lost from the attribute name.
					if (attrOdaName.length() > BO_LENGTH) {
						attrOdaName = attrOdaName.substring(0, BO_LENGTH);
						odkUtil.sendMsg("Your business object name has been truncated. It was greater than " + BO_LENGTH + " characters.", 64L);
					}

					BusObjAttr attr = new BusObjAttr(attrOdaName, 0, attrOdaName);
					attr.setCardinality("1");
					attr.setBOVersion("1.0.0");
					// The app text marks the direction, which is what tells the input and output
					// attributes apart apart from their names.
					attr.setAppText("Type=input");
					list.add(attr);

				}

				type = i2ODA.analyzer.getOutputType(operationName);
				if (type != null) {
					if (type.indexOf(":") >= 0) // Strip the prefix if any
						type = type.substring(type.indexOf(":") + 1).trim();

					attrOdaName = null;
					if (prefix.equals("")){
						attrOdaName = "out_" + operationName + "_" + type;
					} else {
						validatePrefix("_out_" + operationName + "_" + type);
						attrOdaName = prefix + "_out_" + operationName + "_" + type;
					}
					if (attrOdaName.length() > BO_LENGTH) {
						attrOdaName = attrOdaName.substring(0, BO_LENGTH);
						odkUtil.sendMsg("Your business object name has been truncated. It was greater than " + BO_LENGTH + " characters.", 64L);
					}
					BusObjAttr attr = new BusObjAttr(attrOdaName, 0, attrOdaName);
					attr.setCardinality("1");
					attr.setBOVersion("1.0.0");
					attr.setAppText("Type=output");
					list.add(attr);
				}

			}
			catch (i2AnalyzerException ex) {
				odkUtil.trace(0,10205,6,OdaUtil.getStackTrace(ex));
				odkUtil.trace(0,10205,6,ex.getMessage());
				throw new i2BODefBuilderException(ex.getMessage().toString());
			}
			catch (Exception e) {
				odkUtil.trace(0,10205,6,OdaUtil.getStackTrace(e));
				odkUtil.trace(0,10205,6,e.getMessage());
				// Every failure, including runtime errors, is rethrown as i2BODefBuilderException,
				// with toString used when there is no message.
				throw new i2BODefBuilderException(e.getMessage() != null ? e.getMessage() : e.toString());
			}
			odkUtil.trace(1,9001,4,"getObjectAttributes");
			return list;
		}

	/**
	 * Skips the first two fields and returns the third: "b:p:op:t" becomes "p:op:t", then "op:t",
	 * then "op". It returns null when the string has no colon, starts with one, or has no field
	 * after the operation.
	 */
	public String getOperation(String str){
		odkUtil.trace(1,9000,4,"getOperation");
		String operationStr = null;
		if((str.indexOf(":"))>0){
			str = str.substring(str.indexOf(":")+1).trim();
			str = str.substring(str.indexOf(":")+1).trim();
			if((str.indexOf(":"))>0){
				operationStr = str.substring(0,str.indexOf(":")).trim();
				odkUtil.trace(1,10206,4,operationStr);
				odkUtil.trace(1,9001,4,"getOperation");
			}
		}
		return operationStr;
	}

	
	/**
	 * Returns the second field, e.g. "p" for "b:p:op:t"; null when the string has no colon or
	 * starts with one.
	 */
	public String getPort(String str){
		odkUtil.trace(1,9000,4,"getPort");
		String portStr = null;
//		binding:portname:operationname:inputtype
		if((str.indexOf(":"))>0){
			str = str.substring(str.indexOf(":")+1).trim();
			portStr = str.substring(0,str.indexOf(":")).trim();
			odkUtil.trace(1,10207,4,portStr);
			odkUtil.trace(1,9001,4,"getPort");
		}
		return portStr;
	}


	/*
	 * Writes the input and output schema files of the given components
	 * into the schema file location, unless they already exist.
	 */
	public void generateSchemas(String[] nameArr) throws i2BODefBuilderException {


			odkUtil.trace(1,9000,4,"generateSchemas");
		
			int numComponents = nameArr.length;
			String schemaFileName = null;
			String type = null;
			String schemaStr = null;
			String seperator = System.getProperty("file.separator");

			try {
				for (int count = 0; count < numComponents; count++) {
					String temp = null;
					int start = -1;

					// the type is the last field of the component string
					temp = nameArr[count];
					
					// The component's type is the text after the last colon, e.g. "t" in
					// "b:p:op:t".
					start = temp.lastIndexOf(":");

					type = temp.substring(start + 1).trim();
						
					odkUtil.trace(1,9000,4,type);
					
					if (type == null) {
						
						odkUtil.trace(0,10208,6,temp);
						
						throw new i2BODefBuilderException("Type is null");
					}
					
					String operationName = getOperation(temp);
					String port = getPort(temp);
					
					if (operationName == null || port == null) {
						
						odkUtil.trace(0,10209,6,temp);
						
						throw new i2BODefBuilderException("Port/Operation is null.");
					}

					// A schema is written only when the component's type equals the operation's
					// input type without its namespace prefix; the output check below works the
					// same way, so both files are written when the two types are equal.
					String[] typeNames = {i2ODA.analyzer.getInputType(operationName)};
					String ty = null;

					if (typeNames[0] != null) {
						ty = typeNames[0];
						if (ty != null && ty.indexOf(":") >= 0) // Strip the prefix if any
							ty = ty.substring(ty.indexOf(":") + 1).trim();
					}
					odkUtil.trace(1,9000,4,ty);
					if (typeNames[0] != null && ty.equals(type)) {
						schemaStr = i2ODA.analyzer.geti2InputSchema(port, operationName);
						
						// Keeps the text from the "<?xml version" declaration up to, but not
						// including, the last three characters.
						if (schemaStr != null) {
							schemaStr =
								schemaStr.substring(
									schemaStr.indexOf("<?xml version"),
									schemaStr.length() - 3);
						}
						// The file name uses fileLoc and prefix as left by the last createDefs
						// call, e.g. fileLoc + separator + "P_in_op_t.xsd".
						if (prefix.equals("")){
							schemaFileName = fileLoc + seperator + "in_" + operationName + "_" + type + ".xsd";
						} else {
							schemaFileName = fileLoc + seperator + prefix + "_in_" + operationName + "_" + type + ".xsd";
						}
						
						// the schema file is only written if it does not exist yet
						try {
							// Used only as an existence test: an existing file is left untouched,
							// and only FileNotFoundException leads to writing.
							FileUtil.readFile(schemaFileName);
						}
						catch (FileNotFoundException fileNotFound) {
							try {
								FileUtil.writeFile(schemaFileName, schemaStr);
							}
							catch (IOException e) {
								
								odkUtil.trace(0,10205,6,e.getMessage());
								
								throw new i2BODefBuilderException(e.getMessage().toString());
							}
						}

					}

					typeNames = new String[] {i2ODA.analyzer.getOutputType(operationName)};
					if (typeNames[0] != null) {
						ty = typeNames[0];

						if (ty != null && ty.indexOf(":") >= 0){ // Strip the prefix if any
							ty = ty.substring(ty.indexOf(":") + 1).trim();
						}	
					}

					if (typeNames[0] != null && ty.equals(type)) {
						schemaStr = i2ODA.analyzer.geti2OutputSchema(port, operationName);
						
						if (schemaStr != null) {
							schemaStr =
								schemaStr.substring(
									schemaStr.indexOf("<?xml version"),
									schemaStr.length() - 3);
						}
						if (prefix.equals("")){
							schemaFileName = fileLoc + seperator + "out_" + operationName + "_" + type + ".xsd";
						} else {
							schemaFileName = fileLoc + seperator + prefix + "_out_" + operationName + "_" + type + ".xsd";
						}
						// the schema file is only written if it does not exist yet
						try {
							FileUtil.readFile(schemaFileName);
						}
						catch (FileNotFoundException fileNotFound) {
							try {
								FileUtil.writeFile(schemaFileName, schemaStr);
							}
							catch (IOException e) {
								
								odkUtil.trace(0,10205,6,e.getMessage());
								
								throw new i2BODefBuilderException(e.getMessage().toString());
							}
						}
					}

				}
			}
			catch (IOException e1) {
				
				// Reached when reading an existing schema file fails for a reason other than its
				// absence.
				odkUtil.trace(0,10205,6,e1.getMessage());
				throw new i2BODefBuilderException(e1.getMessage().toString());
			}
			catch (i2AnalyzerException e2) {
				

				odkUtil.trace(0,10205,6,OdaUtil.getStackTrace(e2));
				odkUtil.trace(0,10205,6,e2.getMessage());
				throw new i2BODefBuilderException(e2.getMessage().toString());
			}
			// The completion message is sent once, after every component has been handled.
			odkUtil.sendMsg(odkUtil.getMsg(10209, 5, fileLoc), 64L);
			odkUtil.trace(1,9001,4,"generateSchemas");

		}
		

	
	/*
	 * Shortens the prefix so that the prefix plus the given suffix
	 * does not exceed BO_LENGTH characters.
	 */
	private void validatePrefix(String suffix){
		//if more than max allowed size
		if ((prefix.length() + suffix.length()) > BO_LENGTH) {
			// Both branches give BO_LENGTH minus the suffix length: a 100-character prefix gives
			// 100 - 20 - suffix, which equals 80 - suffix.
			int prefixLength;
			if (prefix.length() > BO_LENGTH){
				//characters to be removed from the prefix beyond the max size
				int indexCharacters = prefix.length() - BO_LENGTH;
				prefixLength = prefix.length() - indexCharacters - suffix.length();
			} else {
				prefixLength = BO_LENGTH - suffix.length();
			}
			// When the suffix alone is 80 or more characters, the prefix stays as it is and the
			// caller's truncation shortens the name.
			if (prefixLength > 0) {
				prefix = prefix.substring(0, prefixLength);
				odkUtil.sendMsg("Your business object name has been truncated. Prefix+Name was greater than " + BO_LENGTH + " characters.", 
						64L);
			}
		}
	}
}
