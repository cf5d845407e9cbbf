/*
 * Connector agent that opens module connections at start-up, polls an event table and closes
 * everything on shutdown. init reads the configuration and builds the event table access when
 * polling is possible. It then creates one Connection per Module-<name> property group and keeps
 * them in the static connectionList, which all instances share. pollForEvents reads up to
 * MaxEvents rows, turns subscribed ones into business objects through GatewayEventHandler, and
 * passes each to gotApplEvent. It then archives and removes each row according to the outcome.
 * init must run first; terminate closes the event database and every stored connection, then
 * clears the list.
 */
package com.valredor.connectors.MetaSolv;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorInterface;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxProperty;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.MetaSolv.EventTable.GatewayEvent;
import com.valredor.connectors.MetaSolv.EventTable.GatewayEventHandler;
import com.valredor.connectors.MetaSolv.EventTable.GatewayEventNotSupportedException;
import com.valredor.connectors.MetaSolv.EventTable.GatewayEventTableDB;
import com.valredor.connectors.MetaSolv.Exception.AbstractException;
import com.valredor.connectors.MetaSolv.Exception.BOValueException;
import com.valredor.connectors.MetaSolv.Exception.GeneralException;
import com.valredor.connectors.MetaSolv.Exception.InitException;
import com.valredor.connectors.MetaSolv.Exception.PropertyException;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MetaSolvConnector extends CWConnectorAgent implements ConnectorInterface
{         
  public static final String COPYRIGHT = "\n\n" +
                   "Licensed Materials - Property of IBM\n" +
                   "5724-C11, 5724-D17, 5724-G96\n" +
                   "(C) Copyright IBM Corporation 1999 2003. All Rights Reserved.\n" +
                   "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                   "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
                 

  /**
   * Passed to the BOHandler created in getBOHandlerForBO, so it must be set before that call.
   */
  private FunctInvoker               m_FunctionInvoker = null ;
  private BOHandler              m_BOHandler = null ;
  private static final String VERSION = "2.7.1";
  
  /**
   * Holds the connection made last in init; every connection is also stored in connectionList
   * under its module name.
   */
  private Connection m_Connection;
  
  private String m_szUser;
  private String m_szPassword;
  private String m_szDBMSBrand;
  private String m_szEventTable;
  private String m_szArchiveTable;
  private String m_szArchiveProcessed;
  private String m_szDatabaseURL;
  private String m_szPSRIORFile;
  private String m_szDLRIORFile = null;
  private String m_szLSRIORFile = null;
  private String m_szMSLVUser;
  private String m_szMSLVPwd;
  
  /**
   * Parsed from MaxEvents and passed to retrieveEvents as the row limit for each poll.
   */
  private int    m_iMaxEvents;
  
  /**
   * Created in init only when the agent can poll, and left null otherwise; terminate checks for
   * that case.
   */
  private GatewayEventTableDB   m_EventTableDB = null;
  
  /**
   * Name passed to getBOHandlerForBO in init, which does not use its argument.
   */
  private static final String BONAME = "MetaSolv_Customer";
  
  /**
   * Static, so connections are shared by all connector instances in the JVM, and a later init does
   * not reconnect module names already present.
   */
  private static Hashtable connectionList = new Hashtable();
  
  //Property names
  private static final String MODULE = "Module";
  /**
   * Suffixes of the per-module property names, which are joined as Module-<name>-<suffix>, for
   * example Module-X-Session.
   */
  private static final String SESSION = "Session";
  private static final String ROOT = "Root";
  private static final String IMPL = "Impl";
  private static final String POA = "POA";
  private static final String START_METH = "StartMeth";
  private static final String STOP_METH = "StopMeth";
  private static final String IOR = "IOR";
  private static final String MANAGER = "Manager";
  /**
   * Business object attribute that receives the event id and time in pollForEvents.
   */
  private static final String OBJECT_EVENT_ID = "ObjectEventId";
   
  /**
   * Starting value for the module settings and for the key that getKeyStr builds.
   */
  private static final String NULL = "";
  private static final String DIVIDE = "-";
  private static final String TRUE = "true";
  
  /**
   * Returns 0 on success. It returns -1 when no Module property exists or when any exception is
   * caught; an exception skips the remaining set-up steps.
   */
  public int init() {
	  
	  LogAndTrace.traceMethodEntrance();
	  int iReturnStatus = 0;
	    
	  try {
		  m_szUser = getConfigPropEx("EventDBUsername");
		  m_szPassword = getConfigPropEx("EventDBPassword");
		  m_szMSLVUser = getConfigPropEx("MSLVUsername");
		  m_szMSLVPwd = getConfigPropEx("MSLVPassword");
		  m_szDBMSBrand = getConfigPropEx("EventDBBrand");
		  m_szEventTable = getConfigPropEx("EventTableName");
		  m_szDatabaseURL = getConfigPropEx("DatabaseURL");
		  // If MaxEvents does not hold a valid integer, parseInt throws and init returns -1.
		  m_iMaxEvents = Integer.parseInt(getConfigPropEx("MaxEvents"));
		  m_szArchiveTable = getConfigPropEx("ArchiveTableName");
		  m_szArchiveProcessed = getConfigPropEx("ArchiveProcessed");
		  
		  
		  //Only set up the event database if we are polling
		  if (isAgentCapableOfPolling())
		  {
			  m_EventTableDB = new GatewayEventTableDB(m_szDBMSBrand, 
			                                           m_szUser, 
			                                           m_szPassword,
			                                           m_szEventTable,
			                                           m_szDatabaseURL);
		  }

		
		  //Read in module connection details
		  CxProperty[] propaties = JavaConnectorUtil.getAllConfigProp();
		  
		  boolean moduleExists = false;
		  String objectName = NULL;
		  String session = NULL;
		  String root = NULL;
		  String impl = NULL;
		  String poa = NULL;
		  String startMeth = NULL;
		  String stopMeth = NULL;
		  String ior = NULL;
		  String manager = NULL;
		  
		  for (int i = 0; i < propaties.length; i++)
		  {
			String propName = propaties[i].getName();
			
			if (propName.startsWith(MODULE))
			{
				moduleExists = true;
				// Splits on DIVIDE, so for Module-X-Session the second token, X, names the module.
				// Every property of that module repeats the name, and the containsKey check below
				// lets the set-up run only once per module. A module name that itself contains
				// DIVIDE is cut at that point.
				StringTokenizer st = new StringTokenizer(propName, DIVIDE);
				st.nextToken(); //"Module" - discard
				objectName = st.nextToken(); //Name of module object - this is a module identifier e.g. "MODULE"
				
				if (!connectionList.containsKey(objectName))
				{
					//Retrieve property values
					//Manager
					manager = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + MANAGER);
					
					// A missing setting is only logged, and the null value is still passed to
					// Connection below; the same holds for each setting that follows.
					if (manager == null)
					{
						Vector args = new Vector();
						args.add(objectName + DIVIDE + MANAGER);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}
				
					//Session
					session = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + SESSION);
					
					if (session == null)
					{
						Vector args = new Vector();
						args.add(objectName + DIVIDE + SESSION);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}
	
					//Root
					root = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + ROOT);
					
					if (root == null)
					{
						Vector args = new Vector();
						args.add(objectName + DIVIDE + ROOT);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}
	
					//Implementation Factory
					impl = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + IMPL);
					
					if (impl == null)
					{
						Vector args = new Vector();
						args.add(objectName + DIVIDE + IMPL);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}
	
					//POA
					poa = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + POA);
					
					if (poa == null)
					{
						Vector args = new Vector();
						args.add(objectName + DIVIDE + POA);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}
					
					//Start Method
					startMeth = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + START_METH);
					
					if (startMeth == null)
					{						
						Vector args = new Vector();
						args.add(objectName + DIVIDE + START_METH);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}
					
					//Stop Method
					stopMeth = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + STOP_METH);
					
					if (stopMeth == null)
					{						
						Vector args = new Vector();
						args.add(objectName + DIVIDE + STOP_METH);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}				
					
					//IOR
					ior = JavaConnectorUtil.getConfigProp(MODULE + DIVIDE + objectName + DIVIDE + IOR);
					
					if (ior == null)
					{						
						Vector args = new Vector();
						args.add(objectName + DIVIDE + IOR);
						LogAndTrace.logMsg(JavaConnectorUtil.generateMsg(1, 600060, 6, 0, 1, args), 6);
					}							
		
					
					//Try to connect to METASOLV
					m_Connection = new Connection(m_szMSLVUser, 
				              			          m_szMSLVPwd,
				              			          ior,
				              			          manager,
				              			          root,
				              			          session,
				              			          impl,
				              			          poa,
				              			          stopMeth,
				              			          objectName);
					
					// setUp runs before the connection is stored, so a module whose set-up throws
					// is never put in connectionList, and that exception ends init.
					m_Connection.setUp(startMeth);
					connectionList.put(objectName, m_Connection);
				}
			}
		  }	
		  
		  // Set-up goes on after this, so the handler and event table steps below still run even
		  // though -1 will be returned.
		  if (!moduleExists)
		  {
			 JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(1, 600061, 6, 0, 1, null), 6);
			 iReturnStatus = -1;
		  }
		  
		  m_FunctionInvoker = new FunctInvoker();
		  // Creates m_BOHandler with the invoker made on the line above; the order of these two
		  // lines matters.
		  getBOHandlerForBO( BONAME ) ;

		  if (isAgentCapableOfPolling())
		  {
			 // Runs under the same condition that created m_EventTableDB above.
			 m_EventTableDB.convertInprogressToReadyforPoll();
		  } 
		  LogAndTrace.logMsg(600023);
 
        } catch (InitException e1){
            e1.logMsg();
            iReturnStatus = -1;
        }  
        catch (AbstractException e){  
            e.logMsg();
            iReturnStatus = -1;
        }
        catch (Exception e) {
            LogAndTrace.logError(600015, e.toString());
            iReturnStatus = -1;
        }  
        
        LogAndTrace.traceMethodExit();
        return iReturnStatus;
  }

	/**
	 * Returns the shared table itself, so callers see and can change the live set of connections.
	 */
	public static Hashtable getConnectionList() {
		return connectionList;
	}
	
    /**
     * Closes the event database, then every module connection. The first Throwable stops the
     * remaining closes. It is logged and 0 is still returned. The static list is then emptied.
     */
    public int terminate() {
  
 	  LogAndTrace.traceMethodEntrance();
        try {
	
            // the event database only exists when polling
            if (m_EventTableDB != null)
                m_EventTableDB.closeConnection();	
            
            Enumeration elements = connectionList.elements();
            Connection conn;
            
            while(elements.hasMoreElements())
            {
            	conn = (Connection)elements.nextElement();
            
            	conn.closeDown();
            }
		
        }catch (Throwable e){
		
        	LogAndTrace.logMsg(e.getMessage(), 6);

        } //try

        // Runs even after a failed close, so a later init will connect every module again.
        connectionList.clear();

        LogAndTrace.traceMethodExit();
        
        return 0;
	} // terminate
    

    /**
     * Returns 0 once all retrieved events are handled. It returns -2 if the event database cannot
     * be opened or read, or on a GeneralException, and -1 on other failures. Most failures return
     * at once, leaving the events still in the vector untouched.
     */
    public int pollForEvents() {
  	    LogAndTrace.traceMethodEntrance();
  	    int iReturnStatus = 0;
		int iStatus = -1;
		
		Vector eventVector = new Vector();
		GatewayEvent anEvent = null;
	
		
		try{
			// Reopens the event database if its connection is closed; if it is still closed
			// afterwards, the poll stops with -2.
			if(m_EventTableDB.isClosed())
				m_EventTableDB = new GatewayEventTableDB(m_szDBMSBrand, 
                                                         m_szUser, 
                                                         m_szPassword,
                                                         m_szEventTable,
                                                         m_szDatabaseURL);
				
			if (m_EventTableDB.isClosed())
			{
				LogAndTrace.logError(600006);
				return -2;
			}

			eventVector = m_EventTableDB.retrieveEvents(m_iMaxEvents);
		}
		catch(Exception e)
		{
		  LogAndTrace.logMsg(e.getMessage(), 6);
		  return -2;
		}

		// The front event is removed only when its handling completes; every outer handler returns
		// instead of looping.
		while(!eventVector.isEmpty() ) {
		  try{
		  	
			 anEvent = ( GatewayEvent ) eventVector.firstElement();
                         
             ReturnStatusDescriptor rsd = new ReturnStatusDescriptor ();
			 GatewayEventHandler eventHandler = new GatewayEventHandler(anEvent, m_BOHandler);
			iStatus = 0;
			
			try{
			
			  // Only subscribed events are turned into business objects; others take the else
			  // branch and are removed as unsubscribed.
			  if (isSubscribed(anEvent.getm_iObjectName(), anEvent.getm_iObjectVerb())) {
			
				// mark the event as in progress
				m_EventTableDB.updateEventStatus(anEvent.getm_iEventId(), 3);
				BusinessObjectInterface bo = eventHandler.doEvent();

				// For example, event id 42 with time 1000 gives 42_1000.
				bo.setAttrValue(OBJECT_EVENT_ID, anEvent.getm_iEventId() + "_" + 
                anEvent.getm_iTime()); 
				
				iStatus = gotApplEvent(bo);
				// A -9 result writes status 0 back to the event's row and ends the poll with -1.
				if (iStatus == -9)
				{	
					anEvent.setm_iStatus(0);
					m_EventTableDB.updateEventStatus(anEvent.getm_iEventId(), 0);
					return -1;
				}
				else
				   if (iStatus == 0)
				   {
				   // Status 1 on success. When ArchiveProcessed is true, the row is archived
				   // before it is removed.
				   anEvent.setm_iStatus(1);

					// The comparison ignores case, so True or TRUE also enable archiving.
					if (m_szArchiveProcessed.equalsIgnoreCase(TRUE))
					  m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

				  m_EventTableDB.removeProcessedEvent(anEvent.getm_iEventId());
				  }
				 else
				 {
					 // Any other non-zero result from gotApplEvent is treated as a failure.
					 anEvent.setm_iStatus(-1);

					 if (m_szArchiveProcessed.equalsIgnoreCase(TRUE))
						 m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

				     m_EventTableDB.removeFailedEvent(anEvent.getm_iEventId());
			   }
			         
			       }
			   else
			   {
				  anEvent.setm_iStatus(2); 

				  if (m_szArchiveProcessed.equalsIgnoreCase("true"))
				  	m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

				  m_EventTableDB.removeUnsubscribedEvent(anEvent.getm_iEventId());
			   
			      LogAndTrace.trace(5, 600021, anEvent.getm_iObjectName(), anEvent.getm_iObjectVerb());
			   }
			}
			catch( SQLException  e ) {
			   // Returns -1 without updating or removing the event's row.
			   LogAndTrace.logError(600004, (String.valueOf(anEvent.getm_iEventId()) + e.getMessage()));
			   return -1;
			}
			catch( GeneralException e ) {
			   LogAndTrace.logError(600005, e.getMessage());
				return -2;
			}
			catch( GatewayEventNotSupportedException e ) {
			   // Unsupported events are traced and removed as unsubscribed, and the loop
			   // continues.
			   LogAndTrace.trace(5, 600022, anEvent.getm_iObjectName(), anEvent.getm_iObjectVerb());
			   anEvent.setm_iStatus(2);

			   if (m_szArchiveProcessed.equalsIgnoreCase(TRUE))
				   m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

			   m_EventTableDB.removeUnsubscribedEvent(anEvent.getm_iEventId());
			}

			// Reached only when the event was fully handled, including unsupported events.
			eventVector.removeElementAt(0);
           }  
           catch(BusObjSpecNameNotFoundException e) {
              // An unknown business object name, like an invalid verb below, sets status 2,
              // archives the row if enabled and removes it as failed. The poll then stops with -1;
              // errors during this clean-up are only logged.
              LogAndTrace.logError(600001, anEvent.getm_iObjectName());
              LogAndTrace.logError(600008);

              try{
				  anEvent.setm_iStatus(2); 

				  if (m_szArchiveProcessed.equalsIgnoreCase("true"))
				  	m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

				  m_EventTableDB.removeFailedEvent(anEvent.getm_iEventId());
              }
              catch(Exception ex)
              {
                LogAndTrace.logMsg(ex.getMessage(), 6);
              }

              return -1 ;
           }
           catch(BusObjInvalidVerbException e) {
              LogAndTrace.logError(600019, anEvent.getm_iObjectName(), anEvent.getm_iObjectVerb());
              LogAndTrace.logError(600008);

              try{
				  anEvent.setm_iStatus(2); 

				  if (m_szArchiveProcessed.equalsIgnoreCase("true"))
				  	m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

				  m_EventTableDB.removeFailedEvent(anEvent.getm_iEventId());
              }
              catch(Exception ex)
              {
                LogAndTrace.logMsg(ex.getMessage(), 6);
              }

              return -1 ;
           }
           catch(BOValueException e) {

              try{
				  // Bad business object values set status -1 before the row is archived and
				  // removed as failed.
				  anEvent.setm_iStatus(-1); 

				  if (m_szArchiveProcessed.equalsIgnoreCase("true"))
				  	m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

				  m_EventTableDB.removeFailedEvent(anEvent.getm_iEventId());
                 }
              catch(Exception ex)
              {
                LogAndTrace.logMsg(ex.getMessage(), 6);
              }

              return -1 ;
           }
           catch(Exception e) {
              LogAndTrace.logMsg(e.getMessage(), 6);
              // anEvent is null only if the exception came before the first event was read.
              if (anEvent != null) {
                 try {
					   anEvent.setm_iStatus(-1); 

					   if (m_szArchiveProcessed.equalsIgnoreCase("true"))
					   	m_EventTableDB.archiveEvent(anEvent, m_szArchiveTable);

					   m_EventTableDB.removeFailedEvent(anEvent.getm_iEventId());
                 
                    LogAndTrace.logMsg(600053,e.toString());
				}
              	catch(Exception ex)
              	{
              		LogAndTrace.logMsg(ex.getMessage(), 6);
              	}
              }
              return -1 ;
            } 

		  } // while
		  LogAndTrace.traceMethodExit();
          return iReturnStatus;
    }  // pollForEvents
	
	public String getVersion(){
        return VERSION;
	}

	/**
	 * Concatenates the values of the key attributes in attribute order with no separator, so keys
	 * 12 and AB give 12AB. Returns an empty string when there are no key attributes; any exception
	 * is wrapped in a BOValueException.
	 */
	public static String getKeyStr( BusinessObjectInterface bo) throws BOValueException {
		String szKey = NULL;
		try
        {
            for (int i = 0; i < bo.getAttrCount(); i++) {
                CxObjectAttr attr = bo.getAttrDesc(i);
                if (attr.isKeyAttr())
                    szKey += bo.getAttrValue(i);                
            }
    
            return szKey;
        }                                     
        catch (Exception e) {            
            throw new BOValueException(600002, e.toString());
        }
    }    
    
    /**
     * Creates a single BOHandler on the first call and returns it for every name; the argument is
     * not used.
     */
    public BOHandlerBase getBOHandlerForBO(String sBOName)
    {
    	if (m_BOHandler == null)
    	  m_BOHandler = new BOHandler(m_FunctionInvoker);
        
    	return ((BOHandlerBase) m_BOHandler) ;
    }

	/**
	 * Returns the value from getConfigProp unchanged, which may be null. PropertyException is
	 * thrown only when getConfigProp itself throws, because propValue is still null inside the
	 * catch.
	 */
	public String getConfigPropEx(String propName) throws PropertyException
	{
		String propValue = null;
		try
		{
			propValue = JavaConnectorUtil.getConfigProp(propName);
		}
		catch(Exception e)
		{
			if (propValue == null)
			{
				throw new PropertyException(propName);		    	
			}					
		}
		return propValue;
	}

} // MetaSolvConnector
