package com.valredor.connectors.sap.rfcservermodule;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.sapalemodule.exception.CW_NoDataException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_SubscriptionException;
import com.sap.mw.jco.JCO;

/**
 * One implementation per RFC function. The second process overload also receives the TID and an MQ
 * session manager; the first receives neither.
 */
public interface RfcServerFunction 
{
	/**
	 * process. RFC server requests with no transaction management
	 * @param objFunction    saved function
	 * @param idocString       idoc as string
	 */
	public int process		(JCO.Function objFunction, String idocString);
	
	/**
	 * process. RFC server requests with transaction management
	 * @param objFunction       saved function
	 * @param idocString    idoc as string
	 */
	public int process		(JCO.Function objFunction, 	String idocString,
							 MQServerSessionManager qSessionManger, String tid)
							 throws CW_NoDataException, CW_SubscriptionException;
	
	/** gets the name of RFC function*/
	public String getRfcFunctionName();
	public JCO.Repository getBORepository();
  
}
