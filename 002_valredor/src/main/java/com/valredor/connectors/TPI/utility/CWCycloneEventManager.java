package com.valredor.connectors.TPI.utility;

import com.valredor.connectors.TPI.exceptions.CWCycloneEventLoadFailException;
import com.valredor.connectors.TPI.exceptions.RecoverFatalErrorException;

import java.util.Vector;

/**
 * CWCycloneEventManager is an interface which defines the behaviour
 * to load and recover events. File system behaviour is
 * provided by the default implementation provided by the CWCycloneFSEventManger
 * class.
 * 
 */

public interface CWCycloneEventManager {
  
  /**
   * Returns a java.util.Vector containing each event found in
   * the metaEventDir
   * 
   * @param       traceString    diagnostic trace string
   * @return      java.util.Vector
   * @exception   CWCycloneEventLoadFailException      failure to load events
   */
  public Vector getEventList(String traceString) throws CWCycloneEventLoadFailException;
  
  /**
   * Returns a list of files indetifying 'in doubt' events
   * @param       traceString    diagnostic trace string
   * @return      java.util.Vector
   * @exception   RecoverFatalErrorException     fatal error recovering events
   */
  public Vector getIndoubtEvents(String traceString) throws RecoverFatalErrorException;
  
  /**
   * Rename all events found in the in doubt file list 
   * 
   * @param       eventList      the in doubt file list
   * @param       traceString    diagnostic trace string
   * @exception   RecoverFatalErrorException         fatal error recovering events
   */
  public void recoverEvents(Vector eventList, String traceString) 
  throws RecoverFatalErrorException;
  
  /**
   * Configure the event manager using the supplied config object
   * 
   * @param      config        configuration data
   */
  public void configure(Object config);
  
  /**
   * Returns the current set of configuration data
   * @return     configuration data
   */
  public Object getConfiguration();  

}
