package com.valredor.connectors.sap.codegen;

import CxCommon.Exceptions.InterchangeExceptions;

import Model.codeTemplate.Code;
import Model.codeTemplate.CodeException;
import Model.codeTemplate.CodeGenerator;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Produces two kinds of generated handler. The server kind implements RfcServerFunction and
 * answers calls coming from SAP. The client kind implements VisionBOHandlerInterface and calls a
 * BAPI on behalf of a business object. Both extend BapiBOHandlerBase and are compiled in the same
 * run that generates them.
 */
public class BapiBOHandlerCodeGenerator {

    /**
     * Holds the text rendered by the latest entry point call; it is overwritten on every run
     * before being written to disk.
     */
    private String          sourceCode = new String();

    private String          ClientSourceCode = new String();

    /**
     * Verb from the latest entry point call. generateServerProcessCode copies it into a string
     * literal in the generated setVerb call, so it must be assigned before the server fragment
     * array is built, which is why generateBapiServerCode assigns it first.
     */
    private String          sVerb = new String();

    /**
     * Indentation prefixes of 0, 2, 5, 7 and 9 spaces that are put before generated lines. They
     * are spaces, not tab characters, and they only change the layout of the generated file, not
     * its meaning.
     */
    private String          noTabSpace    = "" ;

    private String          oneTabSpace   = "  " ;

    private String          twoTabSpace      = "     " ;

    private String          threeTabSpace      = "       " ;

    private String          fourTabSpace      = "         " ;

    /**
     * One-space line used as a blank separator between fragments. It is created again at the start
     * of each entry point and in generateClientIntroComment, and the arrays read it after those
     * calls have run.
     */
    private Code spacer = null;

    /**
     * comment_start and comment_end are set either to the block comment markers or to empty
     * strings by the four methods that can disable a generated body. Each of those methods sets
     * both values before it builds its own array, so a value never carries over into the next
     * method.
     */
    private String      comment_start = "";

    private String      comment_end = "";

    /**
     * Border line used at the top and bottom of the banner that asks the user to write their own
     * error handling when no RETURN container exists.
     */
    private String      header = "*****************************************************************************************";

    /**
     * Static message and trace helper. It is assigned in the constructor, and every error path in
     * this class formats its exception text through getMsg with a message number.
     */
    public static ODKUtility            odkUtil = null;

    /**
     * Connection manager kept for checkforNoCommit, which borrows a client from it to read the SAP
     * release.
     */
    private SAPConnectionManager            mConnMgr = null;

    /**
     * Static, so all instances share the repository of the generator constructed most recently.
     * Both entry points fetch their function templates from it.
     */
    private static IRepository      mRepository = null;

    public static final String      SLASH                = System.getProperty("file.separator");

    /**
     * Line ending that println appends once, after the whole generated text.
     */
    private static final String     LINE_SEPARATOR       = System.getProperty("line.separator");




    /**
     * Constructor
     *
     * @param aMConnMgr Sap connection manager
     *
     * @exception Exception
     *                underlying exception
     */
    public BapiBOHandlerCodeGenerator(SAPConnectionManager aMConnMgr)
                                    throws Exception
    {
        try
        {
            spacer = new Code(" ");
        }
        catch(CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
            throw new Exception(msg);
        }
        // The utility is fetched before the repository so that later messages can be formatted.
        // The repository is read from aMConnMgr straight away and replaces the shared static value
        // for every instance.
        odkUtil = ODKUtility.getODKUtility();
        this.mConnMgr=aMConnMgr;
        mRepository = mConnMgr.getRepository();

    }

    /**
     * Function:
     *    This function will generate and compile java source code of an RFC server
     *    BO handler for a specified BAPI method
     *
     * @param    inutbapimethod      name of the BAPI function module
     * @param    verb                verb set on the business object
     * @param    addedFiles          receives the generated source and class files
     *
     * @return   1                   BO Handler generation successful
     */
    public int generateBapiServerCode(String inutbapimethod, String verb,  Vector addedFiles) throws Exception
    {
        // Set first because generateServerProcessCode, called while the array below is built,
        // reads this field.
        sVerb = verb;
        IFunctionTemplate f = null;
        boolean childContainsReturn =false;

        try
        {
            // The name is upper-cased for the lookup. A null template and any exception from
            // getFunctionTemplate both end in message 4200 with the name as the caller gave it.
            f = mRepository.getFunctionTemplate(inutbapimethod.toUpperCase());
            if (f==null)
            {
                String msgTxt = odkUtil.getMsg(4200, 6,inutbapimethod);
                throw new Exception(msgTxt);
            }
        }
        catch (Exception e)
        {
                String msgTxt = odkUtil.getMsg(4200, 6,inutbapimethod);
                throw new Exception(msgTxt);
        }


        // Needs the template found above. The result decides whether the generated
        // RfcSendDataError gets a live body or one wrapped in a block comment.
        childContainsReturn =this.checkforReturn(f);
        try
        {
            spacer = new Code(" ");
        }
        catch(CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
            throw new Exception(msg);
        }

        odkUtil.trace(3, 4204, 4, inutbapimethod );
        // Java evaluates array elements from left to right, so this is both the order in which the
        // generate methods run and the order of sections in the output: package, imports, class
        // header, static repository block, process, its helpers, then the closing brace.
        // generateGenericServerBOHandlerCode opens the class without closing it, so
        // closeBrace(noTabSpace) must stay last.
        CodeGenerator gen[] =
        {
        	generatePackageStatement("bapi.server;"),
            generateServerImportStatements(), // Create java imports for connector packages
            generateGenericServerBOHandlerCode(inutbapimethod),
            generateRepositoryDefinition(f),
            spacer,
            generateServerProcessCode(),
            spacer,
            generateRfcSendDataError(childContainsReturn),
            spacer,
            generateServerSetBapiReturnStructure(),
            spacer,
            generateServerSetBapiReturnTable(),
            spacer,
            generateServerCallConsume(),
            spacer,
            generateServerDeliverBusObj(),
            spacer,
            closeBrace(noTabSpace) // end of the BO handler class
        };
        try
        {
            // Renders all fragments into one string. A CodeException from any fragment is reported
            // as message 4206.
            sourceCode = new Code(gen).generateCode();

        }
        catch(CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
            throw new Exception(msg);
        }


        // a leading '/' in the method name is replaced so the name can be used as a java class name
        String java_handlername = new String(inutbapimethod);
        // Handles only a leading slash. For example, "/ABC/BAPI_X" becomes "_ABC_BAPI_X", then
        // "ABC_BAPI_X" after the first character is dropped. A name that does not begin with a
        // slash is used unchanged.
        if (inutbapimethod.indexOf("/")==0)
        {
        	java_handlername = java_handlername.replace('/','_');
         	if (java_handlername.startsWith("_"))
         		java_handlername = java_handlername.substring(1,java_handlername.length());
        }
        // Write generated source code to a file

        String fileName = convertUpperLowerCases(java_handlername) + ".java";

        try
        {
            // The file name goes through the same steps as the class name in
            // generateGenericServerBOHandlerCode, because javac requires a public class to sit in
            // a file of the same name. For example, "BAPI_PO_GETDETAIL" gives
            // "Bapi_po_getdetail.java". The path is relative, so the file is written to the
            // working directory.
            generateSourceFile(fileName, sourceCode);
            odkUtil.trace(3, 4205, 4, fileName );
        }
        catch (Exception e)
        {
            String msg = odkUtil.getMsg(4211, 6, e.getMessage());
            throw new Exception(msg);
        }

        // Compile generated source code
        boolean compile = true;
        if (compile)
        {
            try
            {
                odkUtil.trace(3, 4208, 4, fileName );
                // compileJava adds the source file and then the class file to addedFiles. Any
                // failure, including the exception raised for a compiler error, is rethrown as
                // message 4210 with the file name.
                compileJava(fileName, addedFiles);
                odkUtil.trace(3, 4209, 4, fileName );
            }
            catch (Exception e)
            {
                String msg = odkUtil.getMsg(4210, 6, fileName, e.getMessage());
                throw new Exception(msg);
            }
        }
        // 1 is returned whenever no exception is thrown; every failure is reported by an exception
        // instead.
        return 1; // Successful generation
    }

    /**
     * Builds the generated process method, which the RFC server calls for each incoming call. It
     * creates the business object named by getRfcFunctionName, sets the verb, copies the import
     * parameters into the object, refreshes the function parameters, runs callConsume
     * synchronously, then copies the object back into the export parameters. Each failing step
     * fills RETURN through RfcSendDataError and returns FAIL. The exception is a failed
     * callConsume: its code is returned directly, because callConsume has already filled RETURN.
     */
    private Code generateServerProcessCode()
    throws Exception
    {
            Code sendDatagen = null;
            try
            {

                    // With sVerb "Create" the generated verb line reads
                    // myBusObj.setVerb("Create"); the value is placed between quotes exactly as it
                    // was given.
                    CodeGenerator gensend[] =
                        {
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
                                new Code(threeTabSpace + "RfcSendDataError( " +
                                "CxStatusConstants.FAIL" + "," +
                                "specnfndex.errorMessage" + "," + "function," + "listenerThreadName);" ),

                                new Code(threeTabSpace + "// 28012  ERROR:  Error in method: process() of the BOHandler {1} ErrorMsg : {}" ),
                                new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,specnfndex.errorMessage,null,null);"),
                                new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
                          closeBrace( twoTabSpace),
                          spacer,
                          new Code(twoTabSpace + "// Set the object verb  - this was set during generation based on users parameters used with cwsapgen utility" ),
                          new Code(twoTabSpace + " // This is the verb that will be set on the CW BO when it is sent to a collaboration"),
                          new Code(twoTabSpace + "try{"),
                          new Code(threeTabSpace + "myBusObj.setVerb(" + ("\"")+ sVerb +"\"" + ");" ),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "catch(BusObjInvalidVerbException invldVerbEx){"),
                                new Code(threeTabSpace + "RfcSendDataError( " +
                                "CxStatusConstants.FAIL" + "," +
                                "invldVerbEx.errorMessage" + "," + "function," + "listenerThreadName);" ),

                                new Code(threeTabSpace + "// 28012  ERROR:  Error in method: process() of the BOHandler {1} ErrorMsg : {}" ),
                                new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,invldVerbEx.errorMessage,null,null);"),
                                new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "// Convert rfc parameters from RfcGetData to busObj"),
                          new Code(twoTabSpace + "try{"),
                          new Code(threeTabSpace + "returnCode = doRfcDatatoBusObj(myBusObj, function , function.getImportParameterList(), " +
                                  "\"" + "I" + "\"" + ");"),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "catch(CwBoHandlerProcessingFailed BoHProcessFailEx){"),
                                new Code(threeTabSpace + "RfcSendDataError( returnCode,BoHProcessFailEx.getMessage(),function, listenerThreadName);" ),
                                new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,BoHProcessFailEx.getMessage(),null,null);"),
                                new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "if (returnCode != 0){"),
                                new Code(threeTabSpace + "sReturnCode = new Integer(returnCode).toString();"),
                                new Code(threeTabSpace + "// 28019 ERROR: Thread: {} Method doRfcGetDataToBusObj() returned failure. ReturnCode {}"  ),
                                new Code(threeTabSpace + "RfcSendDataError( returnCode," +
                                "\"Thread:" + "\" + listenerThreadName +" +( "\"") +
                                        " Method doRfcGetDataToBusObj() returned failure." + "\"" +
                                        "," + "function,listenerThreadName);"),

                                new Code(threeTabSpace + "logMessage(28019,JavaConnectorUtil.XRD_ERROR,listenerThreadName,sReturnCode,null,null);"),
                                new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
                          new Code(twoTabSpace + "}"),

                          new Code(twoTabSpace + "// initialize parameters (import, export & tables) so when data is returned from CW, only the new da" ),
                          new Code(twoTabSpace + "// will be returned to SAP" ),
                          new Code(twoTabSpace + "refreshFunctionParams(function);" ),
                          spacer,
                          new Code(twoTabSpace + "// This method calls executeCollaboration which is a synchronous, blocking call to a CW collaboration"  ),
                          new Code(twoTabSpace + "returnCode = callConsume(myBusObj,listenerThreadName,function);"),
                          new Code(twoTabSpace + "// Users can asynchronously post objects and not wait for feedback."  ),
                          new Code(twoTabSpace + "// If you would like to issue an asynchronous call, comment out the callConsume call and activate the following line"  ),
                          new Code(twoTabSpace + "// returnCode = callDeliverBusObj(myBusObj,listenerThreadName,function);" ),

                          new Code(twoTabSpace + "if (returnCode != CxStatusConstants.SUCCEED )"  ),
                          new Code(threeTabSpace + "return returnCode;" ),
                          spacer,

                          new Code(twoTabSpace + "// Convert busObj back to rfc parameter" ),
                          new Code(twoTabSpace + "// This call is not necessary if you issued an asynchronous call. " ),

                          new Code(twoTabSpace + "try{"),
                          new Code(threeTabSpace + "returnCode = doBusObjtoRfcData(myBusObj, function, function.getExportParameterList(), " +
                                  "\"" + "E" +"\"" +",true);"),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "catch(CwBoHandlerProcessingFailed BoHProcessFailEx){"),
                                new Code(threeTabSpace + "RfcSendDataError( returnCode,BoHProcessFailEx.getMessage(),function,listenerThreadName);" ),
                                new Code(threeTabSpace + "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,BoHProcessFailEx.getMessage(),null,null);"),
                                new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "if (returnCode != 0) {"),
                                new Code(threeTabSpace + "sReturnCode = new Integer(returnCode).toString();"),
                                new Code(threeTabSpace + "// 28020  ERROR:\tThread: {} Method doBusObjToRfcSendData() returned failure. ReturnCode {}"  ),
                                new Code(threeTabSpace + "RfcSendDataError( returnCode," +
                                "\"Thread:" + "\" + listenerThreadName +" +( "\"") +
                                        " Method doBusObjToRfcSendData() returned failure." + "\"" +
                                        "," + "function,listenerThreadName);" ),

                                new Code(threeTabSpace + "logMessage(28020,JavaConnectorUtil.XRD_ERROR,listenerThreadName,sReturnCode,null,null);"),
                                new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "/* 28034 Thread : {1} has successfully processed busObj : {2} and" ),
                          new Code(twoTabSpace + "returned success to calling SAP Application RfcFunction {3}. */" ),
                          new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1,28034,JavaConnectorUtil.XRD_INFO," ),
                          new Code(twoTabSpace + "                                listenerThreadName,myBusObj.getName(),this.getRfcFunctionName(),null);"  ),
                          new Code(twoTabSpace + "return CxStatusConstants.SUCCEED;"),
                          closeBrace(oneTabSpace)
                        };
                    // The fragments become one Code. A CodeException from any Code constructor
                    // above is reported as message 4206, the same as in every other generate
                    // method here.
                    return new Code(gensend);
            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }
    }

    /**
     * Builds callDeliverBusObj, the asynchronous alternative to callConsume. It fails with message
     * 28042 if the agent reports no subscription for the object's name and verb. Otherwise it
     * posts the object with gotApplEvent, where 0 means delivered and traces 28043, and any other
     * value logs 28044, fills RETURN and returns FAIL. The generated process calls it only if the
     * commented line there is switched on.
     */
    private Code generateServerDeliverBusObj()
    throws Exception
    {
            Code callConsummegen = null;
            try
            {

                    // In the subscription failure branch returnCode is still -1 when it is passed
                    // to RfcSendDataError, so the RETURN code field receives "-1".
                    CodeGenerator gensend[] =
                        {
                          new Code(oneTabSpace + "public int callDeliverBusObj(BusinessObjectInterface myBusObj, String listenerThreadName, JCO.Function function){"),
                          new Code(oneTabSpace + "// implementation for asynchronous posting to Interchange Server"),
                          new Code(oneTabSpace + "VisionConnectorAgent myConnectorAgent = new VisionConnectorAgent();"),
                          new Code(oneTabSpace + "ReturnStatusDescriptor rtn = new ReturnStatusDescriptor();"),
                          new Code(twoTabSpace + "int returnCode = -1;"),
                          spacer,
                          new Code(oneTabSpace + "if (!(myConnectorAgent.isSubscribed(myBusObj.getName(),myBusObj.getVerb() ) )){"),
                                new Code(twoTabSpace + "// 28042 Thread {1}: No subscription found for Business Object {2}" ),
                                    new Code(fourTabSpace + " String msg = logMessage(28042,JavaConnectorUtil.XRD_ERROR,"  +
                                    "listenerThreadName" + "," +
                                    "myBusObj.getName()" + "," +
                                    " null, null);" ),
                                new Code(fourTabSpace + "RfcSendDataError( returnCode, msg ,function,listenerThreadName);"),
                                new Code(fourTabSpace + "return CxStatusConstants.FAIL;"),
                                new Code(threeTabSpace + "}"),
                          spacer,
                          new Code(oneTabSpace + "// Post object to the Interchange Server" ),
                          new Code(oneTabSpace + "returnCode = myConnectorAgent.gotApplEvent(myBusObj);"),
                          new Code(oneTabSpace + "if(returnCode == 0){"),
                                new Code(twoTabSpace + "// 28043 Thread {1}: Sucessfully delivered object to Interchage Server," ),
                                new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1,28043,JavaConnectorUtil.XRD_INFO, listenerThreadName, myBusObj.getName(), null, null);"),
                                new Code(oneTabSpace + "}"),
                          new Code(oneTabSpace + "else {"),
                                new Code(twoTabSpace + "// 28044 Thread {1}: Failed to deliver business object {2} to Interchage Server. "  ),
                                    new Code(fourTabSpace + "String msg = logMessage(28044,JavaConnectorUtil.XRD_ERROR,"  +
                                    "listenerThreadName" + "," +
                                    "myBusObj.getName()" + "," ),
                                    new Code(fourTabSpace + "                                  null,null);") ,
                                new Code(fourTabSpace + "RfcSendDataError( returnCode, msg,function,listenerThreadName);"),
                                new Code(fourTabSpace + "return CxStatusConstants.FAIL;"),
                          new Code(threeTabSpace + "}"),
                          new Code(twoTabSpace + "return CxStatusConstants.SUCCEED;"),
                          closeBrace(oneTabSpace)
                        };
                    return new Code(gensend);
            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }
    }


    /**
     * Builds callConsume, the synchronous path. It takes the collaboration name from the object's
     * "Server" verb app text, runs executeCollaboration and treats an rtn status of 0 as success.
     * Every failure logs 28011, writes RETURN through RfcSendDataError with returnCode still at
     * -1, and returns FAIL.
     */
    private Code generateServerCallConsume()
    throws Exception
    {
            Code callConsummegen = null;
            try
            {

                    // The generated tokenizer splits the app text on ';'. The first nextToken("=")
                    // switches the delimiter to '=' and discards the key, and the second call
                    // returns the value. For example, "Collab=OrderCollab" gives "OrderCollab",
                    // while "OrderCollab" with no '=' makes the second call throw
                    // NoSuchElementException, which is reported as 28011.
                    CodeGenerator gensend[] =
                        {
                          new Code(oneTabSpace + "public int callConsume(BusinessObjectInterface myBusObj, String listenerThreadName, JCO.Function function){"),
                          new Code(oneTabSpace + "// Consume sync implementation"),
                          new Code(oneTabSpace + "VisionConnectorAgent myConnectorAgent = new VisionConnectorAgent();"),
                          new Code(oneTabSpace + "ReturnStatusDescriptor rtn = new ReturnStatusDescriptor();"),
                          new Code(twoTabSpace + "int returnCode = -1;"),
                          new Code(oneTabSpace + "// Get the collaboration name from Server Verb Apptext" ),
                          new Code(oneTabSpace + "StringTokenizer sToken = new StringTokenizer(myBusObj.getVerbAppText(" +
                          ("\"") + "Server" + ("\"") + ")," + ( "\";") + ("\"") + ");"),
                          new Code(oneTabSpace + "String collabName = new String();"),

                          new Code(oneTabSpace + "if (sToken != null){"),

                          new Code(twoTabSpace + "try{"),
                          new Code(threeTabSpace + "collabName = sToken.nextToken(" +
                          ("\"=") + ("\")") + ";"),
                          new Code(threeTabSpace + "collabName = sToken.nextToken();"),
                          new Code(twoTabSpace + "}"),
                          new Code(twoTabSpace + "catch(NoSuchElementException noelm){" ),
                          new Code(threeTabSpace + "// 28011 ERROR:\tThread {1}: Business Object {2} not sent from SAP because Collaboration name {3} given in the verb Apptext of the BO" ),
                          new Code(threeTabSpace + "//                is empty. Validate object's verb-appText matches the actual collaboration name" ),
                          new Code(threeTabSpace + "RfcSendDataError( returnCode," +
                          "\"Collaboration name not maitained in the BusObj: " + "\"" + "+ myBusObj.getName() +" + ("\"") +
                                "'Server' VerbApptext" + "\"" +
                                "," + "function,listenerThreadName);" ),
                          new Code(threeTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"),
                          new Code(threeTabSpace + "return CxStatusConstants.FAIL;" ),

                          new Code(twoTabSpace + "}"),
                          new Code(oneTabSpace + "}"),
                          new Code(oneTabSpace + "else{"),
                                new Code(twoTabSpace + "// 28011 ERROR:\tThread {1}: Business Object {2} not sent from SAP because Collaboration name {3} given in the verb Apptext of the BO" ),
                                new Code(twoTabSpace + "//                is empty. Validate object's verb-appText matches the actual collaboration name" ),
                                new Code(twoTabSpace + "RfcSendDataError( returnCode," +
                                "\"Collaboration name not maitained in the BusObj: " + "\"" + "+ myBusObj.getName() +" + ("\"") +
                                        "'Server' VerbApptext" + "\"" +
                                        "," + "function,listenerThreadName);" ),

                          new Code(twoTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"),
                          new Code(twoTabSpace + "return CxStatusConstants.FAIL;" ),
                          new Code(oneTabSpace + "}"),

                          new Code(oneTabSpace + "if(collabName == null || collabName.equals(" +
                            ("\"") + ("\"") + ")){"),
                                new Code(twoTabSpace + "// 28011 ERROR:\tThread {1}: Business Object {2} not sent from SAP because Collaboration name {3} given in the verb Apptext of the BO" ),
                                new Code(twoTabSpace + "//                is empty. Validate object's verb-appText matches the actual collaboration name" ),
                                new Code(twoTabSpace + "RfcSendDataError( returnCode," +
                                "\"Collaboration name not maitained in the BusObj: " + "\"" + "+ myBusObj.getName() +" + ("\"") +
                                        "'Server' VerbApptext" + "\"" +
                                        "," + "function,listenerThreadName);" ),

                          new Code(twoTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"),
                          new Code(twoTabSpace + "return CxStatusConstants.FAIL;" ),
                          new Code(oneTabSpace + "}"),

                          new Code(oneTabSpace + "// Send the object to the collaboration for processing"),
                          new Code(oneTabSpace + "myConnectorAgent."  +
                          "executeCollaboration(collabName,myBusObj,rtn);"),
                          new Code(oneTabSpace + "if(rtn.getStatus() == 0){"),
                          new Code(twoTabSpace + "/* 28010 executeCollaboration for busObj : {1} ," +
                          "Collaboration : {2} ," ),
                                new Code(twoTabSpace + "successful. Return message : {3} . */"),
                                new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL4,28010,JavaConnectorUtil.XRD_INFO,"  ),
                                new Code(twoTabSpace + "              myBusObj.getName(), collabName," +
                                "rtn.toStringMessage().toString(),null);"),
                                new Code(oneTabSpace + "}"),
                          new Code(oneTabSpace + "else {"),
                                new Code(twoTabSpace + "/* 28011 Thread {1}: Business Object {2} executeCollaboration Errormessage : {3}."),
                                new Code(twoTabSpace + "   This error may occur if the collaboration : {4} is not"),
                                new Code(twoTabSpace + "   running or due to the collaboration name given in the verb-apptext"),
                                new Code(fourTabSpace + "   of the busObj being incorrect. Validate object's verb-apptext"),
                                new Code(fourTabSpace + "   matches the actual collaboration name. */"),
                                new Code(fourTabSpace + "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName()," ),
                                new Code(fourTabSpace + "                                  rtn.getErrorString(), collabName);"),
                                new Code(fourTabSpace + "RfcSendDataError( returnCode," +
                                "\"" + "executeCollaboration Error : " + "\"" + " + rtn.getErrorString() + " +
                                "\"" +  ". Collab : " + "\""),
                                new Code(fourTabSpace + "                  + collabName + " +
                                        "\"" + "may not be running. Validate Verb-AppText " + "\"" +
                                        "," + "function,listenerThreadName);"),
                                new Code(fourTabSpace + "return CxStatusConstants.FAIL;"),
                          new Code(threeTabSpace + "}"),
                          new Code(twoTabSpace + "return CxStatusConstants.SUCCEED;"),
                          closeBrace(oneTabSpace)
                        };
                    return new Code(gensend);
            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }
    }

    /**
     * Opens the public handler class and leaves it open for the fragments that follow.
     * getRfcFunctionName returns inutMethod exactly as passed, slashes included, while the class
     * name uses the transformed form. getBORepository returns the static repository that the
     * static block from generateRepositoryDefinition fills.
     */
    private Code generateGenericServerBOHandlerCode(String inutMethod)
    throws Exception
    {
        Code bohandlerClass = null;
            try
            {
                // Create java code statements for the BOHandler class

                String java_handlername = new String(inutMethod);
                // Must stay identical to the file name steps in generateBapiServerCode, or javac
                // rejects the file because the public class name and the file name differ.
                if (inutMethod.indexOf("/")==0)
                {
                	java_handlername = java_handlername.replace('/','_');
                 	if (java_handlername.startsWith("_"))
                 		java_handlername = java_handlername.substring(1,java_handlername.length());
                }
                String classname = convertUpperLowerCases(java_handlername);
                // BoHandlerName holds the runtime class name. The generated process passes it to
                // logMessage in its 28012 errors.
                CodeGenerator gen[] =
                {
                    spacer,
                    new Code("public class "+ classname + " extends BapiBOHandlerBase implements RfcServerFunction{"),
                    new Code(oneTabSpace + "// RfcSever BOHandler for " + inutMethod ),
                    new Code(oneTabSpace + "String BoHandlerName = this.getClass().getName();"),
                    spacer,
                    new Code(oneTabSpace + "// This is the BAPI function that we will support calls from"),
                    new Code(oneTabSpace + "public String getRfcFunctionName(){"),
                    new Code(twoTabSpace + "return " + ( "\"" ) + inutMethod + "\"" + ";"),
                    closeBrace(oneTabSpace),
                    spacer,
                    new Code(oneTabSpace + "public JCO.Repository getBORepository(){"),
                    new Code(twoTabSpace + "return repository;"),
                    closeBrace(oneTabSpace)
                };
                return new Code(gen);
            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }
    }

    /**
     * Builds the private RfcSendDataError, which writes an "E" entry into RETURN with the numeric
     * returnCode as text and the given message. It uses the RETURN table when a table list exists,
     * and the export RETURN structure when the table list is null or the table lookup throws a
     * JCO.Exception. Failures while setting values are logged as 28041, not thrown. The method
     * must always exist, because process and callConsume call it unconditionally.
     */
    private Code generateRfcSendDataError(boolean childContainsReturn)
    throws Exception
    {
        Code RfcSendDatagen = null;
        CodeGenerator generalComment[] = null;
        // Without a RETURN container, the banner is a closed block comment of its own and the body
        // is then wrapped in a second block comment, so the two comments never nest. The generated
        // method compiles with an empty body.
        if (!childContainsReturn)
        {
            comment_start = "/*";
            comment_end = "*/";
            try
            {
                generalComment =
                    new CodeGenerator[]
                    {
                            new Code(comment_start + header),
                            new Code("The function module that this BO Handler supports does not have a standard"),
                            new Code("RETURN container. Therefore, you must specify your own error handling."),
                            new Code("Please implement your error handling within this method."),
                            new Code("You can use the generated code that is commented out as a sample for your error handling."),
                            new Code(header +
                            		comment_end),
                            spacer,
                            new Code("// log message: processing failed but no error handling implemented!")
                    };
            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }

        }
        else
        {
            // With a RETURN container both markers are empty, so the body lines are emitted as
            // live code.
            comment_start = "";
            comment_end = "";
        }
            try
            {

                    // Example: a call with returnCode -1 gives sReturnCode "-1", which
                    // setBapiReturn writes to CODE, or to NUMBER if CODE does not exist.
                    CodeGenerator gensend[] =
                        {
                          new Code(oneTabSpace + "private void RfcSendDataError(int returnCode, String errorMessage,JCO.Function function, String listenerThreadName){"),
                          new Code(generalComment),
                          new Code(comment_start),
                          new Code(twoTabSpace + "String sReturnCode = new Integer(returnCode).toString();"),
                          new Code(twoTabSpace + "// Set error values in return container" ),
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
                            new Code(twoTabSpace + "{"),
                                new Code(threeTabSpace + "try"),
                                new Code(threeTabSpace + "{"),
                                    new Code(threeTabSpace + "JCO.ParameterList s = function.getExportParameterList();"),
                                    new Code(threeTabSpace + "setBapiReturn(s.getStructure(\"RETURN\"), \"E\", sReturnCode,errorMessage);"),
                                new Code(threeTabSpace + "}"),
                                new Code(threeTabSpace + "catch (Exception ex)"),
                                new Code(threeTabSpace + "{"),
                                    new Code(threeTabSpace + "// 28041 ERROR: Thread {1}: Failed to set return container." ),
                                    new Code(threeTabSpace + "logMessage(28041,JavaConnectorUtil.XRD_ERROR,listenerThreadName,ex.getMessage(),null,null);"),
                                new Code(threeTabSpace + "}"),
                            new Code(twoTabSpace + "}"),
                            new Code(twoTabSpace + "catch (Exception exc)"),
                            new Code(twoTabSpace + "{"),
                                new Code(threeTabSpace + "// 28041 ERROR: Thread {1}: Failed to set return container." ),
                                new Code(threeTabSpace + "logMessage(28041,JavaConnectorUtil.XRD_ERROR,listenerThreadName,exc.getMessage(),null,null);"),
                            new Code(twoTabSpace + "}"),
                            new Code(comment_end),
                            new Code(oneTabSpace + "}")
                        };
                    return new Code(gensend);

            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }
    }

    /**
     * Builds setBapiReturn for a RETURN structure. TYPE and MESSAGE are set directly. CODE is
     * tried first, and a JCO.Exception makes it write NUMBER instead, since RETURN structures name
     * their number field either way.
     */
    private Code generateServerSetBapiReturnStructure()
    throws Exception
    {
        Code SetBapiReturnStructure = null;
            try
            {

                    CodeGenerator gen[] =
                            {
                              new Code(oneTabSpace + "public void setBapiReturn(JCO.Structure returnStructure,String TYPE,String CODE, String MESSAGE){"),
                              new Code(oneTabSpace + "returnStructure.setValue(TYPE,\"TYPE\");"),
                              new Code(oneTabSpace + "returnStructure.setValue(MESSAGE,\"MESSAGE\");"),
                              new Code(oneTabSpace + "// code may not exist, some structures use NUMBER"),
                              new Code(oneTabSpace + "try"),
                              new Code(oneTabSpace + "{"),
                                    new Code(twoTabSpace + "returnStructure.setValue(CODE,\"CODE\");"),
                              new Code(oneTabSpace + "}"),
                              new Code(oneTabSpace + "catch (JCO.Exception e)"),
                              new Code(oneTabSpace + "{"),
                                    new Code(twoTabSpace + "returnStructure.setValue(CODE,\"NUMBER\");"),
                              new Code(oneTabSpace + "}"),
                              new Code(oneTabSpace + "}")
                            };
                    return new Code(gen);
            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }
    }


    /**
     * Table overload of setBapiReturn. appendRow adds a row and makes it current, so each call
     * adds a new entry and keeps the earlier ones. The generated RfcSendDataError picks between
     * the two overloads by the compile-time type of its first argument.
     */
    private Code generateServerSetBapiReturnTable()
    throws Exception
    {
        Code SetBapiReturnTable = null;
            try
            {
                    CodeGenerator gen[] =
                            {
                              new Code(oneTabSpace + "public void setBapiReturn(JCO.Table returnTable,String TYPE,String CODE, String MESSAGE){"),
                              new Code(oneTabSpace + "returnTable.appendRow();"),
                              new Code(oneTabSpace + "returnTable.setValue(TYPE,\"TYPE\");"),
                              new Code(oneTabSpace + "returnTable.setValue(MESSAGE,\"MESSAGE\");"),
                              new Code(oneTabSpace + "// code may not exist, some structures use NUMBER"),
                              new Code(oneTabSpace + "try"),
                              new Code(oneTabSpace + "{"),
                                    new Code(twoTabSpace + "returnTable.setValue(CODE,\"CODE\");"),
                              new Code(oneTabSpace + "}"),
                              new Code(oneTabSpace + "catch (JCO.Exception e)"),
                              new Code(oneTabSpace + "{"),
                                    new Code(twoTabSpace + "returnTable.setValue(CODE,\"NUMBER\");"),
                              new Code(oneTabSpace + "}"),
                              new Code(oneTabSpace + "}")
                            };
                        return new Code(gen);

            }
            catch(CodeException ce)
            {
                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
                throw new Exception(s);
            }
    }

    /**
     * Only adds the "package " prefix; the caller supplies the trailing semicolon, so
     * "bapi.server;" becomes "package bapi.server;".
     */
    private Code generatePackageStatement(String package_)
    	    throws Exception
    	    {
    	        Code packageStatement = null;

    	        try
    	        {
    	            packageStatement = new Code("package " + package_);
    	        }
    	        catch(CodeException ce)
    	        {
    	            String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
    	            throw new Exception(s);
    	        }

    	        return packageStatement;
    }


    /**
     * Function:
     *     Generates java code for import statements to all the packages needed
     *     to support the generated code
     *
     * @return   Import statement for all packages used in the generated code
     */
    private Code generateServerImportStatements()
    throws Exception
    {
        Code importStatements = null;

        try
        {
            // java.util.* covers StringTokenizer and NoSuchElementException in the generated
            // callConsume. com.sap.mw.jco.* covers the JCO types used by every generated method.
            CodeGenerator gen[] =
                {
                    spacer,
                    new Code("import java.util.*;"),
                    spacer,

                    // CW packages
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

                    // Sap packages
                    new Code("// Sap packages"),
                    new Code("import com.sap.mw.jco.*;")
                };

            importStatements = new Code(gen);
        }
        catch (CodeException codeException)
        {
            String msg = odkUtil.getMsg(4206, 6, codeException.getMessage());
            throw new Exception(msg);
        }

        return importStatements;
    }


    /**
     * Function:
     *     Writes the given java code to a source code file
     *
     * @param    thisDir             path of the source file to generate
     * @param    code                java code to write
     */
    public  void generateSourceFile(String thisDir, String code) throws Exception
    {
    	// thisDir is used as a file path. FileWriter creates or truncates that file, and println
    	// writes the whole text followed by one line separator. An IOException from opening the
    	// file becomes message 4211.
    	try
    	{
    		File sourceFile = new File(thisDir);
    		FileWriter thisFile = new FileWriter(sourceFile);
    		println(thisFile, code);
    		thisFile.close();
    	}
    	catch (IOException e)
    	{
    		 String msg = odkUtil.getMsg(4211, 6, e.getMessage());
             throw new Exception(msg);
    	}
    }

    /**
     * Function:     Writes a string to an open file
     *
     * @param    thisFile            A valid, open file to write to
     *
     * @param    line        The string to write
     *
     * @exception                    Exception
     */
    private void println(FileWriter thisFile, String line) throws Exception
    {
    	try
    	{
    		// The whole text goes out in a single write. An IOException is reported as message
    		// 4211, like the failures in generateSourceFile.
    		thisFile.write(line + LINE_SEPARATOR);
    	}
    	catch (IOException e)
    	{
    		 String msg = odkUtil.getMsg(4211, 6, e.getMessage());
             throw new Exception(msg);
    	}
    }

    /**
     * Function:
     *    Creates a code statement representing an open brace { with indenting
     *
     * @param    indent      string representing indentation
     *
     * @return   Code representing {
     */
    private Code openBrace(String indent)
    throws Exception
    {
        // Emits the indent followed by an opening brace.
        Code brace = null;

        try
        {
            brace = new Code(indent + "{");
        }
        catch (CodeException codeException)
        {
            String msg = odkUtil.getMsg(4206, 6, codeException.getMessage());
            throw new Exception(msg);
        }

        return brace;
    }

    /**
     * Function:
     *    Creates a code statement representing a closing brace }; with indenting
     *
     * @param    indent      string representing indentation
     *
     * @return   Code representing };
     */
    private Code closeBrace(String indent)throws Exception
    {
        // Emits "};". javac accepts the extra semicolon in each place this generator uses it: as
        // an empty member after a method body, as an empty statement after a block inside a
        // method, and as an empty declaration after the top-level class.
        Code closebrace = null;

        try
        {
            closebrace = new Code(indent + "};");
        }
        catch (CodeException e)
        {
            String msg = odkUtil.getMsg(4206, 6, e.getMessage());
            throw new Exception(msg);
        }

        return closebrace;
    }

    /**
     * Generate the callBapiCommit() method
     *
     * @param asyncsap true if no BAPI_TRANSACTION_COMMIT call is needed
     *
     * @return Method definition, or null if no commit is needed
     */
    private Code generateBapiCommitCall(boolean asyncsap)
    throws Exception
    {
        // Builds callBapiCommit, which runs the bapicommit function and checks its export RETURN
        // through readBapiRc(Structure). A JCO.Exception from execute logs 27019 and throws. The
        // outer catch then catches that exception, or any readBapiRc failure, logs 27019 again and
        // throws a new CwBoHandlerProcessingFailed with the caught message. Success returns
        // SUCCEED.
        Code base = null;

        // The bapicommit field is declared only when generateGenericClientBOHandlerCode gets the
        // same false flag, so the caller must pass the same value to both.
        if (!asyncsap)
        {
            try
            {
                CodeGenerator gen[] =
                    {
                        new Code("public int callBapiCommit(JCO.Client theClient) throws CwBoHandlerProcessingFailed, CwBoHandlerAppResponseTimeout"),
                        new Code("{"),
                        spacer,
                        new Code(oneTabSpace + "int mStatus = CxStatusConstants.FAIL;"),
                        new Code(oneTabSpace + "try {"),
                        new Code(oneTabSpace + "traceMessage(JavaConnectorUtil.LEVEL3, 27032, CxMsgFormat.XRD_INFO, null, null, null, null);"),

                        //Execute the Bapi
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

                base = new Code(gen);
            }
            catch (CodeException ce)
            {
                String msg = odkUtil.getMsg(4206, 6, ce.getMessage());
                throw new Exception(msg);
            }
        }

        // base is still null when asyncsap is true, and generateBapiClientCode places that null in
        // its fragment array.
        return base;
    }

    /**
     * Generate readBapiRc() for RETURN structures
     *
     * @param childContainsReturn true if bapi has RETURN structure
     *
     * @return Method definition
     */
    private Code generateReadBapiReturnStructure(boolean childContainsReturn)
    throws Exception
    {
        Code checkBapiRc = null;

        // The whole method is wrapped in a block comment when childContainsReturn is false. The
        // caller passes true when there is a RETURN container or callBapiCommit calls readBapiRc.
        if (!childContainsReturn)
        {
            comment_start = "/*";
            comment_end = "*/";
        }
        else
        {
            comment_start = "";
            comment_end = "";
        }

        try
        {
            // In the generated readBapiRc, when TYPE is not null it reads NUMBER, falls back to
            // CODE, then reads MESSAGE and TYPE. Type "A" or "E", in any case, logs 27015 and
            // throws. Any other type traces 27016 and returns. A null TYPE skips all of this and
            // traces 27036, which is treated as success.
            CodeGenerator gen[] =
                {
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

            checkBapiRc = new Code(gen);
        }
        catch (CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6, ce.getMessage());
            throw new Exception(msg);
        }

        return checkBapiRc;
    }

    /**
     * Generate readBapiRc() for RETURN tables
     *
     * @param childContainsReturn true if bapi has RETURN structure
     *
     * @return Method definition
     */
    private Code generateReadBapiReturnTable(boolean childContainsReturn)
    throws Exception
    {
        // Builds readBapiRc for a RETURN table. It reads type, number and message row by row,
        // marks the call as failed for any "A" or "E" row and keeps going, then throws 27046 once
        // after the loop. For example, rows typed S, E, W log 27015 for the second row, and the
        // final exception is built from the third row's values, because type, no and message keep
        // the last row read.
        Code checkBapiRc = null;

        // Unlike the structure version, this one gets only childContainsReturn, since only the
        // generated checkBapiRc calls the table overload.
        if (!childContainsReturn)
        {
            comment_start = "/*";
            comment_end = "*/";
        }
        else
        {
            comment_start = "";
            comment_end = "";
        }

        try
        {
            // Any exception while selecting or reading a row stops the loop with 27043. After the
            // loop, an empty table traces 27036 and a table with rows and no failure traces 27011.
            CodeGenerator gen[] =
                {
                    spacer,
                    new Code(comment_start),
                    new Code("public void readBapiRc(JCO.Table Return) throws CwBoHandlerProcessingFailed"),
                    new Code("{"),
                    new Code(oneTabSpace + "String type = null;"),
                    new Code(oneTabSpace + "String no = null;"),
                    new Code(oneTabSpace + "String message = null;"),
                    new Code(oneTabSpace + "String msg = null;"),
                    new Code(oneTabSpace + "int mStatus = CxStatusConstants.SUCCEED;"),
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
                    new Code(threeTabSpace + "mStatus = CxStatusConstants.FAIL;"),
                    new Code(twoTabSpace + "}//end if "),
                    new Code(twoTabSpace + "else"),
                    new Code(twoTabSpace + "{"),
                    new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27044, CxMsgFormat.XRD_INFO, type, no, message, null);"),
                    new Code(twoTabSpace + "}"),
                    new Code(twoTabSpace + "}//end if type != null"),
                    new Code(oneTabSpace + "}//end of for"),

                    new Code(oneTabSpace + "if (mStatus == CxStatusConstants.FAIL)"),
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

            checkBapiRc = new Code(gen);
        }
        catch (CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6, ce.getMessage());
            throw new Exception(msg);
        }

        return checkBapiRc;
    }

    /**
     * Function:
     *     Generates java code for import statements to all the packages needed
     *     to support the generated code
     *
     * @return   Import statement for all packages used in the generated code
     */
    private Code generateClientImportStatements()
        throws Exception
    {
        Code importStatements = null;

        try
        {
            // CxMsgFormat supplies the XRD_INFO and XRD_ERROR constants that the client methods
            // pass to logMessage and traceMessage. java.util.Vector is the only java.util type
            // imported here, unlike the server wildcard.
            CodeGenerator gen[] =
                {
                    spacer,
                    new Code("import java.util.Vector;"),

                    // CW packages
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

                    // Sap packages
                    spacer,
                    new Code("//Sap packages"),
                    new Code("import com.sap.mw.jco.*;")
                };

            importStatements = new Code(gen);
        }
        catch (CodeException codeException)
        {
            String msg = odkUtil.getMsg(4206, 6, codeException.getMessage());
            throw new Exception(msg);
        }

        return importStatements;
    }

    /**
     * Generate class definition for the VisionBOHandlerInterface
     *
     * @param inutbapimethod Name of bapi method
     * @param asyncsap true if no BAPI_TRANSACTION_COMMIT call is needed
     *
     * @return Class definition
     */
    private Code generateGenericClientBOHandlerCode(String inutbapimethod, boolean asyncsap)
    	    throws Exception
    	    {
        // Field initializers in the generated class run in declaration order. repository is taken
        // from getRepository before function and bapicommit read templates from it, so that order
        // must be kept. The class is left open for the following fragments and gets an empty
        // public constructor.
        Code bohandlerClass = null;
        String commit = "";
        if (!asyncsap)
        {
            // When asyncsap is true, commit stays empty and the emitted line is only indentation.
            commit = "private JCO.Function bapicommit = new JCO.Function(repository.getFunctionTemplate(\"BAPI_TRANSACTION_COMMIT\"));";
        }

        try
        {
        	String java_handlername = new String(inutbapimethod);
            if (inutbapimethod.indexOf("/")==0)
            {
            	java_handlername = java_handlername.replace('/','_');
             	if (java_handlername.startsWith("_"))
             		java_handlername = java_handlername.substring(1,java_handlername.length());
            }
            String classname = convertUpperLowerCases(java_handlername);
            // The function template name is written as received, and generateBapiClientCode passes
            // it upper-cased.
            CodeGenerator gen[] =
                {
                    spacer,
                    new Code("public class "+ classname + " extends BapiBOHandlerBase implements VisionBOHandlerInterface {"),
                    spacer,
                    new Code(oneTabSpace + "private IRepository repository = getRepository();"),
                    new Code(oneTabSpace + "//The function that is supported by this BO Handler"),
                    new Code(oneTabSpace + "private JCO.Function function = new JCO.Function(repository.getFunctionTemplate("+
                    "\"" + inutbapimethod + "\"" +"));"),

                    new Code(oneTabSpace + commit),

                    spacer,
                    new Code(oneTabSpace + "public " + classname + "()"),
                    new Code(oneTabSpace + "{"),
                    new Code(oneTabSpace + "}"),
                    spacer
                };
            bohandlerClass = new Code(gen);
        }
        catch(CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6, ce.getMessage());
            throw new Exception(msg);
        }
        return bohandlerClass;
    }

    /**
     * Generate the doVerbForVision() method of the client BO handler
     *
     * @param inutbapimethod Name of bapi method
     * @param asyncsap true if no BAPI_TRANSACTION_COMMIT call is needed
     * @return Method definition
     */
    private Code generateClientdoVerbforVision(String inutbapimethod, boolean asyncsap)
    	    throws Exception
    	    {
        // Builds doVerbForVision. It cleans up, validates attributes for Create and Update, gets a
        // client, copies the object into the import parameters, calls the BAPI, checks RETURN,
        // commits when required, copies the export parameters back into the object, cleans up
        // again and returns VALCHANGE. A failed parameter copy returns FAIL without setting rtn.
        // Each exception path calls cleanup before setting rtn.
        Code doVerb = null;

        String commitComment = "";
        String bRaise = "";

        // Both strings stay empty when asyncsap is true, so the generated method then contains a
        // blank comment line and a blank statement line instead of the commit call.
        if (!asyncsap)
        {
            commitComment = "// After successful Bapi Call: call BAPI_TRANSACTIOM_COMMIT";
            bRaise = "this.callBapiCommit(theClient);";
        }

        try
        {
        	String upper_name = inutbapimethod.toUpperCase();
            // The catch clauses must stay in this order, with the specific exception types before
            // Exception. A timeout maps to APPRESPONSETIMEOUT. SetDefaultFailedException and
            // BusObjSpecNameNotFoundException both log 20059 and return FAIL. Processing failures
            // and any other exception copy their message into rtn and return FAIL.
            CodeGenerator gen[] =
                {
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

                    // Here we set the defaults and validate required attributes.
                    spacer,
                    new Code(twoTabSpace + "// get defaults and check for required fields for Create and Update only"),
                    new Code(twoTabSpace + "if ((theObj.getVerb().equalsIgnoreCase(\"Create\")) || (theObj.getVerb().equalsIgnoreCase(\"Update\")))"),
                    new Code(twoTabSpace + "{"),
                    new Code(threeTabSpace + "traceMessage(JavaConnectorUtil.LEVEL4, 27021, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"),
                    new Code(threeTabSpace + "JavaConnectorUtil.initAndValidateAttributes(theObj);"),
                    new Code(twoTabSpace + "}"),
                    spacer,

                    new Code(twoTabSpace + "// get a new connection to Sap"),
                    new Code(twoTabSpace + "theClient = this.getClient();"),
                    spacer,
                    // Prepare Bapi call
                    new Code(twoTabSpace + "//   populate Rfc interface parameters"),
                    new Code(twoTabSpace + "mReturnCode = doBusObjtoRfcData(theObj, function, function.getImportParameterList()," +
                    		"\"I\",false);"),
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

                    // check RETURN
                    new Code(threeTabSpace + "this.checkBapiRc(function);"),
                    spacer,

                    new Code(twoTabSpace + commitComment),
                    new Code(threeTabSpace + bRaise),
                    spacer,

                    // Transfer results into busObj
                    new Code(twoTabSpace + "// Now create CW Business Object"),
                    new Code(twoTabSpace + "mReturnCode = doRfcDatatoBusObj(theObj, function , function.getExportParameterList(), \"E\");"),
                    new Code(twoTabSpace + "if (mReturnCode != CxStatusConstants.SUCCEED)"),
                    new Code(twoTabSpace + "{"),
                    new Code(threeTabSpace + "this.cleanup(function,theClient);"),
                    new Code(threeTabSpace + "return CxStatusConstants.FAIL;"),
                    new Code(twoTabSpace + "}"),
                    spacer,

                    // Clean up
                    new Code(twoTabSpace + "// Clean up"),
                    new Code(twoTabSpace + "this.cleanup(function,theClient);"),
                    spacer,

                    // Finally, return success to ICS
                    new Code(twoTabSpace + "// Finally, return success to ICS"),
                    new Code(twoTabSpace + "traceMessage(JavaConnectorUtil.LEVEL1, 27034, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"),
                    new Code(twoTabSpace + "return CxStatusConstants.VALCHANGE;"),
                    new Code(twoTabSpace + "}//end of try"),
                    spacer,

                    // Exception handling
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
            doVerb = new Code(gen);
        }
        catch(CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6, ce.getMessage());
            throw new Exception(msg);
        }

        return doVerb;
    }

    /**
     * Function:
     *    This function will generate and compile java source code of a client
     *    BO handler for a specified BAPI method
     *
     * @param    bapimethod              name of the BAPI function module
     * @param    verb                    verb set on the business object
     * @param    addedFiles              receives the generated source and class files
     *
     * @return   1                   BO Handler generation successful
     */
    public int generateBapiClientCode(String bapimethod, String verb,  Vector addedFiles) throws Exception
    {
        // Set for symmetry with the server path. None of the client fragments read sVerb.
        sVerb = verb;

        IFunctionTemplate f = null;
        // Traced before the lookup, so the trace shows the upper-cased name even when the lookup
        // then fails with 4200.
        odkUtil.trace(3, 4212, 4, bapimethod.toUpperCase() );
        boolean childContainsReturn = false;

        try
        {
        	// Same lookup rule as the server path: a null template or any exception from the
        	// repository becomes message 4200 naming bapimethod as given.
        	f = mRepository.getFunctionTemplate(bapimethod.toUpperCase());
            if (f==null)
            {
                String msgTxt = odkUtil.getMsg(4200, 6,bapimethod);
                throw new Exception(msgTxt);
            }
        }
        catch (Exception e)
        {
            String msgTxt = odkUtil.getMsg(4200, 6,bapimethod);
            throw new Exception(msgTxt);

        }

        // This one flag gates the body of checkBapiRc and the table readBapiRc; the structure
        // readBapiRc is also live when a commit call is generated.
        childContainsReturn = this.checkforReturn(f);
        boolean bapinocommit = false;
        // Opens a connection to read the SAP release, so this step needs a reachable system. A
        // true result means no commit call and no bapicommit field are generated.
        bapinocommit = this.checkforNoCommit(bapimethod.toUpperCase());

		try
		{
			spacer = new Code(" ");
		}
		catch(CodeException ce)
		{
			String msg = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
			throw new Exception(msg);
		}

        // Evaluated left to right. generateClientIntroComment runs first and also recreates spacer
        // before the later spacer elements are read. generateBapiCommitCall returns null when no
        // commit is needed. The readBapiRc structure overload also stays live when a commit
        // exists, because callBapiCommit calls it.
        CodeGenerator gen[] =
        {
            generateClientIntroComment  (),
            spacer,
            generatePackageStatement    ("bapi.client ;"),
            spacer,
            generateClientImportStatements(),               // Create java imports for connector packages
            spacer,
            generateGenericClientBOHandlerCode  (bapimethod.toUpperCase(), bapinocommit),
            spacer,
            generateClientdoVerbforVision(bapimethod.toUpperCase(), bapinocommit),
            spacer,
            generateBapiCommitCall(bapinocommit),
            spacer,
            generatecheckBapiRc(childContainsReturn),
            generateReadBapiReturnStructure(childContainsReturn || !bapinocommit),
            spacer,
            generateReadBapiReturnTable(childContainsReturn),
            spacer,
            closeBrace(noTabSpace)                          // end of the BO handler class definition
        };

        try
        {
            sourceCode = new Code(gen).generateCode();
            // An empty rendering is treated as a failure and reported as message 4207, before
            // anything is written to disk.
            if (sourceCode.equalsIgnoreCase(""))
            {
                String msgTxt = odkUtil.getMsg(4207, 6);
                throw new Exception(msgTxt);
            }
        }
        catch (CodeException ce)
        {
            String msg = odkUtil.getMsg(4206, 6, ((InterchangeExceptions)ce).getMessage());
            throw new Exception(msg);
        }

        String fileName = null;
        try
        {
            // Must match the class name steps in generateGenericClientBOHandlerCode for javac to
            // accept the public class.
            String java_handlername = new String(bapimethod);
            if (bapimethod.indexOf("/")==0)
            {
            	java_handlername = java_handlername.replace('/','_');
             	if (java_handlername.startsWith("_"))
             		java_handlername = java_handlername.substring(1,java_handlername.length());
            }
            // The class name was built from the upper-cased name and this file name from
            // bapimethod as given. convertUpperLowerCases lowercases everything but the first
            // character, so both still agree: "bapi_x" and "BAPI_X" both give "Bapi_x".
            fileName = convertUpperLowerCases(java_handlername) + ".java";
            generateSourceFile(fileName, sourceCode);
            odkUtil.trace(3, 4205, 4, fileName );
        }
        catch (Exception e)
        {
             String msg = odkUtil.getMsg(4211, 6, e.getMessage());
             throw new Exception(msg);
        }


        // Compile generated source code
        boolean compile = true;
        if (compile)
        {
            try
            {
                odkUtil.trace(3, 4208, 4, fileName );
                // Failures are reported as message 4210 with the file name and the message of the
                // underlying exception.
                compileJava(fileName, addedFiles);
                odkUtil.trace(3, 4209, 4, fileName );
            }
            catch (Exception e)
            {
            	 String msg = odkUtil.getMsg(4210, 6, fileName, e.getMessage());
                throw new Exception(msg);
            }
        }
        String retMsg = null;
        // 1 is returned whenever no exception is thrown; failures are reported only by exceptions.
        return 1; // Successful generation
    }

    /**
     * Function:
     *    Invokes the java compiler to compile the BO handler source code
     *
     * @param    fileName    name of the BO handler source code
     * @param    fileVec     receives the source file and the class file
     * @throws Exception
     */
    protected void compileJava(String fileName, Vector fileVec) throws Exception
    {
        // Set up for calling javac
        File fileObj = new File(fileName);
        // The source file is recorded before javac runs, so fileVec lists it even when compilation
        // then throws.
        fileVec.add(fileObj.getAbsoluteFile()); // save this file in a list for later
		String aProgram = fileObj.getPath(); // full path with filename

		// fName is the path up to its first '.'. For example, "Bapi_x.java" gives "Bapi_x", so the
		// expected class file is "Bapi_x.class" in the same directory, where javac writes it when
		// no output directory is given.
		StringTokenizer st = new StringTokenizer(aProgram, ".");
		String fName = st.nextToken();
		boolean compile = true;
		if (compile) {

		    String classfile = fName + ".class";
		    Runtime runner = Runtime.getRuntime();

		    // The child javac gets this JVM's class path, so the imports in the generated source
		    // resolve against the same libraries this generator runs with.
		    String classPath = System.getProperty("java.class.path");

		    String whichJavac = "javac";

		    String cmd = whichJavac + " -classpath \"" + classPath
			    + "\" " + aProgram;

		    // The argument array keeps a class path that contains spaces as a single argument;
		    // exec with one string would split it on whitespace. "javac" is looked up on the
		    // process PATH.
		    String[] cmdArray = new String[] {

			    whichJavac, "-classpath", classPath, aProgram };

		    Process javacProc;

		    // A failure to start the process is reported as 4213, and a denied start as 4214.
		    try {
			// Runs the compile
			javacProc = runner.exec(cmdArray);
		    } catch (IOException ioe) {
		       throw new Exception(odkUtil.getMsg(4213, 6,ioe.getMessage()));

		    } catch (SecurityException se) {
		    	throw new Exception(odkUtil.getMsg(4214, 6,se.getMessage()));

		    }
		    // get a handle to the buffer that contains any error messages
		    try
		    {
		    // Only stderr is read, where javac writes its diagnostics. It is read to the end
		    // before waitFor, so the child cannot stall on a full pipe.
		    java.io.InputStreamReader javacErrors = new java.io.InputStreamReader(
			    javacProc.getErrorStream());
		    java.io.BufferedReader errBuffer = new java.io.BufferedReader(
			    javacErrors);

		    String errors = null;

		    String anError = null;

		    String matchMe1 = aProgram + ":"; // matching string for identifying file and line of an error

		    String matchMe2 = aProgram + "("; // matching string for identifying file and line of an error

		    int iHasFilePlusLine;

		    // Every stderr line is traced at level 5 with message 4215, whether or not it names
		    // the file.
		    while ((errors = errBuffer.readLine()) != null) {

			odkUtil.trace(5, 4215, 4, errors);
			// Handles the "File.java:12: error: text" form. With aProgram "Foo.java", matchMe1 is
			// "Foo.java:" of length 9, the next ':' is found at index 11, sKeepThis becomes "12"
			// and anError becomes "error: text". The slicing starts at the matchMe1 length, so it
			// assumes the line begins with the path.
			iHasFilePlusLine = errors.indexOf(matchMe1); // find the matching string
			if (iHasFilePlusLine != -1) {
			    String sKeepThis = null;
			    int iStartNdx = matchMe1.length();
			    int iEndNdx = errors.indexOf(":", iStartNdx + 1);
			    sKeepThis = errors.substring(iStartNdx, iEndNdx);
			    anError = errors.substring(iEndNdx + 2);
			    // Warnings are skipped. The first real error goes to handleCompileErrorString,
			    // which always throws, so reading stops there and the Exception catch below
			    // receives it.
			    if (!anError.startsWith("warning:"))
			    handleCompileErrorString(aProgram, sKeepThis,
				    anError);

			} else // try the other token
			{
			    // A labeled block lets a line that matches neither form be skipped with a plain
			    // break.
			    sort_err: {
				// Handles the "File.java(12) text" form. With aProgram "Foo.java", the ')' at
				// index 11 gives sKeepThis "12", and the text starts two characters after it.
				iHasFilePlusLine = errors.indexOf(matchMe2); // does error line have filename in it?
				if (iHasFilePlusLine == -1)
				    break sort_err;

				String sKeepThis = null;
				int iStartNdx = matchMe2.length();
				int iEndNdx = errors.indexOf(")", iStartNdx + 1);
				sKeepThis = errors.substring(iStartNdx, iEndNdx);
				anError = errors.substring(iEndNdx + 2);
				handleCompileErrorString(aProgram, sKeepThis,
					anError);
			    }
			}

		    }
		    	errBuffer.close();
		    	javacErrors.close();

			}
			catch (IOException ioe)
		    {
			    // An IOException while reading the error stream becomes 4216.
			    throw new Exception (odkUtil.getMsg(4216, 6,ioe.getMessage()));
		    }
			catch (Exception e)
		    {
			    // The exception from handleCompileErrorString lands here. The stream is closed and
			    // javac is killed before the original exception is rethrown unchanged.
			    javacProc.getErrorStream().close();
			    javacProc.destroy();
			    throw e;
		    }

		    try {
			// Blocks until javac exits; an interruption is reported as 4217.
			javacProc.waitFor();
		    } catch (InterruptedException ie) {
		    	throw new Exception(odkUtil.getMsg(4217, 6,ie.getMessage()));
		    }

			File classFile = new File(classfile);
			if (classFile == null) {
			    throw new Exception(odkUtil.getMsg(4218, 6));
			}
			File sourceFile = new File(aProgram);
			if (sourceFile == null)
			{
			    throw new Exception(odkUtil.getMsg(4219, 6));
			}
			// The class file is recorded as a relative path made absolute against the working
			// directory, and only after javac has exited without a reported error.
			fileVec.add(classFile.getAbsoluteFile()); // save this file in a list for later
		}
    }

	/**
	 * Maps the line number of an error from the java compiler to the enclosing gencode marker
	 * block of the source file and throws an exception describing the error.
	 * 
	 * @param aSourceFile File Name of Source code
	 * @param errLine Line number within java error occurred
	 * @param errMsg Error Text from compiler
	 * @exception Exception always, describing the compile error
	 */
	@SuppressWarnings("unchecked")
	protected void handleCompileErrorString(String aSourceFile,
		String errLine, String errMsg) throws Exception {
		String debgMsg = "";
		// errLine is the text cut out by compileJava; a value that is not numeric throws
		// NumberFormatException here.
		int anErrLine = Integer.valueOf(errLine).intValue();
		int aLineCntr = 0;
		int vfGenLine = 0;
		int lastVfGenLine = 0;
		// Two parallel stacks hold each open marker line and its line number. A begin marker
		// pushes, an end marker pops, so the top is the innermost block still open before the
		// error. An end marker with nothing open is ignored.
		Stack vfgLnStk = new Stack();
		Stack vfgIdStk = new Stack();
		Integer relativeLine = null;

		// Open the source file to locate the marker block for this error
		InputStreamReader fileReader = null;
		BufferedReader bufRdr = null;
		try {

		    File sourceFile = new File(aSourceFile);
		    fileReader = new InputStreamReader(new FileInputStream(sourceFile));
		    bufRdr = new BufferedReader(fileReader);

		} catch (IOException ioe) {
		    String cmMsg = odkUtil.getMsg(4222, 6,ioe.getMessage());
			throw new Exception (cmMsg);
		}
	
		// locate the marker lines up to the error line
		String aLine = null;
		try {
		    while (((aLine = bufRdr.readLine()) != null)
			    && (++aLineCntr < anErrLine)) {
	
			int trcBegNdx = 0;
			int trcEndNdx = 0;
	
			if ((trcBegNdx = aLine
				.indexOf("//**+**+** gencode marker: begin")) > -1) {
			    vfgLnStk.push(aLine);
			    vfgIdStk.push(new Integer(aLineCntr));
			}
			if ((trcEndNdx = aLine
				.indexOf("//**+**+** gencode marker: end")) > -1) {
			    try {
			    	@SuppressWarnings("unused")
					String popped = (String) vfgLnStk.pop();
			    	@SuppressWarnings("unused")
					Integer idx = (Integer) vfgIdStk.pop();
			    } catch (EmptyStackException e) {
			    }
	
			}
	
		    }
		    bufRdr.close();
		    fileReader.close();
		} catch (IOException ioe) {
		    String cmMsg = odkUtil.getMsg(4222, 6,ioe.getMessage());
			throw new Exception (cmMsg);
		}
	
		// Found the marker block enclosing the error, so compute the line
		// relative to the start of that block.
		try {
		    // No open marker before the error line means the error cannot be placed in a block,
		    // and it is reported as 4220 with the compiler text.
		    if (vfgLnStk.empty())
		    {
		    	 String msg = odkUtil.getMsg(4220, 6,errMsg);
			     throw new Exception(msg);  
		    }
		    aLine = (String) vfgLnStk.pop();
		    vfGenLine = ((Integer) vfgIdStk.pop()).intValue();
		    vfGenLine = anErrLine - vfGenLine;
		    lastVfGenLine = vfGenLine;
		    relativeLine = new Integer(vfGenLine);
	
		} catch (EmptyStackException esex) {
			String msg = odkUtil.getMsg(4221, 6,errLine,errMsg);
			throw new Exception(msg);  
		}
	
		aLine = aLine.trim();
		StringTokenizer genLine = new StringTokenizer(aLine, " ");
		String aToken = genLine.nextToken();
		aToken = genLine.nextToken();
		aToken = genLine.nextToken();
		aToken = genLine.nextToken();
		aToken = genLine.nextToken();
	
		// Each known kind (CODE, USER-IMPORTS, SERVICE-PORT, BRANCH) throws its own message with
		// the relative line and the compiler text.
		if (aToken.equals("CODE")) {
			aToken = genLine.nextToken(".");
		    String msg = odkUtil.getMsg(4223, 6,relativeLine.toString(),errMsg);
			throw new Exception(msg);  
		}
	
		if (aToken.equals("USER-IMPORTS"))
		{
			String msg = odkUtil.getMsg(4224, 6,relativeLine.toString(),errMsg);
			throw new Exception(msg);  
		}
	
		if (aToken.equals("SERVICE-PORT")) {
		    aToken = genLine.nextToken(".");
			String msg = odkUtil.getMsg(4225, 6,relativeLine.toString(),errMsg);
			throw new Exception(msg);   
		}
	
		if (aToken.equals("BRANCH")) {
		    genLine.nextToken(".");
			String msg = odkUtil.getMsg(4226, 6,relativeLine.toString(),errMsg);
			throw new Exception(msg);   
		}
	
			// Any other kind falls through to 4227, which reports the absolute line given by
			// javac.
			String msg = odkUtil.getMsg(4227, 6,errLine,errMsg);
			throw new Exception(msg);   
	    }

		/**
		 * Lowercases the whole name and upper-cases its first character, for example
		 * "BAPI_PO_CREATE" gives "Bapi_po_create". Underscores are kept and no later letters are
		 * capitalized. The name must not be empty, because cc[0] is read unconditionally.
		 */
		private String convertUpperLowerCases(String ss) {
			String returnstring = new String();
			char_big: {

				String temp = new String();
				temp = ss.toLowerCase();
				char[] cc = temp.toCharArray();
				char hilf = cc[0];
				Character cfirst = new Character('0');
				hilf = Character.toUpperCase(hilf);
				cc[0] = hilf;
				String temp1 = String.copyValueOf(cc);

				returnstring = temp1;
				break char_big;
			}
			return returnstring;
		}

    
		/**
		 * Emits a single header comment line at the very top of the client source. It runs first
		 * in the client array and also recreates spacer.
		 */
		private Code generateClientIntroComment()
	            throws Exception
	    {
		    String hdr = "// This code is generated as of ValreDor' SAP connector version 4.3.BETA";
	    	try
			{
				spacer = new Code(" ");
			}
			catch(CodeException ce)
			{
				String msg = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
				throw new Exception(msg);
			}
	        Code comment = null;
	        try
	        {

	                CodeGenerator gensend[] =
	                    {
	                	new Code(hdr)
	                    };
	                comment = new Code(gensend);
	        }
	        catch(Exception ce)
	        {
	        	String msg = odkUtil.getMsg(4206, 6,ce.getMessage());
				throw new Exception(msg);
	        }

	        return comment;
	}

		private Code generatecheckBapiRc(boolean childContainsReturn)
		        throws Exception
		{
			Code checkBapiRc = null;
			CodeGenerator generalComment[] = null;
			// With no RETURN container, the banner and the 27048 trace stay live and the lookup is
			// wrapped in a block comment, so the generated method always returns normally and the
			// event counts as successful. Both readBapiRc methods are live whenever this flag is
			// set, so a live checkBapiRc never refers to a missing readBapiRc.
			if (!childContainsReturn)
	        {
	            comment_start = "/*";
	            comment_end = "*/";
	            try
	            {
	            	
	            	generalComment =
	                    new CodeGenerator[]
	                    {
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
	            }
	            catch(CodeException ce)
	            {
	                String s = odkUtil.getMsg(4206, 6,((InterchangeExceptions)ce).getMessage());
	                throw new Exception(s);
	            }
	            
	        }
	        else
	        {
	            comment_start = "";
	            comment_end = "";
	        }

		        try
		        {
		            // The generated method tries the RETURN table first.
		            // CwBoHandlerProcessingFailed is rethrown unchanged so that a failed RETURN
		            // row is not mistaken for a missing table. Any other exception, such as a null
		            // table list or no RETURN table, falls back to the export RETURN structure. A
		            // null export list or a JCO.Exception there logs 27045 and throws.
		            CodeGenerator gen[] =
		                {
		                    spacer,
		                    new Code("public void checkBapiRc(JCO.Function function) throws CwBoHandlerProcessingFailed"),
		                    new Code("{"),
		                    new Code(generalComment),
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
		                    new Code(threeTabSpace + "String msg = logMessage(27045, CxMsgFormat.XRD_INFO, null,null, null, null);"),
		                    new Code(threeTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),
		                    new Code(threeTabSpace + "}"),
		                    new Code(threeTabSpace + "}//end try"),
		                    new Code(threeTabSpace + "catch (JCO.Exception o)"),
		                    new Code(threeTabSpace + "{"),
		                    new Code(threeTabSpace + "String msg = logMessage(27045, CxMsgFormat.XRD_INFO, null,null, null, null);"),
		                    new Code(threeTabSpace + "throw new CwBoHandlerProcessingFailed(msg);"),
		                    new Code(threeTabSpace + "}"),
		                    new Code(oneTabSpace + "}"),
		                    new Code(comment_end),
		                    new Code("}// end of checkBapiRc")
		                };
		            checkBapiRc = new Code(gen);
		        }
		        catch (CodeException ce)
		        {
		            String msg = odkUtil.getMsg(4206, 6, ((InterchangeExceptions)ce).getMessage());
		            throw new Exception(msg);
		        }

		        return checkBapiRc;
		    }
		
		/**
		 * Probes the template for a RETURN container the same way the generated code looks for
		 * one: the table first, then the export structure. It returns true if either exists and
		 * false otherwise.
		 */
		private boolean checkforReturn(IFunctionTemplate f )
		{
			// A JCO.Function built from the template provides parameter lists to probe without
			// calling SAP.
			JCO.Function tempFunction = new JCO.Function(f);
			boolean childContainsReturn =false;
			try
	        {
	            // A null table list makes getTable throw, and a missing RETURN table makes it
	            // throw a JCO.Exception. Both are caught by the outer catch, which moves on to the
	            // export check.
	            JCO.ParameterList p = (JCO.ParameterList)tempFunction.getTableParameterList();
	            JCO.Table Return = p.getTable("RETURN");
	            childContainsReturn=true;
	        }
	        catch (Exception e)
	        {
		            try
		            {
		                // A null export list or a missing RETURN structure leaves the result
		                // false. The JCO.Exception from getStructure is deliberately swallowed.
		                JCO.ParameterList p = tempFunction.getExportParameterList();
		                if (p != null)
		                {
		                	JCO.Structure Return = p.getStructure("RETURN");
		                	childContainsReturn=true;
		                }
		            }
		            catch (JCO.Exception o)
		            {
		            }
	        }
			
			return childContainsReturn;
		}
		
		/**
		 * Decides whether generated client code skips BAPI_TRANSACTION_COMMIT. It returns true for
		 * a release starting with "3", whatever the name. On other releases a name starting with
		 * "BAPI", in any case, returns false, so a commit is generated, and any other name returns
		 * true.
		 */
		private boolean checkforNoCommit(String inut) throws Exception
		{
			boolean bapinocommit = false;
			JCO.Client client = null;
			String SAPRELEASE="";
			try
			{
				// The client is borrowed only to read the partner release and is released before
				// the decision. A SAPConnectionManagerException is reported as 4203.
				client = mConnMgr.getClient();
				JCO.Attributes sapattrs = client.getAttributes();
				SAPRELEASE = sapattrs.getPartnerRelease();
				mConnMgr.releaseClient(client);
	        }
			catch (SAPConnectionManagerException e) 
			{
	  	            throw new Exception(odkUtil.getMsg(4203, 6,e.getMessage()));
			}

			if (SAPRELEASE.startsWith("3"))
			{
				bapinocommit=true;
			}
			else
			{
				// Examples on a release not starting with "3": "BAPI_PO_CREATE" gets a commit
				// call, while "Z_MY_FUNC" does not.
				if(inut.toUpperCase().startsWith("BAPI"))
				{
					bapinocommit = false;
				}
				else
				{
					bapinocommit = true;
			
				}
			}
			return bapinocommit;
		}
		
		/**
		 * Builds the static repository field and a static initializer that, when the generated
		 * class loads, creates a JCO.Repository and caches the function interface and every
		 * structure it uses. The server handler then works from this local metadata. The static
		 * block is closed by the last element of the array.
		 */
		private Code generateRepositoryDefinition(IFunctionTemplate f) throws Exception
	    {
	        Code generated = null;
	        
	        try
	        {
		    	// meta is declared once and reassigned by each function or structure block that
		    	// follows, so blocks must each create their MetaData before adding fields.
		    	CodeGenerator gen[] =
		        {
		    	spacer,
		    	new Code(oneTabSpace + "protected static JCO.Repository repository;"),
	    		new Code(oneTabSpace + "static {"),
	    		spacer,
	    		new Code(twoTabSpace + "// *** DO NOT CHANGE CODE IN THIS SECTION UNLESS THE BAPI INTERFACE CHANGES *** "),
	    		new Code(twoTabSpace + "repository = new JCO.Repository(\"BORepository\",\"PoolName\");"),
	    		spacer,
	    		new Code(twoTabSpace + "JCO.MetaData meta = null;"),
	    		generateRepositoryFInterface(f),	    		
	    		generateRepositoryStructures(f),
	    		new Code(oneTabSpace + "}")
		        };
	
	        generated = new Code(gen);
	       
		    }
	        catch(Exception e)
	        {
	            String msg = odkUtil.getMsg(4206, 6, e.getMessage());
	            throw new Exception(msg);
	        }
	        return generated;
	    }
		
		/**
		 * Emits the MetaData block for the function itself: all import fields, then export fields,
		 * then table parameters, followed by addFunctionInterfaceToCache. For example, two import
		 * fields and one table give two addInfo lines with JCO.IMPORT_PARAMETER and one with 0 as
		 * the type argument.
		 */
		private Code generateRepositoryFInterface(IFunctionTemplate f)
		throws Exception
		{
	        Code generated = null;
	        try
	        {
		        Vector<Object> everything = new Vector<Object>();
		        everything.add(new Code(twoTabSpace + "//Add function " + f.getName() + " to cache);"));
		        everything.add(new Code(twoTabSpace + "meta = new JCO.MetaData(" + ("\"") + f.getName() + ("\"") + ");"));
		        int start_value = 1;
		        Code[] gen = null;
		        // A null list is skipped, so a function without imports, exports or tables simply
		        // emits fewer lines.
		        if(f.getImportParameterList() != null)
		        {
		        	for (int i =0;i < f.getImportParameterList().getFieldCount();i++)
		        	{
		        		everything.add(generateRepositoryField(f.getImportParameterList(),i,"JCO.IMPORT_PARAMETER"));
		        	}
		        }
		        if(f.getExportParameterList() != null)
		        {
		        	for (int i =0;i < f.getExportParameterList().getFieldCount();i++)
		        	{
		        		everything.add(generateRepositoryField(f.getExportParameterList(),i,"JCO.EXPORT_PARAMETER"));
		        	}
		        }
		        if(f.getTableParameterList() != null)
		        {
		        	for (int i =0;i < f.getTableParameterList().getFieldCount();i++)
		        	{
		        		everything.add(generateRepositoryField(f.getTableParameterList(),i,"0"));
		        	}
		        }
		        everything.add(new Code(twoTabSpace + "repository.addFunctionInterfaceToCache(meta);"));
		        everything.add(spacer);
		        everything.trimToSize();
		        // The Vector holds only Code objects, spacer included, so the cast while copying
		        // into the array holds.
		        gen = new Code[everything.size()];
		        for(int i = 0; i < everything.size(); i++)
		        {
		            gen[i] = (Code)everything.get(i);
		        }
		        generated = new Code(gen);
	        }
	        catch(Exception e)
	        {
	            String msg = odkUtil.getMsg(4206, 6, e.getMessage());
	            throw new Exception(msg);
	        }
	        return generated;
		}
	
		/**
		 * Emits one MetaData block per distinct structure or table row type and registers each
		 * with addStructureDefinitionToCache. Imports are scanned first, then exports, then
		 * tables. When a type is shared, the first occurrence defines it along with that
		 * occurrence's field type argument: a type used by an import and a table is emitted once,
		 * with JCO.IMPORT_PARAMETER.
		 */
		private Code generateRepositoryStructures(IFunctionTemplate f)
		throws Exception
		{
			Code generated = null;
			// Keyed by structure name, with the value unused. It prevents duplicate cache entries
			// for a type that several parameters use.
			Hashtable<String, String> tabName = new Hashtable<String, String>();
	        try
	        {
		        Vector<Object> everything = new Vector<Object>();
		        if(f.getImportParameterList() != null)
		        {
			        for(int i = 0; i < f.getImportParameterList().getFieldCount(); i++)
			        {
			            // Only structure-typed imports and exports need a definition; scalar
			            // parameters were already covered by the function interface.
			            if(f.getImportParameterList().isStructure(i) && !tabName.containsKey(f.getImportParameterList().getTabName(i)))
			            {
			                everything.add(spacer);
			                everything.add(new Code(twoTabSpace + "// Add structure " + f.getImportParameterList().getTabName(i) + " to cache"));
			                everything.add(new Code(twoTabSpace + "meta = new JCO.MetaData(" + ("\"") + f.getImportParameterList().getTabName(i) + ("\"") + ");"));
			                for(int j = 0; j < f.getImportParameterList().getMetaData(i).getFieldCount(); j++)
			                    everything.add(generateRepositoryField(f.getImportParameterList().getMetaData(i), j, "JCO.IMPORT_PARAMETER"));
			
			                everything.add(new Code(twoTabSpace + "repository.addStructureDefinitionToCache(meta);"));
			                everything.add(spacer);
			                tabName.put(f.getImportParameterList().getTabName(i), "");
			            }
			        }
	        	}
		        if(f.getExportParameterList() != null)
		        {
			        for(int i = 0; i < f.getExportParameterList().getFieldCount(); i++)
			        {
			            if(f.getExportParameterList().isStructure(i) && !tabName.containsKey(f.getExportParameterList().getTabName(i)))
			            {
			                everything.add(spacer);
			                everything.add(new Code(twoTabSpace + "// Add structure " + f.getExportParameterList().getTabName(i) + " to cache"));
			                everything.add(new Code(twoTabSpace + "meta = new JCO.MetaData(" + ("\"") + f.getExportParameterList().getTabName(i) + ("\"") + ");"));
			                for(int j = 0; j < f.getExportParameterList().getMetaData(i).getFieldCount(); j++)
			                    everything.add(generateRepositoryField(f.getExportParameterList().getMetaData(i), j, "JCO.EXPORT_PARAMETER"));
			
	            
			                everything.add(new Code(twoTabSpace + "repository.addStructureDefinitionToCache(meta);"));
			                tabName.put(f.getExportParameterList().getTabName(i), "");
			            }
			        }
	        	}
		        if(f.getTableParameterList() != null)
		        {
			        for(int i = 0; i < f.getTableParameterList().getFieldCount(); i++)
			        	if(!tabName.containsKey(f.getTableParameterList().getTabName(i)))
				        {
				            everything.add(spacer);
				            everything.add(new Code(twoTabSpace + "// Add structure " + f.getTableParameterList().getTabName(i) + " to cache"));
				            everything.add(new Code(twoTabSpace + "meta = new JCO.MetaData(" + ("\"") + f.getTableParameterList().getTabName(i) + ("\"") + ");"));
				            for(int j = 0; j < f.getTableParameterList().getMetaData(i).getFieldCount(); j++)
				                everything.add(generateRepositoryField(f.getTableParameterList().getMetaData(i), j, "0"));
				
				            everything.add(new Code(twoTabSpace + "repository.addStructureDefinitionToCache(meta);"));
				            
				            tabName.put(f.getTableParameterList().getTabName(i), "");
				        }
	        	}
		        everything.trimToSize();
	
		        // Same copying step as in generateRepositoryFInterface; every element added above
		        // is a Code.
		        CodeGenerator bapiStructure[] = new CodeGenerator[everything.size()]; 
		        for(int i = 0; i < everything.size(); i++)
		        {
		        	bapiStructure[i] = (Code)everything.get(i);
		        }
		        generated = new Code(bapiStructure);
	        }
	        catch(Exception e)
	        {
	            String msg = odkUtil.getMsg(4206, 6, e.getMessage());
	            throw new Exception(msg);
	        }
	        return generated;	
		}
		
		/**
		 * Emits one generated meta.addInfo call for a field: its name, JCO type constant, length,
		 * offset, decimals, the given parameter kind and, for structure or table fields only, the
		 * name of the nested type. For example, a field named MATERIAL of type CHAR, length 18,
		 * offset 0, decimals 0, as an import, gives
		 * meta.addInfo("MATERIAL",JCO.TYPE_CHAR,18,0,0,JCO.IMPORT_PARAMETER,null);
		 */
		private Code generateRepositoryField(IMetaData inStructure, int idx, String fieldType)
		throws Exception
		{
			Code metaField = null;
	        try
	        {
	        	 // Structure and table fields carry their type name as the last argument, so the
	        	 // generated metadata points at a definition added by
	        	 // generateRepositoryStructures.
	        	 if(inStructure.isStructure(idx) || inStructure.isTable(idx))
			     {
			          metaField = new Code(twoTabSpace +
			        		"meta.addInfo(" + 
			        		("\"") + 
			        		inStructure.getName(idx) + ("\"") + 
			        		"," + 
			        		"JCO.TYPE_" +
			        		inStructure.getTypeAsString(idx) + "," +
			        		inStructure.getLength(idx) + "," +
			        		inStructure.getOffset(idx) + "," +
			        		inStructure.getDecimals(idx) + "," +
			        		fieldType + "," +
			        		("\"") + 
			        		inStructure.getTabName(idx) + ("\"") +
			        		");");
			     }
			     else 
			     {
			          // Scalar fields pass null as the type name.
			          metaField = new Code(twoTabSpace +
			        		"meta.addInfo(" + 
			        		("\"") + 
			        		inStructure.getName(idx) + ("\"") + 
			        		"," + 
			        		"JCO.TYPE_"+
			        		inStructure.getTypeAsString(idx) + "," +
			        		inStructure.getLength(idx) + "," +
			        		inStructure.getOffset(idx) + "," +
			        		inStructure.getDecimals(idx) + "," +
			        		fieldType +"," +
			        		"null" +
			        		");");
			     }
	        }
	        catch(Exception e)
	        {
	            String msg = odkUtil.getMsg(4206, 6, e.getMessage());
	            throw new Exception(msg);
	        }
	        return metaField;
		}
}
