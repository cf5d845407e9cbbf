/*
 * Converts between strings and business objects by handing each conversion to a DataHandler that
 * it builds from the configuration of a management object. readMOProperty must run first, because
 * it reads the three prefixed settings, optionally sets the DataHandler config MO name, and
 * creates the handler that both conversion methods dereference. getStringFromBO leaves its result
 * in the inherited mBOStringBuffer, while getBOFromString returns the parsed object and wraps
 * failures in connector exceptions.
 */
package com.valredor.connectors.jtext.format;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.jtext.MOManager;
import com.valredor.connectors.jtext.Workbin2;
import com.valredor.connectors.jtext.exception.CW_BOFormatException;
import com.valredor.connectors.jtext.exception.CW_ConfigException;
import com.valredor.connectors.jtext.exception.CW_EndOfBOException;
import com.valredor.connectors.jtext.exception.CW_SubscriptionException;

/**
 * A Formatter that delegates conversion between strings and business objects to a DataHandler
 */
public class DataHandlerFormatter extends Formatter {
	
	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";
	    
	/**
	 * Each key is joined to the caller's prefix with a dot, so a prefix p gives the lookup key
	 * p.DataHandlerConfigMO.
	 */
	protected final String  dataHandlerConfigMOKey = "DataHandlerConfigMO";
	protected final String  dataHandlerClassNameKey = "DataHandlerClassName";
	protected final String  mimeTypeKey = "MimeType";
	
	protected transient String dataHandlerConfigMO;
	protected transient String dataHandlerClassName;
	protected transient String mimeType;
	
	/**
	 * Stays null until readMOProperty creates the handler, so conversions before that call fail.
	 */
	protected DataHandler data_h = null;

	// Constructor for DataHandlerFormatter class
	public DataHandlerFormatter() {
		super();
		clear();
	}

	//  reset propertys
	protected void clear() {
		dataHandlerConfigMO = null;
		dataHandlerClassName = null;
		mimeType = null;
	}
	
	protected void setConfigProperty(String mo, String prefix) {
		dataHandlerConfigMO = MOManager.getMOConfigValue(mo, prefix + "." + dataHandlerConfigMOKey);
		dataHandlerClassName = MOManager.getMOConfigValue(mo, prefix + "." + dataHandlerClassNameKey);
		mimeType = MOManager.getMOConfigValue(mo, prefix + "." + mimeTypeKey);
	}
	protected void readMOProperty(String mo, String prefix) throws CW_ConfigException{
		setConfigProperty(mo, prefix);
		try {
			// if we have a DataHandlerConfig MO, use it at all time
			if (dataHandlerConfigMO != null)
				DataHandler.setConfigMOName(dataHandlerConfigMO);
		} catch(Exception e) {	// Connector properties issue
			Workbin2.generateAndLogMsg(150001, 
									   4, 
									   JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						               new String[] {e.getMessage()});
			// The cause is only logged with message 150001; the thrown exception carries a fixed
			// text instead.
			throw new CW_ConfigException(" Exception while setting MOName ");
		}
		try {
			data_h = DataHandler.createHandler(dataHandlerClassName, mimeType, null);
			if (JavaConnectorUtil.isTraceEnabled(4))
				JavaConnectorUtil.traceWrite(4, "DataHandlerFormatter:readMOProperty(): created datahandler {" + data_h.toString() + "}");
		} catch (Exception e) {
			Workbin2.generateAndLogMsg(150002, 
									   4, 
									   JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						               new String[] {e.getMessage()});
			// Creation failures are logged with message 150002 and rethrown carrying the cause's
			// message, so data_h keeps its previous value.
			throw new CW_ConfigException(e.getMessage());
		}
		// These options are set only after creation succeeds; the BO name comes from the business
		// object mapped to this MO.
		data_h.setOption("BOName", MOManager.getBOforMO(mo));
		data_h.setOption("TracingSubSystem", "JTextConnectorConnectorAgent");
	}

	/**
	 * Delegate getStringFromBO to DataHandler
	 * @param aBO     Business Object
	 * @param dchild  If true, aBO is the child of a DataChild/wrapper bo
	 * @throws CW_BOFormatException 
	 */	
	protected void getStringFromBO(BusinessObjectInterface aBO, boolean dchild) throws CW_BOFormatException {
		try {
			// A fresh buffer per call discards any earlier result, so callers must read
			// mBOStringBuffer after each call.
			mBOStringBuffer = new StringBuffer();
			mBOStringBuffer.append(data_h.getStringFromBO(aBO, null));
			if (JavaConnectorUtil.isTraceEnabled(4))
				JavaConnectorUtil.traceWrite(4, " Created the string={" + mBOStringBuffer.toString() + "} from  BO={" + aBO.getName() + "} successfully");
			return;
		} catch (Exception ftce) { 
			new StringBuffer().append(" ERROR :: ByDataHandler Fromatter getStringFromBO() : \n");
		  // Any handler failure surfaces as a format exception holding the cause's toString.
		  throw new CW_BOFormatException(ftce.toString());
		}	
	}
		
	/**
	 * 	Delegate getBOFromString to DataHandler, using the current mBOString; defaults the verb to Create.
	 */
	protected BusinessObjectInterface getBOFromString(String boString, boolean dchild) throws
		CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException {
		BusinessObjectInterface aBO = null;
		try {
			aBO = data_h.getBO(mBOString, null); 
			// A null or empty verb becomes Create, while an existing verb is kept.
			if (aBO.getVerb() == null || aBO.getVerb().compareTo("") == 0)
				aBO.setVerb("Create");
			return aBO;
		} catch (BusObjInvalidVerbException bovie) {
			throw new CW_SubscriptionException();
		} catch (CW_SubscriptionException se) {
			throw se;
		} catch (Exception e) {
			// This also covers a null result from getBO, whose getVerb call throws here.
			throw new CW_BOFormatException("text/namevalue formatter unable to create Business Object...\nException thrown is : " + e.toString());
		}
	}
}
