/*
 * Holds one polled event record (ids, object key, name, verb, priority, time, status and comment)
 * and splits its object key into parts. getObjectKeys turns the key into either plain values or
 * name/value pairs, depending on the delimiter passed.
 */
package com.valredor.connectors.JDBC;

import java.util.StringTokenizer;
import java.util.Vector;

public class JDBCEvent
 {
	private int	eventId;
	private String 	connectorID;
	private String	objectKey; 
	private String 	objectName;
	private String 	objectVerb;
	private int 	priority;
	private String		time;
	private int 	status;
	private String	comment;
	
	/**
	 * Status codes for the status field; the two error states are negative, the others run from 0
	 * to 3.
	 */
	public static final int READYFORPOLL = 0;
	public static final int SENTTOICS = 1;
	public static final int NOSUBSCRFORBO = 2;
	public static final int INPROGRESS = 3;
	
	public static final int ERROR = -1;
	public static final int ERROR_SENDICS = -2;
	
	public JDBCEvent() {}
	
	/**
	 * Stores every argument as given with no checks; the no-argument constructor leaves strings
	 * null and numbers 0.
	 */
	public JDBCEvent(int eventId, 
			  String connectorID, 
			  String objectKey,
			  String objectName, 
			  String objectVerb, 
			  int priority, 
			  String time, 
			  int status,
			  String comment)
	{
		this.eventId = eventId;
		this.connectorID = connectorID;
		this.objectKey = objectKey;
		this.objectName = objectName;
		this.objectVerb = objectVerb;
		this.priority = priority;
		this.time = time;
		this.status = status;
		this.comment = comment;
	}
	 
	// Setters for each of the class variables 
	public void setEventId(int evId) {}
	public void setObjectKey(int ObjKey) {}
	public void setObjectVerb(String verb) {}
	public void setPriority(int pr) {}
	public void setDate(String tm) {
		// setDate writes the time field that getDate returns.
		time = tm;
	}
	public void setStatus(int st) {
		status = st;
	}
	public void setComment(String com) {}
 
	// Getters for each of the class variables
	public int getEventId() {
		return eventId; 
	}
	public String getConnectorID() { 
		return connectorID; 
	}
	public String getObjectKey() { 
		return objectKey; 
	}
	
	/**
	 * A delimiter of one character splits the key into strings; a longer one yields a Vector of
	 * two-element Vectors.
	 */
	public Vector getObjectKeys(String delimiter) {
		Vector retVect = null;
		if (delimiter.length() <= 1 && objectKey.indexOf(delimiter) == -1) {
			retVect = new Vector(1);
			retVect.add(objectKey);
			return retVect;
		} else if (delimiter.length() <= 1) {
			// StringTokenizer skips empty tokens, so key "a;;b" with ";" gives ["a","b"].
			StringTokenizer semiDelim = new StringTokenizer(objectKey, delimiter);
			String oneToken = null;
			int indx = 0;
			retVect = new Vector(5);
			while (semiDelim.hasMoreTokens()) {
				retVect.add(semiDelim.nextToken());
				indx++;
			}
		} 
		if (delimiter.length() > 1) {
			// The first character separates the two parts of a tuple,
			// the remaining characters delimit the tuples
			char tupDelim = delimiter.charAt(0);
			// Example: delimiter "=;" and key "id=5;type=A" give [["id","5"],["type","A"]].
			String objKey = delimiter.substring(1);
			StringTokenizer tupleDelim = new StringTokenizer(objectKey, objKey);
			String oneToken = null, firstTuple = null, secondTuple = null;
			Vector oneTuple;
			int indx;
			// Batch of object key elements
			retVect = new Vector(5);
			while (tupleDelim.hasMoreTokens()) {
				oneToken = tupleDelim.nextToken();
				indx = oneToken.indexOf(tupDelim);
				// A tuple lacking the separator makes indexOf return -1 and substring throw
				// StringIndexOutOfBoundsException; only the first separator splits, so "a=b=c"
				// gives ["a","b=c"].
				firstTuple = oneToken.substring(0, indx);
				indx++;
				secondTuple = oneToken.substring(indx);
				oneTuple = new Vector(2);
				oneTuple.add(firstTuple);
				oneTuple.add(secondTuple);
				retVect.add(oneTuple);
			}
		} // End of length() > 1
    	return retVect;
	}
	
	public String getObjectName() { 
		return objectName; 
	}
	public String getObjectVerb() { 
		return objectVerb; 
	}
	public int getPriority() { 
		return priority; 
	}
	public String getDate() {
		return time;
	}
	public int getStatus() { 
		return status; 
	}
	public String getComment() {
		return comment;
	}
	 
}
