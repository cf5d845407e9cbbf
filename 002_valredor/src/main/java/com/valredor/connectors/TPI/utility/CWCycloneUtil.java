package com.valredor.connectors.TPI.utility;

/**
 * CWCycloneUtil is a utility class and currently only provides for
 * Thread Name look up.
 * 
 */

public class CWCycloneUtil {
	
	/**
	 * Return the current Thread name followed by ": ". If the name is null, the
	 * <code>strNoName</code> value set by the caller is used instead.
	 * 
	 * @param		strNoName, which is the string that the caller method assigns if there is no thread name.
	 * @return      String, name of the thread in which this method is called.
	 */
	public static String getThreadName(String strNoName){
		String tName = Thread.currentThread().getName();
		if(tName == null)tName = strNoName;
		// The ": " suffix lets the result prefix trace text directly, for example "main: ".
		return tName + ": ";
	}
	
	public static String getThreadName(){
		String tName = Thread.currentThread().getName();
		if(tName == null) tName = "";
		return tName + ": ";
	}
	
	
	/**
	 * Unlike getThreadName, this returns the bare name with no ": " suffix, and a null name falls
	 * back to "NoName".
	 */
	public static String getThreadNameForTempFile(){
		String tName = Thread.currentThread().getName();
		if(tName == null){tName = "NoName";}
		return tName;
	}

}
