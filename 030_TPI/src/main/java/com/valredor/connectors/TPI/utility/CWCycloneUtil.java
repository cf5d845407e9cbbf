package com.valredor.connectors.TPI.utility;

import java.util.Locale;

/**
 *This class contains numerous helper methods that can be used by either the Monitor or CollabAgent.
 */
public class CWCycloneUtil
{
  /**
   * Copyright text
   */
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002, 2003.";
  public static final String LOCALEPROPERTY = "Locale";
  public static final String ENCODINGPROPERTY = "DataEncoding";
  public static final String DEFAULTDATAENCODING = null;
      
  //============================================================================
  // Common Monitor/Agent methods
  //============================================================================

  /**
   * Gets the thread name. Returns the passed in name if no name is found.
   *
   * @return Returns the active thread name
   *
   * @see #getThreadName(String aThreadName)
   * @see #getThreadName()
   */

  public static String getThreadName(String aThreadName)
  {
    // The result always ends in ": " so it can prefix trace text directly. A thread named "Poller"
    // gives "Poller: ".
    String threadName;
    threadName = Thread.currentThread().getName();

    if ( threadName == null )
    {
      threadName = aThreadName;
    }
    return threadName + ": ";
  } // end of getThreadName()

  /**
   * Gets the thread name. Returns a empty string if no name is found.
   *
   * @return Returns the active thread name
   *
   * @see #getThreadName(String aThreadName)
   */

  public static String getThreadName()
  {
    String threadName;
    threadName = Thread.currentThread().getName();

    if ( threadName == null )
    {
      threadName = ""; 
    }
    return threadName + ": ";
  } // end of getThreadName()
  
   /**
   * Gets the thread name for temp file name creation.
   *
   * @return Returns the active thread name
   *
   * @see #getThreadName(String aThreadName)
   */

  public static String getThreadNameForTempFile()
  {
    // No separator is added here, since the name goes into a file name. A null name becomes
    // "NoName".
    String threadName;
    threadName = Thread.currentThread().getName();

    if ( threadName == null )
    {
      threadName = "NoName"; 
    }
    return threadName;
  } // end of getThreadName()

  /**
   *Strips a file from the last extension in the file-name (e.g. /dir.blah/fn.ext return /dir.blah/fn)
   */
  public static String removeExtension(String aInputFileName)
  {
    String     returnFileName = "";
    
    // The cut is at the last dot in the whole string, not only in the last path part. Callers here
    // pass bare file names. "07.07.00_14.20.15.event" becomes "07.07.00_14.20.15", "file." becomes
    // "file", and a name with no dot is returned unchanged.
    int loc = aInputFileName.lastIndexOf(".");
    if ( loc >= 0 )
    {
      returnFileName = aInputFileName.substring(0, loc);
    }
    else
    {
      returnFileName = aInputFileName;
    }
    
    return returnFileName;
    
  } // end of removeExtension


  /**
   * Helper method determines if the passed in string follows the convention required to get
   * a Locale. The Locale that this validation is for can vary according to the number of underscores
   * in the string - i.e. "en" or "en_us" or " _us" or "_us_ua"  or "en__inv.
   * 
   * This method will not validate that an ISO-3166 standard country code is used. As well, this method 
   * will not validate that the language used exists.
   * Valid chars: a-z, A-Z, "_" underscore. No more than 2 underscores are permited.
   *
   */
  public static final boolean isValidLocString(String aLocStr)
  {
    // Null or one character can never form a locale.
    if (aLocStr == null || aLocStr.length() < 2)
      return false;
    int numUnderscores = 0;
    
    // Process the string.
    for (int x = 0; x < aLocStr.length(); x++)
    {
      char currenntChar = aLocStr.charAt(x);
      // check a-z
      if (('a' <= currenntChar) && (currenntChar <= 'z'))
        continue;
      // check A-Z
      if (('A' <= currenntChar) && (currenntChar <= 'Z'))
        continue;
      
      // Where the underscores sit is not checked here; getLocaleFromString() handles the
      // placement.
      if (currenntChar == '_')
      {
        numUnderscores++;
        continue;
      }
      return false;
    }
    
    // if there are more than 2 underscores, or no underscores, and the string length is not 2 return false
    // - e.g. not enough info to make up a Locale 
    if ((numUnderscores > 2) || (numUnderscores == 0 && aLocStr.length() != 2))
       return false;
      
    return true;
    
  } // end isValidLocString()
  
  /**
   * Helper method that is used to create a Locale class from a String by determining 
   * if the passed in string follows the convention required to get
   * a Locale.
   * 
   * Requirements: all string values must be a-z || A-Z || _ ... 
   * - e.g. characters and underscores only.
   * - '_' underscores are used to separate Language_COUNTRY_variant.
   * <p>
   * If a string is valid, create a Locale and returns that Locale.
   * If a Locale can't be created null is returned.	
   */
  public static final Locale getLocaleFromString(String aLocaleStr)
  {
    // Check if string valid.
    if (isValidLocString(aLocaleStr) == false)
      return null;
    
    // the Locale parse variables    
    int firstLoc      = -1;
    int secondLoc     = -1;
    String language   = "";
    String country    = "";
    String variant    = "";
    
    try
    {
      // start searching in the string for the substring variable values
      firstLoc = aLocaleStr.indexOf("_");
      
      // First substring is in the string by its self
      // Given the conditions in the prior if statement, 
      // at this time the length of the string must be exactly 2
      if (firstLoc == -1 && aLocaleStr.length() == 2)
      {
        // assume en ... 2 char code for language 
        language = new String(aLocaleStr);
        // Case 1: a 2-letter string with no underscore is a language only, e.g. "en".
        return new Locale(language, country, variant);
      }
  
      // _?-?* fll in the language to be blank
      if ((firstLoc == 0) && (aLocaleStr.length() >= 3))
      {
        // Ok so there is a _ and at least 1 char beyond the _. 
        secondLoc = aLocaleStr.indexOf("_", 1); // find the next one
        
        // "__x" is rejected here: two leading underscores leave no country.
        if (secondLoc == (firstLoc+1))
        {
          // this means no country code or Variant values. Error
          return null;
        }
        
        // Case 2, no language: "_US" gives country "US", and "_US_WIN" below gives country "US"
        // with variant "WIN".
        if ((secondLoc == -1) && (aLocaleStr.length() == 3))
        {
          // this is the only 1 of this kind which works
          country = aLocaleStr.substring(1, 3);  
        }
        
        if ((secondLoc == (firstLoc+3)) && (aLocaleStr.length() >= (secondLoc+1)))
        {
          country = aLocaleStr.substring(1, 3);
          variant = aLocaleStr.substring(secondLoc+1);
        }

        // Now create and return the Locale
        return new Locale(language, country, variant);
      }
      
      // Check for cntry_variant or variant only.
      if ((firstLoc == 2) && (aLocaleStr.length() > 3))
      {
        // Case 3: a 2-letter language first. "en_US" gives en/US, "en_US_x" adds variant "x", and
        // "en__x" gives en with variant "x" and no country.
        language = aLocaleStr.substring(0,2);
        // look for the second _
        secondLoc = aLocaleStr.indexOf("_", (firstLoc+1));
        // accept if there is no more _, but 5 chars or if 
        // there is a _ 3 characters after the first _.
        if ((secondLoc == -1 && aLocaleStr.length() == 5) ||
            (secondLoc == (firstLoc+3)))
          country = aLocaleStr.substring(3, 5);
        
        // finally substring out the variant
        if ((secondLoc > firstLoc) && (aLocaleStr.length() > (secondLoc+1)))
          variant = aLocaleStr.substring(secondLoc+1);
          
        // Now create and return the Locale
        return new Locale(language, country, variant);
      }
    }
    catch (Exception e)
    {
      // Any substring failure on an odd layout yields null, the same as an invalid string.
      return null;
    }
    
    // Forms not covered above, such as a 3-letter language like "eng_US" or the string "en_", give
    // null.
    return null;
  } // end of getLocaleFromString()

} // end of class CWCycloneUtil
