/*
 * Builds BusObjDef objects from text definition files in one directory. The constructor stores the
 * directory in a static path and fetches the ODKUtility that every method uses for tracing, so an
 * instance must be created before any other call. createConvertedObjectSpecs reads each file
 * twice. First getTopLevelBOName scans it and sets the static topLevelBOName and isTopLevelBO
 * fields. Then a line-by-line state machine builds attributes and verbs, rewriting AppSpecificInfo
 * values through convertASI and mapping Type values through getDataType.
 */
package com.valredor.oda.siebeloda;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidAttrException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.siebeloda.exceptions.SiebelBOConverterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class SiebelBOConverter {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";
	/**
	 * Set by the constructor; every method traces through it.
	 */
	public static ODKUtility odkUtil=null;
	/**
	 * Reader for the file currently being converted; getTopLevelBOName also reads from this field
	 * directly, not only from its parameter.
	 */
	private BufferedReader infile = null;
	public static boolean isNoAppText = false;
	public static boolean isTopLevelBO=false;
	/**
	 * Holds the whole "Name = ..." line of the chosen definition, not just the name, which is why
	 * the comparison in createConvertedObjectSpecs uses the trimmed full line.
	 */
	public static String topLevelBOName =null;

	/**
	 * Static, so constructing another instance changes the directory for all instances.
	 */
	private static String pathName;

	/**
	 * Appends the separator style already present: "C:\data" becomes "C:\data\", "/tmp/x" becomes
	 * "/tmp/x/", and a bare name like "data" with no separator is left as is.
	 */
	public SiebelBOConverter(String file) {
		pathName = file;
		if (pathName.indexOf("\\") >= 0) {
			if (!pathName.endsWith("\\"))
				pathName = pathName.concat("\\");
		} else {
			if (pathName.indexOf("/") >= 0)
				if (!pathName.endsWith("/"))
					pathName = pathName.concat("/");
		}
		
		odkUtil = (ODKUtility) ODKUtility.getODKUtility();

	}

	/**
	 * Accepts every entry, so subdirectories are listed too and later fail to open as files.
	 */
	public static FilenameFilter createFileNameFilter() {
		return new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return true;
			}
		};
	}

	/**
	 * Returns null when pathName is not a readable directory.
	 */
	public String[] getFileNames() {
		odkUtil.trace(1, 9000, 4, "SiebelBOConverter's getFileNames()");

		File file = new File(pathName);
		String[] fileNames = null;

		if (new File(pathName).isDirectory() && new File(pathName).canRead()) {
			fileNames = file.list(createFileNameFilter());

		}
		odkUtil.trace(1, 9001, 4, "SiebelBOConverter's getFileNames()");
		return fileNames;

	}

	/**
	 * Creates a BusObjDef Object given a valid siebel business configuration
	 * file
	 * 
	 *  @param fileNames : Array of Siebel Business Config file name
	 *  @return BusObjDef[] : array of BusObjDef, or null if none was converted
	 */
	public BusObjDef[] createConvertedObjectSpecs(String[] fileNames) throws SiebelBOConverterException {
		odkUtil.trace(1, 9000, 4, "SiebelBOConverter's createConvertedObjectSpecs()");
		int i=0;
		int convertStatus =1;
		BusObjDef[] returnObjDefs = null;
		String line = null;
		Vector objDefs = new Vector();

		// All per-definition state is reset for each file, but objDefs accumulates across files.
		for ( i = 0; i < fileNames.length; i++) {
			String fileName = "";
			BusObjDef objDef = null;
			int attributeDefined = 0;
			int verbDefined = 0;
			BusObjAttr attribute = null;
			Vector verbList = new Vector();
			Vector attrList = new Vector();
			String attributeName = "";
			String attributeType = "";
			String attributeBOVersion = "";
			// 5 is the code getDataType returns for "String", used until a Type line sets another
			// value.
			int attrValue = 5;
			boolean isContainedObject = false;
			int attributeCreated = 0;
			isTopLevelBO = false;
			convertStatus = 1;
			String boName = "";
			try {
				int definitionDefined = 0;
				String filePath = "";
				// Drops everything up to the first colon: "x:Customer.txt" gives "Customer.txt";
				// with no colon indexOf is -1 and the whole name is kept.
				int colonIndex = fileNames[i].indexOf(":");
				fileName = fileNames[i].substring(colonIndex + 1);
				fileName = fileName.trim();
				filePath = pathName + fileName;
				infile = new BufferedReader(new FileReader(new File(filePath)));

				  // The first pass consumes the reader, so the file is closed and reopened to
				  // parse it from the start.
				  getTopLevelBOName(infile);

				  infile.close();
				  infile = null;
				  infile = new BufferedReader(new FileReader(new File(filePath)));
				 
                  // A file whose reader is not ready, such as an empty one, is skipped but still
                  // traced as converted.
                  if (infile.ready()) {
				 line = infile.readLine();

				String previousLine = line;
				if (line != null) {
					while (line != null) {
						try {

							if (line.trim().length() == 0) {
								previousLine = line;
								line = infile.readLine();
								continue;
							}
							// Skips the rest of this block; line is left on the [End] line, which
							// the checks below then handle like any other [End].
							if (line.trim().startsWith("Name = ObjectEventId")) {
								while (!line.trim().startsWith("[End]")) {
									previousLine = line;
									line = infile.readLine();
								}
							}
							// A [Verb] header means the next non-blank line carries the verb name
							// after "=", e.g. "Name = Create" gives verb "Create".
							if (line.trim().equals("[Verb]")) {
								verbDefined = 1;
								previousLine = line;
								line = infile.readLine();
								continue;
							} else if (verbDefined == 1) {
								BusObjVerb verb =
									new BusObjVerb(
										line.trim().substring(line.trim().indexOf("=") + 1).trim(),
										"");
								verbDefined = 0;
								verbList.add(verb);
								previousLine = line;
								line = infile.readLine();
								continue;
							} else if (
								line.startsWith("Name =")
									&& previousLine.startsWith("[BusinessObjectDefinition]")) {
								// Only a "Name =" line directly after a [BusinessObjectDefinition]
								// header opens a definition; lines before the first such header
								// fall to the skip branch below.
								objDef = null;

								boName = line.substring(line.indexOf("=") + 1).trim();
								objDef = new BusObjDef(boName);
								odkUtil.trace(1, 5015, 4, line.trim(), boName);
								definitionDefined = 1;
								if (topLevelBOName!=null && line.trim().equals(topLevelBOName))
									isTopLevelBO = true;
								else isTopLevelBO = false; 
								previousLine = line;
								line = infile.readLine();
								continue;
							} else if (definitionDefined == 0) { 
								previousLine = line;
								line = infile.readLine();
								continue;
							} else if (
								line.startsWith("AppSpecificInfo =") && attributeDefined == 0) {
								// previousLine is passed so convertASI can tell whether the value
								// follows a Version line; only the text after the first "=" of the
								// result is kept.
								String objectASI = convertASI(line.trim(), previousLine.trim(), false, isTopLevelBO);
								objectASI = objectASI.substring(objectASI.indexOf("=") + 1).trim();
								objDef.setAppInfo(objectASI);
								previousLine = line;
								line = infile.readLine();
								continue;
							} else if (line.startsWith("[End]")) {
								// An [End] at column 0 closes the definition: attributes and verbs
								// are attached, an RBC verb is always appended, and the object is
								// stored. The next line is not read here; because
								// definitionDefined becomes 0, the next loop pass advances through
								// the skip branch.
								try {
									if (objDef != null) {

										objDef.setAttributeList(attrList);
										BusObjVerb rbc =
											new BusObjVerb(SiebelASIConstants.RBC, "");
										verbList.add(rbc);
										objDef.setVerbList(verbList);

										objDefs.add(objDef);
										odkUtil.trace(1, 5012, 4, objDef.getName());
										odkUtil.trace(5, 4, objDef);
									}
								} catch (Exception e3) {
									odkUtil.trace(0, 5008, 6, filePath);
									odkUtil.trace(0, 5009, 6, boName);
									
								}

								verbList = new Vector();
								attrList = new Vector();
								definitionDefined = 0;
								continue;
							} else if (
								line.trim().startsWith("[End]") && attributeDefined == 0) {
								// An indented [End] outside an attribute, such as one closing a
								// verb block, only clears the verb flag.
								verbDefined = 0;
								previousLine = line;
								line = infile.readLine();
								continue;
							} else if (
								line.trim().startsWith("[End]") && attributeDefined == 1) {

								// Only an attribute that was actually created is kept; a block
								// with just Name and Type lines yields nothing.
								if (attribute != null)
									attrList.add(attribute);

								attributeDefined = 0;
								previousLine = line;
								line = infile.readLine();

								attribute = null;

								continue;
							}
							// attributeBOVersion and attrValue are not reset here, so they carry
							// over until new ContainedObjectVersion or Type lines appear.
							if (line.trim().startsWith("[Attribute]")) {
								attributeDefined = 1;
								attributeName = "";
								attributeType = "";
								isContainedObject = false;
								attributeCreated = 0;

								previousLine = line;
								line = infile.readLine();

								continue;
							} else if (attributeDefined == 1) {
								if (line.trim().startsWith("ContainedObjectVersion")) {
									isContainedObject = true;
									attributeBOVersion =
										line.substring(line.indexOf("=") + 1).trim();

									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("Relationship")) {
									// Relationship lines are ignored.
									previousLine = line;
									line = infile.readLine();

									continue;

								} else if (line.trim().startsWith("Name")) {
									attributeName =
										line.substring(line.indexOf("=") + 1).trim();

									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("Type")) {
									attributeType =
										line.substring(line.indexOf("=") + 1).trim();

									// An unknown type returns -1, which is replaced by 5 when the
									// attribute is created.
									attrValue = getDataType(attributeType);
									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (isContainedObject && attributeCreated == 0) {
									// The first attribute line that is not Name, Type,
									// ContainedObjectVersion or Relationship creates the
									// attribute, so those lines must come first. For a contained
									// object the type string is passed as the type, and there is
									// no read or continue, so the current line is also tested
									// against the property checks below.
									attribute =
										new BusObjAttr(
											attributeName,
											0,
											attributeType);
									attribute.setBOVersion(attributeBOVersion);
									attribute.setRelationType("Containment");

									attributeCreated = 1;
									odkUtil.trace(1, 5016, 4, attributeName);
									attributeName = "";
									attributeType = "";
									attributeBOVersion = "";
								} else if (isContainedObject == false && attributeCreated == 0) {
									if (attrValue == -1)
										attrValue = 5;
									// Unlike the contained case, this reads the next line before
									// the property checks, so the line that triggered creation is
									// not itself matched against them.
									attribute = new BusObjAttr(attributeName, attrValue);
									previousLine = line;
									line = infile.readLine();
									attributeCreated = 1;
									odkUtil.trace(1, 5016, 4, attributeName);
									attributeName = "";
									attributeType = "";

								}
								if (isContainedObject
									&& line.trim().startsWith("Cardinality")) {
									String cardinality =
										line.substring(line.indexOf("=") + 1).trim();
									cardinality = cardinality.trim();
									// Any case of "n" gives cardinality "n"; every other value
									// gives "1".
									if (cardinality.equalsIgnoreCase("n"))
										attribute.setCardinality("n");
									else
										attribute.setCardinality("1");
									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("MaxLength")) {
									// A non-numeric value throws NumberFormatException, handled by
									// the generic catch, which skips to the next [End].
									attribute.setMaxLength(
										Integer.parseInt(
											line.substring(line.indexOf("=") + 1).trim()));
									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("IsKey")) {

									String isKey =
										line.substring(line.indexOf("=") + 1).trim();
									if (isKey.equalsIgnoreCase("true"))
										attribute.setIsKey(true);
									else
										attribute.setIsKey(false);
											
									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("IsForeignKey")) {

									String isForeignKey =
										line.substring(line.indexOf("=") + 1).trim();
									if (isForeignKey.equalsIgnoreCase("true"))
										attribute.setIsForeignKey(true);
									else
										attribute.setIsForeignKey(false);
											
									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("IsRequired =")) {

									String isRequired =
										line.substring(line.indexOf("=") + 1).trim();
									if (isRequired.equalsIgnoreCase("true"))
										attribute.setIsRequiredKey(true);
									else
										attribute.setIsRequiredKey(false);

									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("AppSpecificInfo =")) {

									// Contained attributes take convertASI's embedded path, simple
									// ones the plain path.
									String attrASI = convertASI(line.trim(), previousLine.trim(), isContainedObject, isTopLevelBO);
									attrASI =
										attrASI
											.substring(attrASI.trim().indexOf("=") + 1)
											.trim();
									attribute.setAppText(attrASI);

									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("DefaultValue")) {
									attribute.setDefault(
										line.substring(line.indexOf("=") + 1).trim());
									previousLine = line;
									line = infile.readLine();

									continue;
								} else if (line.trim().startsWith("Comments")) {
									attribute.setComments(
										line.substring(line.indexOf("=") + 1).trim());
									previousLine = line;
									line = infile.readLine();

									continue;
								}

							}

						}
						// catch exceptions here and continue processing rather
						// than aborting
						 catch (BusObjInvalidVerbException e) {
							odkUtil.trace(0, 5008, 6, filePath);
							odkUtil.trace(0, 5009, 6, boName);
							
							// Skips to the end of the block. If the file ends first, line becomes
							// null and the resulting exception escapes to the per-file handler.
							while (!line.trim().startsWith("[End]")) {
								previousLine = line;
								line = infile.readLine();
								if (line.trim().startsWith("[End]"))
									break;
							}
					

						} catch (BusObjInvalidAttrException e) {
							odkUtil.trace(0, 5010, 6, attributeName, boName);
							odkUtil.trace(0, 5011, 6, attributeName, boName);
					
							while (!line.trim().startsWith("[End]")) {
								previousLine = line;
								line = infile.readLine();
								if (line.trim().startsWith("[End]"))
									break;
							}

						} catch (Exception e2) {
								// Uses attribute-level traces when an attribute name has been
								// read, otherwise logs the definition name and the offending line.
								if(attributeName !=""){
									odkUtil.trace(0, 5010, 6, attributeName, boName);
									odkUtil.trace(0, 5011, 6, attributeName, boName);
								} else{
									odkUtil.trace(1, 5002, 6, boName, line);
								}
								while (!line.trim().startsWith("[End]")) {
									previousLine = line;
									line = infile.readLine();
								
									if (line.trim().startsWith("[End]"))
									break;
								}

							}	
							// Lines matching no branch advance here. After an error skip this also
							// reads past the [End] that was reached, so that [End] does not close
							// its attribute or definition.
							previousLine = line;
							line = infile.readLine();
						}

					}
                  }
			} catch (Exception e) {
				// The file is traced as failed and the loop moves to the next file; definitions
				// already stored from this file stay in objDefs.
				odkUtil.trace(0, 5000, 6, fileName);
				convertStatus  =0;
			} finally {
				if (infile != null) {
					try {
						infile.close();
					} catch (IOException ce) {
					}
				}
			}
			if(convertStatus==1){
				odkUtil.trace(1, 5001, 5, fileName);
				convertStatus = 1;
			}
		}

		// Objects are returned in file order, then in the order their definitions close within
		// each file.
		if (!objDefs.isEmpty()) {
			returnObjDefs = new BusObjDef[objDefs.size()];
			objDefs.copyInto(returnObjDefs);
		}
		odkUtil.trace(1, 9001, 4, "SiebelBOConverter's createConvertedObjectSpecs()");

		return returnObjDefs;

	}

	/**
	 * Scans the whole file for the definition to treat as top level. It records the Name line
	 * after each [BusinessObjectDefinition] header, counts [Attribute] headers since that header,
	 * and notes whether any ContainedObjectVersion has appeared so far in the file. At a [Verb]
	 * line where exactly two attributes were counted and a contained version was seen, that Name
	 * line is stored in topLevelBOName. When nothing matches, topLevelBOName and isTopLevelBO are
	 * left unchanged.
	 */
	public void getTopLevelBOName(BufferedReader reader){
		odkUtil.trace(1, 9000, 4, "SiebelBOConverter's getTopLevelBOName()");

		String line = "";
		String boTopLevelName = "";
		int boVersionCounter = 0;
		int attributeCounter = 0;
		
		try {
			
			line = reader.readLine();
			while(line!=null){
				// A third attribute clears the candidate name, but the counter only resets at the
				// next definition header.
				if (attributeCounter > 2){
					boTopLevelName ="";

				}
				 
				if(line.trim().startsWith("[Verb]") && attributeCounter==2 && boVersionCounter==1){
					topLevelBOName = boTopLevelName;
					 isTopLevelBO = true;
					 break;
				}  else if(line.trim().startsWith("[BusinessObjectDefinition]")){
					// Reads through the infile field; the Name line it reads is then also tested
					// against the checks below.
					line = infile.readLine();
					if(line.startsWith("Name = ")){
					boTopLevelName = line;
					}
					attributeCounter = 0;
				}
					if(line.trim().equals("[Attribute]")){
					attributeCounter++;
					}
					if((line.trim().startsWith("ContainedObjectVersion"))){
						boVersionCounter = 1;
					}
				
			
			 line = reader.readLine();
			}
		} catch (IOException e1) {
		
		// A read error ends the scan; the exception is traced, not rethrown.
		odkUtil.trace(1, 5007, 6, line);

		}
		
		odkUtil.trace(1, 5006, 5, boTopLevelName);
		odkUtil.trace(1, 9001, 4, "SiebelBOConverter's getTopLevelBOName()");

	}
	
	/**
	 * Rewrites an "AppSpecificInfo = ..." line. After a Version line it prefixes the value with
	 * COMPONENTNAME, or OBJECTNAME for the top-level definition. For an embedded attribute of the
	 * top-level definition it returns "". Otherwise the value is split on ";" and "=", and each
	 * key token is replaced with its mapped name in the plain or the embedded branch.
	 */
	public String convertASI(String asi, String prevLine, boolean isEmbedded, boolean isTopLevel){
		odkUtil.trace(1, 9000, 4, "SiebelBOConverter's convertASI()");

		int done = 0;
		String newAsi = "";
		int equalsIndex = 0;

		// process ASI at top Siebel BO level
		if (prevLine.startsWith("Version") && done == 0) {
			// Example: "AppSpecificInfo = X" becomes "AppSpecificInfo = " + COMPONENTNAME + "=X";
			// with no "=" the result stays "".
			if (isTopLevel == false) {
				equalsIndex = asi.indexOf("=");
				if (equalsIndex != -1) {
					newAsi =
						asi.substring(0, equalsIndex + 1)
							+ " "
							+ SiebelASIConstants.COMPONENTNAME
							+ "="
							+ asi.substring(equalsIndex + 1).trim();
				}
			} else {
				equalsIndex = asi.indexOf("=");
				if (equalsIndex != -1) {
					newAsi =
						asi.substring(0, equalsIndex + 1)
							+ " "
							+ SiebelASIConstants.OBJECTNAME
							+ "="
							+ asi.substring(equalsIndex + 1).trim();
				}
			}
			done = 1;

		}
		// Reads the static isTopLevelBO field; the caller passes the same value as isTopLevel.
		if (isEmbedded == true && done == 0 && isTopLevelBO==true) {
			newAsi ="";
			done = 1;
		}

		// process ASI information at a simple LE or MVV/MVG attribute level
		if (isEmbedded == false && done == 0) {

			// The first token of the first segment, e.g. "AppSpecificInfo ", is copied followed by
			// " = ". In each segment, ONM, OSET and RESTRICT become FIELDNAME=, PICKLISTKEY= and
			// RESTRICT=; OPICK drops the rest of the segment; the first bare value becomes
			// FIELDNAME=value and later ones are appended raw.
			String originalASI = asi;
			String newAppSpecInfo = "";
			StringTokenizer spacesT = new StringTokenizer(originalASI, ";");
			int j = 0;
			while (spacesT.hasMoreTokens()) {
				String nextASI = spacesT.nextToken();
				StringTokenizer equalsT = new StringTokenizer(nextASI, "=");
				int fieldNameFound =0;
				if(j == 0){
					newAppSpecInfo =
					newAppSpecInfo.concat(equalsT.nextToken()).concat(" = ");
					j=1;
				}
				while (equalsT.hasMoreTokens()) {
					String token = equalsT.nextToken().trim();
					if (token.equalsIgnoreCase(SiebelASIConstants.ONM)) {
						newAppSpecInfo = newAppSpecInfo.concat(SiebelASIConstants.FIELDNAME).concat("=");
							fieldNameFound=1;
					}
					else if (token.equalsIgnoreCase(SiebelASIConstants.OPICK)) {
						fieldNameFound=0;
						break;
					}
					else if (token.equalsIgnoreCase(SiebelASIConstants.OSET)) {
						newAppSpecInfo = newAppSpecInfo.concat(SiebelASIConstants.PICKLISTKEY).concat("=");
							fieldNameFound=1;
					} else if (token.equalsIgnoreCase(SiebelASIConstants.RESTRICT)) {
						newAppSpecInfo = newAppSpecInfo.concat(SiebelASIConstants.RESTRICT).concat("=");
							fieldNameFound=1;
						}

					else if(fieldNameFound==0){
						newAppSpecInfo =
							newAppSpecInfo.concat(SiebelASIConstants.FIELDNAME).concat("=").concat(token.trim());
						fieldNameFound=1;
					} else      
						newAppSpecInfo =
							newAppSpecInfo.concat(token.trim());
								
					 }
	
			// A segment gets a trailing ";" only if it produced a key, so OPICK segments add none;
			// after the loop only the last ";" is removed.
			if(originalASI.equals(newAppSpecInfo) == false && fieldNameFound==1)	{

					newAppSpecInfo = newAppSpecInfo.concat(";");
					originalASI = newAppSpecInfo;
				}
		}
		newAsi = newAppSpecInfo;
		int lastSemiColon = 	newAsi.lastIndexOf(";");
		if(lastSemiColon !=-1)
		newAsi = newAsi.substring(0, lastSemiColon);
		done=1;

		}
		// process ASI information at LE linked to MVL attribute level and also MVA/MVG

		if (isEmbedded == true && done == 0) {
			// In each segment, OPICK and OASSC emit PICKLIST=TRUE or ASSOCIATION=TRUE and stop the
			// segment; ONM, OFROM, OTO and RESTRICT emit LINKFIELDNAME=, FROM=, TO= and RESTRICT=;
			// OMVG emits MVL=ACTIVE at most once.
			String origASI = asi;
			int mvgDefined = 0;
			int asscDefined = 0;
			if(origASI.indexOf(SiebelASIConstants.OPICK) !=-1)
			 asscDefined = 1;
			String asi1 = "";
			int mvl = 0;
			int mvgPresent=0;
			int opickonm=0;
			StringTokenizer spacesU = new StringTokenizer(origASI, ";");
			while (spacesU.hasMoreTokens()) {
				String nextASI = spacesU.nextToken();
				StringTokenizer equalsU = new StringTokenizer(nextASI, "=");
				int o=0; int onmvl = 0;
				if(mvl==0){
			asi1 =
				asi1.concat(equalsU.nextToken()).concat(" = ");
			mvl=1;
				}
				while (equalsU.hasMoreTokens() ) {
					String token = equalsU.nextToken().trim();
					if (token.equalsIgnoreCase(SiebelASIConstants.OPICK)) {
						asi1 =
							asi1.concat(SiebelASIConstants.PICKLIST).concat("=").concat(
								SiebelASIConstants.TRUE);
						asscDefined = 1;
					break;
					}
					else if (token.equalsIgnoreCase(SiebelASIConstants.ONM)) {

						asi1 =
							asi1.concat(SiebelASIConstants.LINKFIELDNAME).concat("=");
								o=1;
					}else if (token.equalsIgnoreCase(SiebelASIConstants.OASSC)) {
					asi1 =
						asi1.concat(SiebelASIConstants.ASSOCIATION).concat("=").concat(
							SiebelASIConstants.TRUE);
					asscDefined = 1;
				break;
				}
					else if (token.equalsIgnoreCase(SiebelASIConstants.OMVG)) {
						if(mvgPresent==0)
						asi1 =
							asi1.concat(SiebelASIConstants.MVL).concat("=").concat(
								SiebelASIConstants.ACTIVE);
								mvgDefined =1;
						mvgPresent=1;
						break;
							
					} 
					else if (token.equalsIgnoreCase(SiebelASIConstants.ONMVL)){
						// An ONMVL segment emits nothing, and no ";" is added after it, but it
						// marks that an MVL=ACTIVE entry must be removed.
						opickonm=1;
						onmvl=1;
						mvgDefined=1;
						break;
					}else if (token.equalsIgnoreCase(SiebelASIConstants.OFROM)) {

						asi1 =
							asi1.concat(SiebelASIConstants.FROM).concat("=");
								o=1;
					} else if (token.equalsIgnoreCase(SiebelASIConstants.OTO)) {
						asi1 =
							asi1.concat(SiebelASIConstants.TO).concat("=");

								o=1;


					} else if (token.equalsIgnoreCase(SiebelASIConstants.RESTRICT)) {

						asi1 =
							asi1.concat(SiebelASIConstants.RESTRICT).concat("=");
								o=1;
					} else if(mvgDefined==0 && o==0) {
						// A bare value before any MVG marker gets MVL=ACTIVE; prepended, then
						// becomes LINKFIELDNAME=value.
						if (opickonm == 0&& mvgPresent==0)	{
						 asi1 =
						 asi1.concat(SiebelASIConstants.MVL).concat("=").concat(
							 SiebelASIConstants.ACTIVE).concat(";");
							 mvgDefined =1;
								mvgPresent=1;
								 }
						asi1 =
							asi1.concat(SiebelASIConstants.LINKFIELDNAME).concat("=").concat(token.trim());
						mvgDefined = 1;
						o=1;
						
					} else if (o==0) {
						asi1 =
							asi1.concat(SiebelASIConstants.LINKFIELDNAME).concat("=").concat(token.trim());
						o=1;
					} else
						asi1 =
							asi1.concat(token.trim());
 
				
				}
				if(onmvl==0)
				asi1 = asi1.concat(";");
				
			}
				newAsi = asi1;

				// Removes the last "MVL=ACTIVE;" entry when an ONMVL segment was seen.
				if (opickonm==1 && mvgPresent==1){
					String mvlActiveEntry = "".concat(SiebelASIConstants.MVL).concat("=").concat(SiebelASIConstants.ACTIVE).concat(";");
				  	int entryLength = mvlActiveEntry.length();
				    int entryIndex = asi1.lastIndexOf(mvlActiveEntry);
				 
					newAsi = newAsi.substring(0,entryIndex) + newAsi.substring(entryIndex+entryLength);		   

				newAsi = newAsi.trim();

					}
			// remove trailing ";" characters
				char lastChar = newAsi.charAt(newAsi.length()-1);
					while(lastChar ==';' ){
					newAsi = newAsi.substring(0,newAsi.length()-1);
									lastChar = newAsi.charAt(newAsi.length()-1);

				}

				}

	odkUtil.trace(1, 5014, 4, asi, newAsi);

	odkUtil.trace(1, 9001, 4, "SiebelBOConverter's convertASI()"); 

	return newAsi;
	}

   /**
    * Case-insensitive lookup from type name to code: Boolean 1, Integer 2, Float 3, Double 4,
    * String 5, Date and LongText both 6, CipherString 8; any other name gives -1. Each name
    * matches at most one test, so their order does not matter.
    */
   public int getDataType(String type){
   	   	odkUtil.trace(1, 9000, 4, "SiebelBOConverter's getDataType()");
		int attrValue=-1;
			if(type.equalsIgnoreCase("Boolean"))
			  attrValue = 1;
				if(type.equalsIgnoreCase("Integer")) 
				 attrValue = 2;
				if(type.equalsIgnoreCase("Float"))
				 attrValue = 3;
				if(type.equalsIgnoreCase("Double"))
				 attrValue = 4;
				if(type.equalsIgnoreCase("String"))
				 attrValue = 5;
				if(type.equalsIgnoreCase("Date"))
				 attrValue = 6;
				if(type.equalsIgnoreCase("LongText"))
				  attrValue = 6;
				if(type.equalsIgnoreCase("CipherString"))
				  attrValue = 8;
				
   	   	
   	   	odkUtil.trace(1, 9001, 4, "SiebelBOConverter getDataType()");

		
		return attrValue;
   }

	}
