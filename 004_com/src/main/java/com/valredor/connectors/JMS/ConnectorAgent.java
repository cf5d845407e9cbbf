package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * The <b>ConnectorAgent</b> initializes the Connector as a subscriber
 * to a JMS broker using Queue.
 * <p>
 * Application-specific property "QueueConnectionFactoryName", that specifies the
 * name of the connection factory to be used.
 */
public class ConnectorAgent extends BaseConnectorAgent {
   // JNDI Context properties

   /**
    * If a JNDI provider is used, then this property indicates that administered objects
    * (Queue, QueueConnectionFactory) should be looked up using the JNDI directory context
    * rather than using the JMS Session methods to create the object.
    */
   public static final String PROP_LOOKUP_QUEUES_USING_JNDI      = "LookupQueuesUsingJNDI";

   /**
    * The fully qualified class name of the calling thread's factory for the initial
    * context.  This class must implement the <code>javax.naming.spi.InitialContextFactory</code>
    * interface.
    * <p>
    * <I>Java documentation for <code>java.naming.factory.initial</code> </I></p>
    */
   public static final String PROP_CTX_INITIAL_CONTEXT_FACTORY   = "CTX_InitialContextFactory";

   /**
    * Each CTX_ property below feeds one javax.naming.Context key in getInitialContext(). A
    * property that is not configured is left out of the environment, so JNDI falls back to its own
    * defaults for that key.
    */
   public static final String PROP_CTX_PROVIDER_URL              = "CTX_ProviderURL";
   public static final String PROP_CTX_OBJECT_FACTORIES          = "CTX_ObjectFactories";
   public static final String PROP_CTX_AUTHORITATIVE             = "CTX_Authoritative";
   public static final String PROP_CTX_BATCHSIZE                 = "CTX_Batchsize";
   public static final String PROP_CTX_DNS_URL                   = "CTX_DNS_URL";
   public static final String PROP_CTX_LANGUAGE                  = "CTX_Language";
   public static final String PROP_CTX_REFERRAL                  = "CTX_Referral";
   public static final String PROP_CTX_SECURITY_AUTHENTICATION   = "CTX_SecurityAuthentication";
   public static final String PROP_CTX_SECURITY_CREDENTIALS      = "CTX_SecurityCredentials";
   public static final String PROP_CTX_SECURITY_PRINCIPAL        = "CTX_SecurityPrincipal";
   public static final String PROP_CTX_SECURITY_PROTOCOL         = "CTX_SecurityProtocol";
   public static final String PROP_CTX_URL_PKG_PREFIXES          = "CTX_URLPackagePrefixes";
   
   // Application specific properties

   /**
    * Specifies the JNDI name of the QueueConnectionFactory that is to be used in creating
    * the connector's connection to the JMS server.
    */
   public static final String PROP_FACTORY_NAME                  = "QueueConnectionFactoryName";

   
   /**
    * This is only non-null from the start of initializeAgent() until the superclass initialization
    * returns. After that it is closed and set to null, and every later lookupQueue() call goes to
    * the superclass.
    */
   private InitialDirContext context = null;
   private boolean lookupQueuesViaJNDI = false;

   protected BaseBOHandler getBOHandler() throws ConfigurationException {
     return new BOHandler();
   }

   /**
    * We need to override the default lookupQueue() method depending on whether or
    * not we're using a JNDI directory provider or not for administered objects.
    * If we are, then we do the lookup here, otherwise we defer to default
    * behavior in the superclass.
    */
   protected Queue lookupQueue(QueueSession session, String name) throws JMSException {
     Queue result = null;
      
     // JNDI is used only when it is configured and the directory context is still open.
     if (lookupQueuesViaJNDI && (context != null)) {
       try {
         JavaConnectorUtil.traceWrite(5, traceID +
            ": Looking up queue named \"" + name + "\" in JNDI context.");
         
         result = (Queue)context.lookup(name);

         JavaConnectorUtil.traceWrite(5, traceID +
            ": Found \"" + name + "\": "+ result);
       }
       catch (Exception exc) {
         // A failed or mistyped lookup is logged but not thrown. This includes a
         // ClassCastException when the bound object is not a Queue. The result stays null, so the
         // superclass lookup below is tried instead.
         WrapperUtil.generateAndLogMsg (30002, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
            new String[] {"Queue", name, exc.getMessage()});         
       }   
     }
   
     if (result == null) {
       // use the default superclass behavior if:
       // - we are not configured to use JNDI, or
       // - we were configured to use JNDI, but the attempt failed
       result = super.lookupQueue (session, name);
     }
   
     return result;
   }

   /**
    * The order matters. The context is opened first, then the environment entries are set, then
    * the superclass initializes, then the context is closed. If the close fails, a
    * ConfigurationException is thrown even though the superclass initialization already succeeded.
    */
   protected int initializeAgent() throws ConfigurationException {
     /*
      * The directory context has to exist before the superclass initialization
      * establishes the connection, so it is created here first and released
      * once the superclass is done.
      */
       
     context = getInitialContext();
       
     /*
	 * Initialize a few properties in the business object handler environment
	 */          
     lookupQueuesViaJNDI = WrapperUtil.getConfigPropOrDefault (PROP_LOOKUP_QUEUES_USING_JNDI, "False").equalsIgnoreCase ("True");
     // Missing config values default to "JMSType" and "CWLD_Result". Both entries are written
     // before super.initializeAgent() runs.
     BaseBOHandler.getEnvironment().put("MessageFormatProperty",
			   WrapperUtil.getConfigPropOrDefault("MessageFormatProperty", "JMSType"));
     BaseBOHandler.getEnvironment().put("MessageResponseResultProperty",
			   WrapperUtil.getConfigPropOrDefault("MessageResponseResultProperty", "CWLD_Result"));

	 /*
	  * Now that we've done all that groundwork, actually let the guys performing
	  * the initialization do the work.
	  */
   	 int result;
   	 try {
   	   result = super.initializeAgent();
   	 }
   	 catch (ConfigurationException exc) {
   	   try {
   	     context.close();
   	   }
   	   catch (NamingException ignored) {
   	   }
   	   context = null;
   	   throw exc;
   	 }
   	 
   	 // the superclass initialization has used our directory context,
   	 // it's time to get rid of it.
   	 
   	 try {
       // Nulling the field is what switches lookupQueue() to the superclass path for the rest of
       // the agent's life.
       context.close();
       context = null;
   	 }
   	 catch (NamingException exc) {
       WrapperUtil.generateAndLogMsg (30003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
          new String[] {exc.getMessage()});
       throw new ConfigurationException (exc.getMessage());
     }
   	 
   	 return result;
   }

   /**
    * This returns the package's Implementation-Version from the jar manifest, or null when none is
    * declared.
    */
   public String getVersion() {
      String lastValue = " ";
      return Package.getPackage("com.valredor.connectors.JMS").getImplementationVersion();
   }
   
   /**
    * Only the properties that are actually configured go into the environment. Any NamingException
    * from creating the context is logged and rethrown as a ConfigurationException.
    */
   private InitialDirContext getInitialContext() throws ConfigurationException {
   	  WrapperUtil.traceEnter(traceID, "getInitialContext");
         
      InitialDirContext result = null;
      Hashtable env = new Hashtable();
   	  String property;
   	  
   	  // A null default means null stands for "not configured", so the key is simply omitted.
   	  property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_INITIAL_CONTEXT_FACTORY, null);
   	  if (property != null) {
   	  	 env.put (Context.INITIAL_CONTEXT_FACTORY, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_PROVIDER_URL, null);
   	  if (property != null) {
   	  	 env.put (Context.PROVIDER_URL, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_OBJECT_FACTORIES, null);
   	  if (property != null) {
   	  	 env.put (Context.OBJECT_FACTORIES, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_AUTHORITATIVE, null);
   	  if (property != null) {
   	  	 env.put (Context.AUTHORITATIVE, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_BATCHSIZE, null);
   	  if (property != null) {
   	  	 env.put (Context.BATCHSIZE, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_DNS_URL, null);
   	  if (property != null) {
   	  	 env.put (Context.DNS_URL, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_LANGUAGE, null);
   	  if (property != null) {
   	  	 env.put (Context.LANGUAGE, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_REFERRAL, null);
   	  if (property != null) {
   	  	 env.put (Context.REFERRAL, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_SECURITY_AUTHENTICATION, null);
   	  if (property != null) {
   	  	 env.put (Context.SECURITY_AUTHENTICATION, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_SECURITY_CREDENTIALS, null);
   	  if (property != null) {
   	  	 env.put (Context.SECURITY_CREDENTIALS, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_SECURITY_PRINCIPAL, null);
   	  if (property != null) {
   	  	 env.put (Context.SECURITY_PRINCIPAL, property);
   	  }
   
      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_SECURITY_PROTOCOL, null);
   	  if (property != null) {
   	  	 env.put (Context.SECURITY_PROTOCOL, property);
   	  }

      property = WrapperUtil.getConfigPropOrDefault(PROP_CTX_URL_PKG_PREFIXES, null);
   	  if (property != null) {
   	  	 env.put (Context.URL_PKG_PREFIXES, property);
   	  }

   	  // keep the credentials out of the trace output
   	  Hashtable tracedEnv = new Hashtable(env);
   	  // The masking is applied to a copy, so the environment passed to InitialDirContext still
   	  // holds the real credentials.
   	  if (tracedEnv.containsKey(Context.SECURITY_CREDENTIALS)) {
   	  	 tracedEnv.put(Context.SECURITY_CREDENTIALS, "********");
   	  }
   
   	  try {
   	    JavaConnectorUtil.traceWrite(5, traceID +
   	       ": Requesting initial directory context based on following environment:\n" + tracedEnv);
   	       
   	    result = new InitialDirContext(env);
   	  }
   	  catch (NamingException exc) {     
   	  	 String msg = WrapperUtil.generateAndLogMsg (30001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
         	new String [] {exc.getMessage()});
         throw new ConfigurationException (msg);
   	  }
               
      WrapperUtil.traceExit(traceID, "getInitialContext", result);
      return result;
   }

   /**
    * The factory is looked up in the directory context. That context is only open while
    * initializeAgent() is running.
    */
   protected QueueConnection initQueueConnection() throws ConfigurationException {
   	  WrapperUtil.traceEnter(traceID, "initQueueConnection");

      String factoryName;
      QueueConnectionFactory factory = null;
      QueueConnection result = null;
   	  Object anObj;
      
      factoryName = WrapperUtil.getConfigProp(PROP_FACTORY_NAME);

      try {
   	    JavaConnectorUtil.traceWrite(5, traceID +
   	    	": Looking up factory \"" + factoryName + "\" in established context.");
         anObj = context.lookup(factoryName);
            
         JavaConnectorUtil.traceWrite(5, traceID +
            ": Retrieved following object from the established context: " + anObj);
         // If the bound object is not a QueueConnectionFactory, the cast fails. The catch below
         // then reports it as a configuration error, just like a failed lookup.
         factory = (QueueConnectionFactory)anObj;
         anObj = null;
   	 }
   	 catch (Exception exc) {
   	 	String msg = WrapperUtil.generateAndLogMsg (30002, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
         	new String [] {"QueueConnectionFactory", factoryName, exc.getMessage()});
        throw new ConfigurationException (msg);
   	  }
   	  
   	 try {
   	   JavaConnectorUtil.traceWrite(5, traceID +
   	   	   ": Requesting QueueConnection from factory.");
   	       
      result = factory.createQueueConnection();
      // A JMS connection delivers no messages until it is started.
      result.start();
      
   	  JavaConnectorUtil.traceWrite(5, traceID +
   	 	  ": Established connection to provider.");
     }
   	 catch (JMSException exc) {
   	 	String msg = WrapperUtil.generateAndLogMsg (22003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
   	       new String [] {MessageUtil.describeConnection(getQueueConnection()), exc.getMessage()});
   	 	
   	 	if (result != null) {
   	 	  try {
   	 	    result.close();
   	 	  }
   	 	  catch (JMSException ignored) {
   	 	  }
   	 	}
        throw new ConfigurationException (msg);
   	 }

   	 WrapperUtil.traceExit(traceID, "initQueueConnection", result);
   	 return result;
   }

  @Override
  protected boolean isSyncProcess(Message msg) throws ConfigurationException {
    // Every message is treated as asynchronous.
    return false;
  }

  /**
   * This agent never sends report messages.
   */
  @Override
  protected void sendReportMessage(Message msg, BusinessObjectInterface bo,
      int errorPoint, String conversionPointSource, String errorMessage)
      throws ConfigurationException, UnrecoverableProcessingException {
    // nop
    
  }
}
