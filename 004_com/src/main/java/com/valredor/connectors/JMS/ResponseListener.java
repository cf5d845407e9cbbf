package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ResponseListener implements MessageListener
{
	protected static final String traceID = "ResponseListener";
	
	// This thread represents the request that is currently in progress.
	private Thread requestThread = null;
	
	// Caches the response message.
	private Message responseMessage = null;
	
	public ResponseListener(Thread thisRequest)
	{
		// Save the thread representing the request that needs to be notified when a response comes in.
		requestThread = thisRequest;
	}	

	public void onMessage(Message response)
	{
		WrapperUtil.traceEnter(traceID, "onMessage for message " + WrapperUtil.descr(response));
		
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite( 5, traceID + ": Received response message:\n" + MessageUtil.dumpMessage(response) );
		
		// The response is stored before the interrupt so that the woken request thread finds it
		// through getResponseMessage.
		this.responseMessage = response;
		
		JavaConnectorUtil.traceWrite(5, traceID + ": Notifying " + requestThread + " of response." );
		
		// Notify the request that its response has arrived by interrupting its thread.
		requestThread.interrupt();
		
		WrapperUtil.traceExit(traceID, "onMessage for message " + WrapperUtil.descr(response));
	}

	public Message getResponseMessage()
	{
		// Stays null until onMessage has run.
		return this.responseMessage;
	}

}
