package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelBeanPoolException;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

import java.util.Vector;

/**
 * Pool of logged-in SiebelDataBean sessions. Without ResonateSupport, beans move between freeBeans
 * and inUseBeans, and each is logged off once it has been handed out refInt times. With
 * ResonateSupport on version 7, returned beans are detached and their session IDs are queued in
 * sessionId for later attaches. getBean and releaseBean are synchronized on the pool and
 * coordinate with wait/notify. cleanup is not synchronized.
 */
public class SiebelBeanPool {

  public final static String copyright = "(C) Copyright Acme Corporation 2004.";
  private Vector inUseBeans;               // List of all beans that are currently in use
  private Vector freeBeans;                // List of all beans that are available for use
  private String appUserName;              // Siebel application user name used to login 
  private String appPassword;              // Siebel application password used to login
  private String connectString;            // Siebel connect string used to login 
  /**
   * Stays 0 when DataBeanPoolSize is absent, so no beans are prefilled and every getBean call
   * waits or fails.
   */
  private int maxBeans;                    // Total number of beans to use
  private int siebVer = 7;                 // Siebel version being used
  private String langCode;		           // Siebel language code used for NLS support
  private int refInt;                      // Number of times a bean can be used before being recycled
  /**
   * Holds one refCnt per pooled bean. An entry is removed when its bean is logged off in
   * releaseBean.
   */
  private Vector refHash;                  // Associates DataBean with DataBean usage count
  private boolean resSup = false;          // Whether or not to support resonate functionality
  private java.util.Vector sessionId;      // Siebel session IDs for Resonate support
  private String siebelVersion = null;	   // To check the SiebelVersion value in Siebel AE

  // Constructor -- creates all the DataBean objects
  public SiebelBeanPool() throws SiebelBeanPoolException {

    // Get config properties
    appUserName = (String)SiebelConnectorAgent.connectorProperties.get("ApplicationUserName");
    appPassword = (String)SiebelConnectorAgent.connectorProperties.get("ApplicationPassword");
    connectString = (String)SiebelConnectorAgent.connectorProperties.get("ConnectString");

    // agentInit writes "5" when this property is unset or empty, so null here only occurs if the
    // pool is built without agentInit.
    String maxBeansStr = (String)SiebelConnectorAgent.connectorProperties.get("DataBeanPoolSize");
    if (maxBeansStr != null) {
      try {
        maxBeans = Integer.parseInt(maxBeansStr);
      }
      catch (NumberFormatException nfe) {
        // A non-numeric pool size is logged and replaced by 5.
        CWConnectorUtil.generateAndLogMsg(31001, 2, 0, "MaxBeans");
        maxBeans = 5;
      }
    }
    langCode = (String)SiebelConnectorAgent.connectorProperties.get("SiebelLanguageCode");
    inUseBeans = new Vector();
    freeBeans = new Vector();
    refHash = new Vector();
    sessionId = new Vector();

    // Make sure application username, password, and connect string values work
    SiebelDataBean tempBean = new SiebelDataBean();
    boolean result = false;

    // agentInit stores "NONE" when SiebelVersion is empty. Only "6.0.1" selects the login overload
    // without a language code; any other value passes langCode.
    siebelVersion = (String)SiebelConnectorAgent.connectorProperties.get("SiebelVersion");
    String eventsValue = (String)SiebelConnectorAgent.connectorProperties.get("EventProcessingSupport");
    
    try {
    	if(siebelVersion.equals("6.0.1"))
    			result = tempBean.login(connectString, appUserName, appPassword);
     	else  
         	result = tempBean.login(connectString, appUserName, appPassword, langCode);
    	
    	// A false login result is not an error here. siebVer keeps its default of 7 and the probe
    	// bean is still logged off.
    	try {
    	if(result == true) {
    		// With event processing on, the version comes from the server's Schema Version record
    		// rather than from configuration.
    		if (eventsValue.equalsIgnoreCase("true")) {
	    		SiebelBusObject bo = null;
	    		SiebelBusComp bc = null;
	
	      		try {
	        		bo = tempBean.getBusObject("Schema Version");
	      		}
	      		catch (SiebelException se) {
	        		CWConnectorUtil.printStackTrace(se);
	        		SiebelUtility.logMsg(35083, 6, "Schema Version", se.getErrorMessage());
	        		throw new SiebelBeanPoolException();
	      		}
	      		try {
	        		bc = bo.getBusComp("Schema Version");
	      		}
	      		catch (SiebelException bce) {
	        		CWConnectorUtil.printStackTrace(bce);
	        		SiebelUtility.logMsg(35076, 6, "Schema Version", bce.getErrorMessage());
	        		throw new SiebelBeanPoolException();
	      		}
          		bc.activateField("Application Version");
          		bc.clearToQuery();
          		bc.executeQuery(true);
          		// Only the first record is read. An Application Version starting with "V6" gives
          		// 6, and any other value or null gives 7. With no record, siebVer keeps 7.
          		if (bc.firstRecord()) {
          			String appVersion = bc.getFieldValue("Application Version");
            		// A missing application version is treated as version 7
            		if(appVersion == null) {
              			siebVer = 7;
            		}	
            		else {
		              if (appVersion.startsWith("V6")){
		              		siebVer = 6;
		              }	
		              else {
		              	siebVer = 7;
		              }
            		}
    			}
    		}
    		else {
    			// With event processing off, the configured SiebelVersion is used directly:
    			// "6.0.1" becomes 6, and other values are parsed as integers, e.g. "7" gives 7.
    			String versionNumber = siebelVersion;
    			if(versionNumber.equals("6.0.1"))
    				versionNumber = "6";
    			siebVer = Integer.parseInt(versionNumber);	
    		}
    	}
    	}
    	finally {
      	// get outta here
      	tempBean.logoff();
    	}
    }
    catch (SiebelException e) {
    	CWConnectorUtil.printStackTrace(e);
    	SiebelUtility.logMsg(31003, 6, e.getErrorMessage());
    	throw new SiebelBeanPoolException();
    }

    // Get number of times to refresh a DataBean
    String refValue = null;
    // A missing or non-numeric interval defaults to 10. releaseBean logs a bean off when its count
    // equals this value exactly.
    refValue = CWConnectorUtil.getConfigProp("DataBeanRefreshInterval");
    if (refValue == null) {
       refInt = 10;
    }
    else {
      try {
      	refInt = Integer.parseInt(refValue);
      }
      catch (NumberFormatException nfe) {
      	CWConnectorUtil.generateAndLogMsg(31001, 2, 0, "DataBeanRefreshInterval");
      	refInt = 10;
      }
    }

    // Get resonate support
    refValue = CWConnectorUtil.getConfigProp("ResonateSupport");
    if (refValue != null) {
    	if ((refValue.equalsIgnoreCase("true")) ) {
      		resSup = true;
    	}
    }
    
    tempBean = null;

    // Instantiate the beans
    if ( (resSup == false) || (siebVer == 6) ) {
       // If not doing resonate currently, go ahead and populate the bean pool
       for (int q = 0; q < maxBeans; q++) {
          tempBean = new SiebelDataBean();
          try {
          	if(siebelVersion.equals("6.0.1"))
    			result = tempBean.login(connectString, appUserName, appPassword);
    		else    
          		result = tempBean.login(connectString, appUserName, appPassword, langCode);
    		  
          	// As in the probe login above, a false result does not stop the bean from being
          	// pooled.
          	if (result == true) {
             	CWConnectorUtil.generateAndTraceMsg(5, 31002, 0);
          	}
          }
          catch (SiebelException e) {
             CWConnectorUtil.printStackTrace(e);
             SiebelUtility.logMsg(31003, 6, e.getErrorMessage());
             // Log off the beans already logged in before giving up
             for (int r = 0; r < freeBeans.size(); r++) {
               try {
                 ((SiebelDataBean)freeBeans.elementAt(r)).logoff();
               }
               catch (SiebelException le) {
                 CWConnectorUtil.printStackTrace(le);
               }
             }
             throw new SiebelBeanPoolException();
          }
          freeBeans.addElement(tempBean);
          // Prefilled beans start at 0 uses. The first getBean call raises the count to 1.
          refCnt newRef = new refCnt(tempBean, 0);
          refHash.addElement(newRef);
       }
     }
  }

  // This method gets the next available Siebel DataBean from the list of free beans.  
  // If there is none available it will try to instantiate a new DataBean up to maximum 
  // allowed beans.  If all the DataBeans have been instantiated and are in use, it 
  // waits for one of them to be returned.
  public synchronized SiebelDataBean getBean() throws SiebelBeanPoolException {
    // Hands out a bean, blocking while all maxBeans are in use. The Resonate branch creates a new
    // bean on every call; the other branch reuses pooled beans and counts their uses.
    SiebelUtility.traceMethodEntrance();
    SiebelDataBean tempBean = null;

    // Beans handed out here never enter freeBeans or refHash, so they are never recycled by use
    // count.
    if ((resSup == true) && (siebVer == 7)) {
	    // If we are doing resonate, we are giving out new DataBeans every time -- no pooling here
	    // If all of the beans are in use, go into a wait condition
	    while ( (sessionId.isEmpty()) && (inUseBeans.size() >= maxBeans) ) {
	    	// If all of the DataBean objects have been instantiated and are in use,
	      	// then we have to wait for one of them to be returned 
	      	CWConnectorUtil.generateAndTraceMsg(1, 31006, 0);
	      	try {
	        	wait();
	      	}
	      	catch (InterruptedException e) {
	        	SiebelUtility.logMsg(31007, 6);
	        	throw new SiebelBeanPoolException();
	      	}
	    }
	    // The wait above ends only when a session ID is queued or fewer than maxBeans beans are in
	    // use. releaseBean's notify wakes one waiter, which re-checks that condition.
	    boolean result = false;

    	// If there is a session ID available, use it
    	if (sessionId.isEmpty() == false) {
    		String instID = null;
      		try {
        		// Create a Siebel DataBean object
        		tempBean = new SiebelDataBean();
        		// Attach to existing Siebel session
        		instID = (String)sessionId.firstElement();
        		CWConnectorUtil.generateAndTraceMsg(5, 31012, 0);
        		// Whether attach succeeds or not, the session ID is removed from the queue so it
        		// is never handed out twice. On a false result, a fresh login replaces the
        		// session.
        		result = tempBean.attach(instID);
        		// Only increment inUseBean count if it was a valid Session ID
        		if (result == false) {
        			CWConnectorUtil.generateAndTraceMsg(5, 31014, 0);
          			// If we couldn't reattach, we will swipe the session ID and log into Siebel
    				try {
    					if(siebelVersion.equals("6.0.1"))
    						tempBean.login(connectString, appUserName, appPassword);
      					else
        					tempBean.login(connectString, appUserName, appPassword, langCode);
        			}
        			catch (SiebelException e) {
          				CWConnectorUtil.printStackTrace(e);
           				SiebelUtility.logMsg(31009, 6);
           				throw new SiebelBeanPoolException();
        			}
          			
          			inUseBeans.addElement(tempBean);
          			// This sessionID is probably invalid -- remove it
          			sessionId.removeElement(instID);
      			}
        		else {
             		CWConnectorUtil.generateAndTraceMsg(5, 31013, 0);
          			inUseBeans.addElement(tempBean);
          			// This sessionID is now in use -- remove it
          			sessionId.removeElement(instID);
      			}
      			SiebelUtility.traceMethodExit();
        		return tempBean;
      		}
      		catch (SiebelException e) {
      			// If attach throws, the same bean logs in fresh and the session ID is dropped.
      			CWConnectorUtil.printStackTrace(e);
             		CWConnectorUtil.generateAndTraceMsg(5, 31015, 0);
 				try {
				if(siebelVersion.equals("6.0.1"))
    				tempBean.login(connectString, appUserName, appPassword);
      			else
        			tempBean.login(connectString, appUserName, appPassword, langCode);
          		}
          		catch (SiebelException ex) {
          			CWConnectorUtil.printStackTrace(ex);
            		SiebelUtility.logMsg(31009, 6);
            		throw new SiebelBeanPoolException();
          		}
          		inUseBeans.addElement(tempBean);
          		// This sessionID is probably invalid -- remove it
          		sessionId.removeElement(instID);
      			CWConnectorUtil.generateAndTraceMsg(5, 31016, 0);
      			return tempBean;
      		}
    	}
    	else {
      		// If there is no session ID available, create a fresh Siebel session
      		if (inUseBeans.size() < maxBeans) {
        		tempBean = new SiebelDataBean();
        		result = false;
        		try {
          			if(siebelVersion.equals("6.0.1"))
    					result = tempBean.login(connectString, appUserName, appPassword);
    				else
          				result = tempBean.login(connectString, appUserName, appPassword, langCode);
          			if (result == true) {
           	 			CWConnectorUtil.generateAndTraceMsg(5, 31002, 0);
          			}
        		}
        		catch (SiebelException e) {
          			CWConnectorUtil.printStackTrace(e);
          	  		SiebelUtility.logMsg(31003, 6, e.getErrorMessage());
          	  		throw new SiebelBeanPoolException();
        		}
        		inUseBeans.addElement(tempBean);
        		SiebelUtility.traceMethodExit();
        		return tempBean;
      		}
      		else {
        	// We know that we created as many beans as permitted for resonate
             	SiebelUtility.logMsg(31008, 6);
             	throw new SiebelBeanPoolException();
      		}
		}
    }
    else {
    // Non-Resonate path: block while every bean is checked out.
    while (inUseBeans.size() == maxBeans) {
      // If all of the DataBean objects have been instantiated and are in use,
      	// then we have to wait for one of them to be returned
      	CWConnectorUtil.generateAndLogMsg(31006, 1, 0);
      	try {
        	wait();
      	}
      	catch (InterruptedException e) {
        	SiebelUtility.logMsg(31007, 6);
        	throw new SiebelBeanPoolException();
      	}
    }

    if (inUseBeans.size() < maxBeans) {
      // If we haven't yet created maxBeans number of DataBeans, do so. 
      // Otherwise get a free one
      tempBean = null;
      // An empty free list means fewer than maxBeans beans exist, for example after releaseBean
      // logged one off at its refresh interval. A replacement is logged in.
      if ( freeBeans.isEmpty() ) {
        // If there are no DataBean objects in free list but we can create one
        // do so if NOT doing Resonate
        if ((resSup == false) || (siebVer != 7)) {
          	 tempBean = new SiebelDataBean();
          	 boolean result = false;
          	 try {
             	 if(siebelVersion.equals("6.0.1"))
    					result = tempBean.login(connectString, appUserName, appPassword);
    			 else
            		result = tempBean.login(connectString, appUserName, appPassword, langCode);
            	 if (result == true) {
               		CWConnectorUtil.generateAndTraceMsg(5, 31002, 0);
            	 }
          		}
          	catch (SiebelException e) {
            	CWConnectorUtil.printStackTrace(e);
             	SiebelUtility.logMsg(31003, 6, e.getErrorMessage());
             	throw new SiebelBeanPoolException();
          	}
          	inUseBeans.addElement(tempBean);
               // Increment reference hash for this new DataBean
               refCnt thisOne = new refCnt(tempBean, 0);
               thisOne.incrementRefCnt();
               refHash.addElement(thisOne);
          	SiebelUtility.traceMethodExit();
        	  	return tempBean;
      	}
      else { 
        	// Resonate is supported, but the pool size is not large
        	// enough to handle a DataBean object per EI
        	SiebelUtility.logMsg(31008, 6);
        	throw new SiebelBeanPoolException();
      	}
   	}
      else {
        	// Reuse the oldest free bean.
        	tempBean = (SiebelDataBean)freeBeans.firstElement();
          if ( (resSup == true) && (siebVer == 7) ) {
            String instID = null;
            boolean result = false;

            // If there is a session ID available, use it
            if (sessionId.isEmpty() == false) {
              try  {
                instID = (String)sessionId.firstElement();
                result = tempBean.attach(instID);
                sessionId.removeElementAt(0);
                SiebelUtility.traceMethodExit();
                return tempBean;
              }
              catch (SiebelException e) {
                CWConnectorUtil.printStackTrace(e);
                SiebelUtility.logMsg(31009, 6);
                throw new SiebelBeanPoolException();
              }
            }
            else {
              freeBeans.removeElement(tempBean);
              inUseBeans.addElement(tempBean);
       	  }
       	}
       else {
         // Beans are matched by equals. Example with refInt 10: the tenth getBean leaves the count
         // at 10, and the following release logs the bean off.
         for (int v1 = 0; v1 < refHash.size(); v1++) {
           refCnt searchRef = (refCnt)refHash.get(v1);
           if (tempBean.equals(searchRef.getBean()) ) {
              // Increment the bean's reference count
              searchRef.incrementRefCnt();
              break;
           }
         }
         inUseBeans.addElement(tempBean);
         freeBeans.removeElement(tempBean);
       }
	  }
      SiebelUtility.traceMethodExit();
      return tempBean;
   }

   return null;
    }
  }

  // Method called when returning a database object.
  public synchronized void releaseBean(SiebelDataBean returnedBean) throws SiebelBeanPoolException {
    SiebelUtility.traceMethodEntrance();

    // If we are doing resonate, remove this DataBean object and save the session information
    if ((resSup == true) && (siebVer == 7)) {
      try {
      	String instID = returnedBean.detach();
      	sessionId.addElement(instID);
      	inUseBeans.removeElement(returnedBean);
      	// Since we have just added a session id, wake up any waiting threads
      	notify();
   	  }
      catch (SiebelException e) {
      	CWConnectorUtil.printStackTrace(e);
        SiebelUtility.logMsg(31010, 6, e.getErrorMessage());
        throw new SiebelBeanPoolException();
      }
      return;
    }

    boolean logoffDone = false;

    try {
    	refCnt hashPos = null;

      	for (int u = 0; u < refHash.size(); u++) {
        	hashPos = (refCnt)refHash.get(u);
        	// A bean handed out exactly refInt times is logged off and its refCnt entry removed,
        	// so it is not returned to freeBeans. The next getBean logs in a replacement.
        	if ( (returnedBean.equals(hashPos.getBean())) && (hashPos.getRefCnt() == refInt) ) {
          		refHash.remove(u);
          		returnedBean.logoff();
          		logoffDone = true;
          		break;
        	}
      	}
    }
    catch (SiebelException e) {
      	CWConnectorUtil.printStackTrace(e);
      	SiebelUtility.logMsg(31010, 6, e.getErrorMessage());
      	inUseBeans.removeElement(returnedBean);
      	notify();
      	throw new SiebelBeanPoolException();
    }

    // Always removed from the in-use list, so getBean's size check sees a free slot.
    inUseBeans.removeElement(returnedBean);
    if ( logoffDone == false ) {
      	freeBeans.addElement(returnedBean);
    }

    // Notify any waiting threads that a DataBean object is available
    notify();
    SiebelUtility.traceMethodExit();
  }

  // This method is called when the agent shuts down.  We cleanup all the
  // DataBean objects by calling logoff().
  public void cleanup() throws SiebelBeanPoolException {
    // Logs off free and in-use beans, then attaches to each queued session and logs it off. The
    // first SiebelException stops the cleanup and is rethrown as SiebelBeanPoolException.
    SiebelUtility.traceMethodEntrance();

    SiebelDataBean dBean = null;

    // Cleanup all free beans
    for (int i = 0; i < freeBeans.size(); i++) {
      dBean = (SiebelDataBean)freeBeans.elementAt(i);
      try {
        if ( dBean != null )
           dBean.logoff();
      }
      catch(SiebelException e) {
        CWConnectorUtil.printStackTrace(e);
        SiebelUtility.logMsg(31011, 6, e.getErrorMessage());
        throw new SiebelBeanPoolException();
      }
    }

    // Cleanup all beans that are in use
    for (int i = 0; i < inUseBeans.size(); i++) {
      dBean = (SiebelDataBean)inUseBeans.elementAt(i);
      try {
        if ( dBean != null )
           dBean.logoff();
      }
      catch(SiebelException e) {
        CWConnectorUtil.printStackTrace(e);
        SiebelUtility.logMsg(31011, 6, e.getErrorMessage());
        throw new SiebelBeanPoolException();
      }
    }

    // Attach to all Siebel Sessions
    if ( !(sessionId.isEmpty()) ) {
      for ( int j = 0; j < sessionId.size(); j++ ) {
        try {
          dBean = new SiebelDataBean();
          String instID = (String)sessionId.elementAt(j);
          CWConnectorUtil.generateAndTraceMsg(5, 31012, 0);
          boolean result = dBean.attach(instID);

          // A session ID that cannot be attached is skipped without error.
          if (result == true) {
            CWConnectorUtil.generateAndTraceMsg(5, 31014, 0);
            try {
                dBean.logoff();
            }
            catch (SiebelException e) {
               CWConnectorUtil.printStackTrace(e);
               SiebelUtility.logMsg(31009, 6);
               throw new SiebelBeanPoolException();
            }
          }
        }
        catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
          SiebelUtility.logMsg(31009, 6);
          throw new SiebelBeanPoolException();
        }
      }
   }
    SiebelUtility.traceMethodExit();
  }

	/**
	 * Returns the siebVer.
	 * @return int
	 */
	public int getSiebelVersion() {
		return siebVer;
	}

  public int getNumberOfInUseBeans() {
      return this.inUseBeans.size();
  }

  public int getNumberOfFreeBeans() {
      return this.freeBeans.size();
  }
  
    /**
     * Pairs a pooled bean with the number of times getBean has handed it out.
     */
    class refCnt {
	private SiebelDataBean bean;
	private int refCnt;

      	public refCnt() {
		refCnt = 0;
		bean = null;
      	}
      	public refCnt(SiebelDataBean newBean, int ref) {
          bean = newBean;
          refCnt = ref;
      	}
      	public int getRefCnt() {
          return refCnt;
      	}
      	public void incrementRefCnt() {
          refCnt++;
      	}
	public SiebelDataBean getBean() {
	  return bean;
	}
    }
}
