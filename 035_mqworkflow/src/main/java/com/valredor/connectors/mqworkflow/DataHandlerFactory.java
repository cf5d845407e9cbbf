package com.valredor.connectors.mqworkflow;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;

/**
 * Data handler factory
 *
 */
public class DataHandlerFactory
{
	//-----------
	// Variables
	//-----------
	/** name of the data handler config meta object */
	private String metaObjectName;
	/** mime type for data in WF container */
	private String mimeType;
	/** class name of the data handler */
	private String className;
	/** lock guarding the static data handler config MO name during creation */
	private static final Object DH_CONFIG_LOCK = new Object();

	//--------------
	// Constructors
	//--------------
	/**
	 * Create an instance of the DataHandler
     *
	 * @exception ConfigurationException	configured exception on creating
	 * 										the data handler
	 */
	public DataHandlerFactory() throws ConfigurationException
	{
		this.metaObjectName = JavaConnectorUtil.getConfigProp(Const.CFG_DATAHANDLER_MO);
		this.mimeType = JavaConnectorUtil.getConfigProp(Const.CFG_DATAHANDLER_MIME_TYPE);
		this.className = JavaConnectorUtil.getConfigProp(Const.CFG_DATAHANDLER_CLASS_NAME);
		
		// create a data handler to test the configuration
		try
		{
			// The handler is built only to validate the configuration and then discarded, so bad
			// settings fail here as a ConfigurationException instead of at first use.
			createDataHandler();
		}
		catch (DataHandlerCreationException e)
		{
			throw new ConfigurationException(e.getMessage());
		}
	}

	//----------------
	// Public methods
	//----------------
	/**
	 * Creates an instance of the DataHandler based on the config prop
	 * CFG_DATAHANDLER_CLASS_NAME using the meta-object named in the config prop
	 * CFG_DATAHANDLER_MO.  The mime type the handler is created with is used
	 * as well.
	 *
	 * @return Instance of the data handler as a DataHandler
	 * @exception DataHandlerCreationException on any error
	 *
	 * @see com.valredor.DataHandlers.DataHandler#createHandler
	 */
	public DataHandler createDataHandler()
	{
		// synchronize setting of static DH config MO name and the
		// creation of the data handler in case multiple data handlers
		// must be constructed for different mime types
		DataHandler dataHandler = null;
		// setConfigMOName sets shared static state that createHandler reads. The lock is static,
		// so across all factory instances no other factory's name can be set between those two
		// calls.
		synchronized (DH_CONFIG_LOCK)
		{
			try
			{
				// set the name of the config MO for the DH
				DataHandler.setConfigMOName(metaObjectName);
				// get an instance of the data handler
				dataHandler = DataHandler.createHandler(className, mimeType, null);
				// Trace level 5.
				Util.traceInfo(this, "Created instance of data handler " + dataHandler.getClass().getName() + ".", 5);
			}
			catch (Exception e)
			{				
				String msg =
					Util.generateMsg(
						25001,
						6,
						new Object[] { className, mimeType, metaObjectName, e.getMessage()});
				// This is unchecked, so callers other than the constructor must expect a runtime
				// exception. Only the cause's message is kept; the cause itself is not attached.
				throw new DataHandlerCreationException(msg);
			}
		}
		return dataHandler;
	}

	//-------------------------------
	// Custom Exception Implementation
	//-------------------------------
	/**
	 * DataHandlerCreationException is a RuntimeException thrown when any
	 * error occurs during the creation of the handler.
	 */
	public static class DataHandlerCreationException extends RuntimeException
	{
		/** Creates the exception without a message. */
		public DataHandlerCreationException() { }

		/**
		 * Constructor. Calls the parent class constructor.
		 *
		 * @param message	the error message
		 */
		public DataHandlerCreationException(String message) { super(message); }
	}
}
