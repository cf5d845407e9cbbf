package com.valredor.oda.sapoda.borgen;

/**
 * This class formats attribute names for header, metadata, parameter lists,
 * and others, so they are unique, valid names
 * 
 */
public class SAPFormatAttribute {
	
	/**
	 * Null returns null and "" returns "". Each character that is not a letter or digit becomes
	 * '_', so "Order date" becomes "Order_date".
	 */
	public String formatAttributeName(String oldname) {
		String newname = null;
		
		if (oldname != null)
		{
			//preload buffer with old name
			StringBuffer buf = null;
			
			//set initial string buffer
			buf = new StringBuffer(oldname);
			//scan string for non alphanumeric characters,
			//replace non alphanumeric characters with underscore
			for (int i = 0; i<buf.length();i++)
			{
				if (!Character.isLetterOrDigit(buf.charAt(i))) 
					buf.setCharAt(i,'_');	
			}
			//set newname
			newname = buf.toString();
			
			//if the first character is a digit, then prepend "A_"
			if (buf.length() > 0 && Character.isDigit(buf.charAt(0)))
				newname = new StringBuffer().append("A_").append(newname.toString()).toString();
				
			// if the name starts with an underscore, prepend the letter A
			if (newname.startsWith("_")) {
				newname = new StringBuffer().append("A").append(newname).toString();
			}			
		}
		return newname;
	}
}
