package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SsaProductInfo class allows access to the Product Information for this
 * Adapter. This includes such information as product name, version and build
 * information.
 * 
 * @see SsaUtility
 */
final class SsaProductInfo
{

	/** Filename of Property File used in Resource lookup. */
	private final static String VERSION_PROPERTIES_RES_NAME = "/version.txt";

	/** DataObject of Package Properties retrieved from Resource. */
	private static Properties m_properties = null;

	// Product Information Property Names
	/** Product Name property name. */
	private static final String PROP_PRODUCT_NAME = "ProductName";
	/** Product Version property name. */
	private static final String PROP_VERSION = "Version";
	/** Product Patch Level property name. */
	private static final String PROP_PATCH_LEVEL = "PatchLevel";
	/** Product Build Number property name. */
	private static final String PROP_BUILD_NR = "BuildNumber";
	/** Product Build Globaly Unique ID property name. */
	private static final String PROP_BUILD_GUID = "BuildGUID";
	/** Product Build Date property name. */
	private static final String PROP_BUILD_DATE = "BuildDate";
	/** Product Build User Name property name. */
	private static final String PROP_BUILD_USER = "BuildUser";
	/** Product Configuration Source property name. */
	private static final String PROP_SRC_CONFIG = "ConfigSpec";

	/**
	 * Loads the Product Property information from the PropertyFile
	 */
	private static void loadProperties() throws ConnectionFailureException
	{
		// Called lazily on the first getProperty call. The class reference is cached in
		// ssaProductInfoClass, and the leading '/' in the resource name makes getResourceAsStream
		// resolve it from the classpath root rather than this package.
		SsaUtility.trace(1, "SsaProductInfo.loadProperties()");

		// Access the properties file containing build information
		InputStream propsStream = ((ssaProductInfoClass == null) ? (ssaProductInfoClass = classForName("com.valredor.connectors.Ssa.SsaProductInfo")) : ssaProductInfoClass)
				.getResourceAsStream(VERSION_PROPERTIES_RES_NAME);

		// A missing resource is only traced here. Loading from the null stream then fails, and
		// that failure surfaces as ConnectionFailureException.
		if (propsStream == null)
		{
			SsaUtility.trace(1, "SsaProductInfo.loadProperties() Missing Properties File: "
					+ VERSION_PROPERTIES_RES_NAME + ".  Check classpath in start.bat.");
		}

		// Load the Product Property Information
		try
		{
			Properties props = new Properties();
			props.load(propsStream);
			m_properties = props;
		}
		catch (Exception ex)
		{
			// Any load failure, including an unreadable or absent resource, is wrapped with the
			// stack trace text.
			throw new ConnectionFailureException(SsaUtility.generateAndLogException(null, -1, 50201,
					3, SsaUtility.stackTraceToString(ex)));
		}
		finally
		{
			if (propsStream != null)
			{
				try
				{
					propsStream.close();
				}
				catch (Exception closeEx)
				{
					// Ignored; the properties have already been read or the load has failed.
				}
			}
		}
	}

	/**
	 * Return a string that indicates the product name.
	 * 
	 * @return the product name.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getProductName() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_PRODUCT_NAME));
	}

	/**
	 * Return a string that indicates the product version.
	 * 
	 * @return the product version string.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getVersionString() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_VERSION));
	}

	/**
	 * Return a string that provides the Patch release number.
	 * 
	 * @return a string containing the Patch Level.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getPatchLevelString() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_PATCH_LEVEL));
	}

	/**
	 * Return a string that provides the package build number.
	 * 
	 * @return the build revision string will be returned.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getBuildNumberString() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_BUILD_NR));
	}

	/**
	 * Return a Java GUID that provides a unique identifier for the package
	 * build.
	 * 
	 * @return unique GUID.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getBuildGuid() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_BUILD_GUID));
	}

	/**
	 * Return a string that indicates the package build date.
	 * 
	 * @return a string containing the build date.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getBuildDateString() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_BUILD_DATE));
	}

	/**
	 * Return a string that identifies the package build user name.
	 * 
	 * @return a string containing the product build user name.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getBuildUserName() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_BUILD_USER));
	}

	/**
	 * Return a string that identifies the package source configuration
	 * specification.
	 * 
	 * @return a string containing the source configuration specification.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	static String getSourceConfiguration() throws ConnectionFailureException, PropertyNotSetException
	{
		return (getProperty(PROP_SRC_CONFIG));
	}

	/**
	 * Retrieve the named property from the Product Property object.
	 * 
	 * @param propertyName
	 *            : name of property to retrieve.
	 * @return property as a string.
	 * @throws ConnectionFailureException
	 * @throws PropertyNotSetException
	 */
	private static String getProperty(final String propertyName) throws ConnectionFailureException, PropertyNotSetException
	{
		// Load from properties file if not already loaded.
		if (m_properties == null)
		{
			// The file is read once, and every getter shares the same Properties afterwards.
			loadProperties();
		}

		// Return requested property as a string.
		String retValue = m_properties.getProperty(propertyName);
		// An absent key throws instead of returning null, so callers never receive null. A key
		// that is present with an empty value is returned as an empty string.
		if (retValue == null)
		{
			throw new PropertyNotSetException(SsaUtility.generateAndLogException(null, -1, 50202, 3,
					propertyName));
		}
		return (retValue);
	}

	/** Cached class reference used for the resource lookup. */
	static Class ssaProductInfoClass;

	/**
	 * Converts the checked ClassNotFoundException into an unchecked error so the lookup can be
	 * used inline inside an expression.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
