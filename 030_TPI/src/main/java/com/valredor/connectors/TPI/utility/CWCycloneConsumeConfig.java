/*
 * Holds consumer settings in public fields that callers set and read directly; only mWaitForMDN
 * has an initializer (false), and the rest start at Java defaults, null or false.
 */
package com.valredor.connectors.TPI.utility;

import com.valredor.connectors.TPI.ConnectorAgent;
import com.valredor.connectors.TPI.cyclone.CWCycloneServer;

public class CWCycloneConsumeConfig {
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002, 2003.";

    //
    // Member variables
    //
    public String mDocumentOutDir;
    public boolean mBackupRequired;
    public boolean mWaitForMDN = false;
    public CWMDNMailBox mMDNMailBox;
    public CWErrorMailBox mErrorMailBox;

    public CWCycloneServer mCWCycloneServer;            
    public CWDataHandlerLookup mDataHandlerLookup;
    public ConnectorAgent mConnectorAgent;
    public String mDataEncoding;
 
}
