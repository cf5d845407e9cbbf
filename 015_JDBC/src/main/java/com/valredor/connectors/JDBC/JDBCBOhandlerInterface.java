package com.valredor.connectors.JDBC;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorReturnStatusDescriptor;

public interface JDBCBOhandlerInterface {
    /**
     * Handles a business object under a custom verb and returns an int result.
     */
    public int doVerbForCustom(CWConnectorBusObj busObj, CWConnectorReturnStatusDescriptor conn);


}
