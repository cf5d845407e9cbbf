/*
 * Contract for processing a custom verb on a connector business object, returning an int and
 * possibly throwing verb-processing or connection failures.
 */
package com.valredor.connectors.JDBC;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

public interface JDBCBOhandlerInterface {
    public int doVerbForCustom(CWConnectorBusObj busObj) throws VerbProcessingFailedException, ConnectionFailureException;


}
