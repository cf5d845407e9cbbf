package com.valredor.connectors.TPI.cyclone;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.TPI.ConnectorAgent;
import com.valredor.connectors.TPI.exceptions.CycloneConfigFailException;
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
 * CWCycloneServer is responsible for starting Cyclone as a separate thread.
 */
public class CWCycloneServer extends Thread{
 
    /**
     * Holds the string representation of the input args to the CTGCycloneServer
     */
    private String mServerArgs;
    
    /**
     * The same name is also given to the Thread itself through super.
     */
    private String mThreadName;
    
    /**
     * Args-array to be passed as input to the CTGCycloneServer. It is computed from mServerArgs
     */
    private String[] mArgsArray;
    
    /**
     * Holds an Integer value indicating whether cyclone server is ready
     */
    private int mCycloneReady = 0;
    
    /**
     * Lock object on which the connector waits for the Cyclone startup notification
     */
    private static Object mCycloneReadySemaphore = new Object();			
    
    /**
     *This holds the reference to the Cyclone server, which can be used future interaction with the Cyclone Server
     */
    private static CyberVanController mCWCycloneServer = null;			
    
    /**
     *Holds reference to the Connector Agent, which is used to get and set the connector shutdown flag
     */
    private ConnectorAgent mConnectorAgent = null; 
    
    /**
     * This is a reference to the Connector Client. It is registered with the Cyclone server as document and event listener
     */
    private CWCycloneClient mCWCycloneClient = null;
    
    /**
     * This is used to deposit the received document from Cyclone in the mailbox and to notify the polling thread about its arrival
     */
    private CWDocMailBox mDocMailBox = null;
    
    /**
     * This is used to notify and set the MDN-Received (success retrieval and verification/failure) for a document, if request to Cyclone has been made for that document by the connector
     */
    private CWMDNMailBox mMDNMailBox = null;
    
    /**
     *This is used to deposit the error, if a document got error for not being able to locate the partner, or to package or to process
     */
    private CWErrorMailBox mErrorMailBox = null;
    
    
    /**
     * Constructor
     * @param mConnectorAgent
     * @param mDocMailBox
     * @param mMDNMailBox
     * @param mErrorMailBox
     */
    public CWCycloneServer(ConnectorAgent mConnectorAgent,  CWDocMailBox mDocMailBox, CWMDNMailBox mMDNMailBox, CWErrorMailBox mErrorMailBox)
    {
        super("CycloneServer");
        mThreadName = "CycloneServer";		
        this.mConnectorAgent = mConnectorAgent;
        this.mDocMailBox = mDocMailBox;
        this.mMDNMailBox = mMDNMailBox;
        this.mErrorMailBox = mErrorMailBox;
    }
    
    

    /**
     * Converts the input args string into the args array to pass to CTGServer's init
     */
    private void setCycloneServerArgs(String threadName)
    {
    	// Splits CycloneServerArgs on ';'. "a;;b" gives ["a","","b"], while "a;" gives ["a"]
    	// because a trailing separator adds no element.
    	int start, pos;
    	Vector vec;
    	mServerArgs = JavaConnectorUtil.getConfigProp("CycloneServerArgs");
    	
    	//use a default value for server args if none given or if none found
    	if( mServerArgs == null || mServerArgs.length() <= 0 )
    		mServerArgs = "-console";	//if null, then use the default value
    	JavaConnectorUtil.traceWrite(5, threadName + "Using " +mServerArgs + " for the connector property 'CycloneServerArgs'");
    	//convert into an array of arguments for passing to init
    	start = pos = 0;
    	vec = new Vector();
    	
    	while( start < mServerArgs.length() )
    	{
    		// No separator is left; the remainder after start is added as the last argument below.
    		if( (pos=mServerArgs.indexOf(';', start)) < 0 )
    			break;
    		
    		vec.addElement(mServerArgs.substring(start, pos));
    		
    		start = pos + 1;
    	}
    	
    	if( start < mServerArgs.length() )	//last arg
    		vec.addElement(mServerArgs.substring(start));
    	
    	mArgsArray = new String[vec.size()];
    	
    	for( int i = 0 ; i < vec.size() ; ++i)
    		mArgsArray[i] = (String) vec.elementAt(i);
    }    
    
    /**
     * Initializes the Cyclone Server
     *
     */
    public void init(String threadName) throws CycloneConfigFailException
    {
    	JavaConnectorUtil.traceWrite(5, threadName + "Inititalizing Cyclone server.");	 
    	setCycloneServerArgs(threadName);
    	//create a connector client configured to communicate with this connector
        
    	try
    	{
    		// The controller is only constructed here. Its init, which starts Cyclone, runs later
    		// in run() on this thread.
    		mCWCycloneServer = new CyberVanController();
    		mCWCycloneClient = new CWCycloneClient(this, this.mDocMailBox, this.mMDNMailBox, this.mErrorMailBox);
    	}
    	catch(RemoteException re)
    	{
    		// A RemoteException from either constructor is logged and surfaces as a configuration
    		// failure.
    		ConnectorMessageUtil.logMsg(33001, 6, threadName, re.getMessage());
    		throw new CycloneConfigFailException();
    	}
    	
    	JavaConnectorUtil.traceWrite(5, threadName + "Cyclone server initialized.");
    	return;
    }
    
    /**
     * Start the server, get started as a separate thread.
     * Waits for the Cyclone Server to get Started
     */
    public void startup(String threadName)
    {
    		// init must run first, because run() uses mCWCycloneClient and mArgsArray.
    		// Thread.start may be called only once, so a second startup throws
    		// IllegalThreadStateException.
    		JavaConnectorUtil.traceWrite(1, threadName + "Starting the Cyclone Server. Forking a separate thread");    	
    		start();//invoke run
    		
    		JavaConnectorUtil.traceWrite(1, threadName + "Waiting for the Cyclone Server to come up.");
    		//wait for notification from server
    		synchronized(mCycloneReadySemaphore){
    			// The flag is rechecked after every wake, so spurious wakeups and interrupts just
    			// lead back to wait. Interrupts are swallowed, and this returns only once the flag
    			// is no longer 0 (1 on success, 2 if startup failed).
    			while(true)
    			{
    				try
    				{
    					if (mCycloneReady == 0)	//Cyclone startup not completed
    					{	
    						mCycloneReadySemaphore.wait();
    					}
    					else	//Cyclone Startup completed, or failed
    					{
    						return;
    					}
    				}	
    				catch(InterruptedException e)
    				{	
    				}	
    			}
    		}
    }
    

    /**
     * This runs in a separate thread of its own. This in turn is invoked by the connector.
     * This calls the CyberVanController.init to start the server
     */
	@Override
    public void run()
    {
    	CWCycloneUtil.getThreadName(mThreadName);
    	//There is no single notification that one can configure the connector client for, when the Cyclone server startup has been completed.
    	//Therefore the wakeup of the waiting connector thread will be done by the connector client itself.
    	
    	
    	mCWCycloneServer.setDocumentListener(this.mCWCycloneClient);
    	mCWCycloneServer.setEventListener(this.mCWCycloneClient); 
    	
    	try
    	{
    		mCWCycloneServer.init(mArgsArray,mCWCycloneServer);
    	}
    	catch(Throwable t)
    	{
    		JavaConnectorUtil.traceWrite(1, mThreadName + "Cyclone server failed to start: " + t);
    		setConnectorShutdownFlag();
    		synchronized(mCycloneReadySemaphore)
    		{
    			mCycloneReady = 2;	//startup failed, mark as gone down
    			mCycloneReadySemaphore.notifyAll();
    		}
    	}
    	
    	return;
    }
    

    /**
     * 
     * @return Object to be treated as semaphore. Connector thread can get blocked on it for a startup notification from Cyclone
     */
    public Object getCycloneReadySemaphore()
    {
    	return mCycloneReadySemaphore;
    }
    /**
     * 
     * @return This returns the state of the Cyclone server.
     * Following values are possible:
     * 0: not started
     * 1: completed successfully
     * 2: shut down
     */
    public int getCycloneReady(){
    	return mCycloneReady;
    }
    
    /**
     * This changes the Cyclone ready flag to completed successfully
     *
     */
    public void setCycloneReady(){
    	// Called by the client while it holds mCycloneReadySemaphore, just before notify.
    	this.mCycloneReady = 1;//completed successfully	
    }
    
    /**
     * Delegate the post-call to the underlying cyclone server.
     * @param doc
     * @param deferred
     * @return
     * @throws RemoteException
     */
    public String post(IntegrationDocument doc, boolean deferred) throws RemoteException
    {	
    	return mCWCycloneServer.sendDocument( doc, deferred );
    }
    
    public boolean getConnectorShutdownFlag()
    {
    	return mConnectorAgent.getShutdownFlag();
    }
    
    /**
     * Set by the client on a fatal persist error or when Cyclone shuts down on its own.
     */
    public void setConnectorShutdownFlag()
    {
    	mConnectorAgent.setShutdownFlag();
    }
    
    /**
     * Shuts down the Cyclone Server
     *
     */
    public  void shutdown(String threadName)
    {
    	// State 2 means already down. Shutdown proceeds only from state 1, so a call before
    	// startup completes or a second call is a traced no-op.
    	if( mCycloneReady == 2 )
	    { 
	    	JavaConnectorUtil.traceWrite(1, threadName + "Server already shutdown.");
	    	return;
	    }
	    
	    if( mCycloneReady != 1 )
	    {
	    	JavaConnectorUtil.traceWrite(1, threadName + "Cannot shutdown server. Server is not in a state, from where it can be shutdown.");
	    	return;
	    }
    	
    	JavaConnectorUtil.traceWrite(1, threadName + "Shutting down the Cyclone server.");

    	//remove Cyclone client from listing of event/document-listeners, so on shutting down the server, the client does not get any notification
    	mCWCycloneServer.removeEventListener(mCWCycloneClient);
    	mCWCycloneServer.removeDocumentListener(mCWCycloneClient);
    	
    	//we pass false for the shutdown parameter, we are not performing force shutdown
    	mCWCycloneServer.shutdown(false); 
    	// Set after the controller shutdown returns, so that a later call takes the early return
    	// above.
    	mCycloneReady = 2; //mark as already gone down
    }
}//end of CWCycloneServer
