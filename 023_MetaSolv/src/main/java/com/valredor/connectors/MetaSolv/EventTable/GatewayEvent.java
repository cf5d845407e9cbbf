package com.valredor.connectors.MetaSolv.EventTable;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
* This entity is used to represent a Gateway Event.
* <p>
* This entity is constructed by a result set returned from a query to the Gateway Event
* table
* </p>
*/
public class GatewayEvent {
  /** The copyright field */
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";
  /** The event ID */
  private long m_iEventId;
  /** The connector ID */
  private int m_iConnectorId;
  /** The object key */
  private String m_iObjectKey;
  /** The object name */
  private String m_iObjectName;
  /** The object verb */
  private String m_iObjectVerb;
  /** The event priority */
  private int m_iEventPriority;
  /** The event time */
  private String m_iTime;
  /** The event date */
  private Date m_ieDate;
  /** The event status */
  private int m_iStatus;
  /** The comment */
  private String m_iComment;

  /**
  * Populate this entity by a current row in the gateway event table
  * 
  * @throws SQLException if a column is not found
  */
  public GatewayEvent(ResultSet theRow) throws SQLException {
    // Columns are read by label, so their order in the query does not matter, but a missing label
    // throws SQLException. Per JDBC, getInt and getLong return 0 for a SQL NULL.
    m_iEventId = theRow.getLong(EventTableColumnsConst.EVENT_ID);
    m_iConnectorId = theRow.getInt(EventTableColumnsConst.CONNECTOR_ID);
    m_iObjectKey = theRow.getString(EventTableColumnsConst.OBJECT_KEY);
    m_iObjectName = theRow.getString(EventTableColumnsConst.OBJECT_NAME);
    m_iObjectVerb = theRow.getString(EventTableColumnsConst.OBJECT_VERB);
    m_iEventPriority = theRow.getInt(EventTableColumnsConst.PRIORITY);
    m_iTime = theRow.getString(EventTableColumnsConst.TIME);
    // The same EVENT_TIME column is read a second time as a java.sql.Date. The text form is what
    // toString prints.
    m_ieDate = theRow.getDate(EventTableColumnsConst.TIME);
    m_iStatus = theRow.getInt(EventTableColumnsConst.STATUS);
    m_iComment = theRow.getString(EventTableColumnsConst.COMMENT);

  }

  /**
   * Prints each column label with its value. The date read from EVENT_TIME is not listed
   * separately.
   */
  public String toString() {
    return EventTableColumnsConst.EVENT_ID + ": "
        + m_iEventId + ", " + EventTableColumnsConst.CONNECTOR_ID + ": "
        + m_iConnectorId + ", " + EventTableColumnsConst.OBJECT_KEY + ": "
        + m_iObjectKey + ", " + EventTableColumnsConst.OBJECT_NAME + ": "
        + m_iObjectName + ", " + EventTableColumnsConst.OBJECT_VERB + ": "
        + m_iObjectVerb + ", " + EventTableColumnsConst.PRIORITY + ": "
        + m_iEventPriority + ", " + EventTableColumnsConst.TIME + ": " + m_iTime
        + ", " + EventTableColumnsConst.STATUS + ": " + m_iStatus + ", "
        + EventTableColumnsConst.COMMENT + ": " + m_iComment;
  }

  // Getters
  /**
   * Return the column
   */
  public long getm_iEventId() {
    return m_iEventId;
  }

  public int getm_iConnectorId() {
    return m_iConnectorId;
  }

  public String getm_iObjectKey() {
    return m_iObjectKey;
  }

  public String getm_iObjectName() {
    return m_iObjectName;
  }

  public String getm_iObjectVerb() {
    return m_iObjectVerb;
  }

  public int getm_iEventPriority() {
    return m_iEventPriority;
  }

  public String getm_iTime() {
    return m_iTime;
  }

  public Date getm_ieDate() {
    return m_ieDate;
  }

  public int getm_iStatus() {
    return m_iStatus;
  }

  // A setter
  /** Set the m_iStatus field */
  public void setm_iStatus(int status) {
    // Status is the only field that can change after the row has been read.
    m_iStatus = status;
  }

  public String getm_iComment() {
    return m_iComment;
  }

}
