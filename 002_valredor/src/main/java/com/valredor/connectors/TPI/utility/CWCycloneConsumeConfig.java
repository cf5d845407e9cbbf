package com.valredor.connectors.TPI.utility;

import com.valredor.connectors.TPI.ConnectorAgent;
import com.valredor.connectors.TPI.cyclone.CWCycloneServer;

/**
 * CWCycloneConsumeConfig is a helper class to hold any configuration
 * data required for the consume operation.
 * 
 */

public class CWCycloneConsumeConfig {
  /**
   * Only mWaitForMDN has an explicit default. The other fields stay false or null until the caller
   * sets them, and nothing here checks that they were set.
   */
  public boolean                mWaitForMDN = false;
  public boolean                mBackupRequired;
  public String                 mDocumentOutDir;
  public CWMDNMailBox           mMDNMailBox;
  public CWErrorMailBox         mErrorMailBox;
  public CWCycloneServer        mCWCycloneServer;
  public CWDataHandlerLookup    mDataHandlerLookup;
  public ConnectorAgent         mConnectorAgent;
}
