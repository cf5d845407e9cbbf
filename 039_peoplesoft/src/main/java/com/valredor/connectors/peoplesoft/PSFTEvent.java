/*
 * Mutable holder for one event record: its ids, the object key, name and verb it refers to,
 * priority, time as a string, status code and comment, each with a plain getter and setter.
 */
package com.valredor.connectors.peoplesoft;

public class PSFTEvent
{
	private int eventId;                        
	private int connectorId;                        
	private String objectKey;                        
	private String objectName;                        
	private String objectVerb;                        
	private int priority;                        
	/**
	 * The time is kept as a String, so this class does no parsing or formatting of it.
	 */
	private String time;                        
	private int status;                        
	private String comment;                        

/**
 * Copies every argument into its field without validation, so null strings and any int values are
 * stored as given.
 */
public PSFTEvent (		
	int eventId,                        
	int connectorId,                        
	String objectKey,                        
	String objectName,                        
	String objectVerb,                        
	int priority,                        
	String time,                        
	int status,                        
	String comment                        
	)
 {
		this.eventId = eventId;                        
		this.connectorId = connectorId;                        
		this.objectKey = objectKey;                        
		this.objectName = objectName;                        
		this.objectVerb = objectVerb;                        
		this.priority = priority;                        
		this.time = time;                        
		this.status = status;                        
		this.comment = comment;                        
 }

/**
 * Leaves every int field at 0 and every String field null until the setters fill them in.
 */
public PSFTEvent()
{
}

public int getEventId()     
         {return  eventId;} 
                        
public int getConnectorId()     
         {return  connectorId;} 
                        
public String getObjectKey()     
         {return  objectKey;} 
                        
public String getObjectName()     
         {return  objectName;} 
                        
public String getObjectVerb()     
         {return  objectVerb;} 
                        
public int getPriority()     
         {return  priority;} 
                        
public String getTime()     
         {return  time;} 
                        
public int getStatus()     
         {return  status;} 
                        
public String getComment()     
         {return  comment;} 
                        
public void setEventId( int eventId)
         { this.eventId = eventId;} 

public void setConnectorId( int connectorId)
         { this.connectorId = connectorId;} 

public void setObjectKey( String objectKey)
         { this.objectKey = objectKey;} 

public void setObjectName( String objectName)
         { this.objectName = objectName;} 

public void setObjectVerb( String objectVerb)
         { this.objectVerb = objectVerb;} 

public void setPriority( int priority)
         { this.priority = priority;} 

public void setTime( String time)
         { this.time = time;} 

public void setStatus( int status)
         { this.status = status;} 

public void setComment( String comment)
         { this.comment = comment;} 

}
