package com.valredor.connectors.sap.jms;

/**
 * This class makes handling of TID entrys easyer.
 *
 */

public class TIDObject
{
	/**
	 * Members of TIDObject
	 */
	private String tid;
	/**
	 * Both constructors overwrite these field defaults.
	 */
	private String status = null;
	private String timeStamp = null;
	
	/**
	 * Constructor of the TIDObject object.
	 */
	public TIDObject() 
	{
		// Starts with empty strings, so the getters return non-null until a setter is given null.
		this.tid = "";
		this.status = "";
		this.timeStamp = "";;
	}

	/**
	 * Constructor of the TIDObject object.
	 */
	public TIDObject(String tid, String status, String time)
	{
		// Values are stored as given, null included; their format is not checked.
		this.tid = tid;
		this.status = status;
		this.timeStamp = time;
	}

	/**
	 * Gets the tID property of the TIDObject object.
	 * 
	 * @return The tID value
	 */
	public String getTID()
	{
		return tid;
	}

	/**
	 * Sets the tID property of the TIDObject object.
	 * 
	 * @param tid The new tID value
	 */
	public void setTID(String tid)
	{
		this.tid = tid;
	}

	/**
	 * Gets the status property of the TIDObject object.
	 * 
	 * @return The status value
	 */
	public String getStatus()
	{
		return status;
	}

	/**
	 * Sets the status property of the TIDObject object.
	 * 
	 * @param status The new status value
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}

	/**
	 * Gets the time property of the TIDObject object.
	 * 
	 * @return The time value
	 */
	public String getTime()
	{
		return timeStamp;
	}

	/**
	 * Sets the time property of the TIDObject object.
	 * 
	 * @param time The new time value
	 */
	public void setTime(String time)
	{
		this.timeStamp = time;
	}
}  /* end class TIDObject() */
