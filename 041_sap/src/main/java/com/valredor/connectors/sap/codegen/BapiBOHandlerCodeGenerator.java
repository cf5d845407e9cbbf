/*
 * Generates and compiles Java handler classes for one SAP function module. The server-side handler
 * turns an inbound RFC call into a business object and passes it to a collaboration. The
 * client-side handler fills the function from a business object, executes it, checks its RETURN
 * data and may commit. Each public entry point reads parameters from a Hashtable, opens a JCo
 * connection just long enough to read the function's metadata, then joins Code fragments from the
 * private generate methods into one source string, which it writes under utilities/generatedfiles
 * and compiles with javac. The fragment methods share instance fields, notably spacer, sVerb and
 * comment_start/comment_end, so the entry points set these before building the fragments that read
 * them.
 */
package com.valredor.connectors.sap.codegen;

import Model.codeTemplate.Code;
import Model.codeTemplate.CodeException;
import Model.codeTemplate.CodeGenerator;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each entry-point call overwrites sourceCode and, on the server path, sVerb, so these fields only
 * ever reflect the most recent call.
 */
public class BapiBOHandlerCodeGenerator {

	/**
	 * Holds the complete text from the most recent entry-point call; this string is what gets
	 * written to the .java file.
	 */
	private String sourceCode = new String();
	private String ClientSourceCode = new String();
	/**
	 * Filled from the 'v' parameter in generateBapiServerCode before any fragment is built. It is
	 * written between double quotes into the generated setVerb call, so generateServerProcessCode
	 * always emits whatever verb the latest server call supplied.
	 */
	private String sVerb = new String();
	
	/**
	 * Indentation prefixes put before generated lines. They are runs of 0, 2, 5, 7 and 9 spaces,
	 * not tab characters.
	 */
	private String noTabSpace = "";
	private String oneTabSpace = "  ";
  	private String twoTabSpace = "     ";
  	private String threeTabSpace = "       ";
  	private String fourTabSpace = "         ";
	
	/**
	 * Single-space Code reused as a blank separator in nearly every fragment array. It is created
	 * in the constructor and rebuilt at the start of each entry point and in
	 * generateClientIntroComment. If the Code constructor throws, the exception is only printed
	 * and the field keeps its previous value, which is null right after construction.
	 */
	private Code spacer = null;
	
	private String comment_start = "";
	private String comment_end = "";
	/**
	 * Banner line that opens and closes the explanatory block comment emitted for functions
	 * without a RETURN container.
	 */
	private String	header = "*****************************************************************************************";

	/**
	 * Platform file separator used to build the utilities/generatedfiles path, which
	 * generateSourceFile and compileJava must build identically.
	 */
	public static final String SLASH = System.getProperty("file.separator");
	/**
	 * Appended after the whole source text by println, so the written file ends with the
	 * platform's line ending.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); 


	
	/**
	 * Prepares spacer so the fragment methods have a separator even before an entry point rebuilds
	 * it.
	 */
	public BapiBOHandlerCodeGenerator(){

			try { spacer = new Code(" "); } catch (CodeException e) { e.printStackTrace(); }
		
	}

	/**
	 * Builds, writes and compiles the server handler. Keys 'f' and 'v' are Character objects,
	 * while the logon keys read by getClient are Strings, so a caller must put both kinds into the
	 * same table. The metadata is read while connected, and the connection is closed before any
	 * code is built. A compile failure is printed but not thrown, so the Code is returned even
	 * when javac failed, unlike in generateBapiClientCode.
	 */
	public Code generateBapiServerCode(Hashtable commandLineParms) throws Exception{
		// Method parms
		String Function = new String();
		IFunctionTemplate	fTemplate = null;


		// Checked before any connection is opened, so a missing function name fails without
		// contacting SAP.
		if (commandLineParms.containsKey(new Character('f'))){
			Function = (String) commandLineParms.get(new Character('f'));
			Function = Function.toUpperCase();
		} else throw new Exception("Please specify function module name!");
		
		// Stored in the sVerb field rather than passed as an argument, because
		// generateServerProcessCode reads it from there when it builds the setVerb line.
		if (commandLineParms.containsKey(new Character('v'))){
			sVerb = (String) commandLineParms.get(new Character('v'));
		} else throw new Exception("Please specify the supported verb!");
		
		// Throws when any required logon entry is missing or the connection cannot be opened; at
		// that point nothing has been generated or written.
		JCO.Client client = this.getClient(commandLineParms);
		
		// The finally block closes the connection whether or not the lookup succeeds.
		// getBapiInterface prints and swallows lookup errors and returns null in that case, so
		// fTemplate can be null after this block.
		try {
			fTemplate = getBapiInterface(client, Function.toUpperCase());
		} finally { client.disconnect(); }

		// Decided from the template alone, because the connection is already closed. The result is
		// true when the function has a RETURN table parameter or, failing that, a RETURN export
		// structure. It decides whether RfcSendDataError gets a working body or a commented-out
		// one.
		boolean hasReturn = this.checkforReturn(fTemplate);

		// Rebuilt so that all fragments below share a fresh separator, whatever an earlier call
		// left in the field.
		try { spacer = new Code(" "); } catch (CodeException e) { e.printStackTrace(); }

		System.out.println("Generating Server BoHandler code for "+ Function + "...");
		
		// Fragments are listed in the order they appear in the generated file: package, imports,
		// class header, static repository block, process and its helper methods, then the brace
		// that closes the class opened by generateGenericServerBOHandlerCode.
		// generateRfcSendDataError sets comment_start and comment_end and reads them within its
		// own call, so this path depends on no earlier value of those fields.
		CodeGenerator[] generators = {			
					generatePackageStatement("bapi.server;"),
					generateServerImportStatements(),					
					generateGenericServerBOHandlerCode(Function),		
					this.generateRepositoryDefinition(fTemplate),
					spacer,
					generateServerProcessCode(),
					spacer,
					generateRfcSendDataError(hasReturn),
					spacer,
					generateServerSetBapiReturnStructure(),
					spacer,
					generateServerSetBapiReturnTable(),
					spacer,		
					generateServerCallConsume(),
					spacer,
					generateServerDeliverBusObj(),
					spacer,		
					closeBrace(noTabSpace)
					};
		
		// A CodeException from composing or rendering the fragments is printed and turned into a
		// plain Exception. This ends the call before any file is written.
		Code code = null;
		try { 
			code = new  Code (generators);
			sourceCode = code.generateCode();
		} catch (CodeException e) {
			e.printStackTrace();
			throw new Exception("ERROR: Code could not be generated!" + e.getMessage());
		}
		
		// write code file
		String BoHandlerName = new String(Function);
		// The slash mapping applies only when the name starts with a slash. Example: "/ABC/FUNC"
		// becomes "_ABC_FUNC", the leading underscore is dropped to give "ABC_FUNC", and
		// convertUpperLowerCases then yields "Abc_func". A name with slashes elsewhere, such as
		// "A/B", is left unchanged here.
		if (Function.indexOf("/") == 0){
			BoHandlerName = BoHandlerName.replace('/','_');
			if (BoHandlerName.startsWith("_"))
				BoHandlerName = BoHandlerName.substring(1, BoHandlerName.length());		
		}
		

		BoHandlerName = convertUpperLowerCases(BoHandlerName);
		
		// Java requires a public class to live in a file of the same name. That is why the file
		// name is derived exactly like the class name emitted in the generated header.
		String fileName = BoHandlerName + ".java";
		
		try  { 
			
			//Server codes should be generated under this path. 
			
			generateSourceFile(fileName, sourceCode);

			System.out.println("Successfully generated source code file: "+fileName);
		} catch(Exception e){
			e.printStackTrace();
			throw new Exception("ERROR: Source Code file could not be created!" + e.getMessage());
		}
		
		// compile this		
		try {
			System.out.println("Compiling :"+fileName+"...");
			// compileJava prints compiler errors itself and throws only when no class file
			// appears. That exception is printed here, and the method still returns the generated
			// code.
			compileJava(fileName);
			System.out.println("Successfully compiled: "+fileName);

		} catch(Exception e){
			System.out.println("Failed to compile :"+fileName);
			e.printStackTrace();
		}
		
		// The caller receives the composed Code; the written source file and the compiled class
		// are side effects of this call.
		return code;
	}
	
	/**
	 * Emits the generated process method, the entry point for an inbound RFC call. It looks up the
	 * business object name registered for the function, creates the object, sets the verb from
	 * sVerb, copies the import parameters into the object, clears the function parameters, calls
	 * callConsume synchronously, and then copies the object back into the export parameters. Each
	 * failure branch first writes the error through the generated RfcSendDataError, then logs it
	 * and returns FAIL. A non-SUCCEED result from callConsume is returned unchanged, because
	 * callConsume has already reported the error through RfcSendDataError.
	 */
	private Code generateServerProcessCode(){
		Code code = null;
		
		try { 
			CodeGenerator[] generators = {
					new Code(oneTabSpace + "public int process(JCO.Function function, String listenerThreadName){"),
					spacer,
					new Code(twoTabSpace + "// This method handles the RFC function call"),
					new Code(twoTabSpace + "int returnCode = -1;"),
					new Code(twoTabSpace + "String sReturnCode = null;"),
					new Code(twoTabSpace + "BusinessObjectInterface myBusObj = null;"),
					new Code(twoTabSpace + "String BoName = (String)SapRfcServerConnectorAgent.getBOName(this.getRfcFunctionName());"), 
					spacer,


					new Code(twoTabSpace + "// instantiate a busObj and set values passed by Sap"),
					new Code(twoTabSpace + "try{"),
					new Code(threeTabSpace + "myBusObj = JavaConnectorUtil.createBusinessObject(BoName);"),		
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch(BusObjSpecNameNotFoundException specnfndex){"),
					new Code(threeTabSpace + "RfcSendDataError( CxStatusConstants.FAIL,specnfndex.errorMessage,function,listenerThreadName);"),
					new Code(threeTabSpace + "// 28012  ERROR:  Error in method: process() of the BOHandler {1} ErrorMsg : {}"),
					new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,specnfndex.errorMessage,null,null);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
					closeBrace(twoTabSpace),
					spacer,
					new Code(twoTabSpace + "// Set the object verb  - this was set during generation based on users parameters used with cwsapgen utility"),
					new Code(twoTabSpace + " // This is the verb that will be set on the CW BO when it is sent to a collaboration"),
					new Code(twoTabSpace + "try{"),
					new Code(threeTabSpace + "myBusObj.setVerb(" + "\"" + sVerb +"\"" + ");"),	
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch(BusObjInvalidVerbException invldVerbEx){"),
					new Code(threeTabSpace + "RfcSendDataError( CxStatusConstants.FAIL,invldVerbEx.errorMessage,function,listenerThreadName);"),
					new Code(threeTabSpace + "// 28012  ERROR:  Error in method: process() of the BOHandler {1} ErrorMsg : {}"),
					new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,invldVerbEx.errorMessage,null,null);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "// Convert rfc parameters from RfcGetData to busObj"),
					new Code(twoTabSpace +  "try{"),
					new Code(threeTabSpace + "returnCode = doRfcDatatoBusObj(myBusObj, function , function.getImportParameterList(), \"I\");"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch(CwBoHandlerProcessingFailed BoHProcessFailEx){"),
					new Code(threeTabSpace + "RfcSendDataError( returnCode,BoHProcessFailEx.getMessage(),function, listenerThreadName);"),
					new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,BoHProcessFailEx.getMessage(),null,null);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
					new Code(twoTabSpace + "}"),
					
					new Code(twoTabSpace + "if (returnCode != 0){"),
					new Code(threeTabSpace + "sReturnCode = new Integer(returnCode).toString();"),
					new Code(threeTabSpace + "// 28019 ERROR: Thread: {} Method doRfcGetDataToBusObj() returned failure. ReturnCode {}"),
					new Code(threeTabSpace + "RfcSendDataError( returnCode," + "\"Thread:" +"\" + listenerThreadName +" + "\"" + " Method doRfcGetDataToBusObj() returned failure." + "\"" + ",function,listenerThreadName);"),
					new Code(threeTabSpace + "logMessage(28019,JavaConnectorUtil.XRD_ERROR,listenerThreadName,sReturnCode,null,null);"),		
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),	
					new Code(twoTabSpace + "}"),

					new Code(twoTabSpace + "// initialize parameters (import, export & tables) so when data is returned from CW, only the new da"),
					new Code(twoTabSpace + "// will be returned to SAP"),
					new Code(twoTabSpace + "refreshFunctionParams(function);"),
					spacer,
// use consumeSync
					new Code(twoTabSpace + "// This method calls consumeSync which is a synchronous, blocking call to a CW collaboration"),
					new Code(twoTabSpace + "returnCode = callConsume(myBusObj,listenerThreadName,function);"),
					new Code(twoTabSpace + "// Users can asynchronously post objects and not wait for feedback."),
					new Code(twoTabSpace + "// If you would like to issue an asynchronous call, comment out the callConsume call and activate the following line"),	
					new Code(twoTabSpace + "// returnCode = callDeliverBusObj(myBusObj,listenerThreadName,function);"),

					new Code(twoTabSpace + "if (returnCode != CxStatusConstants.SUCCEED )"),		
					new Code(threeTabSpace + "return returnCode;"),	
					
					spacer,
					new Code(twoTabSpace + "// Convert busObj back to rfc parameter"),
					new Code(twoTabSpace + "// This call is not necessary if you issued an asynchronous call. "),
					new Code(twoTabSpace +  "try{"),
					new Code(threeTabSpace + "returnCode = doBusObjtoRfcData(myBusObj, function, function.getExportParameterList(), \"E\",true);"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch(CwBoHandlerProcessingFailed BoHProcessFailEx){"),
					new Code(threeTabSpace + "RfcSendDataError( returnCode,BoHProcessFailEx.getMessage(),function,listenerThreadName);"),
					new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,BoHProcessFailEx.getMessage(),null,null);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
					new Code(twoTabSpace + "}"),
					
					new Code(twoTabSpace + "if (returnCode != 0) {"),
					new Code(threeTabSpace + "sReturnCode = new Integer(returnCode).toString();"),
					new Code(threeTabSpace + "// 28020  ERROR:\tThread: {} Method doBusObjToRfcSendData() returned failure. ReturnCode {}"),
					new Code(threeTabSpace + "RfcSendDataError( returnCode," + "\"Thread:" +"\" + listenerThreadName +" + "\"" + " Method doBusObjToRfcSendData() returned failure." + "\"" + ",function,listenerThreadName);"),
					new Code(threeTabSpace + "logMessage(28020,JavaConnectorUtil.XRD_ERROR,listenerThreadName,sReturnCode,null,null);"),		
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),		
					new Code(twoTabSpace + "}"),

					new Code(twoTabSpace + "/* 28034 Thread : {1} has successfully processed busObj : {2} and"),
					new Code(twoTabSpace + "returned success to calling SAP Application RfcFunction {3}. */"),
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1,28034,JavaConnectorUtil.XRD_INFO,"),
					new Code(twoTabSpace + "                                listenerThreadName,myBusObj.getName(),this.getRfcFunctionName(),null);"),
					new Code(twoTabSpace + "return CxStatusConstants.SUCCEED;"),
					closeBrace(oneTabSpace)
				};

			
			// A CodeException while building any line skips this assignment, so the method prints
			// the error and returns null.
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
	
		
	/**
	 * Emits callDeliverBusObj, the asynchronous alternative to callConsume; process refers to it
	 * only in a commented-out line. The generated method logs a failure and calls RfcSendDataError
	 * when no subscription exists for the object's name and verb. Otherwise it posts the object
	 * with gotApplEvent, where a return code of 0 counts as delivered.
	 */
	private Code generateServerDeliverBusObj(){
		Code code = null;
		
		try { 
			CodeGenerator[] generators = {
					new Code(oneTabSpace + "public int callDeliverBusObj(BusinessObjectInterface myBusObj, String listenerThreadName, JCO.Function function){"),
					new Code(oneTabSpace + "// implementation for asynchronous posting to Interchange Server"),
					new Code(oneTabSpace + "VisionConnectorAgent myConnectorAgent = new VisionConnectorAgent();"),
					new Code(oneTabSpace + "ReturnStatusDescriptor rtn = new ReturnStatusDescriptor();"), 
					new Code(twoTabSpace + "int returnCode = -1;"), 
					
					spacer,
					new Code(oneTabSpace + "if (!(myConnectorAgent.isSubscribed(myBusObj.getName(),myBusObj.getVerb() ) )){"),		
					new Code(twoTabSpace + "// 28042 Thread {1}: No subscription found for Business Object {2}"),
					new Code(fourTabSpace + " String msg = logMessage(28042,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(), null, null);"),
					new Code(fourTabSpace + "RfcSendDataError( returnCode, msg ,function,listenerThreadName);"),				
					new Code(fourTabSpace + "return CxStatusConstants.FAIL;"),
					new Code(threeTabSpace + "}"),
					
					spacer, 
					new Code(oneTabSpace + "// Post object to the Interchange Server"),
					new Code(oneTabSpace + "returnCode = myConnectorAgent.gotApplEvent(myBusObj);"),
					new Code(oneTabSpace + "if(returnCode == 0){"),
					new Code(twoTabSpace + "// 28043 Thread {1}: Sucessfully delivered object to Interchage Server,"),			
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1,28043,JavaConnectorUtil.XRD_INFO, listenerThreadName, myBusObj.getName(), null, null);"),
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "else {"),
					new Code(twoTabSpace + "// 28044 Thread {1}: Failed to deliver business object {2} to Interchage Server. "),
					new Code(fourTabSpace + "String msg = logMessage(28044,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),"),
					new Code(fourTabSpace + "                                  null,null);"),
					new Code(fourTabSpace + "RfcSendDataError( returnCode, msg,function,listenerThreadName);"),				
					new Code(fourTabSpace + "return CxStatusConstants.FAIL;"),
					new Code(threeTabSpace + "}"),
					new Code(twoTabSpace + "return CxStatusConstants.SUCCEED;"),
					closeBrace(oneTabSpace)	
						};

			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
		
	}
	
	/**
	 * Emits callConsume. It finds the collaboration name in the object's "Server" verb application
	 * text and sends the object with consumeSync, treating descriptor status 0 as success. The
	 * text is split on ';'; the first part up to '=' is discarded, and the next token is read with
	 * '=' as the only delimiter. Example: "CollabName=OrderFlow" gives "OrderFlow". Text with
	 * nothing after '=' raises NoSuchElementException, which, like an empty name, is reported
	 * through RfcSendDataError and returns FAIL.
	 */
	private Code generateServerCallConsume(){
		Code code = null;		
		try { 
			CodeGenerator[] generators = {
					new Code(oneTabSpace + "public int callConsume(BusinessObjectInterface myBusObj, String listenerThreadName, JCO.Function function){"),
					new Code(oneTabSpace + "// Consume sync implementation"),					
					new Code(oneTabSpace + "VisionConnectorAgent myConnectorAgent = new VisionConnectorAgent();"),
					new Code(oneTabSpace + "ReturnStatusDescriptor rtn = new ReturnStatusDescriptor();"), 
					new Code(twoTabSpace + "int returnCode = -1;"), 
					new Code(oneTabSpace + "// Get the collaboration name from Server Verb Apptext"), 
					new Code(oneTabSpace + "StringTokenizer sToken = new StringTokenizer(myBusObj.getVerbAppText(" + "\"" + "Server" + "\"" + ")," + "\";" + "\"" + ");"), 
					new Code(oneTabSpace + "String collabName = new String();"), 
					new Code(oneTabSpace + "if (sToken != null){"),
					new Code(twoTabSpace + "try{"),
					new Code(threeTabSpace + "collabName = sToken.nextToken("  + "\"=" + "\");" ),
					new Code(threeTabSpace + "collabName = sToken.nextToken();"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch(NoSuchElementException noelm){" ),
					new Code(threeTabSpace + "// 28011 ERROR:\tThread {1}: Business Object {2} not sent from SAP because Collaboration name {3} given in the verb Apptext of the BO"),
					new Code(threeTabSpace + "//                is empty. Validate object's verb-appText matches the actual collaboration name"),
					new Code(threeTabSpace + "RfcSendDataError( returnCode," + "\"Collaboration name not maitained in the BusObj: " + "\"" + "+ myBusObj.getName() +" + "\"" + "'Server' VerbApptext" + "\"" + ",function,listenerThreadName);"),
					new Code(threeTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"),	
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),		
					new Code(twoTabSpace + "}"),			
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "else{" ),
					new Code(twoTabSpace + "// 28011 ERROR:\tThread {1}: Business Object {2} not sent from SAP because Collaboration name {3} given in the verb Apptext of the BO"),
					new Code(twoTabSpace + "//                is empty. Validate object's verb-appText matches the actual collaboration name"),
					new Code(twoTabSpace + "RfcSendDataError( returnCode," + "\"Collaboration name not maitained in the BusObj: " + "\"" + "+ myBusObj.getName() +" + "\"" + "'Server' VerbApptext" + "\"" + ",function,listenerThreadName);"),
					new Code(twoTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"),
					new Code(twoTabSpace + "return CxStatusConstants.FAIL;"),	
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "if(collabName == null || collabName.equals(\"\")){"),
					new Code(twoTabSpace + "// 28011 ERROR:\tThread {1}: Business Object {2} not sent from SAP because Collaboration name {3} given in the verb Apptext of the BO"),
					new Code(twoTabSpace + "//                is empty. Validate object's verb-appText matches the actual collaboration name"),
					new Code(twoTabSpace + "RfcSendDataError( returnCode," + "\"Collaboration name not maitained in the BusObj: " + "\"" + "+ myBusObj.getName() +" + "\"" + "'Server' VerbApptext" + "\"" + ",function,listenerThreadName);"),
					new Code(twoTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"),
					new Code(twoTabSpace + "return CxStatusConstants.FAIL;"),					
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "// Send the object to the collaboration for processing"),
					new Code(oneTabSpace + "myConnectorAgent.consumeSync(collabName,myBusObj,rtn);"),
					new Code(oneTabSpace + "if(rtn.getStatus() == 0){"),	
					new Code(twoTabSpace + "/* 28010 consumeSync for busObj : {1} ,Collaboration : {2} ,"),
					new Code(twoTabSpace + "successful. Return message : {3} . */"),
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL4,28010,JavaConnectorUtil.XRD_INFO,"),
					new Code(twoTabSpace + "              myBusObj.getName(), collabName,rtn.toStringMessage().toString(),null);"),
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "else {"),
					new Code(twoTabSpace + "/* 28011 Thread {1}: Business Object {2} consumeSync Errormessage : {3}."),
					new Code(twoTabSpace + "   This error may occur if the collaboration : {4} is not"),
					new Code(twoTabSpace + "   running or due to the collaboration name given in the verb-apptext"),
					new Code(fourTabSpace + "   of the busObj being incorrect. Validate object's verb-apptext"),
					new Code(fourTabSpace + "   matches the actual collaboration name. */"),			
					new Code(fourTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),"),	
					new Code(fourTabSpace + "                                  rtn.getErrorString(), collabName);"),
					new Code(fourTabSpace + "RfcSendDataError( returnCode," + "\"" +"consumeSync Error : " + "\"" + " + rtn.getErrorString() + " + "\"" + ". Collab : " + "\"" ),
					new Code(fourTabSpace + "                  + collabName + " + "\"" + "may not be running. Validate Verb-AppText " + "\"" + ",function,listenerThreadName);"),
					new Code(fourTabSpace + "return CxStatusConstants.FAIL;"),					
					new Code(threeTabSpace + "}"),
					new Code(twoTabSpace + "return CxStatusConstants.SUCCEED;"),
					closeBrace(oneTabSpace)	
						};

			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
	
	/**
	 * Emits the server class declaration and its first members. The class is left open and is
	 * closed by closeBrace(noTabSpace) at the end of generateBapiServerCode. getRfcFunctionName
	 * returns the name exactly as passed in, which the caller has already upper-cased.
	 * getBORepository returns the static repository filled in by generateRepositoryDefinition.
	 */
	private Code generateGenericServerBOHandlerCode(String Function){
		Code code = null;

		try { 
				// Repeats the name mapping in generateBapiServerCode. If the mapping changes in
				// only one of the two places, the public class name no longer matches the file
				// name and javac rejects the file.
				String BoHandlerName = new String(Function);

				if (Function.indexOf("/") == 0){
					BoHandlerName = BoHandlerName.replace('/','_');
					if (BoHandlerName.startsWith("_"))
						BoHandlerName = BoHandlerName.substring(1, BoHandlerName.length());
				}

				BoHandlerName = convertUpperLowerCases(BoHandlerName);
			
			CodeGenerator[] generators = {
					spacer,
					new Code("public class "+ BoHandlerName+ " extends BapiBOHandlerBase implements RfcServerFunction{"),
					new Code(oneTabSpace +"// RfcSever BOHandler for "+Function),	
					new Code(oneTabSpace+"String BoHandlerName = this.getClass().getName();"),
					spacer,
					new Code(oneTabSpace+"// This is the BAPI function that we will support calls from"),
					new Code(oneTabSpace+"public String getRfcFunctionName(){"),
					new Code(twoTabSpace+"return "+ "\""+Function + "\"" + ";"),
					closeBrace(oneTabSpace),
					spacer,
					new Code(oneTabSpace+"public JCO.Repository getBORepository(){"),
					new Code(twoTabSpace+"return repository;"),
					closeBrace(oneTabSpace)
					};
			
			code = new  Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}		

	
	/**
	 * Emits RfcSendDataError, which writes an E-type entry with the return code and message into
	 * the function's RETURN container. The generated body tries the RETURN table first and uses
	 * the export RETURN structure when the table parameter list is null. It also falls back to
	 * that structure when the table lookup throws JCO.Exception; any remaining failure is only
	 * logged. When hasReturn is false, a banner comment and a one-line comment come first and the
	 * whole body is wrapped in comment_start/comment_end, so the generated method compiles with an
	 * empty body for the user to fill in.
	 */
	private Code generateRfcSendDataError(boolean hasReturn){
		Code code = null;
		CodeGenerator[] generators = null;	
		
/* Fill return element if it is standard */
		if (!hasReturn) {
			// Assigned before the banner is built, because the banner reuses comment_start to open
			// its own block comment and the body built below reads both fields again.
			comment_start = "/*";
			comment_end = "*/";
			try {	generators = new CodeGenerator[]{
					new Code(comment_start + header),
					new Code("The function module that this BO Handler supports does not have a standard"),
			    new Code("RETURN container. Therefore, you must specify your own error handling."), 
					new Code("Please implement your error handling within this method."),
					new Code("You can use the generated code that is commented out as a sample for your error handling."), 
					new Code(header + comment_end),
					spacer,
					new Code("// log message: processing failed but no error handling implemented!")
					};
			} catch (CodeException e) { e.printStackTrace(); }
					
		} else {
			comment_start = "";
			comment_end = "";
		}

		
		try { 
			CodeGenerator[] generators1 = {
					new Code(oneTabSpace + "private void RfcSendDataError(int returnCode, String errorMessage,JCO.Function function, String listenerThreadName){"),
					new Code(generators),					
					new Code(comment_start),
					new Code(twoTabSpace + "String sReturnCode = new Integer(returnCode).toString();"),
					new Code(twoTabSpace + "// Set error values in return container"),
					new Code(twoTabSpace + "try"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "JCO.ParameterList p = function.getTableParameterList();"),
					new Code(threeTabSpace + "if (p != null)"),
					new Code(threeTabSpace + "setBapiReturn(p.getTable(\"RETURN\"), \"E\", sReturnCode,errorMessage);"),
					new Code(threeTabSpace + "else"),			
					new Code(threeTabSpace + "{"),
					new Code(threeTabSpace + "p = function.getExportParameterList();"),
					new Code(threeTabSpace + "setBapiReturn(p.getStructure(\"RETURN\"), \"E\", sReturnCode,errorMessage);"),
					new Code(threeTabSpace + "}// end of else"),
					new Code(twoTabSpace + "}// end of try"),
					new Code(twoTabSpace + "catch (JCO.Exception je)"),
					new Code(twoTabSpace +"{"),
					new Code(threeTabSpace + "try"),
					new Code(threeTabSpace + "{"),
					new Code(threeTabSpace + "JCO.ParameterList s = function.getExportParameterList();"),
					new Code(threeTabSpace +"setBapiReturn(s.getStructure(\"RETURN\"), \"E\", sReturnCode,errorMessage);"),
					new Code(threeTabSpace + "}"),
					new Code(threeTabSpace + "catch (Exception ex)"),					
					new Code(threeTabSpace + "{"),
					new Code(threeTabSpace + "// 28041 ERROR: Thread {1}: Failed to set return container."),
					new Code(threeTabSpace + "logMessage(28041,JavaConnectorUtil.XRD_ERROR,listenerThreadName,ex.getMessage(),null,null);"),
					new Code(threeTabSpace + "}"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch (Exception exc)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "// 28041 ERROR: Thread {1}: Failed to set return container."),
					new Code(threeTabSpace + "logMessage(28041,JavaConnectorUtil.XRD_ERROR,listenerThreadName,exc.getMessage(),null,null);"),						
					new Code(twoTabSpace + "}"),
					new Code(comment_end),					
					new Code(oneTabSpace + "}")
					};
			
			code = new Code(generators1);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
	
	
	/**
	 * Emits the structure overload of setBapiReturn. TYPE and MESSAGE are set directly. CODE is
	 * tried first, and NUMBER is used when setting CODE throws JCO.Exception. The generated
	 * setValue calls pass the value first and the field name second.
	 */
	private Code generateServerSetBapiReturnStructure(){
		Code code = null;
		
		try { 
			CodeGenerator[] generators = {
					new Code(oneTabSpace + "public void setBapiReturn(JCO.Structure returnStructure,String TYPE,String CODE, String MESSAGE){"),
					new Code(oneTabSpace + "returnStructure.setValue(TYPE," + "\"TYPE\");"),
					new Code(oneTabSpace + "returnStructure.setValue(MESSAGE," + "\"MESSAGE\");"),
					new Code(oneTabSpace + "// code may not exist, some structures use NUMBER"),
					new Code(oneTabSpace + "try"),
					new Code(oneTabSpace + "{"),
					new Code(twoTabSpace + "returnStructure.setValue(CODE," + "\"CODE\");"),					
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "catch (JCO.Exception e)"),
					new Code(oneTabSpace + "{"),
					new Code(twoTabSpace + "returnStructure.setValue(CODE," + "\"NUMBER\");"),				
					new Code(oneTabSpace + "}"),				
					new Code(oneTabSpace + "}")
					};

			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
		
	
	/**
	 * Emits the table overload of setBapiReturn. It appends a new row before setting any field, so
	 * each call adds one row and leaves earlier rows in place. The CODE-then-NUMBER fallback
	 * matches the structure overload.
	 */
	private Code generateServerSetBapiReturnTable(){
		Code code = null;
		try { 
			CodeGenerator[] generators = {
					new Code(oneTabSpace + "public void setBapiReturn(JCO.Table returnTable,String TYPE,String CODE, String MESSAGE){"),
					new Code(oneTabSpace + "returnTable.appendRow();"), 
					new Code(oneTabSpace + "returnTable.setValue(TYPE," + "\"TYPE\");"),
					new Code(oneTabSpace + "returnTable.setValue(MESSAGE," + "\"MESSAGE\");"),
					new Code(oneTabSpace + "// code may not exist, some structures use NUMBER"),
					new Code(oneTabSpace + "try"),
					new Code(oneTabSpace + "{"),
					new Code(twoTabSpace + "returnTable.setValue(CODE," + "\"CODE\");"),					
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "catch (JCO.Exception e)"),
					new Code(oneTabSpace + "{"),
					new Code(twoTabSpace + "returnTable.setValue(CODE," + "\"NUMBER\");"),				
					new Code(oneTabSpace + "}"),					
					new Code(oneTabSpace + "}")
					};
			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}


	
	/**
	 * The caller supplies the trailing semicolon, e.g. "bapi.server;" gives "package
	 * bapi.server;". The client's "bapi.client ;" is also valid, since Java allows whitespace
	 * before the semicolon.
	 */
	private Code generatePackageStatement(String packageName){
		Code code = null;
		
		try { code = new Code("package "+ packageName); } catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
	

	/**
	 * Imports that the server fragments rely on. java.util.* supplies StringTokenizer and
	 * NoSuchElementException for callConsume, and com.sap.mw.jco.* supplies the JCO types used
	 * throughout the generated class.
	 */
	private Code generateServerImportStatements(){
		Code code = null;
		
		try { 
			CodeGenerator[] generators = {
					spacer,
					new Code("import java.util.*;"),
					spacer,
					new Code("// ValreDor' Sap connector packages"),
					new Code("import com.valredor.connectors.sap.rfcservermodule.*;"), 
					new Code("import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;"), 
					new Code("import com.valredor.connectors.sap.codegen.BapiBOHandlerBase;"), 
					new Code("import com.valredor.connectors.sap.codegen.exception.CwBoHandlerProcessingFailed;"), 
					new Code("// cw packages"),
					new Code("import CxCommon.BusinessObjectInterface;"),
					new Code("import CxCommon.CxObjectContainerInterface;"),
					new Code("import CxCommon.ReturnStatusDescriptor;"),
					new Code("import CxCommon.Exceptions.*;"),
					new Code("import CxCommon.CxStatusConstants;"),
					new Code("import CxCommon.CxObjectAttr;"),
					new Code("import AppSide_Connector.JavaConnectorUtil;"),	
					new Code("// Sap packages"),		
					new Code("import com.sap.mw.jco.*;")
					};

			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;	
	}
	
	/**
	 * Reads the function's metadata through a JCo repository built on the given connection, so it
	 * must run while the connection is still open. Any exception is printed and null is returned
	 * instead of being thrown.
	 */
	private IFunctionTemplate getBapiInterface(JCO.Client connection, String theFunction){

        //Open the repository to see what interfaces we have.
        IFunctionTemplate ftemplate = null;

        try {
            ftemplate = JCO.createRepository("SAPRepository", connection).getFunctionTemplate(theFunction.toUpperCase());
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
		return ftemplate;
	}

	
	/**
	 * Writes the entire generated source as one string followed by a line separator, replacing any
	 * file of the same name.
	 */
	public void generateSourceFile(String SourceFileName, String SourceCode){
		try  { 
			// Relative to the working directory, as in compileJava, and the directory must already
			// exist. An IOException is printed here and rethrown to the caller as a RuntimeException.
			File code = new File("utilities"+SLASH+"generatedfiles", SourceFileName);
			// FileWriter truncates an existing file and writes with the platform's default
			// charset. println catches its own write errors, so only failures when opening or
			// closing the writer reach the catch below.
			FileWriter writer = new FileWriter (code);
			println(writer, SourceCode);
			writer.close();
		} catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("ERROR: Source code file could not be written! " + e.getMessage());
		}
	}
	
	/**
	 * Writes the string followed by the platform line separator. An IOException is printed here
	 * and never reaches the caller.
	 */
	private void println(FileWriter writer, String str) {
		try { writer.write(str + LINE_SEPARATOR); } catch(IOException e){ e.printStackTrace(); }
	}
		
	private Code openBrace(String tabspaces){
		Code code = null;
		
		try { code = new Code(tabspaces + "{"); } catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
	
	/**
	 * Emits "};" rather than "}". Java accepts the extra semicolon as an empty declaration or
	 * empty statement in each place these fragments put it.
	 */
	private Code closeBrace(String tabspaces){
		Code code = null;
		
		try { code = new Code(tabspaces + "};"); } catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
	
	/**
	 * Emits callBapiCommit, which executes the bapicommit function on the given client and then
	 * checks its export RETURN structure with readBapiRc. A JCO.Exception from execute is logged
	 * and thrown as CwBoHandlerProcessingFailed. The outer catch also catches that exception, and
	 * any from readBapiRc, and throws a new one that carries only the message. When nocommit is
	 * true, null is returned; this matches the client header, which then has no bapicommit field,
	 * and doVerbForVision, which then has no commit call.
	 */
	private Code generateBapiCommitCall(boolean nocommit){
		Code code = null;
		if (!nocommit){
			
			try { 
				CodeGenerator[] generators = {
						new Code("public int callBapiCommit(JCO.Client theClient) throws CwBoHandlerProcessingFailed, CwBoHandlerAppResponseTimeout"),
						new Code("{"),
						spacer,
						new Code(oneTabSpace + "int mStatus = CxStatusConstants.FAIL;"),
						new Code(oneTabSpace + "try {"),					   
						new Code(oneTabSpace + "traceMessage(JavaConnectorUtil.LEVEL3, 27032, CxMsgFormat.XRD_INFO, null, null, null, null);"),
						new Code(oneTabSpace + "try"),
						new Code(oneTabSpace + "{"),
						new Code(twoTabSpace + "theClient.execute(bapicommit);"),				
						new Code(oneTabSpace + "}"),
						new Code(oneTabSpace + "catch (JCO.Exception e)"),
						new Code(oneTabSpace + "{"),
						new Code(twoTabSpace + "String msg = logMessage(27019, CxMsgFormat.XRD_ERROR, null, null, null, null);"),
						new Code(twoTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),					
						new Code(oneTabSpace + "}"),
						new Code(oneTabSpace + "//  Read Return"),
						new Code(oneTabSpace + "readBapiRc(bapicommit.getExportParameterList().getStructure(\"RETURN\"));"),
						new Code(oneTabSpace + "}// end of try"),				
						new Code(oneTabSpace + "catch (Exception e)"),
						new Code(oneTabSpace + "{"),
						new Code(twoTabSpace + "String msg = logMessage(27019, CxMsgFormat.XRD_ERROR, null, null, null, null);"),
						new Code(twoTabSpace + "throw new CwBoHandlerProcessingFailed(e.getMessage());"),					
						new Code(oneTabSpace + "}"),
						spacer,
						new Code(oneTabSpace + "// Return Success"),
						new Code(oneTabSpace + "return CxStatusConstants.SUCCEED;"),
						new Code("}")
					};
			
				 code = new Code (generators);
			} catch (CodeException e) { e.printStackTrace(); }
			
		}
		return code;
	}

	/**
	 * Emits readBapiRc for a RETURN structure. A null TYPE is treated as success and only traced.
	 * Otherwise the number comes from NUMBER, or from CODE when reading NUMBER raises
	 * JCO.Exception. Types A and E, compared case-insensitively, are logged and thrown as
	 * CwBoHandlerProcessingFailed; any other type is traced and the method returns normally.
	 */
	private Code generateReadBapiReturnStructure(boolean hasReturn){
		Code code = null;
		
		/* Fill return element if it is standard */
		if (!hasReturn) {
			comment_start = "/*";
			comment_end = "*/";
		} else {			
			comment_start = "";
			comment_end = "";
		}
		
		try { 
			// The comment markers sit outside the method text. With hasReturn false, the signature
			// is commented out too, and the generated class has no structure overload of
			// readBapiRc.
			CodeGenerator[] generators = {
					spacer,
					new Code(comment_start),
					new Code("public void readBapiRc(JCO.Structure Return) throws CwBoHandlerProcessingFailed"),
					new Code("{"),
					new Code(oneTabSpace + "String type = null;"),
					new Code(oneTabSpace + "String no = null;"),
					new Code(oneTabSpace + "String message = null;"),
					new Code(oneTabSpace + "traceMessage(JavaConnectorUtil.LEVEL4, 27033, CxMsgFormat.XRD_INFO, null, null, null, null);"),
					new Code(oneTabSpace + "if (Return.getString(\"TYPE\") != null)"),
					new Code(oneTabSpace + "{"),
					new Code(twoTabSpace + "// Depending on RETURN ddic structure, number field is either \"NUMBER\" or \"CODE\"."),
					new Code(twoTabSpace + "try"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "no = Return.getString(\"NUMBER\");"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch (JCO.Exception o)"),					
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "no = Return.getString(\"CODE\");"),
					new Code(twoTabSpace + "}"),					
					new Code(twoTabSpace + "message = Return.getString(\"MESSAGE\");"),
					new Code(twoTabSpace + "type = Return.getString(\"TYPE\");"),
					new Code(twoTabSpace + "if ((type.equalsIgnoreCase(\"A\")) || (type.equalsIgnoreCase(\"E\")))"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "String msg = logMessage(27015, CxMsgFormat.XRD_ERROR, type, no, message, null);"),
					new Code(threeTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "else"),
					new Code(twoTabSpace + "{"),
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27016, CxMsgFormat.XRD_INFO, type, no, message, null);"),
					new Code(twoTabSpace + "return;"),				
					new Code(twoTabSpace + "}"),					
					new Code(oneTabSpace + "}"),
					new Code(oneTabSpace + "// If structure Return is empty, it will be assumed that processing was successful"),
					new Code(oneTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27036, CxMsgFormat.XRD_INFO, type, no, message, null);"),
					new Code("}"), 
					new Code(comment_end)
					};

			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
    }

	/**
	 * Emits readBapiRc for a RETURN table. Every row is read. A row whose fields cannot be read is
	 * logged and thrown at once. Rows of type A or E only mark the status as failed, so the loop
	 * still logs the rows after them, and after the loop a failed status throws with the values of
	 * the last row read. Example: rows S, E, W trace S, log E as an error, trace W, then throw
	 * with W's type, number and message. An empty table skips the loop and is traced as success.
	 */
	private Code generateReadBapiReturnTable(boolean hasReturn){
		Code code = null;
		
		/* Fill return element if it is standard */
		if (!hasReturn) {
			comment_start = "/*";
			comment_end = "*/";
		} else {			
			comment_start = "";
			comment_end = "";			
		}
		
		try { 
			// Wrapped like the structure variant, so with hasReturn false the table overload is
			// likewise absent from the generated class.
			CodeGenerator[] generators = {
					spacer,
					new Code(comment_start),
					new Code("public void readBapiRc(JCO.Table Return) throws CwBoHandlerProcessingFailed"),
					new Code("{"),
					new Code(oneTabSpace + "String type = null;"),
					new Code(oneTabSpace + "String no = null;"),
					new Code(oneTabSpace + "String message = null;"),	
					new Code(oneTabSpace + "String msg = null;"),
					new Code(oneTabSpace +"int mStatus = CxStatusConstants.SUCCEED;"),
					spacer,
					new Code(oneTabSpace + "traceMessage(JavaConnectorUtil.LEVEL4, 27033, CxMsgFormat.XRD_INFO, null, null, null, null);"),					
					new Code(oneTabSpace + "for (int i=0; i<Return.getNumRows(); i++)"),
					new Code(oneTabSpace + "{"),
					new Code(oneTabSpace + "try"),
					new Code(oneTabSpace + "{"),
					new Code(oneTabSpace + "Return.setRow(i);"),
					new Code(oneTabSpace + "if (Return.getString(\"TYPE\") != null)"),
					new Code(oneTabSpace + "{"),
					new Code(twoTabSpace + "type = Return.getString(\"TYPE\");"),
					new Code(twoTabSpace + "// Depending on RETURN ddic structure, number field is either \"NUMBER\" or \"CODE\"."),
					new Code(twoTabSpace + "try"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "no = Return.getString(\"NUMBER\");"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch (JCO.Exception e)"),					
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "no = Return.getString(\"CODE\");"),
					new Code(twoTabSpace + "}"),					
					new Code(twoTabSpace + "message = Return.getString(\"MESSAGE\");"),					
					new Code(twoTabSpace + "}//end if"),					
					new Code(twoTabSpace + "}//end try"),
					new Code(twoTabSpace + "catch (Exception o)"),
					new Code(twoTabSpace + "{"),
					new Code(oneTabSpace + "// Could not interprete Return structure ==> Failing event"),
					new Code(threeTabSpace + "msg = logMessage(27043, CxMsgFormat.XRD_ERROR, type, no, message, null);"),
					new Code(threeTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "if  (type != null)"),
					new Code(twoTabSpace + "{"),					
					new Code(twoTabSpace + "if ((type.equalsIgnoreCase(\"A\")) || (type.equalsIgnoreCase(\"E\")))"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "msg = logMessage(27015, CxMsgFormat.XRD_ERROR, type, no, message, null);"),
					new Code(threeTabSpace +"mStatus = CxStatusConstants.FAIL;"),				
					new Code(twoTabSpace + "}//end if "),
					new Code(twoTabSpace + "else"),
					new Code(twoTabSpace + "{"),
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27044, CxMsgFormat.XRD_INFO, type, no, message, null);"),				
					new Code(twoTabSpace + "}"),
					
					new Code(twoTabSpace + "}//end if type != null"),
					new Code(oneTabSpace + "}//end of for"),

					new Code(oneTabSpace +"if (mStatus == CxStatusConstants.FAIL)"),
					new Code(twoTabSpace + "{"),
					new Code(twoTabSpace + "msg = logMessage(27046, CxMsgFormat.XRD_ERROR, type, no, message, null);"),
					new Code(twoTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),
					new Code(twoTabSpace + "}"),

					new Code(oneTabSpace + "// If Return is empty, it will be assumed that processing was successful"),
					new Code(oneTabSpace + "if (Return.getNumRows() <= 0) "),
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27036, CxMsgFormat.XRD_INFO, type, no, message, null);"),
					new Code(oneTabSpace + "else"),
					new Code(oneTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27011, CxMsgFormat.XRD_INFO, null, null, null, null);"),
					
					
					new Code("}//end of ReadBapiRc"),
					new Code(comment_end)
					};

			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
    }
		
	/**
	 * Imports for the client fragments. CxMsgFormat, which the client code uses for its
	 * message-format constants, appears here but not in the server imports, because the server
	 * fragments use JavaConnectorUtil constants instead.
	 */
	private Code generateClientImportStatements(){
		Code code = null;
		try { 
			CodeGenerator[] generators = {
					spacer,
					new Code("import java.util.Vector;"),
					new Code("import com.valredor.connectors.sap.visionframework.*;"),				
					new Code("import com.valredor.connectors.sap.bapimodule.VBapiAgent;"),
					new Code("import com.valredor.connectors.sap.codegen.BapiBOHandlerBase;"),
					new Code("import com.valredor.connectors.sap.codegen.exception.*;"), 							
					spacer,
					new Code("// cw packages"),
					new Code("import CxCommon.BOHandlerInterface;"),				
					new Code("import CxCommon.BusinessObject;"),				
					new Code("import CxCommon.BusinessObjectInterface;"),
					new Code("import CxCommon.CxObjectContainerInterface;"),								
					new Code("import CxCommon.ReturnStatusDescriptor;"),
					new Code("import CxCommon.Exceptions.*;"),
					new Code("import CxCommon.CxStatusConstants;"),
					new Code("import CxCommon.CxObjectAttr;"),
					new Code("import CxCommon.CxObjectContainerInterface;"),
					new Code("import CxCommon.CxMsgFormat;"),
		    	new Code("import AppSide_Connector.JavaConnectorUtil;"),
		    	spacer,
					new Code("//Sap packages"),								    											
					new Code("import com.sap.mw.jco.*;"),
					};
			
			code = new Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
			
	}
	
		/**
		 * Emits the client class header and its fields; the class stays open until
		 * closeBrace(noTabSpace) in generateBapiClientCode. Field initializers run in textual
		 * order, so repository must be declared before function and bapicommit, which both call
		 * repository.getFunctionTemplate. With nocommit true, the commit string is empty and its
		 * line holds only indentation.
		 */
		private Code generateGenericClientBOHandlerCode(String Function, boolean nocommit){
		Code code = null;
		String commit = "";
		if (!nocommit)
			commit = "private JCO.Function bapicommit = new JCO.Function(repository.getFunctionTemplate(\"BAPI_TRANSACTION_COMMIT\"));";
		try { 
				String BoHandlerName = new String(Function);

				if (Function.indexOf("/") == 0){
					BoHandlerName = BoHandlerName.replace('/','_');
					if (BoHandlerName.startsWith("_"))
						BoHandlerName = BoHandlerName.substring(1, BoHandlerName.length());
					}

				BoHandlerName = convertUpperLowerCases(BoHandlerName);
			
				CodeGenerator[] generators = {					
					spacer,
					new Code("public class "+ BoHandlerName+ " extends BapiBOHandlerBase implements VisionBOHandlerInterface {"),
					spacer,
					new Code(oneTabSpace + "private IRepository repository = getRepository();"),
					new Code(oneTabSpace +"//The function that is supported by this BO Handler"),
					new Code(oneTabSpace+ "private JCO.Function function = new JCO.Function(repository.getFunctionTemplate(" + "\"" + Function + "\"" + "));"),
					new Code(oneTabSpace+ commit),
					spacer,
					new Code(oneTabSpace + "public "+ BoHandlerName + "()"),
					new Code(oneTabSpace + "{"),
					new Code(oneTabSpace + "}"),
					spacer
				 };
			
				code = new  Code (generators);
			} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
	
		
	/**
	 * Emits doVerbForVision, the client handler's entry point. It validates attributes for the
	 * Create and Update verbs only, opens a client, and copies the object into the import
	 * parameters. It then executes the function, checks RETURN, commits when requested, copies the
	 * export parameters back into the object and returns VALCHANGE. checkBapiRc runs before the
	 * commit, so an A or E entry throws before anything is committed. Every exit calls cleanup
	 * first. A response timeout returns APPRESPONSETIMEOUT, and every other caught exception
	 * returns FAIL with a message in rtn.
	 */
	private Code generateClientdoVerbforVision(String FunctionName,  boolean nocommit){
		Code code = null;
		
		String commentShead = "";
		String commitCall = "";	
		// With nocommit true, both strings stay empty, so the generated method gets two lines of
		// indentation only where the commit step would be.
		if (!nocommit){
			commentShead = "// After successful Bapi Call: call BAPI_TRANSACTIOM_COMMIT";
			commitCall = "this.callBapiCommit(theClient);";		
		}

		try { 
			FunctionName = FunctionName.toUpperCase();

			CodeGenerator[] generators = {
					new Code(oneTabSpace + "public int doVerbForVision(BusinessObjectInterface theObj, ReturnStatusDescriptor rtn)"),
					new Code(oneTabSpace + "{"),
					spacer,
					new Code(twoTabSpace + "//Default processing to failure"),
					new Code(twoTabSpace + "int    mReturnCode = CxStatusConstants.FAIL;"),
					new Code(twoTabSpace + "JCO.Client theClient = null;"),
					spacer,
					new Code(twoTabSpace + "try"),
					new Code(twoTabSpace + "{"),
					new Code(twoTabSpace + "//Start processing"), 
					new Code(twoTabSpace + "this.cleanup(function,theClient);"), 
					spacer, 
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27025, CxMsgFormat.XRD_INFO, theObj.getName(), theObj.getVerb(), null, null);"),
					spacer,
					new Code(twoTabSpace + "// get defaults and check for required fields for Create and Update only"),
					new Code(twoTabSpace + "if ((theObj.getVerb().equalsIgnoreCase(\"Create\")) || (theObj.getVerb().equalsIgnoreCase(\"Update\")))"),
					new Code(twoTabSpace + "{"),
					new  Code(threeTabSpace + "traceMessage(JavaConnectorUtil.LEVEL4, 27021, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"),
					new Code(threeTabSpace + "JavaConnectorUtil.initAndValidateAttributes(theObj);"),
					new Code(twoTabSpace + "}"),
					spacer,
					new Code(twoTabSpace + "// get a new connection to Sap"),
					new Code(twoTabSpace + "theClient = this.getClient();"),
					spacer,
					new Code(twoTabSpace + "//   populate Rfc interface parameters"),
					new Code(twoTabSpace + "mReturnCode = doBusObjtoRfcData(theObj, function, function.getImportParameterList(),\"I\",false);"),
					new Code(twoTabSpace + "if (mReturnCode != CxStatusConstants.SUCCEED)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "this.cleanup(function,theClient);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
					new Code(twoTabSpace + "}"),
					spacer,
					new Code(twoTabSpace + "// Execute Rfc Call"),
					new Code(twoTabSpace + "this.callBapi(theClient,function);"),
					spacer,
					new Code(twoTabSpace + "// After successful RfcCall: check Structure/Table RETURN for Bapi Return Codes E or A that"),
					new Code(twoTabSpace + "// indicate failure"),
					new Code(threeTabSpace + "this.checkBapiRc(function);"),
					spacer,
					new Code(twoTabSpace + commentShead),
					new Code(threeTabSpace + commitCall),
					spacer,
					new Code(twoTabSpace + "// Now create CW Business Object"),
					new Code(twoTabSpace + "mReturnCode = doRfcDatatoBusObj(theObj, function , function.getExportParameterList(), \"E\");"),
					new Code(twoTabSpace + "if (mReturnCode != CxStatusConstants.SUCCEED)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "this.cleanup(function,theClient);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
					new Code(twoTabSpace + "}"),
					spacer,
					new Code(twoTabSpace + "// Clean up"),
					new Code(twoTabSpace + "this.cleanup(function,theClient);"),
					spacer,					
					new Code(twoTabSpace + "// Finally, return success to ICS"),
					new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27034, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"),
					new Code(twoTabSpace + "return CxStatusConstants.VALCHANGE;"),					
					new Code(twoTabSpace + "}//end of try"),
					spacer,
					new Code(twoTabSpace + "catch (CxCommon.Exceptions.SetDefaultFailedException sdfe)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "this.cleanup(function,theClient);"),
					new Code(threeTabSpace + "String msg = logMessage(20059, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"),
					new Code(threeTabSpace + "rtn.setErrorString(msg);"),
					new Code(threeTabSpace + "rtn.setStatus(CxStatusConstants.FAIL);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),					
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch (CxCommon.Exceptions.BusObjSpecNameNotFoundException c)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "this.cleanup(function,theClient);"),
					new Code(threeTabSpace + "String msg = logMessage(20059, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"),
					new Code(threeTabSpace + "rtn.setErrorString(msg);"),
					new Code(threeTabSpace + "rtn.setStatus(CxStatusConstants.FAIL);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),					
					new Code(twoTabSpace + "}"),					
					new Code(twoTabSpace + "catch (CwBoHandlerAppResponseTimeout art)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "this.cleanup(function,theClient);"),
					new Code(threeTabSpace + "rtn.setErrorString(art.getMessage());"),
					new Code(threeTabSpace + "rtn.setStatus(CxStatusConstants.APPRESPONSETIMEOUT);"),
					new Code(threeTabSpace + "return CxStatusConstants.APPRESPONSETIMEOUT;"),
					new Code(twoTabSpace + "}"),					
					new Code(twoTabSpace + "catch (CwBoHandlerProcessingFailed cwpf)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "this.cleanup(function,theClient);"),
					new Code(threeTabSpace + " rtn.setErrorString(cwpf.getMessage());"),
					new Code(threeTabSpace + "rtn.setStatus(CxStatusConstants.FAIL);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),					
					new Code(twoTabSpace + "}"),					
					new Code(twoTabSpace + "catch (Exception e)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "this.cleanup(function,theClient);"),
					new Code(threeTabSpace + " rtn.setErrorString(e.getMessage());"),
					new Code(threeTabSpace + "rtn.setStatus(CxStatusConstants.FAIL);"),
					new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),					
					new Code(twoTabSpace + "}"),
					new Code(oneTabSpace + "}// end of doVerbforVision")
					};

			
			code = new  Code (generators);
		} catch (CodeException e) { e.printStackTrace(); }
		
		return code;
	}
		
	/**
	 * Client counterpart to generateBapiServerCode. It reads only the 'f' key and the logon keys,
	 * decides hasReturn and nocommit from the live connection, then builds, writes and compiles
	 * the client handler. Unlike the server path, it throws an Exception for empty generated text
	 * and for a compile failure, and it returns nothing.
	 */
	public void generateBapiClientCode(Hashtable commandLineParms) throws Exception{
		String Function = new String();
		
		if (commandLineParms.containsKey(new Character('f'))){
			Function = (String) commandLineParms.get(new Character('f'));
			Function = Function.toUpperCase();
		} else throw new Exception("Please specify function module name!");
		
		System.out.println("Generating Bo Handler code for "+ Function.toUpperCase() + "...");
		JCO.Client client = this.getClient(commandLineParms);
		
		boolean hasReturn;
		boolean nocommit;
		// Both checks query the open connection, so they must run before the finally block
		// disconnects it. checkforNoCommit also reads the partner release from the connection
		// attributes.
		try {
			hasReturn = this.checkforReturn(client, Function.toUpperCase());
			nocommit = this.checkforNoCommit(client, Function.toUpperCase());
		} finally { client.disconnect(); }

		try { spacer = new Code(" "); } catch (CodeException e) { e.printStackTrace(); }
		// generateClientIntroComment runs first and rebuilds spacer, which the rest of this array
		// then uses. generatecheckBapiRc and the two readBapiRc generators each set comment_start
		// and comment_end before reading them. As a result, the left-to-right evaluation of this
		// initializer carries no stale marker from one generator to the next.
		CodeGenerator[] generators = {	generateClientIntroComment(),
						spacer,	
						generatePackageStatement("bapi.client ;"),
						spacer,
						this.generateClientImportStatements(),
						spacer,
						this.generateGenericClientBOHandlerCode(Function.toUpperCase(), nocommit),
						spacer,
						this.generateClientdoVerbforVision(Function.toUpperCase(), nocommit),
						spacer,		
						this.generateBapiCommitCall(nocommit),
						spacer,
						generatecheckBapiRc(hasReturn),
						generateReadBapiReturnStructure(hasReturn),
						spacer,
						generateReadBapiReturnTable(hasReturn),
						spacer,
						closeBrace(noTabSpace)
						};

		
		Code code = null;
		
		try { 
			code = new Code(generators);
			sourceCode = code.generateCode();
			// Empty output is treated as a generation failure and reported with the same message
			// used for a CodeException.
			if (sourceCode.equalsIgnoreCase("")) {
				throw new Exception("ERROR: Code could not be generated!");
			}
		} catch (CodeException e) { 
			e.printStackTrace();
			throw new Exception("ERROR: Code could not be generated!" + e.getMessage());
		}
		
		String BoHandlerName;
		try  { 
				BoHandlerName = new String(Function);

				if (Function.indexOf("/") == 0){
					BoHandlerName = BoHandlerName.replace('/','_');
					if (BoHandlerName.startsWith("_"))
						BoHandlerName = BoHandlerName.substring(1, BoHandlerName.length());
					}

				BoHandlerName = convertUpperLowerCases(BoHandlerName);
				// From here on, BoHandlerName holds the file name with its extension; both
				// generateSourceFile and compileJava expect that form.
				BoHandlerName = BoHandlerName + ".java";
			generateSourceFile(BoHandlerName, sourceCode);
			System.out.println("Successfully generated source code file: "+BoHandlerName);
		} catch(Exception e){ e.printStackTrace();
			throw new Exception("ERROR: Source code file could not be created!" + e.getMessage());
		}
		
		// compile the BO Handler code
		try {
			// compileJava throws when no class file appears, and that exception is turned into an
			// Exception here. Compiler messages that it only prints do not stop the call.
			compileJava(BoHandlerName);
			System.out.println("Successfully compiled: " + BoHandlerName);
		} 
		catch(Exception e){ e.printStackTrace();
			throw new Exception("ERROR: Compilation error occured!" + e.getMessage());
		}
		
		return;
	}
	
	/**
	 * Compiler errors and a failed launch are only printed. A missing class file is printed and
	 * then thrown as a RuntimeException. Callers' catch blocks therefore see only unchecked
	 * exceptions. javac is taken from the PATH and given this JVM's classpath. Paths are relative
	 * to the working directory.
	 */
	protected void compileJava(String JavaFileName) {
		Runtime 	mRunTime;
		Process  mJavaCompProc;
		int 	statusOfCall;
		String  sPathJavaSrcOnly;
		String sClasspath;
		// Must match the path used by generateSourceFile, so both build it from "utilities",
		// SLASH, "generatedfiles" and the file name.
		String sPathJavaSrcClass = new File("utilities"+ SLASH + "generatedfiles", JavaFileName).getPath();
		String[] sPathJavacCompileInfo;
		
		statusOfCall = 1; // set to checking status;
		InputStream      fileInputStream;
		InputStreamReader  fileInputStreamReader;
		BufferedReader  fileBufferedReader;
		StringTokenizer  tokenString;


		sPathJavacCompileInfo = new String[4];

		// Path of the source file without its extension
		sPathJavaSrcOnly = sPathJavaSrcClass;
		// Takes the text before the first dot as the base path for the class file. Example:
		// "utilities/generatedfiles/Abc_func.java" gives "utilities/generatedfiles/Abc_func". A
		// dot earlier in the path would end the base path there.
		tokenString = new StringTokenizer(sPathJavaSrcOnly, ".");
		sPathJavaSrcOnly = tokenString.nextToken();
		tokenString = null;

		mRunTime = Runtime.getRuntime();
		sClasspath = System.getProperty("java.class.path");

		// Compile the Java source
		try {
			// Passing the command as an argument array rather than as one string keeps a classpath
			// that contains spaces as a single argument to javac.
			sPathJavacCompileInfo[0] = new String("javac");
			sPathJavacCompileInfo[1] = new String("-classpath");
			sPathJavacCompileInfo[2] = new String (sClasspath);
			sPathJavacCompileInfo[3] = new String (sPathJavaSrcClass);

String MyCompileString = 	new StringBuffer()
.append("javac -classpath ")
.append("\"" + sClasspath + "\" ")
.append(sPathJavaSrcClass + "").toString();


			// No -d option is given, so javac writes the class file next to the source, which is
			// where the existence check after waitFor looks for it.
			mJavaCompProc = mRunTime.exec(sPathJavacCompileInfo);
			
		} catch(IOException fileIoEx) {
			mJavaCompProc = null;
			statusOfCall = 0;
			System.out.println("Compilation , -2, Fail to create a subprocess to run the Java compiler.  " + fileIoEx.toString());
			return;
		} catch(SecurityException fileSecurityEx) {
			mJavaCompProc = null;
			statusOfCall = 0;
			System.out.println("Compilation, -2, Fail to create a subprocess to run the Java compiler.  " + fileSecurityEx.toString());
			return;
		}

		sPathJavacCompileInfo = null;

		try {
			// Only the error stream is read, and it is drained to the end before waitFor, so the
			// child process is not left blocked on a full output pipe.
			fileInputStream = mJavaCompProc.getErrorStream();
			fileInputStreamReader = new InputStreamReader(fileInputStream);
			fileBufferedReader = new BufferedReader(fileInputStreamReader);

			// Two message shapes are recognised: "path:line: text" and "path(line)" followed by
			// text. Example: "utilities/generatedfiles/Abc_func.java:12: cannot find symbol" gives
			// theCode "12" and atLine "cannot find symbol".
			String filename = new StringBuffer().append(sPathJavaSrcClass).append(":").toString();
			String line; 
			while( (line =  fileBufferedReader.readLine() ) != null) {
				System.out.println(line);
				boolean boolFilenameRecognized = false;
				
				String atLine = "";

				String pattern = "";
				int pLoc = line.indexOf(filename);
				if (pLoc != -1) { 
					pattern = filename;
					boolFilenameRecognized = true;
				}
				else { 
					pattern = sPathJavaSrcClass+"(";
					pLoc = line.indexOf(pattern);
				}
				if (pLoc != -1) { 
					String theCode;
					// The substring starts at the pattern's length, not at pLoc plus that length,
					// so the path must start the message line for the number to be cut out
					// correctly.
					int beginCode = pattern.length();
					int endCode;
					
					if (boolFilenameRecognized == true) {										
						endCode = line.indexOf(":",beginCode+1);
						theCode = line.substring(beginCode, endCode); 
						atLine = line.substring(endCode+2);
					}
					else { 
						endCode = line.indexOf(")",beginCode+1);
						theCode = line.substring(beginCode, endCode);
						atLine = line.substring(endCode+2);
					}	

					// Each recognised message is mapped back to a source location. A number that
					// does not parse raises NumberFormatException, which neither this method nor
					// handleCompileErrorString catches.
					handleCompileErrorString(sPathJavaSrcClass, theCode, atLine);				
				}

			}

			fileBufferedReader.close();			
			fileInputStreamReader.close();			
			fileInputStream = null;

		} catch(IOException fileIoEx) {
			fileBufferedReader = null;

			fileInputStreamReader = null;
			fileInputStream = null;
			mJavaCompProc = null;
			statusOfCall = 0;
			System.out.println("Compilation, -2, Fail to get Java compilation result.");
			return;
		}

		try {
			// Waits for javac to exit. Its exit code is not examined, so success is judged only by
			// whether the class file exists.
			mJavaCompProc.waitFor();
		} catch(InterruptedException fileIoEx) {
			mJavaCompProc = null;
			mRunTime = null;
			statusOfCall = 0;
			System.out.println("Compilation, -2, The compiling subprocess has been interrupted.");
			return;
		}

		mJavaCompProc = null;
		mRunTime = null;

		//verify if .class file is created.
		if (statusOfCall != 0) {
			File src = null;
			File clss = null;
			// checking if .class file has been created.
			clss = new File(sPathJavaSrcOnly+".class");
			if  (!clss.exists()) {
				System.out.println("Compilation, -2, Failed to create the class file.");
				throw new RuntimeException("Compilation, -2, Failed to create the class file.");
			}

			// checking the source file
			src = new File(sPathJavaSrcClass);
			if  (!src.exists()) {
				System.out.println("Compilation, -2,Unable to generate the source file.");
				return;
			}

		}
	}
	
	
	
	protected void handleCompileErrorString (String whichFile, String line, String atLine) 
												 
	{
		String whichLine = "";
		// A non-numeric value from compileJava's parsing throws NumberFormatException out of this
		// method.
		int problemLine = Integer.valueOf(line).intValue();
		String srcLine;
		File src;
		InputStream fileInputStream;
		InputStreamReader fileInputStreamReader;
		BufferedReader fileBufferedReader;
		int count = 0; 
		int markLine = 0; 
		int userLine = 0;
		Stack markers = new Stack();
		Stack corresMarkers = new Stack();

		try {
			src = new File(whichFile);
			fileInputStream = new FileInputStream(src);
			fileInputStreamReader = new InputStreamReader(fileInputStream);
			fileBufferedReader = new BufferedReader(fileInputStreamReader);			

			while ( (srcLine = fileBufferedReader.readLine() ) != null) {
			
				count++;
							
				// The reported line and every line after it are not scanned, so only markers
				// opened before the error count.
				if ( count >= problemLine) 
					break;

				int indexMarkBegin = 0; 
				int indexMarkEnd = 0;
				
				indexMarkBegin = srcLine.indexOf("//**+**+** gencode marker: begin"); 
				if (indexMarkBegin > -1 ){
					markers.push(srcLine);
					corresMarkers.push(new Integer(count));
				}
				indexMarkEnd = srcLine.indexOf("//**+**+** gencode marker: end");
				if (indexMarkEnd > -1 ) {
					// An end marker with no open begin marker is ignored rather than reported.
					try {
						markers.pop();
						corresMarkers.pop();
					} catch (EmptyStackException empty) {}
				}	  
			}	  
			fileBufferedReader.close();		
			fileInputStreamReader.close();		

		} catch(IOException fileIoEx) {
			// A read failure abandons the mapping without output; compileJava has already printed
			// the raw compiler line.
			return;
		} 

		try {
			if  (markers.empty()) {

				// can't find a nearby source line marker
				// show the compiler message
				System.out.println("Compilation, -2, Error at indeterminate location, "+atLine);
				System.out.println("\tadditional, -2,Indeterminate location is often due to a missing scopeterminator (e.g. \")\" or \"}\" ) in USER code or declaration");
				return;
			}
			else {
				srcLine = (String) markers.pop();
				int whichMarker = ((Integer)corresMarkers.pop()).intValue();
				markLine = problemLine - whichMarker;
			}
		} catch (EmptyStackException empty) {
			// should not run into that situation, program logic error
			System.out.println("Compilation, -2, Internal error at line "+line+", "+atLine);
		}
		         
		String s2 = srcLine.trim();
		StringTokenizer st = new StringTokenizer(s2, " ");
		String ignore = st.nextToken();		//**+**+**
		ignore = st.nextToken();		//gencode
		ignore = st.nextToken();		//marker:
		ignore = st.nextToken();		//begin

		// context of the marker
		String context = st.nextToken();	

		// USER-IMPORTS prints the offset inside the import block, and BRANCH prints the compiler
		// message. A context that matches none of the four names prints an internal-error note
		// with the original line number.
		if (context.equals("CODE")) {
			// nextToken(".") switches the delimiter to '.', so the returned text runs from the
			// current position to the next dot.
			String bObjName = st.nextToken(".");
			int userline = markLine;
		}
		else if (context.equals("USER-IMPORTS")) {
			System.out.println("User Import, -2, line : "+markLine+", "+atLine);
		}
		else if (context.equals("SERVICE-PORT")) {
			String bObjName = st.nextToken(".");
			int userline = markLine;
		} 
		else if (context.equals("BRANCH")) {
			String bObjName = st.nextToken(".");			
			int userline = markLine;
			System.out.println("Transition Evaluation, -2, rest; "+atLine);
		}
		else {
			System.out.println("Compilation, -2, Internal error near line "+line+", "+atLine);
		}
		return;
	}
	
		/**
		 * Lower-cases the whole name, then upper-cases its first character, e.g. "BAPI_PO_CREATE"
		 * becomes "Bapi_po_create". An empty string throws ArrayIndexOutOfBoundsException at
		 * strBuffer[0]. A function name of just "/" arrives here empty after the slash mapping.
		 */
		private String convertUpperLowerCases(String str){
			String lowerCase = new String();
			String upperCase = new String();
	
			lowerCase = str.toLowerCase();
			char[] strBuffer = lowerCase.toCharArray();
			char c = strBuffer[0];
			c = Character.toUpperCase(c);
			strBuffer[0] = c;
			upperCase = String.copyValueOf(strBuffer);
			
				return upperCase;
		}
	
	/**
	 * Returns a single fixed comment line for the top of the client file. It also rebuilds spacer,
	 * and the remaining entries of generateBapiClientCode's fragment array use that rebuilt value.
	 */
	private Code generateClientIntroComment(){

		try { spacer = new Code(" "); } catch (CodeException e) { e.printStackTrace(); }
		Code code = null;
		
		try{  
			CodeGenerator[] generators = {
					new Code("// This code is generated as of ValreDor' SAP connector version 4.3.BETA")				
					};
			code = new Code(generators);		
		} catch( Exception e ) { 
			e.printStackTrace();
		} 
		
		return code;
	}
	
/**
 * Emits checkBapiRc, which the generated doVerbForVision calls after executing the function. It
 * passes the RETURN table to readBapiRc. CwBoHandlerProcessingFailed has its own catch that
 * rethrows it unchanged; without it, the following catch of Exception would send it to the
 * structure fallback. Any other exception, including the NullPointerException from a null table
 * list, leads to readBapiRc on the export RETURN structure. A missing export list or a
 * JCO.Exception there is logged and thrown as CwBoHandlerProcessingFailed.
 */
private Code generatecheckBapiRc(boolean hasReturn){
		Code code = null;

		CodeGenerator[] generators = null;
		/* Fill return element if it is standard */
		if (!hasReturn) {
			// With hasReturn false, the banner and a trace call are emitted as live code ahead of
			// the commented-out body. The generated method then only traces and returns, and
			// doVerbForVision continues as if processing had succeeded.
			comment_start = "/*";
			comment_end = "*/";
			try {
				generators = new CodeGenerator[]{
						new Code(comment_start + header),
						new Code("The function module that this BO Handler supports does not have a standard"),
				    new Code("RETURN container. Therefore, you must specify your own error handling."), 
						new Code("Please implement your error handling within this method."),
						new Code("You can use the generated code that is commented out as a sample for your error handling."), 
						new Code("NOTE: If you want to fail an event, you must throw exception CwBOHandlerProcessingFailed."),
						new Code(header + comment_end),
						spacer,
						new Code("// trace message: No error handling implemented, assuming successful processing in Sap"),
						new Code("traceMessage(JavaConnectorUtil.LEVEL1, 27048, CxMsgFormat.XRD_INFO, null, null, null, null);")
						};
				} catch (CodeException e) { e.printStackTrace(); }
					
		} else {
			comment_start = "";
			comment_end = "";			
		}
		
		try { 
			// The body tries the table parameter before the export structure, the same order used
			// by checkforReturn and RfcSendDataError.
			CodeGenerator[] generators1 = {
					spacer,
					new Code("public void checkBapiRc(JCO.Function function) throws CwBoHandlerProcessingFailed"),
					new Code("{"),
					new Code(generators),
					new Code(comment_start),
					new Code(oneTabSpace + "try"),
					new Code(oneTabSpace + "{"),
					new Code(twoTabSpace + "JCO.ParameterList p = function.getTableParameterList();"),
					new Code(threeTabSpace + "this.readBapiRc(p.getTable(\"RETURN\"));"),					
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch (CwBoHandlerProcessingFailed cw)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "throw cw;"),				
					new Code(twoTabSpace + "}"),
					new Code(twoTabSpace + "catch (Exception e)"),
					new Code(twoTabSpace + "{"),
					new Code(threeTabSpace + "try"),
					new Code(threeTabSpace + "{"),
					new Code(threeTabSpace + "JCO.ParameterList p = function.getExportParameterList();"),
					new Code(threeTabSpace + "if (p != null)"),
					new Code(threeTabSpace + "this.readBapiRc(p.getStructure(\"RETURN\"));"),
					new Code(threeTabSpace + "else"),			
					new Code(threeTabSpace + "{"),
					new Code(threeTabSpace + "String msg = logMessage(27045, CxMsgFormat.XRD_INFO, null,"+
							"null, null, null);"),
					new Code(threeTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),
					new Code(threeTabSpace + "}"),
					new Code(threeTabSpace + "}//end try"),
					new Code(threeTabSpace + "catch (JCO.Exception o)"),
					new Code(threeTabSpace + "{"),
					new Code(threeTabSpace + "String msg = logMessage(27045, CxMsgFormat.XRD_INFO, null,"+
							"null, null, null);"),

					new Code(threeTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),
					new Code(threeTabSpace + "}"),				
					
					new Code(oneTabSpace + "}"),
					new Code(comment_end),
					new Code("}// end of checkBapiRc")
					};

			
			code = new Code (generators1);
		} catch (CodeException e) { e.printStackTrace(); }

		return code;
	}
	
	/**
	 * Builds a JCo client from String keys. CLIENT, SYSNR, HOSTNAME, USER, PASSWORD and LANGUAGE
	 * are required and checked in that order, so only the first missing key is reported; RFC_TRACE
	 * defaults to "0". Values are cast to String, so a non-String value raises ClassCastException.
	 * The connection is returned open, and both entry points disconnect it in a finally block.
	 */
	private JCO.Client getClient(Hashtable commandLineParms) throws Exception{
		String logon_client = null;
		String logon_systemnumber = null;
		String logon_hostname = null;
		String logon_user = null;
		String logon_password = null;
		String logon_language = null;
		String logon_rfctrace = null;
		JCO.Client mConnection = null;
		
		if (commandLineParms.containsKey("CLIENT")){
				logon_client = (String) commandLineParms.get("CLIENT");
		} else{ throw new Exception("Sap Client missing! Please check and maintain your Rfc parameters."); }

		if (commandLineParms.containsKey("SYSNR"))
				logon_systemnumber = (String) commandLineParms.get("SYSNR");
		else{ throw new Exception("Sap system id missing! Please check and maintain your Rfc parameters."); }

		if (commandLineParms.containsKey("HOSTNAME"))
				logon_hostname = (String) commandLineParms.get("HOSTNAME");
		else{ throw new Exception("Sap host name missing! Please check and maintain your Rfc parameters."); }

		if (commandLineParms.containsKey("USER"))
				logon_user = (String) commandLineParms.get("USER");
		else{ throw new Exception("Sap user name missing! Please check and maintain your Rfc parameters."); }

		if (commandLineParms.containsKey("PASSWORD"))
				logon_password = (String) commandLineParms.get("PASSWORD");
		else{ throw new Exception("Sap password missing! Please check and maintain your Rfc parameters."); }

		if (commandLineParms.containsKey("LANGUAGE"))
				logon_language = (String) commandLineParms.get("LANGUAGE");
		else{ throw new Exception("Sap user language missing! Please check and maintain your Rfc parameters."); }

		if (commandLineParms.containsKey("RFC_TRACE"))
				logon_rfctrace = (String) commandLineParms.get("RFC_TRACE");
		else{ logon_rfctrace = "0"; }

			// Connect to SAP
			try {
				 // The keys follow JCo's logon property names. "ashost" with "sysnr" selects a
				 // direct connection to one application server rather than load balancing.
				 mConnection = JCO.createClient(new String[][] { 
						 									{"client", logon_client},
						 									{"user", logon_user},
						 									{"passwd", logon_password},
						 									{"lang", logon_language},
				 											{"trace", logon_rfctrace},
				 											{"ashost", logon_hostname}, 
				 											{"sysnr", logon_systemnumber}
				 									});
				 
				 mConnection.connect();
				 
			}catch (JCO.Exception ex1){ 
				throw new Exception("Could not establish connection to Sap. Please check your cwsaplogon.ini file");
			}
			
			return mConnection;
	}

	/**
	 * Reports whether the function has a RETURN table parameter or, failing that, a RETURN export
	 * structure. The lookups are made only for the exception they raise when the parameter is
	 * absent; their results are discarded. A null table list throws NullPointerException, which
	 * the broad catch also routes to the export-structure check. Building the repository and the
	 * function object happens outside the try, so errors there propagate to the caller.
	 */
	private boolean checkforReturn(JCO.Client connection, String theFunction) {

			//Open the repository to see what interfaces we have.
			IFunctionTemplate ftemplate = null;
			
			ftemplate = JCO.createRepository("SAPRepository", connection).getFunctionTemplate(theFunction);
			
			JCO.Function f = new JCO.Function(ftemplate);
			
			try {
				JCO.ParameterList p = f.getTableParameterList();
				JCO.Table s1 = p.getTable("RETURN");
			} catch (Exception e) {
				// try export parameter list
				try {
					JCO.ParameterList p1 = f.getExportParameterList();
					if (p1 != null) {
						JCO.Structure s2 = p1.getStructure("RETURN");
					} else {
						return false;
					}
				} catch (JCO.Exception o) {
					return false;
				}
			}
			return true;
		}
	
	// pass in the function template instead
	private boolean checkforReturn(IFunctionTemplate ftemplate) {			
			
			// Runs the same test as the connection-based overload, but on a template fetched
			// earlier, so the server path can run it after the connection is closed.
			JCO.Function f = new JCO.Function(ftemplate);
			
			try {
				JCO.ParameterList p = f.getTableParameterList();
				JCO.Table s1 = p.getTable("RETURN");
			} catch (Exception e) {
				// try export parameter list
				try {
					JCO.ParameterList p1 = f.getExportParameterList();
					if (p1 != null) {
						JCO.Structure s2 = p1.getStructure("RETURN");
					} else {
						return false;
					}
				} catch (JCO.Exception o) {
					return false;
				}
			}
			return true;
		}
	
	/**
	 * Decides whether the client handler gets a commit step; true means no commit. A partner
	 * release beginning with "3" always gives true. Otherwise, only a function whose upper-cased
	 * name starts with "BAPI" gets a commit: "bapi_x" gets one, "Z_FOO" does not.
	 */
	private boolean checkforNoCommit(JCO.Client client, String theFunction) {
		// Determine wether more than just transaction commit is supported
		JCO.Attributes att = client.getAttributes();
		String release = att.getPartnerRelease();		
		if (release.startsWith("3")) return true;	// only BapiTransactionCommit exists
		if (theFunction.toUpperCase().startsWith("BAPI")) return false;	// try commit 
		return true;
	}
	
	/**
	 * Emits a static repository field and a static initializer that register the function
	 * interface and its structure types in a JCo repository cache. This makes the metadata read at
	 * generation time available to the handler through getBORepository. The initializer declares
	 * one meta variable, which generateRepositoryFInterface and generateRepositoryStructures
	 * reassign for each definition, so their output must stay inside this block.
	 */
	private Code generateRepositoryDefinition(IFunctionTemplate ftemplate){
	Code code = null;
		
		try { 
			CodeGenerator[] generators = {
					spacer,
					new Code(oneTabSpace + "protected static JCO.Repository repository;"),
					new Code(oneTabSpace + "static {"),
					spacer,
					new Code(twoTabSpace + "// *** DO NOT CHANGE CODE IN THIS SECTION UNLESS THE BAPI INTERFACE CHANGES *** "),	
					new Code(twoTabSpace + "repository = new JCO.Repository(" +"\"BORepository\",\"PoolName\"" + ");"),										
					spacer,
					new Code(twoTabSpace + "JCO.MetaData meta = null;"),
					generateRepositoryFInterface(ftemplate),
					generateRepositoryStructures(ftemplate),				
					new Code(oneTabSpace + "}")
					};

			// Any exception, including one from the nested generators, is printed and null is
			// returned for the whole block.
			code = new  Code (generators);
		} catch (Exception e) { e.printStackTrace(); }
		
		return code;
	
	}
	
	/**
	 * Emits the function interface definition: one addInfo line for each import, export and table
	 * parameter, in that order, each tagged with its direction constant. Table parameters get the
	 * literal 0 rather than a named constant. The definition is then added with
	 * addFunctionInterfaceToCache. Any exception is printed and null is returned.
	 */
	private Code generateRepositoryFInterface(IFunctionTemplate rfc){
		Code code = null;
		try{  
			Vector definitions = new Vector();

			definitions.add(new Code (twoTabSpace + "//Add function " + rfc.getName() + " to cache);"));
			definitions.add(new Code (twoTabSpace + "meta = new JCO.MetaData(" + "\"" + rfc.getName() + "\"" + ");"));

			int count = 1;

			int cf1; //current field 1
			
			// The separate null checks let a function with no import, export or table parameters
			// skip that loop without failing.
			if( rfc.getImportParameterList() != null ) { 
				for( cf1=0; cf1<rfc.getImportParameterList().getFieldCount(); cf1++) { 
					definitions.add(this.generateRepositoryField(rfc.getImportParameterList(), cf1, "JCO.IMPORT_PARAMETER"));
				} 
			}
			if( rfc.getExportParameterList() != null ) { 
				for( cf1=0;cf1 <rfc.getExportParameterList().getFieldCount(); cf1++) { 
					definitions.add(this.generateRepositoryField(rfc.getExportParameterList(), cf1, "JCO.EXPORT_PARAMETER"));
				} 
			}
			if( rfc.getTableParameterList() != null ) { 
				for( cf1=0; cf1<rfc.getTableParameterList().getFieldCount(); cf1++) { 
					definitions.add(this.generateRepositoryField(rfc.getTableParameterList(), cf1,  "0"));
				} 
			}
			definitions.add(new Code (twoTabSpace + "repository.addFunctionInterfaceToCache(meta);"));				
			definitions.add(spacer);
			
			definitions.trimToSize();

					
			// The Vector is copied into a CodeGenerator array because Code is built from an array
			// of generators.
			CodeGenerator[] generators = new CodeGenerator[definitions.size()]; for( int i=0; i<definitions.size(); i++ ) { generators[i] = (Code) definitions.get(i); }
			code = new Code (generators);
		} catch( Exception e ) { 
			e.printStackTrace();
		} 
		return code;
	}
	
	/**
	 * Emits one structure definition for each distinct type behind the structure-typed import and
	 * export parameters and behind every table parameter. Each definition lists the type's fields
	 * and is added with addStructureDefinitionToCache. names records the type names already
	 * emitted across all three lists, so two import parameters of the same structure type produce
	 * a single block. The fields of each type get the direction constant of the list in which the
	 * type was first found.
	 */
	private Code generateRepositoryStructures(IFunctionTemplate ftempate) {
		Code code = null;
		
		// Only the keys matter; the values are empty strings.
		Hashtable names = new Hashtable();
		
		try { 
			Vector structures = new Vector();
			int cc;
			if( ftempate.getImportParameterList() != null ) { 
				for( cc=0; cc<ftempate.getImportParameterList().getFieldCount(); cc++) {
					if( ftempate.getImportParameterList().isStructure(cc) && names.containsKey(ftempate.getImportParameterList().getTabName(cc) ) == false) {
						structures.add(spacer);
						structures.add(new Code(twoTabSpace + "// Add structure " + ftempate.getImportParameterList().getTabName(cc) + " to cache"));
						structures.add(new Code(twoTabSpace + "meta = new JCO.MetaData(" + "\"" +  ftempate.getImportParameterList().getTabName(cc) + "\"" + ");"));
						for( int i=0; i<ftempate.getImportParameterList().getMetaData(cc).getFieldCount(); i++) { 
							structures.add(generateRepositoryField(ftempate.getImportParameterList().getMetaData(cc), i, "JCO.IMPORT_PARAMETER"));
						} 
						structures.add(new Code(twoTabSpace + "repository.addStructureDefinitionToCache(meta);"));
						structures.add(spacer);
						names.put(ftempate.getImportParameterList().getTabName(cc),"");
					} 
				} 
			}
			if( ftempate.getExportParameterList() != null ) { 
				for( cc=0; cc<ftempate.getExportParameterList().getFieldCount(); cc++) {
					if( ftempate.getExportParameterList().isStructure(cc) && names.containsKey(ftempate.getExportParameterList().getTabName(cc) ) == false) {
						structures.add(spacer);
						structures.add(new Code(twoTabSpace + "// Add structure " + ftempate.getExportParameterList().getTabName(cc) + " to cache"));
						structures.add(new Code(twoTabSpace + "meta = new JCO.MetaData(" + "\"" +  ftempate.getExportParameterList().getTabName(cc) + "\"" + ");"));
						for( int i=0; i<ftempate.getExportParameterList().getMetaData(cc).getFieldCount(); i++) { 
							structures.add(generateRepositoryField(ftempate.getExportParameterList().getMetaData(cc), i, "JCO.EXPORT_PARAMETER"));
						} 
						structures.add(new Code(twoTabSpace + "repository.addStructureDefinitionToCache(meta);"));
						names.put(ftempate.getExportParameterList().getTabName(cc),"");
					} 
				} 
			}
			if( ftempate.getTableParameterList() != null ) { 
				for( cc=0; cc<ftempate.getTableParameterList().getFieldCount(); cc++) {
					// Table parameters are not filtered with isStructure; each one is looked up by
					// its type name.
					if( names.containsKey(ftempate.getTableParameterList().getTabName(cc) ) == false) {
						structures.add(spacer);
						structures.add(new Code(twoTabSpace + "// Add structure " + ftempate.getTableParameterList().getTabName(cc) + " to cache"));
						structures.add(new Code(twoTabSpace + "meta = new JCO.MetaData(" + "\"" +  ftempate.getTableParameterList().getTabName(cc) + "\"" + ");"));
						for( int i=0; i<ftempate.getTableParameterList().getMetaData(cc).getFieldCount(); i++) { 
							structures.add(generateRepositoryField(ftempate.getTableParameterList().getMetaData(cc), i, "0"));
						} 
						structures.add(new Code(twoTabSpace + "repository.addStructureDefinitionToCache(meta);"));
						names.put(ftempate.getTableParameterList().getTabName(cc),"");
					} 
				} 
			}
			structures.trimToSize();
			
			CodeGenerator[] generators = new CodeGenerator[structures.size()]; for( int i=0; i<structures.size(); i++ ) { generators[i] = (Code) structures.get(i); }
			code = new Code (generators);
		} catch( Exception e ) { 
			e.printStackTrace();
		} 
		return code;
	} 


	/**
	 * Renders one addInfo call from a single field's metadata: name, a JCO.TYPE_ constant built
	 * from the type string, length, offset, decimals, direction and type name. Structure and table
	 * fields carry their type name, while plain fields pass null. Example: a CHAR import field
	 * NAME with length 18, offset 0 and 0 decimals becomes
	 * meta.addInfo("NAME",JCO.TYPE_CHAR,18,0,0,JCO.IMPORT_PARAMETER,null);.
	 */
	private Code generateRepositoryField(IMetaData parent, int field, String direction) { 
			try { 
				Code ret; 
				if( parent.isStructure(field) || parent.isTable(field) ) { 
					ret = new Code(twoTabSpace + "meta.addInfo(" + "\"" + parent.getName(field) + "\"" + "," + "JCO.TYPE_" + parent.getTypeAsString(field) + "," + parent.getLength(field) + "," + parent.getOffset(field) + "," + parent.getDecimals(field) + "," + direction + "," + "\"" + parent.getTabName(field) + "\"" + ");"); 
				} 
				else { 
					ret = new Code(twoTabSpace + "meta.addInfo(" + "\"" + parent.getName(field) + "\"" + "," + "JCO.TYPE_" + parent.getTypeAsString(field) + "," + parent.getLength(field) + "," + parent.getOffset(field) + "," + parent.getDecimals(field) + "," + direction + "," + "null" + ");"); 
				} 
				return ret; 
			}
			catch( Exception e ) { 
				e.printStackTrace();
				// On failure this returns null, and both callers add the result to their fragment
				// lists without checking it.
				return null;
			} 
		} 
	
}
