/*
 * Holds one polled event record: its ids, object key, name, verb, priority, a time string, an
 * integer status code and a comment. The full constructor fills the fields and the getters read
 * them back; setDate and setStatus update the time and status. getObjectKeys splits the stored key
 * by a delimiter string. A one-character delimiter gives a flat list of tokens, and a longer one
 * gives a list of name/verb pairs.
 */
package com.valredor.connectors.JDBC;

import java.util.StringTokenizer;
import java.util.Vector;

public class JDBCEvent {
    public static final String COPYRIGHT =  "(C) Copyright IBM Corporation 2003.";	
    private String eventId;
    private String connectorID;
    private String objectKey;
    private String objectName;
    private String objectVerb;
    private int  priority;
    private String time;
    private int status;
    private String comment;

	// Static
	public static final int READYFORPOLL = 0;
	public static final int SENTTOICS = 1;
	public static final int NOSUBSCRFORBO = 2;
	public static final int INPROGRESS = 3;
	public static final int ERROR = -1;
	public static final int ERROR_SENDICS = -2 ;

    public JDBCEvent() {

	}

    public JDBCEvent(String eve_Key, String p_ConnectorID,
								       String obj_Key,
								       String obj_name,
								       String obj_verb,
								       int priority_val,
								       String str_time,
								       int int_status,
								       String str_comment) {
		// assign values here

		eventId = eve_Key;
		connectorID = p_ConnectorID;
		objectKey = obj_Key;
		objectName = obj_name;
		objectVerb = obj_verb;
		priority = priority_val;
		time = str_time;
		status = int_status;
		comment = str_comment;
    }
    
	// setters
	public void setEventId(int eve_id){}

	public void setObjectKey(int obj_Key){}

	public void setObjectVerb(String obj_verb){}

	public void setPriority(int priority_val){}

	public void setDate(String date_time){
	  time = date_time;
	}

	public void setStatus(int str_status){
	  status = str_status;
	}

	public void setComment(String str_comment){}


	// getters
	public String getEventId(){
	  return eventId;
	}

	public String getConnectorID(){
	  return connectorID;
	}

	public String getObjectKey(){
	  return objectKey;
	}
	
	public Vector getObjectKeys(String delim)
	{
		Vector retVal = null;
		// A one-character delimiter that is absent from the key returns the whole key as the only
		// element. objectKey must be non-null here, or indexOf throws.
		if(delim.length() <= 1 && (objectKey.indexOf(delim) == -1))
		{
		    retVal = new Vector(1);
			retVal.add(objectKey);
			return retVal;
		}
		
		if(delim.length() <= 1)
		{
			// StringTokenizer skips empty tokens, so the key "a,,b" with "," yields [a, b].
			StringTokenizer st = new StringTokenizer(objectKey, delim);
			int index = 0;
			retVal = new Vector(5);
			while(st.hasMoreTokens())
			{
				final String tkn = st.nextToken();
				retVal.add(tkn);
				index++;
			}
		}
		
		// first character separates name and verb, the rest separates the pairs
		if(delim.length() > 1)
		{
			int idx;
			Vector vec;
			String tkn;
		    // Example: the delimiter ":;" with the key "Cust:Create;Order:Update" gives [[Cust,
		    // Create], [Order, Update]]. Every character after the first is a pair separator. A
		    // pair with no ':' makes indexOf return -1, and substring(0,-1) then throws.
		    String tmpDelim = delim.substring(0,1);
		    String tmpRest  = delim.substring(1);
		    StringTokenizer st = new StringTokenizer(objectKey,tmpRest);
		    retVal = new Vector(5);
		    while(st.hasMoreTokens())
		    {
		    	tkn = st.nextToken();
		    	idx = tkn.indexOf(tmpDelim);
		    	String obName = tkn.substring(0,idx);
		    	String verbName = tkn.substring(idx+1);
		    	vec = new Vector(2);
		    	vec.add(obName); vec.add(verbName);
		    	retVal.add(vec);
		    }
		}
		
		return retVal;
	}

	public String getObjectName(){
	  return objectName;
	}

	public String getObjectVerb(){
	  return objectVerb;
	}

	public int    getPriority(){
	  return priority;
	}

	public String getDate(){
	  return time;
	}

	public int    getStatus(){
	  return status;
	}

	public String getComment(){
	  return comment;
	}
}
