/*
 * Holds one business object together with its message metadata and a processing status, all in
 * public mutable fields; the constructor puts every field into a known empty state.
 */
package com.valredor.connectors.sap.sapalemodule;

import CxCommon.BusinessObjectInterface;

public class MQWorkunit
{

        public BusinessObjectInterface bo;
        public String boName;
        public String boString;
        public String endBO;
        public String cid;
        public String msgId;
        public String tidStatus;
        public String comment;
        /**
         * Takes one of the STATUS_ codes below, or -1 right after construction, which matches none
         * of them.
         */
        public int status;
        public int seq;
        public int totalBOs;
        public boolean lastWorkUnit;


  public static final int STATUS_RAW                  = 0;  //Raw
  public static final int STATUS_SUCCESS              = 1;
  public static final int STATUS_FAIL_FORMATTER       = 2;
  public static final int STATUS_FAIL_SUBSCRIPTION    = 3;  //subscription delivery failed
  public static final int STATUS_FORMATTED_SUCCESS    = 4;
  public static final int STATUS_FAIL                 = 5;

    private void cleanupGlobals()
    {
        this.bo = null;
        // Every string starts empty rather than null, so reading one before it is set gives an
        // empty string; only bo stays null.
        this.boName = new String();
        this.boString =  new String();
        this.endBO = new String();
        this.cid = new String();
        this.msgId = new String();
        this.tidStatus = new String();
        this.comment =  new String();
        this.status = -1;
        this.seq = 0;
        this.totalBOs = 0;
        this.lastWorkUnit = false;
    }

    public MQWorkunit()
    {
        cleanupGlobals();
    }

}
