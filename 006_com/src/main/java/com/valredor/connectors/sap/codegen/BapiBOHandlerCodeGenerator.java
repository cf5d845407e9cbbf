/*
 * Generates Java source for an SAP BAPI business-object handler, writes it to a .java file in the
 * working directory and compiles it with javac. The constructor takes a connection manager whose
 * repository supplies function templates. generateBapiServerCode and generateBapiClientCode each
 * look up the template, probe it for a return container (which sets rtnName), build an array of
 * Code fragments from the private generate* helpers, render it, write the file and call
 * compileJava. The helpers share instance state (spacer, sVerb, rtnName, comment_start and
 * comment_end), so the order in which the arrays are built matters. javac error lines are parsed
 * and passed to handleCompileErrorString, which always ends by throwing an Exception with a
 * formatted message.
 */
package com.valredor.connectors.sap.codegen;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.ibm.adapters.sap.codegen.Code;
import com.ibm.adapters.sap.codegen.CodeException;
import com.ibm.adapters.sap.codegen.CodeGenerator;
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
 * Keeps per-run state in fields: each generate call overwrites sVerb, spacer, rtnName, the comment
 * markers and sourceCode, and every construction replaces the static repository.
 */
public class BapiBOHandlerCodeGenerator
{
  public static final String copyrights = "Licensed Material - Property of Example " + 
      "Example(R) WebSphere(R) Business Integration Adapters, 5724-D17. " + 
      "(C) Copyright Example Corp. 1997, 2003 - All Rights Reserved. " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure " + 
      "restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Holds the last rendered source text from either generator and is overwritten on each run.
   */
  private String sourceCode = new String();
  private String ClientSourceCode = new String();
  /**
   * Verb written into the generated server process() as a string literal; it is set at the start
   * of each generate call so that generateServerProcessCode reads the current value while the
   * server array is built.
   */
  private String sVerb = new String();
  /**
   * Indent prefixes put in front of generated lines; their widths are 0, 2, 5, 7 and 9 spaces, so
   * the output lines up only as far as these strings allow.
   */
  private String noTabSpace = "";
  private String oneTabSpace = "  ";
  private String twoTabSpace = "     ";
  private String threeTabSpace = "       ";
  private String fourTabSpace = "         ";
  /**
   * One-line Code holding a single space; the same instance is placed many times in the fragment
   * arrays as a separator and is rebuilt at the start of each generate call.
   */
  private Code spacer = null;
  private String comment_start = "";
  private String comment_end = "";
  /**
   * Asterisk rule that frames the explanatory block emitted when no return container exists.
   */
  private String header = "*****************************************************************************************";
  /**
   * Name of the return parameter found by checkforReturn, either RETURN or ES_RETURN. It is
   * spliced into generated getTable and getStructure calls, so checkforReturn must run before any
   * helper that uses it.
   */
  private String rtnName = null;
  /**
   * Static and shared by all instances; the constructor assigns it from ODKUtility, and every
   * helper uses it for formatted messages and tracing.
   */
  public static ODKUtility odkUtil = null;
  private SAPConnectionManager mConnMgr = null;
  /**
   * Static, so each construction replaces the repository seen by all instances.
   */
  private static IRepository mRepository = null;

  public static final String SLASH = 
    System.getProperty("file.separator");

  /**
   * println appends this once after the whole source text, so each written file ends with the
   * platform line separator.
   */
  private static final String LINE_SEPARATOR = 
    System.getProperty("line.separator");

  /**
   * Builds the separator line, fetches the shared ODKUtility, keeps the connection manager and
   * takes its repository for template lookups. mConnMgr must be non-null, because its repository
   * is read at once.
   */
  public BapiBOHandlerCodeGenerator(SAPConnectionManager mConnMgr)
    throws Exception
  {
    try
    {
      this.spacer = new Code(" ");
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    odkUtil = ODKUtility.getODKUtility();

    this.mConnMgr = mConnMgr;
    // Later template lookups in both generators go through this static reference.
    mRepository = this.mConnMgr.getRepository();
  }

  /**
   * Builds, writes and compiles the RFC server handler for one BAPI. It returns 1 on success and
   * throws an Exception with a formatted message on any failure. fileDeletes collects the
   * generated .java path and, after a compile with no parsed errors, the .class path.
   */
  public int generateBapiServerCode(String bapiname, String verb, Vector fileDeletes)
    throws Exception
  {
    IFunctionTemplate bapiFuncTemplate = null;

    // Must be stored before the array below is built, because generateServerProcessCode embeds it
    // while the array initialiser runs.
    this.sVerb = verb;
    try
    {
      // Templates are looked up by the upper-cased name, while the class header and
      // getRfcFunctionName use bapiname as passed. A null template and any lookup exception both
      // come out as message 4200, naming the BAPI and this method.
      bapiFuncTemplate = 
        mRepository.getFunctionTemplate(bapiname.toUpperCase());

      if (bapiFuncTemplate == null)
        throw new Exception(
          odkUtil.getMsg(
          4200, 
          6, 
          bapiname, 
          "generateBapiServerCode"));
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4200, 6, bapiname, "generateBapiServerCode"));
    }

    // Must run before the array: checkforReturn sets rtnName, which generateRfcSendDataError
    // splices into the generated lookups, and its result decides whether that body is commented
    // out.
    boolean hasReturn = 
      checkforReturn(bapiFuncTemplate);
    try
    {
      // Rebuilt on each run; this one instance fills every separator slot in the array below.
      this.spacer = new Code(" ");
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    odkUtil.trace(3, 4204, 4, 
      bapiname);

    // Array initialisers run left to right, so the helpers execute in this order. The rendered
    // class holds the package and imports, then the class header with getRfcFunctionName and
    // getBORepository, the static repository block, process, RfcSendDataError, the structure and
    // table setBapiReturn overloads, callConsume, callDeliverBusObj and the closing brace.
    CodeGenerator[] codeGenerators = { 
      generatePackageStatement("bapi.server;"), 
      generateServerImportStatements(), 
      generateGenericServerBOHandlerCode(bapiname), 
      generateRepositoryDefinition(bapiFuncTemplate), 
      this.spacer, 
      generateServerProcessCode(), 
      this.spacer, 
      generateRfcSendDataError(hasReturn), 
      this.spacer, 
      generateServerSetBapiReturnStructure(), 
      this.spacer, 
      generateServerSetBapiReturnTable(), 
      this.spacer, 
      generateServerCallConsume(), 
      this.spacer, 
      generateServerDeliverBusObj(), 
      this.spacer, 
      closeBrace(this.noTabSpace) };
    try
    {
      // Renders all nested fragments into one string, which stays in sourceCode until the next
      // run.
      this.sourceCode = new Code(codeGenerators).generateCode();
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    // Only a name that starts with '/' is changed: every slash becomes an underscore and one
    // leading underscore is dropped, so /ABC/GET_X becomes ABC_GET_X. A name whose slashes are not
    // at the front keeps them.
    String className = new String(bapiname);
    if (bapiname.indexOf("/") == 0) {
      className = className.replace('/', '_');
      if (className.startsWith("_"))
        className = className.substring(1, className.length());
    }

    // convertUpperLowerCases gives the same name that generateGenericServerBOHandlerCode uses for
    // the public class, so the class and its file agree; ABC_GET_X becomes Abc_get_x.java.
    className = 
      convertUpperLowerCases(className);
    className = className + ".java";
    try
    {
      // FileWriter creates or replaces the file in the current working directory.
      generateSourceFile(className, this.sourceCode);

      odkUtil.trace(3, 4205, 4, 
        className);
    } catch (Exception e) {
      // generateSourceFile already throws 4211 messages, so a write failure here nests one 4211
      // message inside another.
      throw new Exception(
        odkUtil.getMsg(4211, 6, e.getMessage()));
    }
    try {
      odkUtil.trace(3, 4208, 4, 
        className);

      // compileJava records the source path in fileDeletes before it starts javac, so the path is
      // recorded even when compilation fails.
      compileJava(className, fileDeletes);

      odkUtil.trace(3, 4209, 4, 
        className);
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(
        4210, 
        6, 
        className, 
        e.getMessage()));
    }

    // The value never varies; failures are reported only through exceptions.
    return 1;
  }

  /**
   * Emits the generated process(JCO.Function, String) method, which handles one inbound RFC call.
   * It creates the business object named for the RFC function, sets the fixed verb, copies the
   * import parameters into the object, clears the function parameters, hands the object to
   * callConsume and then copies the object back into the export parameters.
   */
  private Code generateServerProcessCode() throws Exception {
    Code code = null;
    try
    {
    // Each generated failure branch calls RfcSendDataError so SAP gets an error entry, logs the
    // message and returns FAIL. sVerb goes between quotes as is, so the literal is valid Java only
    // if the verb has no quote or backslash. refreshFunctionParams runs between the inbound and
    // outbound conversions, so only data set afterwards goes back to SAP. A callConsume result
    // other than SUCCEED is returned unchanged, and no export conversion follows.
    CodeGenerator[] codeGenerators = { 
      new Code(this.oneTabSpace + 
      "public int process(JCO.Function function, String listenerThreadName){"), 
      this.spacer, 
      new Code(this.twoTabSpace + 
      "// This method handles the RFC function call"), 
      new Code(this.twoTabSpace + 
      "int returnCode = -1;"), 
      new Code(this.twoTabSpace + 
      "String sReturnCode = null;"), 
      new Code(this.twoTabSpace + 
      "BusinessObjectInterface myBusObj = null;"), 
      new Code(this.twoTabSpace + 
      "String BoName = (String)SapRfcServerConnectorAgent.getBOName(this.getRfcFunctionName());"), 
      this.spacer, 

      new Code(this.twoTabSpace + 
      "// instantiate a busObj and set values passed by Sap"), 
      new Code(this.twoTabSpace + 
      "try{"), 
      new Code(this.threeTabSpace + 
      "myBusObj = JavaConnectorUtil.createBusinessObject(BoName);"), 
      new Code(this.twoTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "catch(BusObjSpecNameNotFoundException specnfndex){"), 
      new Code(this.threeTabSpace + 
      "RfcSendDataError( CxStatusConstants.FAIL,specnfndex.errorMessage,function,listenerThreadName);"), 
      new Code(this.threeTabSpace + 
      "// 28012  ERROR:  Error in method: process() of the BOHandler {1} ErrorMsg : {2}"), 
      new Code(this.threeTabSpace + 
      "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,specnfndex.errorMessage,null,null);"), 
      new Code(this.threeTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      closeBrace(this.twoTabSpace), 
      this.spacer, 

      new Code(this.twoTabSpace + 
      "// Set the object verb  - this was set during generation based on users parameters used with cwsapgen utility"), 

      new Code(this.twoTabSpace + 
      " // This is the verb that will be set on the CW BO when it is sent to a collaboration"), 
      new Code(this.twoTabSpace + 
      "try{"), 
      new Code(this.threeTabSpace + 
      "myBusObj.setVerb(" + 
      "\"" + this.sVerb + "\"" + 
      ");"), 
      new Code(this.twoTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "catch(BusObjInvalidVerbException invldVerbEx){"), 
      new Code(this.threeTabSpace + 
      "RfcSendDataError( CxStatusConstants.FAIL,invldVerbEx.errorMessage,function,listenerThreadName);"), 
      new Code(this.threeTabSpace + 
      "// 28012  ERROR:  Error in method: process() of the BOHandler {1} ErrorMsg : {2}"), 
      new Code(this.threeTabSpace + 
      "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,invldVerbEx.errorMessage,null,null);"), 
      new Code(this.threeTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.twoTabSpace + 
      "}"), 

      new Code(this.twoTabSpace + 
      "// Convert rfc parameters from RfcGetData to busObj"), 
      new Code(this.twoTabSpace + 
      "try{"), 
      new Code(this.threeTabSpace + 
      "returnCode = doRfcDatatoBusObj(myBusObj, function , function.getImportParameterList(), \"I\");"), 

      new Code(this.twoTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "catch(CwBoHandlerProcessingFailed BoHProcessFailEx){"), 
      new Code(this.threeTabSpace + 
      "RfcSendDataError( returnCode,BoHProcessFailEx.getMessage(),function, listenerThreadName);"), 
      new Code(this.threeTabSpace + 
      "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,BoHProcessFailEx.getMessage(),null,null);"), 
      new Code(this.threeTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.twoTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "if (returnCode != 0){"), 
      new Code(this.threeTabSpace + 
      "sReturnCode = new Integer(returnCode).toString();"), 
      new Code(this.threeTabSpace + 
      "// 28019 ERROR: Thread: {} Method doRfcGetDataToBusObj() returned failure. ReturnCode {}"), 
      new Code(this.threeTabSpace + 
      "RfcSendDataError( returnCode," + 
      "\"Thread:" + "\" + listenerThreadName +" + 
      "\"" + " Method doRfcGetDataToBusObj() returned failure." + 
      "\"" + 
      ",function,listenerThreadName);"), 
      new Code(this.threeTabSpace + 
      "logMessage(28019,JavaConnectorUtil.XRD_ERROR,listenerThreadName,sReturnCode,null,null);"), 
      new Code(this.threeTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.twoTabSpace + 
      "}"), 

      new Code(this.twoTabSpace + 
      "// initialize parameters (import, export & tables) so when data is returned from CW, only the new da"), 
      new Code(this.twoTabSpace + 
      "// will be returned to SAP"), 
      new Code(this.twoTabSpace + 
      "refreshFunctionParams(function);"), 
      this.spacer, 
      new Code(this.twoTabSpace + 
      "// This method calls consumeSync which is a synchronous, blocking call to a CW collaboration"), 
      new Code(this.twoTabSpace + 
      "returnCode = callConsume(myBusObj,listenerThreadName,function);"), 
      new Code(this.twoTabSpace + 
      "// Users can asynchronously post objects and not wait for feedback."), 
      new Code(this.twoTabSpace + 
      "// If you would like to issue an asynchronous call, comment out the callConsume call and activate the following line"), 
      new Code(this.twoTabSpace + 
      "// returnCode = callDeliverBusObj(myBusObj,listenerThreadName,function);"), 
      new Code(this.twoTabSpace + 
      "if (returnCode != CxStatusConstants.SUCCEED )"), 

      new Code(this.threeTabSpace + 
      "return returnCode;"), 
      this.spacer, 
      new Code(this.twoTabSpace + 
      "// Convert busObj back to rfc parameter"), 
      new Code(this.twoTabSpace + 
      "// This call is not necessary if you issued an asynchronous call. "), 
      new Code(this.twoTabSpace + 
      "try{"), 

      new Code(this.threeTabSpace + 
      "returnCode = doBusObjtoRfcData(myBusObj, function, function.getExportParameterList(), \"E\",true);"), 

      new Code(this.twoTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "catch(CwBoHandlerProcessingFailed BoHProcessFailEx){"), 
      new Code(this.threeTabSpace + 
      "RfcSendDataError( returnCode,BoHProcessFailEx.getMessage(),function,listenerThreadName);"), 
      new Code(this.threeTabSpace + 
      "logMessage(28012,JavaConnectorUtil.XRD_ERROR,BoHandlerName,BoHProcessFailEx.getMessage(),null,null);"), 
      new Code(this.threeTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.twoTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "if (returnCode != 0) {"), 
      new Code(this.threeTabSpace + 
      "sReturnCode = new Integer(returnCode).toString();"), 
      new Code(this.threeTabSpace + 
      "// 28020  ERROR:\tThread: {} Method doBusObjToRfcSendData() returned failure. ReturnCode {}"), 
      new Code(this.threeTabSpace + 
      "RfcSendDataError( returnCode," + 
      "\"Thread:" + "\" + listenerThreadName +" + 
      "\"" + " Method doBusObjToRfcSendData() returned failure." + 
      "\"" + 
      ",function,listenerThreadName);"), 
      new Code(this.threeTabSpace + 
      "logMessage(28020,JavaConnectorUtil.XRD_ERROR,listenerThreadName,sReturnCode,null,null);"), 
      new Code(this.threeTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.twoTabSpace + 
      "}"), 

      new Code(this.twoTabSpace + 
      "/* 28034 Thread : {1} has successfully processed busObj : {2} and"), 
      new Code(this.twoTabSpace + 
      "returned success to calling SAP Application RfcFunction {3}. */"), 
      new Code(this.twoTabSpace + 
      "traceMessage(JavaConnectorUtil.LEVEL1,28034,JavaConnectorUtil.XRD_INFO,"), 
      new Code(this.twoTabSpace + 
      "                                listenerThreadName,myBusObj.getName(),this.getRfcFunctionName(),null);"), 
      new Code(this.twoTabSpace + 
      "return CxStatusConstants.SUCCEED;"), 
      closeBrace(this.oneTabSpace) };

      // A CodeException from any fragment constructor above becomes a plain Exception with message
      // 4206; every helper in this class repeats this pattern.
      code = new Code(codeGenerators);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits callDeliverBusObj, the asynchronous alternative to callConsume. The generated process()
   * names it only in a commented line, so it runs only if that line is activated.
   */
  private Code generateServerDeliverBusObj()
    throws Exception
  {
    Code code = null;
    try
    {
    // The generated method returns FAIL without posting when isSubscribed is false for the
    // object's name and verb; returnCode is still -1 then, and that is the code RfcSendDataError
    // receives. gotApplEvent returning 0 is the only success case and is traced as 28043; any
    // other value is logged as 28044 and reported to SAP.
    CodeGenerator[] codeGenerators = { 
      new Code(this.oneTabSpace + 
      "public int callDeliverBusObj(BusinessObjectInterface myBusObj, String listenerThreadName, JCO.Function function){"), 

      new Code(this.oneTabSpace + 
      "// implementation for asynchronous posting to Interchange Server"), 
      new Code(this.oneTabSpace + 
      "VisionConnectorAgent myConnectorAgent = new VisionConnectorAgent();"), 
      new Code(this.oneTabSpace + 
      "ReturnStatusDescriptor rtn = new ReturnStatusDescriptor();"), 

      new Code(this.twoTabSpace + 
      "int returnCode = -1;"), 
      this.spacer, 

      new Code(this.oneTabSpace + 
      "if (!(myConnectorAgent.isSubscribed(myBusObj.getName(),myBusObj.getVerb() ) )){"), 
      new Code(this.twoTabSpace + 
      "// 28042 Thread {1}: No subscription found for Business Object {2}"), 
      new Code(this.fourTabSpace + 
      " String msg = logMessage(28042,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(), null, null);"), 

      new Code(this.fourTabSpace + 
      "RfcSendDataError( returnCode, msg ,function,listenerThreadName);"), 
      new Code(this.fourTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.threeTabSpace + 
      "}"), 
      this.spacer, 

      new Code(this.oneTabSpace + 
      "// Post object to the Interchange Server"), 
      new Code(this.oneTabSpace + 
      "returnCode = myConnectorAgent.gotApplEvent(myBusObj);"), 
      new Code(this.oneTabSpace + 
      "if(returnCode == 0){"), 
      new Code(this.twoTabSpace + 
      "// 28043 Thread {1}: Sucessfully delivered object to Interchage Server,"), 
      new Code(this.twoTabSpace + 
      "traceMessage(JavaConnectorUtil.LEVEL1,28043,JavaConnectorUtil.XRD_INFO, listenerThreadName, myBusObj.getName(), null, null);"), 

      new Code(this.oneTabSpace + 
      "}"), 
      new Code(this.oneTabSpace + 
      "else {"), 
      new Code(this.twoTabSpace + 
      "// 28044 Thread {1}: Failed to deliver business object {2} to Interchage Server. "), 
      new Code(this.fourTabSpace + 
      "String msg = logMessage(28044,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),"), 
      new Code(this.fourTabSpace + 
      "                                  null,null);"), 
      new Code(this.fourTabSpace + 
      "RfcSendDataError( returnCode, msg,function,listenerThreadName);"), 
      new Code(this.fourTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.threeTabSpace + 
      "}"), 

      new Code(this.twoTabSpace + 
      "return CxStatusConstants.SUCCEED;"), 
      closeBrace(this.oneTabSpace) };

      code = new Code(codeGenerators);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits callConsume, which reads the collaboration name from the object's "Server" verb app text
   * and sends the object there with the blocking consumeSync. A missing or empty name is reported
   * through RfcSendDataError and message 28071, with FAIL returned.
   */
  private Code generateServerCallConsume()
    throws Exception
  {
    Code code = null;
    try
    {
    // The tokenizer starts with ';' as delimiter, but nextToken("=") switches it to '=' for good.
    // For the text Coll=Flow the first call returns Coll and the second returns Flow; for
    // Coll=Flow;X=Y the second returns Flow;X, because ';' no longer splits. Text with no '='
    // throws NoSuchElementException, which is caught as FAIL. After consumeSync, rtn status 0 or 1
    // counts as success and is traced as 28010; any other status is logged as 28011 and fails.
    CodeGenerator[] codeGenerators = { 
      new Code(this.oneTabSpace + 
      "public int callConsume(BusinessObjectInterface myBusObj, String listenerThreadName, JCO.Function function){"), 

      new Code(this.oneTabSpace + 
      "// Consume sync implementation"), 
      new Code(this.oneTabSpace + 
      "VisionConnectorAgent myConnectorAgent = new VisionConnectorAgent();"), 
      new Code(this.oneTabSpace + 
      "ReturnStatusDescriptor rtn = new ReturnStatusDescriptor();"), 

      new Code(this.twoTabSpace + 
      "int returnCode = -1;"), 
      new Code(this.oneTabSpace + 
      "// Get the collaboration name from Server Verb Apptext"), 

      new Code(this.oneTabSpace + 
      "StringTokenizer sToken = new StringTokenizer(myBusObj.getVerbAppText(" + 
      "\"Server" + 
      "\"" + ")," + "\";" + 
      "\"" + 
      ");"), 
      new Code(this.oneTabSpace + 
      "String collabName = new String();"), 

      new Code(this.oneTabSpace + 
      "if (sToken != null){"), 
      new Code(this.twoTabSpace + 
      "try{"), 
      new Code(this.threeTabSpace + 
      "collabName = sToken.nextToken(" + 
      "\"=" + 
      "\");"), 
      new Code(this.threeTabSpace + 
      "collabName = sToken.nextToken();"), 
      new Code(this.twoTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "catch(NoSuchElementException noelm){"), 
      new Code(this.threeTabSpace + 
      "// 28071 ERROR:\tThread {1}: Business Object {2} not sent from SAP because no Collaboration name is given in the verb Apptext of the BO."), 
      new Code(this.threeTabSpace + 
      "//                     Validate object's verb-appText specifies the actual collaboration name"), 
      new Code(this.threeTabSpace + 
      "RfcSendDataError( returnCode," + 
      "\"Collaboration name not maitained in the BusObj: " + 
      "\"" + 
      "+ myBusObj.getName() +" + 
      "\"" + "'Server' VerbApptext" + 
      "\"" + 
      ",function,listenerThreadName);"), 
      new Code(this.threeTabSpace + 
      "logMessage(28071,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"), 
      new Code(this.threeTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.twoTabSpace + 
      "}"), 

      new Code(this.oneTabSpace + 
      "}"), 

      new Code(this.oneTabSpace + 
      "else{"), 
      new Code(this.threeTabSpace + 
      "// 28071 ERROR:\tThread {1}: Business Object {2} not sent from SAP because no Collaboration name is given in the verb Apptext of the BO."), 
      new Code(this.threeTabSpace + 
      "//                     Validate object's verb-appText specifies the actual collaboration name"), 
      new Code(this.twoTabSpace + 
      "RfcSendDataError( returnCode," + 
      "\"Collaboration name not maitained in the BusObj: " + 
      "\"" + 
      "+ myBusObj.getName() +" + 
      "\"" + "'Server' VerbApptext" + 
      "\"" + 
      ",function,listenerThreadName);"), 
      new Code(this.twoTabSpace + 
      "logMessage(28071,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"), 
      new Code(this.twoTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.oneTabSpace + 
      "}"), 

      new Code(this.oneTabSpace + 
      "if(collabName == null || collabName.equals(" + 
      "\"" + "\"" + ")){"), 
      new Code(this.threeTabSpace + 
      "// 28071 ERROR:\tThread {1}: Business Object {2} not sent from SAP because no Collaboration name is given in the verb Apptext of the BO."), 
      new Code(this.threeTabSpace + 
      "//                     Validate object's verb-appText specifies the actual collaboration name"), 
      new Code(this.twoTabSpace + 
      "RfcSendDataError( returnCode," + 
      "\"Collaboration name not maitained in the BusObj: " + 
      "\"" + 
      "+ myBusObj.getName() +" + 
      "\"" + "'Server' VerbApptext" + 
      "\"" + 
      ",function,listenerThreadName);"), 
      new Code(this.twoTabSpace + 
      "logMessage(28071,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),null,null);"), 
      new Code(this.twoTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.oneTabSpace + 
      "}"), 

      new Code(this.oneTabSpace + 
      "// Send the object to the collaboration for processing"), 
      new Code(this.oneTabSpace + 
      "myConnectorAgent.consumeSync(collabName,myBusObj,rtn);"), 
      new Code(this.oneTabSpace + 
      "if(rtn.getStatus() == 0 || rtn.getStatus() == 1){"), 
      new Code(this.twoTabSpace + 
      "/* 28010 Collaboration execution for busObj : {1} ,Collaboration : {2} ,"), 
      new Code(this.twoTabSpace + 
      "successful. Return message : {3} . */"), 
      new Code(this.twoTabSpace + 
      "traceMessage(JavaConnectorUtil.LEVEL4,28010,JavaConnectorUtil.XRD_INFO,"), 
      new Code(this.twoTabSpace + 
      "              myBusObj.getName(), collabName,rtn.toStringMessage().toString(),null);"), 
      new Code(this.oneTabSpace + 
      "}"), 

      new Code(this.oneTabSpace + 
      "else {"), 
      new Code(this.twoTabSpace + 
      "/* 28011 Thread {1}: Business Object {2} Collaboration execution Error message : {3}."), 
      new Code(this.twoTabSpace + 
      "   This error may occur if the collaboration : {4} is not"), 
      new Code(this.twoTabSpace + 
      "   running or due to the collaboration name given in the verb-apptext"), 
      new Code(this.fourTabSpace + 
      "   of the busObj being incorrect. Validate object's verb-apptext"), 
      new Code(this.fourTabSpace + 
      "   matches the actual collaboration name. */"), 
      new Code(this.fourTabSpace + 
      "logMessage(28011,JavaConnectorUtil.XRD_ERROR,listenerThreadName,myBusObj.getName(),"), 
      new Code(this.fourTabSpace + 
      "                                  rtn.getErrorString(), collabName);"), 
      new Code(this.fourTabSpace + 
      "RfcSendDataError( returnCode," + 
      "\"" + "Collaboration execution Error : " + "\"" + 
      " + rtn.getErrorString() + " + 
      "\"" + ". Collab : " + "\""), 
      new Code(this.fourTabSpace + 
      "                  + collabName + " + 
      "\"" + "may not be running. Validate Verb-AppText " + 
      "\"" + 
      ",function,listenerThreadName);"), 
      new Code(this.fourTabSpace + 
      "return CxStatusConstants.FAIL;"), 
      new Code(this.threeTabSpace + 
      "}"), 

      new Code(this.twoTabSpace + 
      "return CxStatusConstants.SUCCEED;"), 
      closeBrace(this.oneTabSpace) };

      code = new Code(codeGenerators);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits the opening of the server class: the header extending BapiBOHandlerBase and implementing
   * RfcServerFunction, a BoHandlerName field, getRfcFunctionName returning bapiname as passed, and
   * getBORepository. The class body is left open; generateBapiServerCode appends the closing brace
   * last.
   */
  private Code generateGenericServerBOHandlerCode(String bapiname)
    throws Exception
  {
    String className = null;
    Code code = null;
    try
    {
      // Same derivation as in generateBapiServerCode; the two must stay identical, or the public
      // class name will not match the file it is written to.
      className = new String(bapiname);
      if (bapiname.indexOf("/") == 0) {
        className = className.replace('/', '_');
        if (className.startsWith("_")) {
          className = className.substring(1, 
            className.length());
        }
      }
      className = convertUpperLowerCases(className);

      // getBORepository returns the static repository field that generateRepositoryDefinition
      // emits right after this fragment. bapiname is embedded unescaped in a string literal and in
      // a line comment.
      CodeGenerator[] codeGenerators = { 
        this.spacer, 
        new Code("public class " + 
        className + 
        " extends BapiBOHandlerBase implements RfcServerFunction{"), 
        new Code(this.oneTabSpace + 
        "// RfcSever BOHandler for " + 
        bapiname), 
        new Code(this.oneTabSpace + 
        "String BoHandlerName = this.getClass().getName();"), 
        this.spacer, 
        new Code(this.oneTabSpace + 
        "// This is the BAPI function that we will support calls from"), 
        new Code(this.oneTabSpace + 
        "public String getRfcFunctionName(){"), 
        new Code(this.twoTabSpace + 
        "return " + 
        "\"" + 
        bapiname + 
        "\"" + 
        ";"), 
        closeBrace(this.oneTabSpace), 
        this.spacer, 
        new Code(this.oneTabSpace + 
        "public JCO.Repository getBORepository(){"), 
        new Code(this.twoTabSpace + 
        "return repository;"), 
        closeBrace(this.oneTabSpace) };
      code = new Code(codeGenerators);
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits the private RfcSendDataError method used by every failure branch of the generated server
   * code; it writes an error entry of type E with the given code and message into the return
   * container named rtnName. With no return container the live body is wrapped in a block comment,
   * preceded by an explanatory block, so the generated method does nothing.
   */
  private Code generateRfcSendDataError(boolean hasReturn)
    throws Exception
  {
    CodeGenerator[] noReturnCodes = (CodeGenerator[])null;
    if (!hasReturn)
    {
      this.comment_start = "/*";
      this.comment_end = "*/";
      try {
        noReturnCodes = 
          new CodeGenerator[] { 
          new Code(this.comment_start + this.header), 
          new Code("The function module that this BO Handler supports does not have a standard"), 
          new Code("RETURN container. Therefore, you must specify your own error handling."), 
          new Code("Please implement your error handling within this method."), 
          new Code("You can use the generated code that is commented out as a sample for your error handling."), 
          new Code(this.header + this.comment_end), 
          this.spacer, 
          new Code("// log message: processing failed but no error handling implemented!") };
      }
      catch (CodeException e)
      {
        throw new Exception(
          odkUtil.getMsg(4206, 6, e.getMessage()));
      }
    }
    else {
      // Empty markers leave the same body below as live code.
      this.comment_start = "";
      this.comment_end = "";
    }
    Code code = null;
    try
    {
    // The generated body tries the tables list first: when it is non-null, rtnName is fetched as a
    // table and the table overload of setBapiReturn appends a row. When it is null, rtnName is
    // fetched from the exports as a structure. A JCO.Exception from the table path retries the
    // export structure. Exceptions there or elsewhere are logged as 28041 and not rethrown.
    // noReturnCodes is null when a return container exists and is passed to Code as it is.
    CodeGenerator[] codeGenerators = { 
      new Code(this.oneTabSpace + 
      "private void RfcSendDataError(int returnCode, String errorMessage,JCO.Function function, String listenerThreadName){"), 

      new Code(noReturnCodes), 
      new Code(this.comment_start), 
      new Code(this.twoTabSpace + 
      "String sReturnCode = new Integer(returnCode).toString();"), 

      new Code(this.twoTabSpace + 
      "// Set error values in return container"), 
      new Code(this.twoTabSpace + 
      "try"), 
      new Code(this.twoTabSpace + 
      "{"), 

      new Code(this.threeTabSpace + 
      "JCO.ParameterList p = function.getTableParameterList();"), 
      new Code(this.threeTabSpace + 
      "if (p != null)"), 
      new Code(this.threeTabSpace + 
      "setBapiReturn(p.getTable(\"" + this.rtnName + "\"), \"E\", sReturnCode,errorMessage);"), 
      new Code(this.threeTabSpace + 
      "else"), 
      new Code(this.threeTabSpace + 
      "{"), 
      new Code(this.threeTabSpace + 
      "p = function.getExportParameterList();"), 
      new Code(this.threeTabSpace + 
      "setBapiReturn(p.getStructure(\"" + this.rtnName + "\"), \"E\", sReturnCode,errorMessage);"), 
      new Code(this.threeTabSpace + 
      "}// end of else"), 
      new Code(this.twoTabSpace + 
      "}// end of try"), 

      new Code(this.twoTabSpace + 
      "catch (JCO.Exception je)"), 
      new Code(this.twoTabSpace + 
      "{"), 
      new Code(this.threeTabSpace + 
      "try"), 
      new Code(this.threeTabSpace + 
      "{"), 

      new Code(this.threeTabSpace + 
      "JCO.ParameterList s = function.getExportParameterList();"), 
      new Code(this.threeTabSpace + 
      "setBapiReturn(s.getStructure(\"" + this.rtnName + "\"), \"E\", sReturnCode,errorMessage);"), 
      new Code(this.threeTabSpace + 
      "}"), 
      new Code(this.threeTabSpace + 
      "catch (Exception ex)"), 
      new Code(this.threeTabSpace + 
      "{"), 
      new Code(this.threeTabSpace + 
      "// 28041 ERROR: Thread {1}: Failed to set return container."), 
      new Code(this.threeTabSpace + 
      "logMessage(28041,JavaConnectorUtil.XRD_ERROR,listenerThreadName,ex.getMessage(),null,null);"), 
      new Code(this.threeTabSpace + 
      "}"), 
      new Code(this.twoTabSpace + 
      "}"), 

      new Code(this.twoTabSpace + 
      "catch (Exception exc)"), 
      new Code(this.twoTabSpace + 
      "{"), 
      new Code(this.threeTabSpace + 
      "// 28041 ERROR: Thread {1}: Failed to set return container."), 
      new Code(this.threeTabSpace + 
      "logMessage(28041,JavaConnectorUtil.XRD_ERROR,listenerThreadName,exc.getMessage(),null,null);"), 
      new Code(this.twoTabSpace + 
      "}"), 

      new Code(this.comment_end), 
      new Code(this.oneTabSpace + 
      "}") };

      code = new Code(codeGenerators);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits the structure overload of setBapiReturn: it sets TYPE and MESSAGE, then tries the CODE
   * field and falls back to NUMBER when JCO raises an exception, since return structures name the
   * number field either way.
   */
  private Code generateServerSetBapiReturnStructure()
    throws Exception
  {
    Code code = null;
    try
    {
    CodeGenerator[] codeGenerators = { 
      new Code(this.oneTabSpace + 
      "public void setBapiReturn(JCO.Structure returnStructure,String TYPE,String CODE, String MESSAGE){"), 

      new Code(this.oneTabSpace + 
      "returnStructure.setValue(TYPE,\"TYPE\");"), 
      new Code(this.oneTabSpace + 
      "returnStructure.setValue(MESSAGE,\"MESSAGE\");"), 

      new Code(this.oneTabSpace + 
      "// code may not exist, some structures use NUMBER"), 
      new Code(this.oneTabSpace + 
      "try"), 
      new Code(this.oneTabSpace + 
      "{"), 

      new Code(this.twoTabSpace + 
      "returnStructure.setValue(CODE,\"CODE\");"), 
      new Code(this.oneTabSpace + 
      "}"), 
      new Code(this.oneTabSpace + 
      "catch (JCO.Exception e)"), 
      new Code(this.oneTabSpace + 
      "{"), 
      new Code(this.twoTabSpace + 
      "returnStructure.setValue(CODE,\"NUMBER\");"), 
      new Code(this.oneTabSpace + 
      "}"), 

      new Code(this.oneTabSpace + 
      "}") };

      code = new Code(codeGenerators);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits the table overload: appendRow adds an empty row and makes it current before the same
   * TYPE, MESSAGE and CODE or NUMBER writes, so each call adds one row and repeated errors pile up
   * as separate rows.
   */
  private Code generateServerSetBapiReturnTable()
    throws Exception
  {
    Code code = null;
    try
    {
    CodeGenerator[] codeGenerators = { 
      new Code(this.oneTabSpace + 
      "public void setBapiReturn(JCO.Table returnTable,String TYPE,String CODE, String MESSAGE){"), 

      new Code(this.oneTabSpace + 
      "returnTable.appendRow();"), 
      new Code(this.oneTabSpace + 
      "returnTable.setValue(TYPE,\"TYPE\");"), 
      new Code(this.oneTabSpace + 
      "returnTable.setValue(MESSAGE,\"MESSAGE\");"), 

      new Code(this.oneTabSpace + 
      "// code may not exist, some structures use NUMBER"), 
      new Code(this.oneTabSpace + 
      "try"), 
      new Code(this.oneTabSpace + 
      "{"), 

      new Code(this.twoTabSpace + 
      "returnTable.setValue(CODE,\"CODE\");"), 
      new Code(this.oneTabSpace + 
      "}"), 
      new Code(this.oneTabSpace + 
      "catch (JCO.Exception e)"), 
      new Code(this.oneTabSpace + 
      "{"), 
      new Code(this.twoTabSpace + 
      "returnTable.setValue(CODE,\"NUMBER\");"), 
      new Code(this.oneTabSpace + 
      "}"), 

      new Code(this.oneTabSpace + 
      "}") };

      code = new Code(codeGenerators);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * packageName must carry its own semicolon; the callers pass "bapi.server;" and "bapi.client ;".
   */
  private Code generatePackageStatement(String packageName)
    throws Exception
  {
    Code code = null;
    try {
      code = new Code("package " + packageName);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * java.util.* supplies StringTokenizer and NoSuchElementException for the generated callConsume,
   * and com.sap.mw.jco.* supplies JCO for every generated signature.
   */
  private Code generateServerImportStatements()
    throws Exception
  {
    Code code = null;
    try
    {
    CodeGenerator[] codeGenerators = { 
      this.spacer, 
      new Code("import java.util.*;"), 
      this.spacer, 
      new Code("// Acme's Sap connector packages"), 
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
      new Code("import com.sap.mw.jco.*;") };

      code = new Code(codeGenerators);
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Creates or overwrites fName relative to the working directory and writes the full text plus
   * one line separator; an IOException becomes message 4211.
   */
  public void generateSourceFile(String fName, String text)
    throws Exception
  {
    File outputFile = null;
    FileWriter writer = null;
    try
    {
      outputFile = new File(fName);
      writer = new FileWriter(outputFile);
      println(writer, text);
      writer.close();
    } catch (IOException e) {
      throw new Exception(
        odkUtil.getMsg(4211, 6, e.getMessage()));
    }
  }

  /**
   * Writes the text and LINE_SEPARATOR in one call, turning any IOException into message 4211.
   */
  private void println(FileWriter writer, String text)
    throws Exception
  {
    try
    {
      writer.write(text + LINE_SEPARATOR);
    } catch (IOException e) {
      throw new Exception(
        odkUtil.getMsg(4211, 6, e.getMessage()));
    }
  }

  /**
   * Wraps an opening brace with the given indent into a one-line Code.
   */
  private Code openBrace(String tabspace)
    throws Exception
  {
    Code code = null;
    try {
      code = new Code(tabspace + "{");
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits a closing brace followed by a semicolon at the given indent; both generators use it for
   * method ends and for the final class end.
   */
  private Code closeBrace(String tabspace)
    throws Exception
  {
    Code code = null;
    try {
      code = new Code(tabspace + "};");
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits callBapiCommit, which runs the BAPI_TRANSACTION_COMMIT function held in the generated
   * bapicommit field and checks its return structure.
   */
  private Code generateBapiCommitCall(boolean noCommit)
    throws Exception
  {
    Code code = null;
    // With noCommit true this returns null, and generateBapiClientCode places that null in its
    // array as it is. The bapicommit field this code uses is declared by
    // generateGenericClientBOHandlerCode under the same condition.
    if (!noCommit) {
      try {
        // The generated code executes bapicommit on the given client, turns a JCO.Exception into
        // CwBoHandlerProcessingFailed after logging 27019, then passes the commit's export
        // structure named rtnName to readBapiRc. The outer catch (Exception e) also handles
        // failures from readBapiRc: it logs 27019 and rethrows with the caught message. SUCCEED is
        // returned only when nothing threw.
        CodeGenerator[] codeGenerators = { 
          new Code("public int callBapiCommit(JCO.Client theClient) throws CwBoHandlerProcessingFailed, CwBoHandlerAppResponseTimeout"), 
          new Code("{"), 
          this.spacer, 
          new Code(this.oneTabSpace + 
          "int mStatus = CxStatusConstants.FAIL;"), 
          new Code(this.oneTabSpace + 
          "try {"), 
          new Code(this.oneTabSpace + 
          "traceMessage(JavaConnectorUtil.LEVEL3, 27032, CxMsgFormat.XRD_INFO, null, null, null, null);"), 
          new Code(this.oneTabSpace + 
          "try"), 
          new Code(this.oneTabSpace + 
          "{"), 
          new Code(this.twoTabSpace + 
          "theClient.execute(bapicommit);"), 
          new Code(this.oneTabSpace + 
          "}"), 
          new Code(this.oneTabSpace + 
          "catch (JCO.Exception e)"), 

          new Code(this.oneTabSpace + 
          "{"), 
          new Code(this.twoTabSpace + 
          "String msg = logMessage(27019, CxMsgFormat.XRD_ERROR, null, null, null, null);"), 

          new Code(this.twoTabSpace + 
          "throw new CwBoHandlerProcessingFailed(msg);"), 

          new Code(this.oneTabSpace + 
          "}"), 
          new Code(this.oneTabSpace + 
          "//  Read Return"), 
          new Code(this.oneTabSpace + 
          "readBapiRc(bapicommit.getExportParameterList().getStructure(\"" + this.rtnName + "\"));"), 
          new Code(this.oneTabSpace + 
          "}// end of try"), 
          new Code(this.oneTabSpace + 
          "catch (Exception e)"), 
          new Code(this.oneTabSpace + 
          "{"), 
          new Code(this.twoTabSpace + 
          "String msg = logMessage(27019, CxMsgFormat.XRD_ERROR, null, null, null, null);"), 

          new Code(this.twoTabSpace + 
          "throw new CwBoHandlerProcessingFailed(e.getMessage());"), 
          new Code(this.oneTabSpace + 
          "}"), 
          this.spacer, 
          new Code(this.oneTabSpace + 
          "// Return Success"), 
          new Code(this.oneTabSpace + 
          "return CxStatusConstants.SUCCEED;"), 
          new Code("}") };
        code = new Code(codeGenerators);
      } catch (CodeException e) {
        throw new Exception(
          odkUtil.getMsg(4206, 6, e.getMessage()));
      }
    }

    return code;
  }

  /**
   * Emits readBapiRc(JCO.Structure), which judges one return structure. If TYPE is non-null it
   * reads NUMBER, falling back to CODE, then MESSAGE and TYPE. Type A or E (any case) is logged as
   * 27015 and thrown as CwBoHandlerProcessingFailed; any other type is traced as 27016. A null
   * TYPE is traced as 27036 and treated as success.
   */
  private Code generateReadBapiReturnStructure(boolean hasReturn)
    throws Exception
  {
    Code code = null;

    // The caller passes hasReturn || !noCommit, because callBapiCommit calls this structure
    // overload, which must be live whenever commit code is generated, even for a function with no
    // return container of its own.
    if (!hasReturn) {
      this.comment_start = "/*";
      this.comment_end = "*/";
    } else {
      this.comment_start = "";
      this.comment_end = "";
    }

    try
    {
      CodeGenerator[] codeGenerators = { 
        this.spacer, 
        new Code(this.comment_start), 
        new Code("public void readBapiRc(JCO.Structure Return) throws CwBoHandlerProcessingFailed"), 
        new Code("{"), 
        new Code(this.oneTabSpace + 
        "String type = null;"), 
        new Code(this.oneTabSpace + 
        "String no = null;"), 
        new Code(this.oneTabSpace + 
        "String message = null;"), 
        new Code(this.oneTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL4, 27033, CxMsgFormat.XRD_INFO, null, null, null, null);"), 

        new Code(this.oneTabSpace + 
        "if (Return.getString(\"TYPE\") != null)"), 
        new Code(this.oneTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "// Depending on RETURN ddic structure, number field is either \"NUMBER\" or \"CODE\"."), 
        new Code(this.twoTabSpace + 
        "try"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "no = Return.getString(\"NUMBER\");"), 
        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.twoTabSpace + 
        "catch (JCO.Exception o)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "no = Return.getString(\"CODE\");"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "message = Return.getString(\"MESSAGE\");"), 
        new Code(this.twoTabSpace + 
        "type = Return.getString(\"TYPE\");"), 
        new Code(this.twoTabSpace + 
        "if ((type.equalsIgnoreCase(\"A\")) || (type.equalsIgnoreCase(\"E\")))"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(27015, CxMsgFormat.XRD_ERROR, type, no, message, null);"), 

        new Code(this.threeTabSpace + 
        "throw new CwBoHandlerProcessingFailed(msg);"), 
        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.twoTabSpace + 
        "else"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL1, 27016, CxMsgFormat.XRD_INFO, type, no, message, null);"), 

        new Code(this.twoTabSpace + 
        "return;"), 
        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.oneTabSpace + 
        "}"), 

        new Code(this.oneTabSpace + 
        "// If structure Return is empty, it will be assumed that processing was successful"), 
        new Code(this.oneTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL1, 27036, CxMsgFormat.XRD_INFO, type, no, message, null);"), 

        new Code("}"), 
        new Code(this.comment_end) };
      code = new Code(codeGenerators);
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits readBapiRc(JCO.Table), which checks every row of a return table, not just the first. A
   * row that cannot be read throws at once after logging 27043. Rows of type A or E are logged as
   * 27015 and mark the status FAIL, but the loop goes on, so every row is logged before the method
   * fails.
   */
  private Code generateReadBapiReturnTable(boolean hasReturn)
    throws Exception
  {
    Code code = null;
    // Holds two quote characters, so the generated line reads errorMsg = "" with an empty Java
    // string literal.
    String empty = "\"\"";

    if (!hasReturn) {
      this.comment_start = "/*";
      this.comment_end = "*/";
    } else {
      this.comment_start = "";
      this.comment_end = "";
    }

    try
    {
      // Trace for rows of types S, E and W: row 0 is traced as 27044; row 1 logs 27015 and sets
      // mStatus to FAIL; row 2 is traced. After the loop, 27046 is logged and the exception
      // carries the message from row 1, the last A or E row. With zero rows, 27036 is traced as
      // success; with only non-error rows, 27011 is traced.
      CodeGenerator[] codeGenerators = { 
        this.spacer, 
        new Code(this.comment_start), 
        new Code("public void readBapiRc(JCO.Table Return) throws CwBoHandlerProcessingFailed"), 
        new Code("{"), 
        new Code(this.oneTabSpace + 
        "String type = null;"), 
        new Code(this.oneTabSpace + 
        "String no = null;"), 
        new Code(this.oneTabSpace + 
        "String message = null;"), 
        new Code(this.oneTabSpace + 
        "String msg = null;"), 
        new Code(this.oneTabSpace + 
        "String errorMsg = " + 
        empty + ";"), 
        new Code(this.oneTabSpace + 
        "int mStatus = CxStatusConstants.SUCCEED;"), 
        this.spacer, 

        new Code(this.oneTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL4, 27033, CxMsgFormat.XRD_INFO, null, null, null, null);"), 

        new Code(this.oneTabSpace + 
        "for (int i=0; i<Return.getNumRows(); i++)"), 
        new Code(this.oneTabSpace + 
        "{"), 
        new Code(this.oneTabSpace + 
        "try"), 
        new Code(this.oneTabSpace + 
        "{"), 
        new Code(this.oneTabSpace + 
        "Return.setRow(i);"), 
        new Code(this.oneTabSpace + 
        "if (Return.getString(\"TYPE\") != null)"), 
        new Code(this.oneTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "type = Return.getString(\"TYPE\");"), 
        new Code(this.twoTabSpace + 
        "// Depending on RETURN ddic structure, number field is either \"NUMBER\" or \"CODE\"."), 
        new Code(this.twoTabSpace + 
        "try"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "no = Return.getString(\"NUMBER\");"), 
        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.twoTabSpace + 
        "catch (JCO.Exception e)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "no = Return.getString(\"CODE\");"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "message = Return.getString(\"MESSAGE\");"), 
        new Code(this.twoTabSpace + 
        "}//end if"), 
        new Code(this.twoTabSpace + 
        "}//end try"), 
        new Code(this.twoTabSpace + 
        "catch (Exception o)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.oneTabSpace + 
        "// Could not interprete Return structure ==> Failing event"), 

        new Code(this.threeTabSpace + 
        "msg = logMessage(27043, CxMsgFormat.XRD_ERROR, type, no, message, null);"), 
        new Code(this.threeTabSpace + 
        "throw new CwBoHandlerProcessingFailed(msg);"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "if  (type != null)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "if ((type.equalsIgnoreCase(\"A\")) || (type.equalsIgnoreCase(\"E\")))"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "msg = logMessage(27015, CxMsgFormat.XRD_ERROR, type, no, message, null);"), 
        new Code(this.threeTabSpace + 
        "mStatus = CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}//end if "), 
        new Code(this.twoTabSpace + 
        "else"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL1, 27044, CxMsgFormat.XRD_INFO, type, no, message, null);"), 

        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.twoTabSpace + 
        "}//end if type != null"), 
        new Code(this.oneTabSpace + 
        "}//end of for"), 

        new Code(this.oneTabSpace + 
        "if (mStatus == CxStatusConstants.FAIL)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "  logMessage(27046, CxMsgFormat.XRD_ERROR, msg, null, null, null);"), 

        new Code(this.twoTabSpace + 
        "  throw new CwBoHandlerProcessingFailed(msg);"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.oneTabSpace + 
        "// If Return is empty, it will be assumed that processing was successful"), 
        new Code(this.oneTabSpace + 
        "if (Return.getNumRows() <= 0) "), 
        new Code(this.twoTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL1, 27036, CxMsgFormat.XRD_INFO, type, no, message, null);"), 

        new Code(this.oneTabSpace + 
        "else"), 
        new Code(this.oneTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL1, 27011, CxMsgFormat.XRD_INFO, null, null, null, null);"), 

        new Code("}//end of ReadBapiRc"), 
        new Code(this.comment_end) };
      code = new Code(codeGenerators);
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * CxMsgFormat supplies the XRD_INFO and XRD_ERROR constants used by the generated client
   * methods, and CwBoHandlerAppResponseTimeout appears in callBapiCommit's throws clause and in
   * doVerbForVision's catch list.
   */
  private Code generateClientImportStatements()
    throws Exception
  {
    Code code = null;
    try {
      CodeGenerator[] codeGenerators = { 
        this.spacer, 
        new Code("import AppSide_Connector.JavaConnectorUtil;"), 
        new Code("import CxCommon.BusinessObjectInterface;"), 
        new Code("import CxCommon.CxMsgFormat;"), 
        new Code("import CxCommon.CxStatusConstants;"), 
        new Code("import CxCommon.ReturnStatusDescriptor;"), 
        new Code("import com.valredor.connectors.sap.codegen.BapiBOHandlerBase;"), 
        new Code("import com.valredor.connectors.sap.codegen.exception.CwBoHandlerAppResponseTimeout;"), 
        new Code("import com.valredor.connectors.sap.codegen.exception.CwBoHandlerProcessingFailed;"), 
        new Code("import com.valredor.connectors.sap.visionframework.VisionBOHandlerInterface;"), 
        new Code("import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;"), 
        new Code("import com.sap.mw.jco.IRepository;"), 
        new Code("import com.sap.mw.jco.JCO;") };
      code = new Code(codeGenerators);
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits the opening of the client class: the header implementing VisionBOHandlerInterface, the
   * static vca, the repository field, the optional commit function, the checkBapiReturn status
   * field and an empty public constructor. The body stays open for the methods that follow;
   * generateBapiClientCode adds the closing brace.
   */
  private Code generateGenericClientBOHandlerCode(String bapiname, boolean noCommit)
    throws Exception
  {
    Code code = null;
    String commit = "";
    // Only when commits are wanted does the class get a bapicommit field built from the
    // BAPI_TRANSACTION_COMMIT template; otherwise that line is emitted as indentation only.
    if (!noCommit) {
      commit = "private JCO.Function bapicommit = new JCO.Function(repository.getFunctionTemplate(\"BAPI_TRANSACTION_COMMIT\"));";
    }
    try
    {
      // Same slash and case handling as the file-name derivation in generateBapiClientCode, which
      // keeps the public class and its file in step.
      String className = new String(bapiname);
      if (bapiname.indexOf("/") == 0) {
        className = className.replace('/', '_');
        if (className.startsWith("_")) {
          className = className.substring(1, 
            className.length());
        }
      }
      className = convertUpperLowerCases(className);

      // checkBapiReturn is an instance field of the generated class, initialised to SUCCEED, which
      // doVerbForVision sets to FAIL when the return-container check or the commit fails.
      CodeGenerator[] codeGenerators = { 
        this.spacer, 
        new Code("public class " + 
        className + " extends BapiBOHandlerBase implements VisionBOHandlerInterface {"), 
        this.spacer, 
        new Code(this.oneTabSpace + 
        "private static VisionConnectorAgent vca = VisionConnectorAgent.getCWSapConnManager();"), 

        new Code(this.oneTabSpace + 
        "private IRepository repository = getRepository();"), 

        new Code(this.oneTabSpace + 
        commit), 
        new Code(this.oneTabSpace + 
        "private int checkBapiReturn = CxStatusConstants.SUCCEED;"), 
        this.spacer, 

        new Code(this.oneTabSpace + 
        "public " + className + "()"), 
        new Code(this.oneTabSpace + 
        "{"), 
        new Code(this.oneTabSpace + 
        "}"), 
        this.spacer };
      code = new Code(codeGenerators);
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits doVerbForVision, the outbound path: it builds a function from the repository template,
   * validates attributes for Create and Update verbs, gets a client, copies the object into the
   * import parameters, calls the BAPI, checks its return container, optionally commits, and copies
   * the export parameters back into the object.
   */
  private Code generateClientdoVerbforVision(String bapiname, boolean noCommit)
    throws Exception
  {
    Code code = null;
    String commentCode = "";
    String doCommitCode = "";

    // Both strings stay empty when commits are off, so the generated lines carry only indentation
    // and callBapiCommit is never called.
    if (!noCommit) {
      commentCode = "// After successful Bapi Call: call BAPI_TRANSACTIOM_COMMIT";
      doCommitCode = "this.callBapiCommit(theClient);";
    }

    try
    {
      // The template key is upper-cased, the same form generateBapiClientCode uses for its own
      // lookup.
      String functionName = bapiname.toUpperCase();

      // A CwBoHandlerProcessingFailed from checkBapiRc or the commit only marks rtn and
      // checkBapiReturn as FAIL, so the export data is still copied into the object before the
      // method returns FAIL. Success releases the client and returns VALCHANGE. The outer catches
      // release the client and map a timeout to APPRESPONSETIMEOUT and other exceptions to FAIL.
      // OutOfMemoryError and StackOverflowError are logged as 23060 and return APPRESPONSETIMEOUT.
      // Any other Throwable is logged as 23046 and returns FAIL without touching rtn.
      CodeGenerator[] codeGenerators = { 
        new Code(this.oneTabSpace + 
        "public int doVerbForVision(BusinessObjectInterface theObj, ReturnStatusDescriptor rtn)"), 
        new Code(this.oneTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "JCO.Function function = new JCO.Function(repository.getFunctionTemplate(" + 
        "\"" + functionName + 
        "\"" + 
        "));"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "//Default processing to failure"), 
        new Code(this.twoTabSpace + 
        "int    mReturnCode = CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "JCO.Client theClient = null;"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "try"), 
        new Code(this.twoTabSpace + 
        "{"), 

        new Code(this.twoTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL1, 27025, CxMsgFormat.XRD_INFO, theObj.getName(), theObj.getVerb(), null, null);"), 

        this.spacer, 
        new Code(this.twoTabSpace + 
        "// get defaults and check for required fields for Create and Update only"), 

        new Code(this.twoTabSpace + 
        "if ((theObj.getVerb().equalsIgnoreCase(\"Create\")) || (theObj.getVerb().equalsIgnoreCase(\"Update\")))"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL4, 27021, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"), 

        new Code(this.threeTabSpace + 
        "JavaConnectorUtil.initAndValidateAttributes(theObj);"), 
        new Code(this.twoTabSpace + 
        "}"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "// get a new connection to Sap"), 
        new Code(this.twoTabSpace + 
        "theClient = this.getClient();"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "//   populate Rfc interface parameters"), 

        new Code(this.twoTabSpace + 
        "mReturnCode = doBusObjtoRfcData(theObj, function, function.getImportParameterList(),\"I\",false);"), 

        new Code(this.twoTabSpace + 
        "if (mReturnCode != CxStatusConstants.SUCCEED)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "// Execute Rfc Call"), 
        new Code(this.twoTabSpace + 
        "this.callBapi(theClient,function);"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "try {"), 
        new Code(this.twoTabSpace + 
        "// After successful RfcCall: check Structure/Table RETURN for Bapi Return Codes E or A that"), 
        new Code(this.twoTabSpace + 
        "// indicate failure"), 
        new Code(this.threeTabSpace + 
        "this.checkBapiRc(function);"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        commentCode), 
        new Code(this.threeTabSpace + 
        doCommitCode), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "} catch (CwBoHandlerProcessingFailed cwpf) {"), 
        new Code(this.threeTabSpace + 
        "rtn.setErrorString(cwpf.getMessage());"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.FAIL);"), 
        new Code(this.threeTabSpace + 
        "checkBapiReturn = CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "// Now create CW Business Object"), 
        new Code(this.twoTabSpace + 
        "mReturnCode = doRfcDatatoBusObj(theObj, function , function.getExportParameterList(), \"E\");"), 

        new Code(this.twoTabSpace + 
        "if (mReturnCode != CxStatusConstants.SUCCEED || checkBapiReturn != CxStatusConstants.SUCCEED)"), 

        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "// Clean up"), 
        new Code(this.twoTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "// Finally, return success to ICS"), 

        new Code(this.twoTabSpace + 
        "traceMessage(JavaConnectorUtil.LEVEL1, 27034, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"), 

        new Code(this.twoTabSpace + 
        "return CxStatusConstants.VALCHANGE;"), 
        new Code(this.twoTabSpace + 
        "}//end of try"), 
        this.spacer, 

        new Code(this.twoTabSpace + 
        "catch (CxCommon.Exceptions.SetDefaultFailedException sdfe)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(20059, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"), 

        new Code(this.threeTabSpace + 
        "rtn.setErrorString(msg);"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.FAIL);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "catch (CxCommon.Exceptions.BusObjSpecNameNotFoundException c)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(20059, CxMsgFormat.XRD_INFO, theObj.getName(), null, null, null);"), 

        new Code(this.threeTabSpace + 
        "rtn.setErrorString(msg);"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.FAIL);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "catch (CwBoHandlerAppResponseTimeout art)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        new Code(this.threeTabSpace + 
        "rtn.setErrorString(art.getMessage());"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.APPRESPONSETIMEOUT);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.APPRESPONSETIMEOUT;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "catch (CwBoHandlerProcessingFailed cwpf)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        new Code(this.threeTabSpace + 
        " rtn.setErrorString(cwpf.getMessage());"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.FAIL);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "catch (Exception e)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "if (theClient != null) vca.releaseClient(theClient);"), 
        new Code(this.threeTabSpace + 
        " rtn.setErrorString(e.getMessage());"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.FAIL);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "catch ( OutOfMemoryError merr ){\t\t// CR 30185"), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(23060, JavaConnectorUtil.XRD_ERROR, \"doVerbForVision()\", merr.toString(), null, null);"), 

        new Code(this.threeTabSpace + 
        "rtn.setErrorString(msg);"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.APPRESPONSETIMEOUT);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.APPRESPONSETIMEOUT;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "catch ( StackOverflowError serr ){\t\t// CR 30185"), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(23060, JavaConnectorUtil.XRD_ERROR, \"doVerbForVision()\", serr.toString(), null, null);"), 

        new Code(this.threeTabSpace + 
        "rtn.setErrorString(msg);"), 
        new Code(this.threeTabSpace + 
        "rtn.setStatus(CxStatusConstants.APPRESPONSETIMEOUT);"), 
        new Code(this.threeTabSpace + 
        "return CxStatusConstants.APPRESPONSETIMEOUT;"), 
        new Code(this.twoTabSpace + 
        "}"), 

        new Code(this.twoTabSpace + 
        "catch (Throwable ex) {"), 
        new Code(this.threeTabSpace + 
        "// 23046 EXception raised in: {1} : ErrorMessage: {2}."), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(23046, JavaConnectorUtil.XRD_ERROR, \"doVerbForVision()\",ex.toString(), null, null);"), 

        new Code(this.threeTabSpace + 
        "return CxStatusConstants.FAIL;"), 
        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.oneTabSpace + 
        "}// end of doVerbforVision") };
      code = new Code(codeGenerators);
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Builds, writes and compiles the client handler for one BAPI; it returns 1 on success, throws a
   * formatted Exception on failure and records the generated files in fileDeletes as compileJava
   * does.
   */
  public int generateBapiClientCode(String bapiname, String verb, Vector fileDeletes)
    throws Exception
  {
    this.sVerb = verb;
    odkUtil.trace(3, 4212, 4, 
      bapiname.toUpperCase());

    IFunctionTemplate bapiFuncTemplate = null;
    try
    {
      // A null template and any lookup exception both come out as message 4200 naming the BAPI and
      // this method.
      bapiFuncTemplate = 
        mRepository.getFunctionTemplate(bapiname.toUpperCase());
      if (bapiFuncTemplate == null)
        throw new Exception(
          odkUtil.getMsg(
          4200, 
          6, 
          bapiname, 
          "generateBapiClientCode"));
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4200, 6, bapiname, "generateBapiClientCode"));
    }

    // Both probes must run before the array: checkforReturn sets rtnName for the generated
    // lookups, and checkforNoCommit opens and releases an SAP client to read the partner release.
    boolean hasReturn = checkforReturn(bapiFuncTemplate);
    boolean noCommit = checkforNoCommit(bapiname.toUpperCase());
    try
    {
      // Rebuilt on each run and shared by every separator slot below.
      this.spacer = new Code(" ");
    } catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    // generatecheckBapiRc runs before the two readBapiRc helpers; all three set comment_start and
    // comment_end themselves, so no marker value carries from one to the next.
    // generateBapiCommitCall puts null here when commits are off.
    CodeGenerator[] codeGenerators = { 
      generatePackageStatement("bapi.client ;"), 
      this.spacer, 
      generateClientImportStatements(), 
      this.spacer, 
      generateGenericClientBOHandlerCode(bapiname.toUpperCase(), noCommit), 
      this.spacer, 
      generateClientdoVerbforVision(bapiname.toUpperCase(), noCommit), 
      this.spacer, 
      generateBapiCommitCall(noCommit), 
      this.spacer, 
      generatecheckBapiRc(hasReturn), 
      generateReadBapiReturnStructure(hasReturn || !noCommit), 
      this.spacer, 
      generateReadBapiReturnTable(hasReturn), 
      this.spacer, 
      closeBrace(this.noTabSpace) };
    try
    {
      this.sourceCode = new Code(codeGenerators).generateCode();

      // Equivalent to an emptiness test; an empty rendering becomes message 4207.
      if (this.sourceCode.equalsIgnoreCase("")) {
        throw new Exception(
          odkUtil.getMsg(4207, 6));
      }
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    String className = null;
    try {
      // The file name comes from the raw bapiname, while the class header got the upper-cased one;
      // convertUpperLowerCases lower-cases everything first, so both give the same name.
      className = new String(bapiname);
      if (bapiname.indexOf("/") == 0) {
        className = className.replace('/', '_');
        if (className.startsWith("_"))
          className = className.substring(1, 
            className.length());
      }
      className = convertUpperLowerCases(className);
      className = className + ".java";
      generateSourceFile(className, this.sourceCode);

      odkUtil.trace(3, 4205, 4, 
        className);
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4211, 6, e.getMessage()));
    }
    try {
      odkUtil.trace(3, 4208, 4, 
        className);

      // On the first parsed compiler error, compileJava throws, and that message is wrapped here
      // as 4210 together with the file name.
      compileJava(className, fileDeletes);

      odkUtil.trace(3, 4209, 4, 
        className);
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(
        4210, 
        6, 
        className, 
        e.getMessage()));
    }

    // Only sourceCode keeps the generated text after this run.
    this.ClientSourceCode = null;

    return 1;
  }

  /**
   * Runs javac on fName as a child process and reads its error output. A parsed error line is
   * passed to handleCompileErrorString, which throws. The source is added to fileDeletes before
   * compiling, and the .class file is added only when reading and waiting finish without an
   * exception.
   */
  protected void compileJava(String fName, Vector fileDeletes)
    throws Exception
  {
    File source = new File(fName);
    fileDeletes.add(source.getAbsoluteFile());
    String sourceName = source.getPath();
    boolean bMarkedForDelete = true;
    String fileName = sourceName;
    // The callers pass a bare file name, so the text before the first '.' is the class name:
    // Abc_get_x.java gives Abc_get_x.class, resolved against the working directory.
    StringTokenizer tzStr = new StringTokenizer(fileName, ".");
    String baseName = tzStr.nextToken();
    String classFileName = baseName + ".class";

    Runtime runtime = Runtime.getRuntime();

    // javac gets this JVM's class path, so the generated code compiles against the same connector
    // and JCo classes; passing an array to exec keeps a class path with spaces as one argument.
    String classpath = System.getProperty(
      "java.class.path");

    String[] cmd = new String[4];
    cmd[0] = new String("javac");
    cmd[1] = new String("-classpath");
    cmd[2] = new String(classpath);
    cmd[3] = new String(sourceName);

    Process child = null;
    try {
      // An IOException here, such as javac not being found, becomes 4213; a SecurityException
      // becomes 4214.
      child = runtime.exec(cmd);
    } catch (IOException e) {
      bMarkedForDelete = false;
      throw new Exception(
        odkUtil.getMsg(4213, 6, e.getMessage()));
    }
    catch (SecurityException se) {
      bMarkedForDelete = false;
      throw new Exception(
        odkUtil.getMsg(4214, 6, se.getMessage()));
    }
    try
    {
      // Only the error stream is read, line by line, until javac closes it.
      InputStreamReader isr = new InputStreamReader(
        child.getErrorStream());

      BufferedReader br = new BufferedReader(isr);

      String errName = sourceName;
      // Error lines take two forms: file name, colon, line number, colon, then text; or file name,
      // opening parenthesis, line number, closing parenthesis, then text.
      String errorPrefix = errName + ":";
      String errorPrefix2 = errName + "(";
      String buffer = null;

      // Compiler error lines look like "<file>:<line>: <msg>" or "<file>(<line>) <msg>"; warnings
      // name the file too, and are passed over
      while ((buffer = br.readLine()) != null) {
        // Each line is traced at level 5 before any filtering, so warnings show up in the trace
        // too.
        odkUtil.trace(5, 4215, 4, 
          buffer);
        // Warnings carry the same file prefix and would otherwise be parsed as errors.
        if (buffer.indexOf(": warning:") != -1) {
          continue;
        }

        int index = 0;

        String lineToken = null;
        String messageToken = null;

        // Trace for Abc_get_x.java:12: cannot find symbol. The prefix has length 12, the next ':'
        // is found at 14, lineToken is 12, and the message starts two characters later, giving
        // cannot find symbol. The prefix is assumed to start the line, since index is reset to its
        // length, not to where it was found.
        if ((index = buffer.indexOf(errorPrefix)) == -1) {
          // Same parsing for the parenthesis form: Abc_get_x.java(12) msg gives lineToken 12 and
          // message msg. A missing ')' makes the substring call throw.
          if ((index = buffer.indexOf(errorPrefix2)) == -1) {
            continue;
          }
          index = errorPrefix2.length();
          int index2 = buffer.indexOf(")", index + 1);
          lineToken = buffer.substring(index, index2);

          messageToken = buffer.substring(index2 + 2);
        } else {
          index = errorPrefix.length();

          int index2 = buffer.indexOf(":", index + 1);
          lineToken = buffer.substring(index, index2);

          messageToken = buffer.substring(index2 + 2);
        }

        // handleCompileErrorString always throws, so the first error line ends the loop through
        // the catch (Exception e) handler below.
        handleCompileErrorString(
          sourceName, 
          lineToken, 
          messageToken);
      }

      br.close();
      isr.close();
    } catch (IOException e) {
      // A read failure on the error stream becomes message 4216.
      bMarkedForDelete = false;
      throw new Exception(odkUtil.getMsg(4216, 6, e.getMessage()));
    } catch (Exception e) {
      // Reached by the exception from handleCompileErrorString and by parse failures such as a
      // non-numeric line token; the error stream is closed and the javac process destroyed before
      // rethrowing.
      child.getErrorStream().close();
      child.destroy();
      throw e;
    }

    try
    {
      // Blocks until javac exits; an interrupt becomes 4217 and the class file is not recorded.
      child.waitFor();
    } catch (InterruptedException e) {
      bMarkedForDelete = false;
      throw new Exception(
        odkUtil.getMsg(4217, 6, e.getMessage()));
    }

    if (bMarkedForDelete) {
      File cf = new File(classFileName);
      if (cf == null) {
        bMarkedForDelete = false;

        throw new Exception(
          odkUtil.getMsg(4218, 6));
      }

      File jf = new File(sourceName);
      if (jf == null) {
        bMarkedForDelete = false;

        throw new Exception(
          odkUtil.getMsg(4219, 6));
      }

      // The compiled class joins the source in fileDeletes only on this path.
      fileDeletes.add(cf.getAbsoluteFile());
    }
  }

  /**
   * Maps a compiler error line to a position inside a marked block and always ends by throwing an
   * Exception whose message depends on the block tag. Lines before the error line are scanned for
   * begin and end marker comments, and the innermost block still open decides the tag and the
   * relative line number. None of the lines produced by the generators in this class contain the
   * marker text, so for their output this path ends in message 4220.
   */
  protected void handleCompileErrorString(String sourceName, String lineNoName, String message)
    throws Exception
  {
    String beginCommentBlockStr = "//**+**+** gencode marker: begin";

    String endCommentBlockStr = "//**+**+** gencode marker: end";
    String lastLine = "";
    BufferedReader reader = null;
    InputStreamReader inStream = null;
    int lineNo = 0;
    int nLines = 0;
    int startPos = 0;
    int stopPos = 0;
    Integer trueLineNo = null;

    // A non-numeric lineNoName throws NumberFormatException from here.
    lineNo = Integer.valueOf(lineNoName).intValue();

    // The two stacks are pushed and popped together: one holds the marker line text, the other its
    // 1-based line number.
    Stack commentBlockLineStack = new Stack();
    Stack commentBlockStack = new Stack();

    File inputFile = null;
    try
    {
      inputFile = new File(sourceName);

      inStream = new InputStreamReader(new FileInputStream(inputFile));

      reader = new BufferedReader(inStream);
    } catch (IOException e) {
      throw new Exception(
        odkUtil.getMsg(4222, 6, e.getMessage()));
    }

    String buffer = null;

    // Track the innermost open marker block preceding the error line
    try
    {
      while (((buffer = 
        reader.readLine()) != null) && 
        (++nLines < lineNo))
      {
        // A line holding both markers pushes and then pops, leaving the stacks unchanged.
        startPos = buffer.indexOf(beginCommentBlockStr);
        if (startPos > -1) {
          commentBlockStack.push(buffer);
          commentBlockLineStack.push(new Integer(nLines));
        }
        // An end marker with nothing open is ignored, because the EmptyStackException is
        // swallowed.
        stopPos = buffer.indexOf(endCommentBlockStr);
        if (stopPos > -1)
          try {
            commentBlockStack.pop();
            commentBlockLineStack.pop();
          }
          catch (EmptyStackException ese)
          {
          }
      }

      reader.close();
      inStream.close();
    } catch (IOException e) {
      throw new Exception(
        odkUtil.getMsg(4222, 6, e.getMessage()));
    }

    try
    {
      // No open block before the error line gives message 4220 with the compiler text only.
      if (commentBlockLineStack.empty()) {
        throw new Exception(
          odkUtil.getMsg(
          4220, 
          6, 
          message));
      }

      buffer = (String)commentBlockStack.pop();

      Integer codeLineIndex = (Integer)commentBlockLineStack.pop();

      nLines = lineNo - codeLineIndex.intValue();
      trueLineNo = new Integer(nLines);
    }
    catch (EmptyStackException e)
    {
      throw new Exception(
        odkUtil.getMsg(
        4221, 
        6, 
        lineNoName, 
        message));
    }

    // After trimming, the first four space-separated tokens are the marker words and the fifth is
    // the block tag. A marker line with fewer than five tokens throws NoSuchElementException
    // instead of any of these messages.
    buffer = buffer.trim();
    StringTokenizer t = new StringTokenizer(buffer, " ");

    // Skip "//**+**+** gencode marker: begin" to reach the block tag
    t.nextToken();
    t.nextToken();
    t.nextToken();
    t.nextToken();
    String codeTag = t.nextToken();

    // The tags CODE, USER-IMPORTS, SERVICE-PORT and BRANCH map to messages 4223 to 4226, each with
    // the relative line number.
    if (codeTag.equals("CODE")) {
      t.nextToken(".");
      throw new Exception(
        odkUtil.getMsg(4223, 6, 
        trueLineNo.toString(), 
        message));
    }if (codeTag.equals("USER-IMPORTS")) {
      throw new Exception(
        odkUtil.getMsg(4224, 6, 
        trueLineNo.toString(), 
        message));
    }if (codeTag.equals("SERVICE-PORT")) {
      t.nextToken(".");
      throw new Exception(
        odkUtil.getMsg(4225, 6, 
        trueLineNo.toString(), 
        message));
    }
    if (codeTag.equals("BRANCH")) {
      t.nextToken(".");
      throw new Exception(
        odkUtil.getMsg(4226, 6, 
        trueLineNo.toString(), 
        message));
    }

    // Any other tag reports the absolute line number from javac as message 4227.
    throw new Exception(
      odkUtil.getMsg(
      4227, 
      6, 
      lineNoName, 
      message));
  }

  /**
   * Lower-cases the whole name and upper-cases its first character, so BAPI_PO_GET becomes
   * Bapi_po_get. A result starting with a digit gets the prefix Rfm_, as 1ABC becomes Rfm_1abc,
   * because a Java class name cannot start with a digit. An empty name throws
   * ArrayIndexOutOfBoundsException.
   */
  private String convertUpperLowerCases(String inputName)
  {
    String className = new String();

    className = inputName.toLowerCase();
    char[] classchars = className.toCharArray();

    classchars[0] = 
      Character.toUpperCase(classchars[0]);
    className = String.copyValueOf(classchars);

    if (Character.isDigit(className.charAt(0))) {
      className = "Rfm_" + className;
    }
    return className;
  }

  /**
   * Builds a one-line comment fragment naming the connector version and, as a side effect,
   * rebuilds spacer.
   */
  private Code generateClientIntroComment() throws Exception {
    CodeGenerator[] codeGenerators = (CodeGenerator[])null;
    Code code = null;
    try
    {
      this.spacer = new Code(" ");

      codeGenerators = new CodeGenerator[] { 
        new Code("// This code is generated as of Acme's SAP connector version 4.3.BETA") };
    }
    catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }
    try {
      code = new Code(codeGenerators);
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits checkBapiRc, which reads the return container named rtnName after the BAPI call: first
   * as a table from the tables list, then, on any exception other than
   * CwBoHandlerProcessingFailed, as a structure from the exports. CwBoHandlerProcessingFailed from
   * readBapiRc is rethrown unchanged.
   */
  private Code generatecheckBapiRc(boolean hasReturn) throws Exception
  {
    CodeGenerator[] noReturnCodes = (CodeGenerator[])null;
    // With no return container the body is commented out and only a trace of 27048 stays live, so
    // the generated method returns normally and doVerbForVision treats the call as successful.
    if (!hasReturn) {
      this.comment_start = "/*";
      this.comment_end = "*/";
      try
      {
        noReturnCodes = 
          new CodeGenerator[] { 
          new Code(this.comment_start + this.header), 
          new Code("The function module that this BO Handler supports does not have a standard"), 
          new Code("RETURN container. Therefore, you must specify your own error handling."), 
          new Code("Please implement your error handling within this method."), 
          new Code("You can use the generated code that is commented out as a sample for your error handling."), 
          new Code("NOTE: If you want to fail an event, you must throw exception CwBOHandlerProcessingFailed."), 
          new Code(this.header + this.comment_end), 
          this.spacer, 
          new Code("// trace message: No error handling implemented, assuming successful processing in Sap"), 
          new Code("traceMessage(JavaConnectorUtil.LEVEL1, 27048, CxMsgFormat.XRD_INFO, null, null, null, null);") };
      }
      catch (CodeException e)
      {
        throw new Exception(
          odkUtil.getMsg(4206, 6, e.getMessage()));
      }
    }
    else {
      this.comment_start = "";
      this.comment_end = "";
    }
    Code code = null;
    try
    {
      // In the fallback, a null export list or a JCO.Exception is logged as 27045 and thrown as
      // CwBoHandlerProcessingFailed. The table call resolves to the table overload of readBapiRc
      // and the structure call to the structure overload, so both overloads must be live whenever
      // this body is.
      CodeGenerator[] codeGenerators = { 
        this.spacer, 
        new Code("public void checkBapiRc(JCO.Function function) throws CwBoHandlerProcessingFailed"), 
        new Code("{"), 
        new Code(noReturnCodes), 
        new Code(this.comment_start), 
        new Code(this.oneTabSpace + 
        "try"), 
        new Code(this.oneTabSpace + 
        "{"), 
        new Code(this.twoTabSpace + 
        "JCO.ParameterList p = function.getTableParameterList();"), 
        new Code(this.threeTabSpace + 
        "this.readBapiRc(p.getTable(\"" + this.rtnName + "\"));"), 
        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.twoTabSpace + 
        "catch (CwBoHandlerProcessingFailed cw)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "throw cw;"), 
        new Code(this.twoTabSpace + 
        "}"), 
        new Code(this.twoTabSpace + 
        "catch (Exception e)"), 
        new Code(this.twoTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "try"), 
        new Code(this.threeTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "JCO.ParameterList p = function.getExportParameterList();"), 
        new Code(this.threeTabSpace + 
        "if (p != null)"), 
        new Code(this.threeTabSpace + 
        "this.readBapiRc(p.getStructure(\"" + this.rtnName + "\"));"), 
        new Code(this.threeTabSpace + 
        "else"), 
        new Code(this.threeTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(27045, CxMsgFormat.XRD_INFO, null,null, null, null);"), 
        new Code(this.threeTabSpace + 
        "throw new CwBoHandlerProcessingFailed(msg);"), 
        new Code(this.threeTabSpace + 
        "}"), 
        new Code(this.threeTabSpace + 
        "}//end try"), 
        new Code(this.threeTabSpace + 
        "catch (JCO.Exception o)"), 
        new Code(this.threeTabSpace + 
        "{"), 
        new Code(this.threeTabSpace + 
        "String msg = logMessage(27045, CxMsgFormat.XRD_INFO, null,null, null, null);"), 
        new Code(this.threeTabSpace + 
        "throw new CwBoHandlerProcessingFailed(msg);"), 
        new Code(this.threeTabSpace + 
        "}"), 
        new Code(this.oneTabSpace + 
        "}"), 
        new Code(this.comment_end), 
        new Code("}// end of checkBapiRc") };
      code = new Code(codeGenerators);
    }
    catch (CodeException e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Returns true and sets rtnName when the function has a return container. The search order is
   * table RETURN, table ES_RETURN, export structure RETURN, export structure ES_RETURN. A null
   * tables list throws, which sends control to the export check. A null export list returns false,
   * and a JCO.Exception from the last export lookup also ends in false. rtnName is not cleared on
   * false and keeps any value from an earlier call on this instance.
   */
  private boolean checkforReturn(IFunctionTemplate bapiFuncTemplate)
  {
    JCO.Function bapiFunction = 
      new JCO.Function(bapiFuncTemplate);
    try
    {
      // Any exception on the table path, including a failed ES_RETURN lookup after a failed RETURN
      // lookup, falls through to the export check below.
      JCO.ParameterList parm = bapiFunction.getTableParameterList();
      try {
        parm.getTable("RETURN");
        this.rtnName = "RETURN";
      } catch (Exception e1) {
        parm.getTable("ES_RETURN");
        this.rtnName = "ES_RETURN";
      }

      return true;
    }
    catch (Exception e)
    {
      try
      {
        // A missing export structure ES_RETURN throws from getStructure, and a JCO.Exception there
        // is caught below, leading to false.
        JCO.ParameterList p1 = bapiFunction.getExportParameterList();
        if (p1 == null)
          return false;
        try {
          p1.getStructure("RETURN");
          this.rtnName = "RETURN";

          return true;
        }
        catch (Exception e2) {
          p1.getStructure("ES_RETURN");
          this.rtnName = "ES_RETURN";

          return true;
        }
      }
      catch (JCO.Exception o)
      {
      }
    }
    return false;
  }

  /**
   * Decides whether the client handler skips the commit call. It opens a client only to read the
   * partner release and releases it again; a connection-manager failure becomes message 4203.
   */
  private boolean checkforNoCommit(String bapi) throws Exception
  {
    String rel = null;
    try
    {
      JCO.Client connection = this.mConnMgr.getClient();

      rel = connection.getAttributes().getPartnerRelease();

      this.mConnMgr.releaseClient(connection);
    } catch (SAPConnectionManagerException sape) {
      throw new Exception(
        odkUtil.getMsg(4203, 6, sape.getMessage()));
    }

    // A release starting with 3 always skips the commit. Otherwise, a function name starting with
    // BAPI gets a commit (false), and any other name, such as Z_MY_FM, does not (true).
    if (rel.startsWith("3"))
      return true;
    if (bapi.toUpperCase().startsWith("BAPI")) {
      return false;
    }return true;
  }

  /**
   * Emits a static repository field and a static initialiser that builds a JCO.Repository, then
   * adds this function's interface and every structure it uses to that repository's cache. The
   * generated class thus carries its own metadata for the function. The catch here takes any
   * Exception, so 4206 messages from the nested helpers are wrapped in a second 4206 message.
   */
  private Code generateRepositoryDefinition(IFunctionTemplate bapiFuncTemplate)
    throws Exception
  {
    Code code = null;
    try
    {
    CodeGenerator[] codeGenerators = { 
      this.spacer, 
      new Code(this.oneTabSpace + 
      "protected static JCO.Repository repository;"), 
      new Code(this.oneTabSpace + 
      "static {"), 
      this.spacer, 
      new Code(this.twoTabSpace + 
      "// *** DO NOT CHANGE CODE IN THIS SECTION UNLESS THE BAPI INTERFACE CHANGES *** "), 
      new Code(this.twoTabSpace + 
      "repository = new JCO.Repository(\"BORepository\",\"PoolName\");"), 
      this.spacer, 
      new Code(this.twoTabSpace + 
      "JCO.MetaData meta = null;"), 
      generateRepositoryFInterface(bapiFuncTemplate), 
      generateRepositoryStructures(bapiFuncTemplate), 
      new Code(this.oneTabSpace + 
      "}") };

      code = new Code(codeGenerators);
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits the function's metadata: one JCO.MetaData named after the function, one addInfo line for
   * each import, export and table parameter in that order, and a final addFunctionInterfaceToCache
   * call.
   */
  private Code generateRepositoryFInterface(IFunctionTemplate bapiFuncTemplate)
    throws Exception
  {
    Code code = null;
    try {
      Vector vec = new Vector();

      vec.add(new Code(this.twoTabSpace + 
        "//Add function " + bapiFuncTemplate.getName() + " to cache);"));
      vec.add(new Code(this.twoTabSpace + 
        "meta = new JCO.MetaData(" + 
        "\"" + bapiFuncTemplate.getName() + 
        "\"" + 
        ");"));

      int index = 1;

      // Each parameter list may be null and is then skipped, so a function with no imports emits
      // no import lines.
      if (bapiFuncTemplate.getImportParameterList() != null) {
        for (int i = 0; 
          i < bapiFuncTemplate.getImportParameterList().getFieldCount(); 
          i++) {
          vec.add(
            generateRepositoryField(
            bapiFuncTemplate.getImportParameterList(), 
            i, 
            "JCO.IMPORT_PARAMETER"));
        }
      }
      if (bapiFuncTemplate.getExportParameterList() != null) {
        for (int i = 0; 
          i < bapiFuncTemplate.getExportParameterList().getFieldCount(); 
          i++) {
          vec.add(
            generateRepositoryField(
            bapiFuncTemplate.getExportParameterList(), 
            i, 
            "JCO.EXPORT_PARAMETER"));
        }
      }
      // Table parameters get the literal direction 0 instead of a JCO parameter constant.
      if (bapiFuncTemplate.getTableParameterList() != null) {
        for (int i = 0; 
          i < bapiFuncTemplate.getTableParameterList().getFieldCount(); 
          i++) {
          vec.add(
            generateRepositoryField(
            bapiFuncTemplate.getTableParameterList(), 
            i, 
            "0"));
        }
      }
      vec.add(new Code(this.twoTabSpace + 
        "repository.addFunctionInterfaceToCache(meta);"));

      vec.add(this.spacer);

      // The fragments are gathered in a Vector, because their count depends on the template, then
      // copied into the array that Code takes.
      vec.trimToSize();

      CodeGenerator[] codeGenerators = new CodeGenerator[vec.size()];

      for (int i = 0; i < vec.size(); i++) {
        codeGenerators[i] = ((Code)vec.get(i));
      }
      code = new Code(codeGenerators);
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits one structure definition per distinct tab name used by the parameters, each built from a
   * fresh JCO.MetaData and added with addStructureDefinitionToCache.
   */
  private Code generateRepositoryStructures(IFunctionTemplate bapiFuncTemplate)
    throws Exception
  {
    Code code = null;
    // Used as a set of tab names already emitted; the values are empty strings.
    Hashtable table = new Hashtable();
    try {
      Vector vec = new Vector();

      if (bapiFuncTemplate.getImportParameterList() != null) {
        for (int i = 0; 
          i < bapiFuncTemplate.getImportParameterList().getFieldCount(); 
          i++) {
          // Import and export parameters are included only when isStructure is true. Because
          // imports are scanned first, a structure S1 used by both an import and an export is
          // defined once, with its fields tagged JCO.IMPORT_PARAMETER.
          if ((bapiFuncTemplate.getImportParameterList().isStructure(i)) && 
            (!table.containsKey(
            bapiFuncTemplate.getImportParameterList().getTabName(i)))) {
            vec.add(this.spacer);
            vec.add(
              new Code(
              this.twoTabSpace + 
              "// Add structure " + 
              bapiFuncTemplate.getImportParameterList().getTabName(i) + 
              " to cache"));
            vec.add(
              new Code(
              this.twoTabSpace + 
              "meta = new JCO.MetaData(" + 
              "\"" + 
              bapiFuncTemplate.getImportParameterList().getTabName(i) + 
              "\"" + 
              ");"));

            for (int x = 0; 
              x < bapiFuncTemplate.getImportParameterList().getMetaData(i).getFieldCount(); 
              x++) {
              vec.add(
                generateRepositoryField(
                bapiFuncTemplate.getImportParameterList().getMetaData(i), 
                x, 
                "JCO.IMPORT_PARAMETER"));
            }
            vec.add(new Code(this.twoTabSpace + 
              "repository.addStructureDefinitionToCache(meta);"));

            vec.add(this.spacer);
            table.put(bapiFuncTemplate.getImportParameterList().getTabName(i), 
              "");
          }
        }
      }
      if (bapiFuncTemplate.getExportParameterList() != null) {
        for (int i = 0; 
          i < bapiFuncTemplate.getExportParameterList().getFieldCount(); 
          i++) {
          if ((bapiFuncTemplate.getExportParameterList().isStructure(i)) && 
            (!table.containsKey(
            bapiFuncTemplate.getExportParameterList().getTabName(i)))) {
            vec.add(this.spacer);
            vec.add(
              new Code(
              this.twoTabSpace + 
              "// Add structure " + 
              bapiFuncTemplate.getExportParameterList().getTabName(i) + 
              " to cache"));
            vec.add(
              new Code(
              this.twoTabSpace + 
              "meta = new JCO.MetaData(" + 
              "\"" + 
              bapiFuncTemplate.getExportParameterList().getTabName(i) + 
              "\"" + 
              ");"));

            for (int x = 0; 
              x < bapiFuncTemplate.getExportParameterList().getMetaData(i).getFieldCount(); 
              x++) {
              vec.add(
                generateRepositoryField(
                bapiFuncTemplate.getExportParameterList().getMetaData(i), 
                x, 
                "JCO.EXPORT_PARAMETER"));
            }
            vec.add(new Code(this.twoTabSpace + 
              "repository.addStructureDefinitionToCache(meta);"));

            table.put(bapiFuncTemplate.getExportParameterList().getTabName(i), 
              "");
          }
        }
      }
      if (bapiFuncTemplate.getTableParameterList() != null) {
        for (int i = 0; 
          i < bapiFuncTemplate.getTableParameterList().getFieldCount(); 
          i++) {
          // Every table parameter is included without a structure test, and its row fields are
          // emitted with direction 0.
          if (!table.containsKey(
            bapiFuncTemplate.getTableParameterList().getTabName(i))) {
            vec.add(this.spacer);
            vec.add(
              new Code(
              this.twoTabSpace + 
              "// Add structure " + 
              bapiFuncTemplate.getTableParameterList().getTabName(i) + 
              " to cache"));
            vec.add(
              new Code(
              this.twoTabSpace + 
              "meta = new JCO.MetaData(" + 
              "\"" + 
              bapiFuncTemplate.getTableParameterList().getTabName(i) + 
              "\"" + 
              ");"));

            for (int x = 0; 
              x < bapiFuncTemplate.getTableParameterList().getMetaData(i).getFieldCount(); 
              x++) {
              vec.add(
                generateRepositoryField(
                bapiFuncTemplate.getTableParameterList().getMetaData(i), 
                x, 
                "0"));
            }
            vec.add(new Code(this.twoTabSpace + 
              "repository.addStructureDefinitionToCache(meta);"));

            table.put(bapiFuncTemplate.getTableParameterList().getTabName(i), 
              "");
          }
        }
      }
      vec.trimToSize();

      CodeGenerator[] codeGenerators = new CodeGenerator[vec.size()];

      for (int i = 0; i < vec.size(); i++) {
        codeGenerators[i] = ((Code)vec.get(i));
      }
      code = new Code(codeGenerators);
    } catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }

  /**
   * Emits one addInfo line giving the field's name, its JCO type constant, length, offset,
   * decimals and the given direction. Structure and table fields also carry their tab name so the
   * nested definition can be linked; other fields pass null. A ten-character field F at offset 0
   * with no decimals, under the import direction, comes out as meta.addInfo("F",JCO.TYPE_ followed
   * by its type name, then 10,0,0,JCO.IMPORT_PARAMETER,null).
   */
  private Code generateRepositoryField(IMetaData metaData, int index, String type)
    throws Exception
  {
    Code code = null;
    try
    {
      if ((metaData.isStructure(index)) || (metaData.isTable(index)))
      {
        code = new Code(this.twoTabSpace + "meta.addInfo(" + 
          "\"" + metaData.getName(index) + "\"" + "," + 
          "JCO.TYPE_" + metaData.getTypeAsString(index) + "," + 
          metaData.getLength(index) + "," + 
          metaData.getOffset(index) + "," + 
          metaData.getDecimals(index) + "," + 
          type + "," + 
          "\"" + metaData.getTabName(index) + "\"" + 
          ");");
      }
      else
      {
        code = new Code(this.twoTabSpace + "meta.addInfo(" + 
          "\"" + metaData.getName(index) + "\"" + "," + 
          "JCO.TYPE_" + metaData.getTypeAsString(index) + "," + 
          metaData.getLength(index) + "," + 
          metaData.getOffset(index) + "," + 
          metaData.getDecimals(index) + "," + 
          type + "," + 
          "null" + 
          ");");
      }
    }
    catch (Exception e) {
      throw new Exception(
        odkUtil.getMsg(4206, 6, e.getMessage()));
    }

    return code;
  }
}
