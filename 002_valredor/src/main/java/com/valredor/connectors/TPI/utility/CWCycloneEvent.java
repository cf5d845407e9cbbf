package com.valredor.connectors.TPI.utility;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneDeleteEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneProcessEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.cyclonecommerce.cybervan.api.IntegrationDocument;

 /**
  * CWCycloneEvent is an interface which defines the methods required to
  * handle Cyclone events.
  * 
  * File system data handing is achieved using the {@link CWCycloneFSEvent}
  * class which implements this interface.
  * 
  */

public interface CWCycloneEvent {
  
  /**
   * <code>persist</code> is used to persist the event to some storage.
   * 
   * @param       doc           the IntegratedDocument instance from which this event
   *                            was generated.
   * @param       traceString   diagnostic trace string
   * @exception   CWCyclonePersistEventFailException        failure to persist event.
   * @exception   CWCyclonePersistEventFatalErrorException  fatal error while persisting event
   * @exception   DuplicateDocumentArrivalException         the document has already arrived
   */
  public abstract void persist(IntegrationDocument doc, String traceString)
  throws CWCyclonePersistEventFailException, CWCyclonePersistEventFatalErrorException,
  DuplicateDocumentArrivalException;

  /**
   * Archive the event and any associated split files once event 
   * processing has been completed.
   * 
   * @param       traceString    diagnostic trace string
   * @exception   CWCycloneArchiveEventFailException         failure to archive event
   * @exception   CWCycloneArchiveEventFatalErrorException   fatal error while archiving event
   */
  public abstract void archive(String traceString)
  throws CWCycloneArchiveEventFailException,
  CWCycloneArchiveEventFatalErrorException;

  /**
   * Delete the event and any associated files once they have been fully processed.
   * @param       traceString    diagnostic trace string
   * @exception   CWCycloneDeleteEventFailException         failure to delete event
   */
  public abstract void delete(String traceString) throws CWCycloneDeleteEventFailException;

  /**
   * Mark the event as 'in progress'.
   * 
   * @param       traceString    diagnostic trace string
   * @exception   CWCycloneMarkEventFailException         failure to mark event
   * @exception   CWCycloneMarkEventFatalErrorException   fatal error while marking event
   */
  public abstract void markInprogress(String traceString) 
  throws CWCycloneMarkEventFailException,
  CWCycloneMarkEventFatalErrorException;

  /**
   * Mark the event as 'unsubscribed'.
   * 
   * @param       traceString    diagnostic trace string
   * @exception   CWCycloneMarkEventFailException         failure to mark event
   * @exception   CWCycloneMarkEventFatalErrorException   fatal error while marking event
   */
  public abstract void markUnsubscribed(String traceString) 
  throws CWCycloneMarkEventFailException,
  CWCycloneMarkEventFatalErrorException;

  /**
   * Mark the event as 'partially subscribed'.
   * 
   * @param       traceString    diagnostic trace string
   * @exception   CWCycloneMarkEventFailException         failure to mark event
   * @exception   CWCycloneMarkEventFatalErrorException   fatal error while marking event
   */
  public abstract void markPartial(String traceString) throws 
  CWCycloneMarkEventFailException,
  CWCycloneMarkEventFatalErrorException;


  /**
   * Mark the event as 'subscription failed' i.e. the event
   * was not successfully subscribed.
   * 
   * @param       traceString    diagnostic trace string
   * @exception   CWCycloneMarkEventFailException         failure to mark event
   * @exception   CWCycloneMarkEventFatalErrorException   fatal error while marking event
   */
  public abstract void markFail(String traceString) throws 
  CWCycloneMarkEventFailException,
  CWCycloneMarkEventFatalErrorException;

  /**
   * Retrieve an event. This is used when loading and
   * recovering persisted events.
   * 
   * @param       traceString    diagnostic trace string
   * @exception   CWCycloneRetrieveEventFailException         failure to retrieve event
   * @exception   CWCycloneRetrieveEventFatalErrorException   fatal error while retreving event
   */
  public abstract void retrieveEvent(String traceString)
  throws CWCycloneRetrieveEventFailException, 
  CWCycloneRetrieveEventFatalErrorException;

  /**
   * Returns a data holder BONE which wraps the event data.
   * @param       traceString    diagnostic trace string
   * @return      BusinessObjectInterface
   * @exception   CWCycloneProcessEventFailException  unable to create the data holder BONE
   */
  public BusinessObjectInterface processEvent(String traceString)
  throws CWCycloneProcessEventFailException;

  /**
   * Returns the name of the metafile associated with this event
   * @return      FileName including extension
   */
  public String getMetaFileName();

  /**
   * Returns the name of the metafile associated with this event without
   * its extension
   * @return      FileName excluding extension
   */
  public String getMetaFileNameNoExt();
  
  /**
   * Returns the Id of the event at the time of its persisitence
   * @return      event id
   */
  public String getUniqueId();

  /**
   * Returns the full event metafile name including extension
   * @return      FullFileName including extension
   */
  public String getEventFileName();
}
