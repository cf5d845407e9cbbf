package com.valredor.connectors.sap.sapalemodule;

public class MQMessageRecord{

    String msgID;
    MQWorkunit workunit;
	boolean SUCCESS = false;  //Status Code Success
	boolean FAILURE = false;  //Status Code Failure
	boolean UNSUB = false; //Status Code Unsubscribed
	boolean PARTIAL = false; //Status Code partial
        
    MQWorkunit [] workunits;
        
	//Get message status
	public String getStatus(){
		
		// Precedence is partial, then fail, then unsubscribed. With no flag set the result is
		// success.
		String status = "success";
		
		if(PARTIAL)
			status = "partial";
		else if(FAILURE)
			status = "fail";
		else if(UNSUB)
			status = "unsubscribed";
		else{
			status = "success";
		}
		
		return status;
	}

}
