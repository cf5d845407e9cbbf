/*
 * Declares what an event offers its caller: state changes on its files, retrieval, conversion to a
 * business object, and name lookups. CWCycloneBaseEvent implements all of these. There,
 * markInprogress must come first, since the other state changes act on the in-progress file it
 * creates.
 */
package com.valredor.connectors.TPI.utility;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneDeleteEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneProcessEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFatalErrorException;

/**
 * This is the interface for handling Cyclone events.
 **/

public interface CWCycloneEvent {
    
    //
    // File-based event System File-Handling routines
    //
    public void archive(String context) throws CWCycloneArchiveEventFailException, CWCycloneArchiveEventFatalErrorException;
    /**
     * Only delete lacks a fatal exception; every failure it meets is reported as a plain fail.
     */
    public void delete(String context) throws CWCycloneDeleteEventFailException;
    public void markInprogress(String context) throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException;
    public void markUnsubscribed(String context) throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException;
    public void markPartial(String context) throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException;
    public void markFail(String context) throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException;
    
    /**
     * getUniqueId, isInterchangeEvent and getEventTime are not part of this interface, so code
     * holding only this type cannot call them.
     */
    public boolean retrieveEvent(String context) throws CWCycloneRetrieveEventFailException, CWCycloneRetrieveEventFatalErrorException;
    public BusinessObjectInterface processEvent(String context) throws CWCycloneProcessEventFailException;
        
    public String getMetaFileName();
    public String getMetaFileNameNoExt();
    public String getEventFileName();
  
}
