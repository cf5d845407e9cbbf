package com.valredor.connectors.TPI.cyclone;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.TPI.ConnectorAgent;
import com.valredor.connectors.TPI.exceptions.CycloneConfigFailException;
import com.valredor.connectors.TPI.exceptions.CycloneServerStartupFailException;
import com.valredor.connectors.TPI.utility.CWCycloneUtil;
import com.valredor.connectors.TPI.utility.CWDocMailBox;
import com.valredor.connectors.TPI.utility.CWErrorMailBox;
import com.valredor.connectors.TPI.utility.CWMDNMailBox;
import com.valredor.connectors.utils.ConnectorMessageUtil;
import com.cyclonecommerce.cybervan.api.IntegrationDocument;
import com.cyclonecommerce.cybervan.controller.CyberVanController;

import java.rmi.RemoteException;
import java.util.Vector;

/**  
 The CWCycloneServer class starts up and shuts down the  Cyclone server. 
 */
public class CWCycloneServer extends Thread {

	/****************************************************************
	 *				   Data members                                 *
	 ****************************************************************/	  	   
   
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2003.";
  
	private int mCycloneReady;              // mCycloneReady == 0, the Cyclone server is not up
                                            // mCycloneReady == 1, the Cyclone server is up and running now
                                            // mCycloneReady == 2, we have sent shutdown call to the server, or its start failed. The Cyclone server is
										    //                     not up any more
	private static Object mCycloneReadySemaphore;       // We use this semaphore to block the Agent thread until the Cyclone server comes up							
										   
	private String mServerArgs;
	private String[] mArgsArray;			// The server arguments passed as String array.
	
	private String mThreadName;

	/**
	 * Static, so every instance shares one controller. An init call on any instance replaces it
	 * for run, post and shutdown of all instances.
	 */
	private static CyberVanController mCWCycloneServer;  // Defined in Cyclone Java API. Represents the Cyclone server.
	private ConnectorAgent mConnectorAgent;   // Refers to the instantiation of the ConnectorAgent
	private CWCycloneClient mCWCycloneClient;   // Refers to the Cyclone client
	private CWDocMailBox mDocMailBox;     // Refers to the document service mailbox
	private CWMDNMailBox mMDNMailBox;     // Refers to the MDN service mailbox
	private CWErrorMailBox mErrorMailBox;   // Refers to the error service mailbox

	/****************************************************************
	 *				   Static Initializers                          *
	 ****************************************************************/	  

	static {
		// One lock is shared by all instances while mCycloneReady is per instance, so waiters of
		// every instance block on the same object.
		mCycloneReadySemaphore = new Object();
		mCWCycloneServer = null;
	}

	/****************************************************************
	 *				   Non-static Initializers                      *
	 ****************************************************************/	  

	{
		// Starting at 0 makes startup wait until setCycloneReady is called and the semaphore is
		// notified.
		mCycloneReady = 0;
		mConnectorAgent = null;
		mCWCycloneClient = null;
		mDocMailBox = null;
		mMDNMailBox = null;
		mErrorMailBox = null;
		mThreadName = "CycloneServer";
	}

	/****************************************************************
	 *                          Constructor	                        *
	 ****************************************************************/	  

	/**
	* Constructor.
	*
	* @param connAgent The agent.
	* @param dMailbox The document mailbox.
	* @param mMailbox The MDN mailbox.
	* @param eMailbox The error mailbox.
	*/
	public CWCycloneServer(ConnectorAgent connAgent, 
						  CWDocMailBox dMailbox, 
						  CWMDNMailBox mMailbox, 
						  CWErrorMailBox eMailbox) {
		super("CycloneServer");
							  
		mConnectorAgent = connAgent;
		mDocMailBox = dMailbox;
		mMDNMailBox = mMailbox;
		mErrorMailBox = eMailbox;
	}

	/****************************************************************
	 *                     Non-Static Class Methods				    *
	 ****************************************************************/	  

	/** 
	 * The server arguments read from the connector property "CycloneServerArgs"
	 * are semicolon separated and we split them into the array of arguments
	 * passed to the server. Defaults to "-console" if the property is not set.
	 *
	 * @param logPrefix The trace log prefix.
	 */
	private void setCycloneServerArgs(String logPrefix) {
    String serverArgs = JavaConnectorUtil.getConfigProp("CycloneServerArgs");
    if (null == serverArgs || 0 >= serverArgs.length()) {
			serverArgs = "-console";
		}

    JavaConnectorUtil.traceWrite(5,
                                 logPrefix + "Using " + serverArgs + " for the connector property 'CycloneServerArgs'");
		int commaIndex = 0;
		int prevIndex = 0;
		Vector cycloneServerArgsVector = new Vector();
		
		// Splits on ';'. For example "-console;-x" gives {"-console", "-x"}, and "a;;b" keeps the
		// empty middle argument, giving three elements.
		while (prevIndex < serverArgs.length() && 
		      (commaIndex = serverArgs.indexOf(';', prevIndex)) >= 0) {
			String serverArg = serverArgs.substring(prevIndex, commaIndex);
			cycloneServerArgsVector.addElement(serverArg);
			prevIndex = commaIndex + 1;
		}
		// handle the last element
		if (prevIndex < serverArgs.length()) {
			String serverArg = serverArgs.substring(prevIndex);
			cycloneServerArgsVector.addElement(serverArg);
		}
		// A trailing ';' leaves prevIndex at the length, so no empty last argument is added: "a;"
		// gives {"a"}. A leading ';' still yields an empty first argument.
		mArgsArray = new String[cycloneServerArgsVector.size()];
		for (int i=0;i<cycloneServerArgsVector.size(); i++) {
		  mArgsArray[i] = (String) cycloneServerArgsVector.elementAt(i);
		}
  } // setCycloneServerArgs

	/** 
	 * Reads the server arguments and creates the Cyclone controller and the
	 * Cyclone client. The server itself is brought up later by startup().
	 *
	 * @param prefix The trace log prefix.
	 * @throws CycloneConfigFailException 
	 * The controller or the client could not be created. An error message is logged
	 * stating why this is failing.
	 */
	public void init(String prefix) throws CycloneConfigFailException {
	
		JavaConnectorUtil.traceWrite(5, prefix
			                                   + "Inititalizing Cyclone server.");
	   
		// run passes mArgsArray to the controller, so init must complete before startup is called.
		setCycloneServerArgs(prefix);	// get the command line arguments for the server
		
  		try {
			// A RemoteException from either constructor is logged and replaced by
			// CycloneConfigFailException, which carries no message or cause. If only the client
			// fails, the static controller is already replaced.
			mCWCycloneServer = new CyberVanController();
			mCWCycloneClient = new CWCycloneClient(this,
									mConnectorAgent, mDocMailBox, mMDNMailBox, mErrorMailBox);
		} catch (RemoteException re) {
			ConnectorMessageUtil.logMsg (33001
		                                      , 6
		                                      , prefix
		                                      , re.getMessage());
			throw new CycloneConfigFailException();
		}
		JavaConnectorUtil.traceWrite(5, prefix
				                         + "Cyclone server initialized.");
	} // init

	/** 
	 * We have already initialized the CycloneServerObject. By calling start(), we
	* fork a new thread which calls the run method defined in this class (CWCycloneServer),
	* and then block until the server is marked as ready.
	*/
	public void startup(String prefix) throws CycloneServerStartupFailException {
	
		JavaConnectorUtil.traceWrite(1,  prefix
									+ "Starting the Cyclone Server. Forking a separate thread");
		// A Thread can be started once only, so a second startup on this instance throws
		// IllegalThreadStateException.
		this.start();
		// Now we wait for the server to come up.	
		JavaConnectorUtil.traceWrite(1, prefix
									+ "Waiting for the Cyclone Server to come up.");
		// Returns when the state is 1, and throws when run found the controller's init failing. The
		// wait ends on a notify of this lock, and a swallowed interrupt just re-checks the state.
		synchronized (mCycloneReadySemaphore) {
			while (true) {
				try {
					if (mCycloneReady == 0) {
						// Wait for a notification that the server is up
						mCycloneReadySemaphore.wait();
					} else if (mCycloneReady == 1) {
						return;
					} else {
						throw new CycloneServerStartupFailException();
					}
				} catch (InterruptedException e) {
				}
			}
		}
	} // startup

	/**
	 * When we call the start() method on CWCycloneServer in the startup() method, a new
	 * thread is forked which calls the run() method defined here. The run() method 
	 * registers the Cyclone client as document and event listener and then
	 * initializes the Cyclone server with the configured arguments.
	 */
	public void run() {
		CWCycloneUtil.getThreadName(mThreadName);
		// Needs init first. With no controller this line throws NullPointerException. Listeners
		// are attached before the controller's init runs.
		this.mCWCycloneServer.setDocumentListener(mCWCycloneClient);
		this.mCWCycloneServer.setEventListener(mCWCycloneClient);

		try {
			this.mCWCycloneServer.init(mArgsArray, mCWCycloneServer);	
		} catch (Throwable t) {
			JavaConnectorUtil.traceWrite(1, mThreadName + "Cyclone server failed to start: " + t);
			synchronized (mCycloneReadySemaphore) {
				if (mCycloneReady == 0) {
					mCycloneReady = 2;
					mCycloneReadySemaphore.notifyAll();
				}
			}
		}
	}

	/**
	 * This is the lock startup waits on. Notifying it after setCycloneReady releases startup.
	 */
	public Object getCycloneReadySemaphore(){  return mCycloneReadySemaphore; }

	public int  getCycloneReady() { return mCycloneReady; }
	/**
	 * Only moves the state to 1 and does not notify, so the caller must also notify the semaphore
	 * for startup to return.
	 */
	public void setCycloneReady() { mCycloneReady = 1;    }

	/**
	 * Requires init, and goes through the shared static controller.
	 */
	public String post(IntegrationDocument document, boolean appendOnly) throws RemoteException {
		return this.mCWCycloneServer.sendDocument(document, appendOnly);
	}

	public boolean getConnectorShutdownFlag() { 
		return this.mConnectorAgent.getShutdownFlag();
	}

	public void setConnectorShutdownFlag() {	
	    this.mConnectorAgent.setShutdownFlag();
	}

	/**
	 * This method shuts down the Cyclone server.If we have already shut the server down, we just return.
	 * If the server is not up, it cannot be shut down and we just return.
	 *
	 * @param logPrefix The trace log prefix.
	 */
	public void shutdown(String logPrefix) {
		
		// State 2 is set only at the end of this method, so repeat calls return here.
		if (mCycloneReady == 2) {
		  JavaConnectorUtil.traceWrite(1, logPrefix 
			                       + "Server already shutdown.");
			return;
		}
		// State 0 means the server was never marked up, so there is nothing to shut down.
		if (mCycloneReady != 1) {
     
      JavaConnectorUtil.traceWrite(1, logPrefix
                             + "Cannot shutdown server. Server is not in a state, from where it can be shutdown.");
			return;
		}

		JavaConnectorUtil.traceWrite(1, logPrefix
							                 + "Shutting down the Cyclone server.");
	
		// The client is detached, then the controller is shut down. The state becomes 2 only after
		// shutdown returns, so if it throws the state stays 1 and a later call tries again.
		mCWCycloneServer.removeEventListener(mCWCycloneClient);
		mCWCycloneServer.removeDocumentListener(mCWCycloneClient);
		mCWCycloneServer.shutdown(false);
    mCycloneReady = 2;
	} // shutdown

} // end CWCycloneServer
