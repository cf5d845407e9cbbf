/*
 * Keeps a bounded set of logged-on SiebelDataBean connections that connector threads borrow and
 * return. The constructor reads credentials and settings from
 * SiebelConnectorAgent.connectorProperties. It logs on once to settle the Siebel major version,
 * then pre-fills freeBeans with maxBeans logged-on beans, except when Resonate support is on with
 * version 7. getBean and releaseBean are synchronized on the pool and hand off through
 * wait/notify: a borrowed bean moves into inUseBeans, and on release it returns to freeBeans or,
 * in Resonate mode, is kept only as a detached session string in sessionId. refHash counts
 * hand-outs so releaseBean can retire a bean after refInt uses, and cleanup logs everything off at
 * shutdown.
 */
package com.valredor.connectors.Siebel;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.Siebel.Exceptions.SiebelBeanPoolException;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

import java.util.Vector;

public class SiebelBeanPool
{
    public static final String copyright = "(C) Copyright Example Corp. 2003.";
	/**
	 * Beans currently handed out; its size, not the pool contents, is what getBean compares with
	 * maxBeans to bound concurrent use.
	 */
	private Vector inUseBeans;
	/**
	 * Logged-on beans ready to hand out; getBean takes the first element, so the oldest free bean
	 * is reused first.
	 */
	private Vector freeBeans;
	private String appUserName;
	private String appPassword;
	private String connectString;
	/**
	 * Upper bound on beans in use at once, parsed from DataBeanPoolSize; a non-numeric value such
	 * as "abc" logs message 31001 and falls back to 5.
	 */
	private int maxBeans;
	/**
	 * Major version, 6 or 7; together with resSup it selects the session-attach mode in getBean
	 * and releaseBean.
	 */
	private int siebVer = 7;
	private String langCode;
	/**
	 * Hand-out count at which releaseBean logs a bean off instead of returning it to freeBeans; 10
	 * unless DataBeanRefreshInterval parses to another number.
	 */
	private int refInt;
	/**
	 * One refCnt per pooled bean, found by a linear search comparing beans with equals.
	 */
	private Vector refHash;
	private boolean resSup = false;
	/**
	 * Session strings returned by detach in Resonate mode, consumed first-in-first-out by attach
	 * in getBean.
	 */
	private Vector sessionId;
	/**
	 * Raw SiebelVersion property; the exact value "6.0.1" selects the login without a language
	 * code everywhere in this class.
	 */
	private String siebelVersion = null;

	public SiebelBeanPool() throws SiebelBeanPoolException
	{
		String beanPoolSize;
		SiebelDataBean sdb;
		// These values come from the shared table that agentInit fills with defaults before it
		// constructs the pool.
		appUserName = (String)SiebelConnectorAgent.connectorProperties.get("ApplicationUserName");
		appPassword = (String)SiebelConnectorAgent.connectorProperties.get("ApplicationPassword");
		connectString = (String)SiebelConnectorAgent.connectorProperties.get("ConnectString");

		beanPoolSize = (String)SiebelConnectorAgent.connectorProperties.get("DataBeanPoolSize");
		if(beanPoolSize != null)
		{
			try
			{
				maxBeans = Integer.parseInt(beanPoolSize);
			}
			catch (NumberFormatException ne)
			{
				CWConnectorUtil.generateAndLogMsg(31001, 5, 0, "MaxBeans");
				maxBeans = 5;
			}
		}
		langCode = (String)SiebelConnectorAgent.connectorProperties.get("SiebelLanguageCode");
		inUseBeans = new Vector();
		freeBeans = new Vector();
		//reference counts of the pooled beans
		refHash = new Vector();
		sessionId = new Vector();

		refCnt refCntObj;

		// This bean only probes the version and is logged off in the finally block below; it never
		// enters the pool.
		sdb = new SiebelDataBean();

		siebelVersion = (String)SiebelConnectorAgent.connectorProperties.get("SiebelVersion");

		String eventProcForExt = (String)SiebelConnectorAgent.connectorProperties.get("EventProcessingSupport");

		//log on once to determine the Siebel version
		boolean loginSuccessSdb;
		try
		{
			if(siebelVersion.equals((String)"6.0.1"))
				loginSuccessSdb = sdb.login(connectString, appUserName, appPassword);
			else
				loginSuccessSdb = sdb.login(connectString, appUserName, appPassword, langCode);

			try
			{
			if(loginSuccessSdb)
			{
				// With event processing on, the version comes from the Schema Version record: an
				// Application Version starting with "V6" gives 6, and a null or other value gives
				// 7. If no record is found, the default 7 stays.
				if(eventProcForExt.equalsIgnoreCase("true")){
					SiebelBusObject ssbo = null;
					SiebelBusComp schemaVersion = null;
					try
					{
						ssbo = sdb.getBusObject((String) "Schema Version");
					}
					catch (SiebelException se)
					{
						SiebelUtility.logMsg(35083, 6, "Schema Version", se.getErrorMessage());
						throw (new SiebelBeanPoolException());
					}
					try
					{
						schemaVersion = ssbo.getBusComp((String)"Schema Version");
					}
					catch (SiebelException se)
					{
						SiebelUtility.logMsg(35076, 6, "Schema Version", se.getErrorMessage());
						throw (new SiebelBeanPoolException());
					}
					schemaVersion.activateField((String)"Application Version");
					schemaVersion.clearToQuery();
					schemaVersion.executeQuery(true);
					if(schemaVersion.firstRecord()){
						String applicationVer = schemaVersion.getFieldValue((String)"Application Version");
						if(applicationVer == null)
							siebVer = 7;
						else{
							if(applicationVer.startsWith("V6"))
								siebVer = 6;
							else
								siebVer = 7;
						}
					}
				}
				else
				{
					// Otherwise the property itself supplies the number: "6.0.1" is mapped to "6",
					// and a value such as "7" parses directly.
					String versionStr = siebelVersion;
					if(versionStr.equals((String)"6.0.1")){
						versionStr = "6";
					}
					siebVer = Integer.parseInt(versionStr);
				}
			}
			}
			finally
			{
			// Logs off the probe bean whether or not the version lookup succeeded.
			sdb.logoff();
			}
		}
		catch(SiebelException se)
		{
					// Any SiebelException from login, the query or logoff aborts construction, so
					// no pool exists without a known version.
					SiebelUtility.logMsg(31003, 6, se.getErrorMessage());
					throw (new SiebelBeanPoolException());
		}

		// Example: a DataBeanRefreshInterval of 3 makes the third hand-out of a bean its last; on
		// that release the bean is logged off.
		String drInterval = JavaConnectorUtil.getConfigProp("DataBeanRefreshInterval");
		if(drInterval == null)
		{
			refInt = 10; //Default value of 10 is set
		}
		else
		{
			try
			{
				refInt = Integer.parseInt(drInterval);
			}
			catch (NumberFormatException ne)
			{
				CWConnectorUtil.generateAndLogMsg(31001, 5, 0, "DataBeanRefreshInterval");
				refInt = 10;
			}
		}



		String resSupport = JavaConnectorUtil.getConfigProp("ResonateSupport");
		if(resSupport != null)
		{
			// Only "true", in any letter case, turns Resonate support on; a missing or other value
			// leaves it off.
			if(resSupport.equalsIgnoreCase("true"))
			{
				resSup = true;
			}
		}

		//fill the pool unless Resonate support is used with Siebel 7
		if(!resSup || siebVer == 6)
		{
			// Each iteration logs on one bean and pools it with a refCnt of 0, so a maxBeans of 5
			// costs 5 logins up front.
			for(int i=0; i < maxBeans; i++)
			{
				sdb = new SiebelDataBean();
				boolean loginSuccess;
				try
				{
					if(siebelVersion.equals((String)"6.0.1"))
					loginSuccess = sdb.login(connectString, appUserName, appPassword);
					else
						loginSuccess = sdb.login(connectString, appUserName, appPassword, langCode);
					if(loginSuccess)
					{
						CWConnectorUtil.generateAndTraceMsg(5, 31002, 0);
					}
				}
				catch(SiebelException se)
				{
					SiebelUtility.logMsg(31003, 6, se.getErrorMessage());
					// Before failing, beans already pooled are logged off, with their own logoff
					// errors ignored, so a half-built pool does not keep sessions open.
					for(int j=0; j < freeBeans.size(); j++)
					{
						try
						{
							((SiebelDataBean)freeBeans.elementAt(j)).logoff();
						}
						catch(SiebelException le)
						{
						}
					}
					throw (new SiebelBeanPoolException());				}

				// Only a thrown exception stops filling; a login that returns false still adds the
				// bean.
				freeBeans.addElement(sdb);

				refCntObj = new refCnt(sdb, 0);
				refHash.addElement(refCntObj);
			}
		}

		else
			return;
	}

	/**
	 * Hands out a bean. In Resonate/7 mode it reattaches a stored session or logs on a new bean;
	 * otherwise it takes a free bean or logs on a replacement. It blocks while the limit is
	 * reached.
	 */
	public synchronized SiebelDataBean getBean() throws SiebelBeanPoolException
	{
		CWConnectorUtil.generateAndTraceMsg(5, 31004, 0, "getBean");
		if(resSup && siebVer == 7)
		{
			// Waits only when no detached session is available and maxBeans beans are out; a
			// session waiting in sessionId can be handed out even at the limit.
			while(sessionId.isEmpty() && (inUseBeans.size() >= maxBeans))
			{
				CWConnectorUtil.generateAndTraceMsg(1, 31006, 0);
				try
				{
					// wait releases the pool monitor so releaseBean can run and call notify.
					this.wait();
				}
				catch (InterruptedException ie)
				{
					SiebelUtility.logMsg(31007, 6);
					throw (new SiebelBeanPoolException());
				}
			}
			SiebelDataBean retBean = null;
			boolean loginSuccess = false;
			String beanSession = null;
			try
			{
				if(!sessionId.isEmpty())
				{
					// A new bean attaches to the oldest stored session; if attach returns false it
					// logs on instead. Either way the session string is removed from sessionId.
					retBean = new SiebelDataBean();
					beanSession = (String )sessionId.firstElement();
					CWConnectorUtil.generateAndTraceMsg(5, 31012, 0);
					if(!retBean.attach(beanSession))
					{
						//Attach not successful. Login now
						CWConnectorUtil.generateAndTraceMsg(5, 31014, 0);
						try
						{
							if(siebelVersion.equals((String)"6.0.1"))
							{
								loginSuccess = retBean.login(connectString, appUserName, appPassword);
							}
							else
							{
								loginSuccess = retBean.login(connectString, appUserName, appPassword, langCode);
							}
						}
						catch(SiebelException e)
						{
							SiebelUtility.logMsg(31009, 6);
							throw (new SiebelBeanPoolException());
						}
						inUseBeans.addElement(retBean);
						sessionId.removeElement(beanSession);
					}
					else
					{
						//retBean is returned
						CWConnectorUtil.generateAndTraceMsg(5, 31013, 0);

						inUseBeans.addElement(retBean);
						sessionId.removeElement(beanSession);
					}
				CWConnectorUtil.generateAndTraceMsg(5, 31005, 0, "getBean");
				return retBean;
				}
			}
			catch(SiebelException se)
			{
				//Attach failed. Log on with the new bean instead
				CWConnectorUtil.generateAndTraceMsg(5, 31015, 0);
				// attach threw, so the already-created retBean logs on in its place and the stored
				// session is discarded.
				try
				{
					if(siebelVersion.equals((String)"6.0.1"))
					{
						loginSuccess = retBean.login(connectString, appUserName, appPassword);
					}
					else
					{
						loginSuccess = retBean.login(connectString, appUserName, appPassword, langCode);
					}
				}
				catch (SiebelException e)
				{
					SiebelUtility.logMsg(31009, 6);
					throw (new SiebelBeanPoolException());
				}
				inUseBeans.addElement(retBean);
				sessionId.removeElement(beanSession);
				CWConnectorUtil.generateAndTraceMsg(5, 31016, 0); //A new bean was successfully created
				return retBean;
			}
			// Reached only when sessionId was empty, so a fresh login is needed, bounded by
			// maxBeans.
			if(inUseBeans.size() >= maxBeans)
			{
				SiebelUtility.logMsg(31008, 6);
				throw (new SiebelBeanPoolException());
			}
			SiebelDataBean dataBean = new SiebelDataBean();
			try
			{
				if(siebelVersion.equals((String)"6.0.1"))
				{
					loginSuccess = dataBean.login(connectString, appUserName, appPassword);
				}
				else
				{
					loginSuccess = dataBean.login(connectString, appUserName, appPassword, langCode);
				}
				if(loginSuccess)
				{
					CWConnectorUtil.generateAndTraceMsg(5, 31002, 0);
				}
			}
			catch (SiebelException se)
			{
				SiebelUtility.logMsg(31003, 6, se.getErrorMessage());
				throw (new SiebelBeanPoolException());
			}
			// Beans created in this mode get no refCnt entry; only inUseBeans tracks them.
			inUseBeans.addElement(dataBean);
			CWConnectorUtil.generateAndTraceMsg(5, 31005, 0, "getBean");
        	return dataBean;
		}

		else
		{
			// Non-Resonate path: blocks while exactly maxBeans beans are out.
			while (inUseBeans.size() == maxBeans)
			{
				CWConnectorUtil.generateAndLogMsg(31006, 4, 0);

				try
				{
					this.wait();
				}
				catch (InterruptedException ie)
				{
					SiebelUtility.logMsg(31007, 6);
					throw (new SiebelBeanPoolException());
				}
			}
			if (inUseBeans.size() < maxBeans)
			{
				SiebelDataBean retBean = null;

				// This case arises when releaseBean has retired beans: capacity remains but
				// freeBeans is empty, so a replacement logs on. Its refCnt starts at 1 because
				// this hand-out counts.
				if (freeBeans.isEmpty())
				{
					if(resSup && siebVer == 7)
					{
						SiebelUtility.logMsg(31008, 6);
						throw (new SiebelBeanPoolException());
					}
					else {
						retBean = new SiebelDataBean();

						boolean loginSuccess = false;
						try
						{
							if(siebelVersion.equals((String)"6.0.1"))
							{
								loginSuccess = retBean.login(connectString, appUserName, appPassword);
							}
							else
							{
								loginSuccess = retBean.login(connectString, appUserName, appPassword, langCode);
							}
							if(loginSuccess)
							{
								CWConnectorUtil.generateAndTraceMsg(5, 31002, 0);
							}
						}
						catch (SiebelException se)
						{
							SiebelUtility.logMsg(31003, 6, se.getErrorMessage());
							throw (new SiebelBeanPoolException());
						}

						inUseBeans.addElement(retBean);
						refCnt newRefCntObj;

						newRefCntObj = new refCnt(retBean, 0);
						//Track the reference count of the new bean
							newRefCntObj.incrementRefCnt();
							refHash.addElement(newRefCntObj);
					}
				}
				else {
					retBean = (SiebelDataBean) freeBeans.firstElement();

					if (!resSup || siebVer != 7) {
						//Before adding an element to inUseBeans, we should increment it's
						//ref count
						refCnt newRefCntObj;

						// Bumps the count of the bean being handed out, for example from 2 to 3,
						// so releaseBean can compare it with refInt.
						for (int i = 0; i < refHash.size(); i++) {
							newRefCntObj = (refCnt) refHash.get(i);
							SiebelDataBean temp = newRefCntObj.getBean();
							if (retBean.equals(temp)) {
								newRefCntObj.incrementRefCnt();
								break;
							}
						}

						inUseBeans.addElement(retBean);

						freeBeans.removeElement(retBean);
					}
					else {
						String beanSession = null;
						if (!sessionId.isEmpty()) {
							try {
								beanSession = (String) sessionId.firstElement();
								retBean.attach(beanSession);
								sessionId.removeElementAt(0);
							} catch (SiebelException e) {
				SiebelUtility.logMsg(31009, 6);
					throw (new SiebelBeanPoolException());
							}
							CWConnectorUtil.generateAndTraceMsg(5, 31005, 0, "getBean");
							return retBean;
						}
						freeBeans.removeElement(retBean);
						inUseBeans.addElement(retBean);
					}
				}
				CWConnectorUtil.generateAndTraceMsg(5, 31005, 0, "getBean");
				return retBean;
			}
		}
		return null;

	}

	/**
	 * Returns a borrowed bean and wakes one waiting getBean caller.
	 */
	public synchronized void releaseBean(SiebelDataBean releaseBean) throws SiebelBeanPoolException
	{
		CWConnectorUtil.generateAndTraceMsg(5, 31004, 0, "releaseBean");
		boolean alreadyLoggedOff = false;

		if (resSup && siebVer == 7)
		{
			try
			{
				// Resonate mode keeps only the detached session string; the bean object itself is
				// dropped from inUseBeans.
				String sessionIdStored = releaseBean.detach();
				sessionId.addElement(sessionIdStored);

				inUseBeans.removeElement(releaseBean);

				this.notify();
				return;
			}
			catch (SiebelException e) {
				SiebelUtility.logMsg(31010, 6, e.getErrorMessage());
				throw (new SiebelBeanPoolException());			}

		}
		else {
			try
			{
				refCnt tempBean;
				// A bean whose count equals refInt is removed from refHash and logged off. With
				// refInt 10, the release after its tenth hand-out retires it, and a later getBean
				// logs on a replacement.
				for(int i = 0; i < refHash.size(); i++)
				{
					tempBean = (refCnt)refHash.get(i);
					if(releaseBean.equals(tempBean.getBean()) && tempBean.getRefCnt() == refInt)
					{
						refHash.remove(i);
						releaseBean.logoff();
						alreadyLoggedOff = true;
						break;
					}
				}
			}
			catch(SiebelException se)
			{
				// Even when logoff fails, the bean leaves inUseBeans and a waiter is notified, so
				// its slot is not lost.
				SiebelUtility.logMsg(31010, 6, se.getErrorMessage());
				inUseBeans.removeElement(releaseBean);
				this.notify();
				throw (new SiebelBeanPoolException());
			}

			inUseBeans.removeElement(releaseBean);

			// Only beans that were not logged off go back to freeBeans.
			if(!alreadyLoggedOff)
				freeBeans.addElement(releaseBean);
			this.notify();

			CWConnectorUtil.generateAndTraceMsg(5, 31005, 0, "releaseBean");
		}
	}

	/**
	 * Shutdown path: logs off free beans, then in-use beans, then every detached session; the
	 * first failure stops it with SiebelBeanPoolException.
	 */
	public void cleanup() throws SiebelBeanPoolException
	{
		CWConnectorUtil.generateAndTraceMsg(5, 31004, 0, "cleanup");
		SiebelDataBean currBean = null;

		for(int i=0; i < freeBeans.size(); i++)
		{
			currBean = (SiebelDataBean)freeBeans.elementAt(i);
			try
			{
				if(currBean != null)
				{
					currBean.logoff();
				}
			}
			catch (SiebelException e)
			{
				SiebelUtility.logMsg(31011, 6, e.getErrorMessage());
				throw (new SiebelBeanPoolException());
			}
		}

		for(int i=0; i < inUseBeans.size(); i++)
		{
			currBean = (SiebelDataBean)inUseBeans.elementAt(i);
			try
			{
				if(currBean != null)
				{
					currBean.logoff();
				}
			}
			catch (SiebelException e)
			{
				SiebelUtility.logMsg(31011, 6, e.getErrorMessage());
				throw (new SiebelBeanPoolException());
			}
		}

		//Need to release & logoff the beans that are in suspended mode.
		if(!sessionId.isEmpty())
		{
			String beanSession = null;
			boolean beanAttached = false;
			for(int i=0; i < sessionId.size(); i++)
			{
				try
				{
					// A detached session can only be logged off through a bean attached to it; if
					// attach returns false, that session is skipped.
					SiebelDataBean temp = new SiebelDataBean();
					beanSession = (String )sessionId.elementAt(i);
					CWConnectorUtil.generateAndTraceMsg(5, 31012, 0);
					beanAttached = temp.attach(beanSession);
					if(beanAttached)
					{
						CWConnectorUtil.generateAndTraceMsg(5, 31014, 0);
						try
						{
							temp.logoff();
						}
						catch(SiebelException e)
						{
							SiebelUtility.logMsg(31009, 6);
							throw (new SiebelBeanPoolException());
						}
					}
				}
				catch(SiebelException se)
				{
					SiebelUtility.logMsg(31009, 6);
					throw (new SiebelBeanPoolException());
				}
			}
	}

		CWConnectorUtil.generateAndTraceMsg(5, 31005, 0, "cleanup");
	}
	/**
	 * Returns 6 or 7 as settled in the constructor.
	 */
	public int getSiebelVersion()
	{
		return siebVer;
	}



	/**
	 * Keeps track of how often a pooled bean has been handed out
	 */

	class refCnt {
		/**
		 * Hand-outs so far; releaseBean compares it with refInt to decide whether to log the bean
		 * off.
		 */
		int refCnt;
		SiebelDataBean bean;

		public refCnt() {
			refCnt = 0;
			bean = null;
		}

		public refCnt(SiebelDataBean sBean, int count) {
			bean = sBean;
			refCnt = count;
		}

		public int getRefCnt() {
			return refCnt;
		}

		public void incrementRefCnt() {
			refCnt = refCnt + 1;
		}

		public SiebelDataBean getBean() {
			return bean;
		}
	}

}
