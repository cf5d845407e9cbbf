package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;

import java.util.Hashtable;

/**
 * Reads and normalizes the connector configuration and builds the JNDI environment for the
 * ConnectionManager.
 */
public class PropertyManager extends BasePropertyManager
{
	//hashtable used for specifying JNDI properties for initializing the connector
	protected Hashtable contextProperties = null;

	/**
	 * Constructor. Will create initialize context properties to be used with the JNDI Context
	 */
	public PropertyManager()
	{
		super();
		// The JNDI table is a snapshot taken at construction. Later changes to CTX_ properties are
		// not reflected in getContextProperties().
		contextProperties = fetchContextProperties();
	}

	/**
	 * Returns the JNDI context properties for the adapter. Context properties are fetched from
	 * the individual connector.xml attributes. They can be fetched from the property manager
	 * through the getContextProperties() method and can be used to initialize a JNDI context.
	 * <br>
	 * @return Hashtable
	 *	A hashtable populated with the JNDI Context properties
	 */
	public Hashtable getContextProperties()
	{
		return contextProperties;
	}

  /******************************************************************************
	 * INTERNAL METHODS
	 *****************************************************************************/

	/**
	 * Builds the JNDI Context properties from the connector properties.
	 * Each connector property that is set is stored under its JNDI key.
	 * <br>
	 * @return Hashtable
	 *   Populated Hashtable of connector defined context properties.
	 */
	private Hashtable fetchContextProperties()
	{
		Hashtable env = new Hashtable();

    //The JNDI Context Properties (to be passed to the InitialContext constructor):

    // InitialContextFactory
    // ProviderURL
    // ObjectFactories
    // Authoritative
    // Batchsize
    // DNS_URL
    // Language
    // Referral
    // SecurityAuthentication
    // SecurityCredentials
    // SecurityPrincipal
    // SecurityProtocol
    // URLPackagePrefixes

    
    addIfNotNull(env, "java.naming.factory.initial", "CTX_InitialContextFactory");
    addIfNotNull(env, "java.naming.provider.url", "CTX_ProviderURL");
		addIfNotNull(env, "java.naming.factory.object", "CTX_ObjectFactories");
    addIfNotNull(env, "java.naming.authoritative", "CTX_Authoritative");
    addIfNotNull(env, "java.naming.batchsize", "CTX_Batchsize");
    addIfNotNull(env, "java.naming.dns.url", "CTX_DNS_URL");
    addIfNotNull(env, "java.naming.language", "CTX_Language");
    addIfNotNull(env, "java.naming.referral", "CTX_Referral");
    addIfNotNull(env, "java.naming.security.authentication", "CTX_SecurityAuthentication");
    addIfNotNull(env, "java.naming.security.credentials", "CTX_SecurityCredentials");
    addIfNotNull(env, "java.naming.security.principal", "CTX_SecurityPrincipal");
    addIfNotNull(env, "java.naming.security.protocol", "CTX_SecurityProtocol");
    addIfNotNull(env, "java.naming.factory.url.pkgs", "CTX_URLPackagePrefixes");

		return env;
	}

	/**
	 * Adds an entry to the specified Hashtable 'ht' with the specified 'key' if
	 * the value associated with the 'propertyName' is not null.
	 *
	 * @param ht
	 *   Hashtable to add a property to.
	 * @param key
	 *   Key value of the property
	 * @param propertyName
	 *   Name of the property to use as the value for the 'key'
	 *   parameter
	 */
  private void addIfNotNull(Hashtable ht, String key, String propertyName)
  {
    // A null table or property name makes this a no-op.
    if ((propertyName != null) && (ht != null))
    {
      String value = getProperty(propertyName);
      if (value == null)
      {
        return;
      }
      // Unset properties are skipped instead of put, since Hashtable rejects null values. Leaving
      // a key out also lets InitialContext fall back to its own defaults for it.
      ht.put(key,value);
    }
  }


	/**
	 * validateProperties is responsible for making sure that the properties
	 * specified for the connector are valid. This method checks that the required properties
   * are set and fills in defaults for the others.
	 * <br>
	 * @exception com.valredor.connectors.JMS.Exceptions.ConfigurationException
	 *   Thrown if the properties specified are erroneous
	 */
	public void validateProperties() throws ConfigurationException
	{
		String value = null;


      /**** CONNECTION FACTORY AND MESSAGE SYSTEM TYPE *****/
      //The message system type may be appended to the conn fact name after a colon, ie.
      //   weblogic.jms.QueueConnectionFactory:Queues

      //Make sure the connection factory field isn't empty AND do BiDi conversion if necessary
      String freeformServerConnFact = getEitherRequiredProperty("ConnectionFactoryName", "QueueConnectionFactoryName");
      // The last colon splits the value, so a name may itself contain colons. For example,
      // "weblogic.jms.QueueConnectionFactory:Queues" stores "weblogic.jms.QueueConnectionFactory"
      // and type "Queues", and "a:b:Topics" stores "a:b" and "Topics".
      int firstColon = freeformServerConnFact.lastIndexOf(":");
      if(firstColon != -1)
      {
        setProperty("ConnectionFactoryName", getBiDi().bidiTransformMetaData(freeformServerConnFact.substring(0,firstColon)));
        // Only the factory name goes through the BiDi transform; the type after the colon is
        // stored as typed. Without a colon, any separately configured MessageSystemType is left
        // unchanged.
        setProperty("MessageSystemType", freeformServerConnFact.substring(firstColon +1));
      }
      else
      {
        //If user hasn't put : type in, will infer it from MessageSystemType field
         setProperty("ConnectionFactoryName", getBiDi().bidiTransformMetaData(freeformServerConnFact));
      }

      //Do the same for the archival connection factory
      String freeformArchiveConnFact = getProperty("ArchivalConnectionFactoryName");
      if ( freeformArchiveConnFact != null )
      {
        firstColon = freeformArchiveConnFact.lastIndexOf(":");
        if(firstColon != -1)
        {
          setProperty("ArchivalConnectionFactoryName", getBiDi().bidiTransformMetaData(freeformArchiveConnFact.substring(0,firstColon)));
          setProperty("ArchivalMessageSystemType", freeformArchiveConnFact.substring(firstColon +1));
        }
        else
        {
           //If user hasn't put : type in, will infer it from MessageSystemType field
           setProperty("ArchivalConnectionFactoryName", getBiDi().bidiTransformMetaData(freeformArchiveConnFact));
        }
      }

      /***** JNDI CONTEXT PROPERTIES *****/
  		getRequiredProperty("CTX_InitialContextFactory");
  		// These two are only checked for presence here. Their values reach JNDI through the table
  		// built in the constructor.
  		getRequiredProperty("CTX_ProviderURL");

      /***** POLLING OPTIONS *****/
      setProperty("InputDestination",
        getBiDi().bidiTransformMetaData(getEitherProperty("InputDestination", "InputQueue")));
      // The "1" default is stored as text and is not checked to be numeric here.
      setProperty("PollQuantity", getPropertyOrDefault ("PollQuantity", "1")) ;

      /***** DESTINATION OPTIONS *****/

      setProperty("UnsubscribedDestination",
        getBiDi().bidiTransformMetaData(getEitherProperty("UnsubscribedDestination", "UnsubscribedQueue")));

      // InProgressDestination is not a required field..
      String inProgressDestination =
        getBiDi().bidiTransformMetaData(getEitherProperty("InProgressDestination", "InProgressQueue"));

       //we turn in-doubt handling on only if the user specifies this queue..
       if (inProgressDestination != null)
       {
         //If not specified we will default this field to 'reprocess'
         setProperty("InDoubtEvents", getPropertyOrDefault ("InDoubtEvents", "Reprocess"));
       }
      // This is stored even when null. InDoubtEvents gets its "Reprocess" default only when an
      // in-progress destination exists.
      setProperty("InProgressDestination", inProgressDestination);

      //ArchiveDestination is not a required field, however if it is specified, will do archival
      setProperty("ArchiveDestination",
        getBiDi().bidiTransformMetaData(getEitherProperty("ArchiveDestination", "ArchiveQueue")));

      //ErrorDestination is an optional field
      setProperty("ErrorDestination",
        getBiDi().bidiTransformMetaData(getEitherProperty("ErrorDestination", "ErrorQueue")));

      //LookupDestinationsUsingJNDI defaults to false if not explicitly set
      setProperty("LookupDestinationsUsingJNDI", getEitherPropertyOrDefault ("LookupDestinationsUsingJNDI",
          									  "LookupQueuesUsingJNDI", "false") );

      /***** MESSAGE FORMAT OPTIONS *****/
      //MessageFormatProperty is not a required field
      setProperty("MessageFormatProperty",
        getBiDi().bidiTransformMetaData(getPropertyOrDefault ("MessageFormatProperty", "JMSType")));

      //MessageResponseResultProperty is not a required field
      setProperty("MessageResponseResultProperty",
      getBiDi().bidiTransformMetaData(getPropertyOrDefault ("MessageResponseResultProperty", "WBI_Result")));

      //ReplyToDestination is an optional field ..
      setProperty("ReplyToDestination",
       getBiDi().bidiTransformMetaData(getEitherProperty("ReplyToDestination", "ReplyToQueue")));


      /***** ADVANCED OPTIONS *****/

      //If not set by the user, defaults to false
      setProperty("UseDefaults", getPropertyOrDefault ("UseDefaults", "false")) ;

      //By default we turn off use of durable subscriptions, not even applicable
			//for InputDestinations other than topics..
			setProperty("UseDurableSubscriptions", getPropertyOrDefault ("UseDurableSubscriptions", "false")) ;

      // defaults to 10 sessions to keep in the pool
      setProperty("SessionPoolSizeForRequests",
         getPropertyOrDefault ("SessionPoolSizeForRequests", "10"));

      //Current boolean value used to set whether or not the connector will cache
			//message producers associated with the target queue names sessions
      setProperty("EnableMessageProducerCache", getPropertyOrDefault ("EnableMessageProducerCache", "true"));


      //by default we only create one listener agent
      // and accept no negatives
      try
      {
        // A non-numeric value such as "abc" or " 2" throws NumberFormatException. Zero or negative
        // values such as "0" are rejected with the same message and the rule ">0".
        Integer integer = new Integer(getPropertyOrDefault("WorkerThreadCount", "1"));
        if(integer != null)
        {
          int v = integer.intValue();
          if( v <= 0)
          {
	  					String[] myobj  = { "WorkerThreadCount", String.valueOf(v), ">0" };
							String errMsg = WrapperUtil.generateAndLogMsg(
							  21005,
							  6,
							  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							  myobj);
							throw new ConfigurationException (errMsg);
          }

					// The parsed number is written back, so "007" is stored as "7".
					setProperty("WorkerThreadCount", String.valueOf(v));
        }
      }
      catch(NumberFormatException e)
      {
				// The raw text is re-read so the error shows exactly what was configured.
				String[] myobj  = { "WorkerThreadCount", getPropertyOrDefault("WorkerThreadCount", "1"), ">0" };
				String errMsg = WrapperUtil.generateAndLogMsg(
				 	21005,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		myobj);
        throw new ConfigurationException (errMsg);
      }
  }

}
