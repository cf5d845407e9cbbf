/*
 * Encodes a string for form-style URLs. Digits, ASCII letters, '-', '_', '.' and '*' are kept, and
 * space becomes '+'. Every other character is turned into its UTF-8 bytes, each written as '%'
 * plus two uppercase hex digits. The static block fills keep once, and encode checks each char
 * against it.
 */
package com.valredor.connectors.TPI.utility;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

//-----------------------------------------------------------------------------
// Custom URLEncoder. Characters that are not kept are written as
// percent-escaped UTF-8 bytes.
//------------------------------------------------------------------------------


public class URLEncoder {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	private URLEncoder() { }
 
        /**
         * The gap from an uppercase to a lowercase ASCII letter is 32, so one loop over 'A'..'Z'
         * also marks 'a'..'z'.
         */
        static final int dif = 'a' - 'A';
        static BitSet keep = new BitSet(256);
        static final char space = ' ';
        static final char plusSign = '+';
       static final char percentSign ='%';
	
        static {

            // digits
            for (int i = '0'; i <= '9'; i++) {
                keep.set(i);
            }
 
            for (int i = 'A'; i <= 'Z'; i++) {
                keep.set(i);
                keep.set(i+dif);
            }
 	// space
           keep.set(space);

            //  -.*_
            keep.set('-');
            keep.set('_');
            keep.set('.');
            keep.set('*');
        } 
 
        /**
         * s must not be null, since s.length() is called at once.
         */
        public static String encode(String s) {
            StringBuffer out = new StringBuffer(s.length());
            for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		if (keep.get(c)) {
			
                	if(c==space)
                		c=plusSign;

        	   	out.append((char) c);
                }
                else
                {
                	String ch = String.valueOf(c);
                	// A surrogate pair is encoded as one unit, so its four UTF-8 bytes stay
                	// together; for example, U+1F600 gives %F0%9F%98%80.
                	if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
                		ch = s.substring(i, i + 2);
                		i++;
                	}
                	try 
                	{
				byte[] bytes = ch.toString().getBytes("UTF8");
				for (int j = 0; j < bytes.length; j++)
				{

					 // Each byte is split into its high and low nibble; & 0xf drops sign
					 // extension, so byte 0xC3 (-61) gives 'c' and '3'.
					 char myHexDigit1 = Character.forDigit(((bytes[j]>>4) & 0xf), 16);
					 char myHexDigit2 = Character.forDigit((bytes[j] & 0xf), 16);
                    				
					// forDigit returns lowercase 'a'..'f', and subtracting 32 makes them
					// uppercase, so 'é' encodes as %C3%A9.
					if (Character.isLetter(myHexDigit1))
                                                 		myHexDigit1 -= ('z' - 'Z');
					if (Character.isLetter(myHexDigit2))
                            					 myHexDigit2 -= ('z' - 'Z');	
                    				  
					out.append(percentSign);
					out.append(myHexDigit1);
					out.append(myHexDigit2);
				}
                	}
                	catch (UnsupportedEncodingException uee) { 
                		//cannot happen
                	}
                }
	    }
            return out.toString();
        }
 
}
