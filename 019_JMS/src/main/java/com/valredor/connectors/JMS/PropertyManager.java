package com.valredor.connectors.JMS;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;

import java.util.Hashtable;

import javax.naming.Context;

/**
 * PropertyManager manages the JMS connector properties.  It also provides the following functionality
 * 
 * i) Simpler interface to obtain the connector properties ii) Validating the property values iii)
 * Bidi Logic integration
 * 
 */
public class PropertyManager extends BasePropertyManager {
	
	/**
	 *  Properties required for the JNDI lookups. These properties are used for all lookups, 
	 *  including ConnectionFactory lookups as well as queue name lookups. 
	 */
	protected Hashtable contextProperties = null;
	
	/**
	 * PropertyManager constructor - gets the relevant properties from the deployment properties.
	 */
	public PropertyManager() {
		super();
		// set up the context properties
		contextProperties = fetchContextProperties();
	}

	public Hashtable getContextProperties() {
		return contextProperties;
	}	
	
	/**
	 * Retrieve the JNDI properties from the deployment properties.
	 * These properties are used to create the initial JNDI context.
	 * Null values are ignored, no contextProps Hashtable field will be null
	 */
	private Hashtable fetchContextProperties() {
		// Maps CTX_* connector properties to the standard JNDI environment keys. Unset ones are
		// left out, because Hashtable rejects null values.
		Hashtable ctxProperties = new Hashtable();

		addIfNotNull(ctxProperties, Context.INITIAL_CONTEXT_FACTORY,
				"CTX_InitialContextFactory");
		addIfNotNull(ctxProperties, Context.PROVIDER_URL,
				"CTX_ProviderURL");
		addIfNotNull(ctxProperties, Context.OBJECT_FACTORIES,
				"CTX_ObjectFactories");
		addIfNotNull(ctxProperties, Context.AUTHORITATIVE,
				"CTX_Authoritative");
		addIfNotNull(ctxProperties, Context.BATCHSIZE,
				"CTX_Batchsize");
		addIfNotNull(ctxProperties, Context.DNS_URL,
				"CTX_DNS_URL");
		addIfNotNull(ctxProperties, Context.LANGUAGE,
				"CTX_Language");
		addIfNotNull(ctxProperties, Context.REFERRAL,
				"CTX_Referral");
		addIfNotNull(ctxProperties, Context.SECURITY_AUTHENTICATION,
				"CTX_SecurityAuthentication");
		addIfNotNull(ctxProperties, Context.SECURITY_CREDENTIALS,
				"CTX_SecurityCredentials");
		addIfNotNull(ctxProperties, Context.SECURITY_PRINCIPAL,
				"CTX_SecurityPrincipal");
		addIfNotNull(ctxProperties, Context.SECURITY_PROTOCOL,
				"CTX_SecurityProtocol");
		addIfNotNull(ctxProperties, Context.URL_PKG_PREFIXES,
				"CTX_URLPackagePrefixes");
		return ctxProperties;
	}

	private void addIfNotNull(Hashtable ht, String key, String propertyName) {
		// make sure params are valid
		if (propertyName == null || ht == null)
			return;

		String value = getProperty(propertyName);
		if (value == null)
			return;

		// Values are stored exactly as returned by getProperty.
		ht.put(key, value);
	}

	/**
	 * Function to validate the properties supplied by the user in the deployment properties.
	 */
	public void validateProperties() throws ConfigurationException {
		String retValue = null;
		
		// Validate the connection factory.
		retValue = getBiDi().bidiTransformMetaData(getEitherRequiredProperty("ConnectionFactoryName", "QueueConnectionFactoryName"));
		// The stored value is the transformed one. Running this method again would transform it a
		// second time.
		setProperty("ConnectionFactoryName", retValue);		
		
		// When unset, the null is ignored by setProperty and no archival connection is made.
		retValue = getBiDi().bidiTransformMetaData(getProperty("ArchivalConnectionFactoryName"));
		setProperty("ArchivalConnectionFactoryName", retValue);
		
		// Validate the basic properties required for the JNDI lookups.
		getRequiredProperty("CTX_InitialContextFactory");
		getRequiredProperty("CTX_ProviderURL");		
		
		// Validate the input destination.
		retValue = getBiDi().bidiTransformMetaData(
				getEitherProperty("InputDestination",
						"InputQueue"));
		setProperty("InputDestination", retValue);

		// Validate the poll quantity.
		retValue = getPropertyOrDefault("PollQuantity", "1");
		setProperty("PollQuantity", retValue);

		// Validate the unsubscribed destination.
		retValue = getBiDi().bidiTransformMetaData(
				getEitherProperty("UnsubscribedDestination",
						"UnsubscribedQueue"));
		setProperty("UnsubscribedDestination", retValue);

		// Validate the In Progress destination.
		String inProgressDest = getBiDi().bidiTransformMetaData(getEitherProperty(
				"InProgressDestination",
				"InProgressQueue"));
		// InDoubtEvents is defaulted only when an in-progress destination is configured.
		if (inProgressDest != null) {
			String inDoubtEvents = getPropertyOrDefault(
					"InDoubtEvents", "Reprocess");
			setProperty("InDoubtEvents", inDoubtEvents);
		}
		// A null here leaves any earlier value of InProgressDestination in place.
		setProperty("InProgressDestination", inProgressDest);		

		// Validate the Archive destination.
		retValue = getBiDi().bidiTransformMetaData(
				getEitherProperty("ArchiveDestination",
						"ArchiveQueue"));
		setProperty("ArchiveDestination", retValue);		
		
		// Validate the Error destination.
		retValue = getBiDi().bidiTransformMetaData(
				getEitherProperty("ErrorDestination",
						"ErrorQueue"));
		setProperty("ErrorDestination", retValue);		

		// Validate the LookupDestinationsUsingJNDI property (or the older LookupQueuesUsingJNDI).
		retValue = getEitherPropertyOrDefault("LookupDestinationsUsingJNDI", 
				"LookupQueuesUsingJNDI", "false");
		setProperty("LookupDestinationsUsingJNDI", retValue);	
		
		// Validate the "MessageFormatProperty" property.
		retValue = getBiDi().bidiTransformMetaData(getPropertyOrDefault("MessageFormatProperty", 
				"JMSType"));
		setProperty("MessageFormatProperty", retValue);
		
		// Validate the "MessageResponseResultProperty" property.
		retValue = getBiDi().bidiTransformMetaData(getPropertyOrDefault("MessageResponseResultProperty", 
				"WBI_Result"));
		setProperty("MessageResponseResultProperty", retValue);
		
		// Validate the Reply-To destination. 
		retValue = getBiDi().bidiTransformMetaData(
				getEitherProperty("ReplyToDestination",
						"ReplyToQueue"));
		setProperty("ReplyToDestination", retValue);		
		
		// Validate the UseDefaults property.
		retValue = getPropertyOrDefault("UseDefaults", "false");
		setProperty("UseDefaults", retValue);

		// Validate the use durable subscription property.
		retValue = getPropertyOrDefault("UseDurableSubscriptions", "false");
		setProperty("UseDurableSubscriptions", retValue);
		
		// Validate the session pool property.
		retValue = getPropertyOrDefault("SessionPoolSizeForRequests", "10");
		setProperty("SessionPoolSizeForRequests", retValue);
		
		// Validate the EnableMessageProducerCache property. If set, this will enable (or disable) the internal
		// cache for the MessageProducers.
		retValue = getPropertyOrDefault("EnableMessageProducerCache", "true");
		setProperty("EnableMessageProducerCache", retValue);
	}
}
