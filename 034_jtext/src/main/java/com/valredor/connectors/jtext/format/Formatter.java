/*
 * Converts between a business object and a packed string, and serves as the base that concrete
 * formatters extend with the actual parse and format logic. The static getFormatter factories read
 * the subclass class name from meta-object configuration, create it reflectively, give it a role
 * (Parsing for event input, Formatting for output) and let it read its own properties. Callers
 * load input with getBO or setBO, then call getBOValue or getBOString. The Workunit form of
 * getBOValue and getBOString(boolean) publish a result under a lock that another thread collects
 * through waitForCompletion. The working fields are transient, so Java serialization keeps only
 * the component name and the result state.
 */
package com.valredor.connectors.jtext.format;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.jtext.MOManager;
import com.valredor.connectors.jtext.Workbin2;
import com.valredor.connectors.jtext.Workunit;
import com.valredor.connectors.jtext.exception.CW_BOFormatException;
import com.valredor.connectors.jtext.exception.CW_ConfigException;
import com.valredor.connectors.jtext.exception.CW_EndOfBOException;
import com.valredor.connectors.jtext.exception.CW_SubscriptionException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.Serializable;

/**
 * Base class for formatters. 
 * Concrete subclasses implement getStringFromBO (BO -> String(packed buff)) and getBOFromString (String(packed buff) -> BO).
 */
  abstract public class Formatter implements Serializable{

	/**
	 * Role markers held in mFormattingRole: Parsing means string to business object, Formatting
	 * means business object to string, and Neutral is the value before either role is set.
	 */
	protected static final char Neutral = (char) 0x00;
	protected static final char Parsing = (char) 0x01;
	protected static final char Formatting = (char) 0x02;

  	protected String mComponentName;
  	
    protected transient String mBOName;
    protected transient String mBOString;
    protected transient BusinessObjectInterface mBO;
	/**
	 * Subclasses fill this in getStringFromBO, because getBOString reads it right after that call;
	 * if it is still null, toString throws and the failure is caught and logged.
	 */
	protected transient StringBuffer mBOStringBuffer;
    transient char mFormattingRole = Neutral;
    
   /**
    * Result codes for formatResult; FORMAT_NOT_COMPLETED is the "no result yet" state that keeps
    * waitForCompletion blocked.
    */
   private static int FORMAT_SUCCEEDED = 0;
   private static int FORMAT_FAILED    = -1;
   private static int FORMAT_NOT_COMPLETED    = -2;
   
   private int formatResult    = FORMAT_NOT_COMPLETED;
    /**
     * Used only as a monitor for formatResult, so setFormatResult and waitForCompletion must both
     * lock it.
     */
    private Object semaphore = new Object[0];
	
    /**
     * When true, waitForCompletion reports -2 instead of a success or failure code and then clears
     * the flag.
     */
    private boolean mbIOError = false;
    
  protected transient Workunit mWorkUnit;

	public static final char eventFormatType = 0;
	public static final char outputFormatType = 1;
	protected static final String regKey = "Registration";
  
	public void setComponentName(String aCompName) {
		mComponentName = aCompName;
	}

	public String getComponentName() {
		return mComponentName;
	}

  /**
   * Only stores the input and switches to parsing; the conversion itself happens later in
   * getBOValue.
   */
  public void getBO(Workunit aWorkUnit) {
    mBOString = aWorkUnit.boString;
    mFormattingRole = Parsing;
    this.mWorkUnit = aWorkUnit;
  }

  /**
   * Stores the string to be converted to a Business Object
   * and switches the formatter to the parsing role.
   *
   * @param aWorkUnit - work unit the string belongs to
   * @param boString - String to be converted to Business Object
   */
  public  void getBO(Workunit aWorkUnit,String boString) {

    this.mBOString = boString;
    mFormattingRole = Parsing;
    this.mWorkUnit = aWorkUnit;
  }

  /* 
   * Sets the business object.
   */
  public void setBO(BusinessObjectInterface aBO) {
    this.mBO = aBO;
    mFormattingRole = Formatting;
  }

public void getBOValue () {
  
  try { 
  // The string argument is null here, so the input is the text that getBO stored earlier in
  // mBOString.
  mBO = getBOFromString(null,true);
  // Level 5 tracing dumps the whole object, while level 3 logs only its name and verb.
  if (JavaConnectorUtil.isTraceEnabled(5)) {
    JavaConnectorUtil.traceWrite(5, new StringBuffer().append(ConnectorUtil.NEWLINE).append(this
            .getClass().getName()).append("  created BO  ").append(
            ConnectorUtil.NEWLINE).append(mBO.dump()).append(ConnectorUtil
            .NEWLINE).append("  SUCCSESSFULLY").toString());
  } else if (JavaConnectorUtil.isTraceEnabled(3)) {
    JavaConnectorUtil.traceWrite(3, new StringBuffer().append(ConnectorUtil.NEWLINE).append(this
            .getClass().getName()).append("Created BO = ").append(mBO.getName())
            .append(".").append(mBO.getVerb()).append("  SUCCSESSFULLY")
            .toString());
  }
  }
  catch (Exception e) {
    // The failure is only logged: mBO keeps its earlier value and no result is published, so no
    // waiter is woken.
    Workbin2.generateAndLogMsg(120001,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
        new String[] {e.toString()});
  }
}

  public void setBOName(String aBOName) {
   mBOName = aBOName;
 }


public void getBOString () {
  
  try { 
  getStringFromBO(mBO, true);
  mBOString = mBOStringBuffer.toString();
  }
  catch (Exception e) {
    // A null mBOString marks a failed conversion for anyone reading the field afterwards.
    mBOString = null;
    Workbin2.generateAndLogMsg(120002,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
        new String[] {e.toString()});
  }
}
  
  void setFormattingRole (char aFormattingRole) {
    mFormattingRole = aFormattingRole;
  } 

 void setProperty (String aPropertyName, String aPropertyValue) {
	 try {
		 // Exceptions are logged by message and not rethrown, so the caller gets no sign of a
		 // failure.
		 readMOProperty(aPropertyName, aPropertyValue);
	 } catch (Exception ex) {
		 Workbin2.generateAndLogMsg(120003, 4,
				 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {ex.getMessage()});		 
	 }
 }
 

   /**
    * @param boString - String to be converted to Business Object
    * @param for_update - whether the BO is built for update
    */
   protected abstract BusinessObjectInterface getBOFromString(String boString, boolean for_update)
   throws CW_BOFormatException,CW_EndOfBOException, CW_SubscriptionException;
   
   /**
    * @param bo - business object to be converted to string
    * @param for_update - whether the string needs to be used for update
    */
   protected abstract void getStringFromBO(BusinessObjectInterface bo, boolean for_update)
   throws CW_BOFormatException;
   
   /**
    * @param moname - name of the meta object.
    * @param moproperty - property name to be read.
    */
   protected abstract void readMOProperty(String moname, String moproperty)
   throws CW_ConfigException;
   
   /**
    *	Clears the internal values.
    */
   protected abstract void clear();
  
   /**
	* Waits for the formatting to be completed. It is called from the caller's thread 
	* (for example, the queue thread of the component).
	* @return int formatting status [ 0 -SUCCESS, -1 Connector FAILED; -2 Connector IO FAILED ]
	*/
    public int waitForCompletion() {
     
      if (JavaConnectorUtil.isTraceEnabled(5)) {
          JavaConnectorUtil.traceWrite(5, "Formatter:: begin waitForCompletion for BO = {"+mBOName+"} .....");
      }
      
      synchronized(semaphore) {
        // The loop re-checks after every wake-up, so spurious wake-ups and swallowed interrupts
        // send the thread back to waiting.
        while((formatResult == FORMAT_NOT_COMPLETED))
          try {
		semaphore.wait();
		} catch (InterruptedException e){
		}
        int retVal = 0;
        
        if (mbIOError) {
        	retVal = -2;  // Connector IO FAILED
        	mbIOError = false;
        } else {
        	// Any stored result other than success, including FORMAT_FAILED (-1), is reported as
        	// -1.
        	retVal = FORMAT_SUCCEEDED == formatResult? 0 : -1;
        }
        // Resetting the result makes it single-use: if two threads wait and notifyAll wakes both,
        // the first consumes it and the second waits again for a new result.
        formatResult = FORMAT_NOT_COMPLETED;
        
        if (JavaConnectorUtil.isTraceEnabled(5)) {
	        JavaConnectorUtil.traceWrite(5, "Formatter:: done waiting.");
        }
        
        return retVal;
        
       }
   }
    
    
  public void getBOValue (Workunit aWU)
   throws CW_BOFormatException,CW_EndOfBOException, CW_SubscriptionException,Exception {
       
   try { 
      mBO = getBOFromString(null,true);
      if (JavaConnectorUtil.isTraceEnabled(5)) {
        JavaConnectorUtil.traceWrite(5, new StringBuffer().append(ConnectorUtil.NEWLINE).append(this
            .getClass().getName()).append("  created BO  ").append(
            ConnectorUtil.NEWLINE).append(mBO.dump()).append(ConnectorUtil
            .NEWLINE).append("  SUCCSESSFULLY").toString());
        } else if (JavaConnectorUtil.isTraceEnabled(3)) {
        JavaConnectorUtil.traceWrite(3, new StringBuffer().append(ConnectorUtil.NEWLINE).append(this
            .getClass().getName()).append("Created BO = ").append(mBO.getName())
            .append(".").append(mBO.getVerb()).append("  SUCCSESSFULLY")
            .toString());
        }
    // Hands the built object to the work unit and drops this formatter's reference, so the next
    // parse starts without it.
    aWU.bo = mBO;
    aWU.boName = mBO.getName();
    mBO = null;
    // mark formatting as completed
    setFormatResult(FORMAT_SUCCEEDED);

    } catch (CW_BOFormatException e) {
    	// Every failure path records a status and comment on the work unit, logs, publishes
    	// FORMAT_FAILED so waiters wake, and then rethrows.
    	aWU.status = Workunit.STATUS_FAIL_FORMATTER;
    	aWU.comment = e.getMessage();
        Workbin2.generateAndLogMsg(120004, 8,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString()});
        setFormatResult(FORMAT_FAILED);
        throw e;
    } catch (CW_EndOfBOException e) {
    	aWU.status = Workunit.STATUS_FAIL_FORMATTER;
    	aWU.comment = e.getMessage();
    	Workbin2.generateAndLogMsg(120002, 4,
    			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString()});
    	setFormatResult(FORMAT_FAILED);
    	throw e;
    } catch (CW_SubscriptionException e) {
        // Only subscription errors get the subscription status; every other error is marked as a
        // formatter failure.
        aWU.status = Workunit.STATUS_FAIL_SUBSCRIPTION;
        aWU.comment = e.getMessage();
        Workbin2.generateAndLogMsg(120002, 4,
        		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString()});
        setFormatResult(FORMAT_FAILED);
        throw e;
    } catch (Exception e) {
    	aWU.status = Workunit.STATUS_FAIL_FORMATTER;
    	aWU.comment = e.getMessage();
    	Workbin2.generateAndLogMsg(120002, 4,
    			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString()});
    	setFormatResult(FORMAT_FAILED);
      	throw e;
    }
  }

    
    /*
     * Factory API to create a formatter instance.
     * aCompName -- Component Name
     * aBOName -- Business Object Name
     * aFmtType -- format type: event, output
     * mop -- passed through to the MOManager lookups.
     */
    public static Formatter getFormatter(String aCompName, String aBOName, char aFmtType, int mop) throws Exception {
		String regName = null;
		int exchangeRole  = 0;
		String propName = null;

    
		// An unknown format type leaves regName and propName null and the role at 0, which is
		// Neutral.
		switch (aFmtType) {
			case eventFormatType:
				// The registration key is the format property name plus ".Registration", and its
				// config value is the class to instantiate.
				regName = MOManager.PROP_EVENT_FORMAT+"."+regKey;
				exchangeRole  = Parsing;
				propName = MOManager.PROP_EVENT_FORMAT;
				break;
			case outputFormatType:
				regName = MOManager.PROP_OUTPUT_FORMAT+"."+regKey;
				exchangeRole  = Formatting;
				propName = MOManager.PROP_OUTPUT_FORMAT;
				break;
			default: 
				break;
		}
    
		// This lookup sits outside the try, so its exceptions reach the caller without the 120005
		// log entry.
		String fmtClassName =  MOManager.getMOConfigValue(aCompName, aBOName, regName, mop);
		
		try {
			String toolName  = MOManager.getMOName(aCompName, aBOName, mop);
		    // Class.forName plus newInstance needs a public no-argument constructor, and the cast
		    // fails if the class does not extend Formatter.
		    Formatter formatter = (Formatter)Class.forName(fmtClassName).newInstance();
		    formatter.setFormattingRole((char) exchangeRole);
		    // The business object name is derived from the meta-object name, not taken from
		    // aBOName.
		    formatter.setBOName(MOManager.getBOforMO(toolName));
		    formatter.readMOProperty(toolName, propName);
		    return formatter;
		    
		}
		catch (Exception ex) {
			Workbin2.generateAndLogMsg(120005, 4,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {ex.getMessage()});
			// Rethrown after logging so the caller cannot continue with a missing formatter.
			throw ex;
		} 

    }
    
    /**
     * Unlike the factory above, the tool name itself becomes the business object name, and errors
     * inside the try are logged and turn into a null return.
     */
    public static Formatter getFormatter(String aToolName, char aFmtType) {
		String regName = null;
		Formatter formatter = null;
		
		int exchangeRole  = 0;
		String propName = null;
		
		switch (aFmtType) {
		case eventFormatType:
			regName = MOManager.PROP_EVENT_FORMAT+"."+regKey;
			exchangeRole  = Parsing;
			propName = MOManager.PROP_EVENT_FORMAT;
			break;
		case outputFormatType:
			regName = MOManager.PROP_OUTPUT_FORMAT+"."+regKey;
			exchangeRole  = Formatting;
			propName = MOManager.PROP_OUTPUT_FORMAT;
			break;
		default:
			break;
		}
		
		// This lookup is outside the try, so an unchecked exception from it escapes the method
		// instead of giving null.
		String fmtClassName =  MOManager.getMOConfigValue(aToolName, regName);
		try {
			formatter = (Formatter)Class.forName(fmtClassName).newInstance();
			formatter.setFormattingRole((char) exchangeRole);
			formatter.setBOName(aToolName);
			formatter.readMOProperty(aToolName, propName);
		}
		catch (Exception ex) {
			Workbin2.generateAndLogMsg(120005, 4,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {ex.getMessage()});
		}
		return formatter;
    }
    

  /**
   * Returns a local copy of the string; on failure it logs, returns null and publishes no result.
   */
  public String getBOString(boolean aBool)  {
      
    String boStr = null;
    
    try { 
	      getStringFromBO(mBO, true);
	      mBOString = mBOStringBuffer.toString();
	      boStr = mBOString;
	      
	      // mark formatting as completed
	      setFormatResult(FORMAT_SUCCEEDED);
    }
    catch (Exception e) {
		Workbin2.generateAndLogMsg(120002,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		        new String[] {e.toString()});
	}
	
	// Both fields are cleared on every path, so the next call cannot reuse this conversion's
	// output.
	mBOStringBuffer = null;
	mBOString = null;
	
    return boStr;
  }
  
    /**
     * Stores the result and wakes all threads blocked in waitForCompletion while the lock is held.
     */
    private void setFormatResult(int aResult) {
      synchronized(semaphore) {
        formatResult = aResult;
        semaphore.notifyAll();
      }
    }

    protected void finalize() throws Throwable {
      // Traces at level 5 without checking whether that level is enabled.
      JavaConnectorUtil.traceWrite(5, new StringBuffer().append(ConnectorUtil.NEWLINE).append("\t in Formatter():: Calling finalizer()").
          toString());
      
      mBOStringBuffer = null;
      mBOString = null;
      mBO = null;
      super.finalize();
    }  
  
}
