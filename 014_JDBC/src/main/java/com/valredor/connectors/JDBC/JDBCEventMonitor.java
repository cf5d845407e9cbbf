package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCEventMonitorException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * The <code>JDBCEventMonitor</code> class monitors the event table for
 * event rows and provides the following services regarding event rows:
 *    <ul>
 *      <li><p>It support object polling</li>
 *      <li><p>It deletes selected rows</li>
 *      <li><p>It updates event status for selected rows</li>
 *      <li><p>It write selected rows to an archive table</li>
 *      <li><p>It allows resetting of event status to ready-for-poll prior to an
 *             object polling session</li>
 *    </ul>
 */
public class JDBCEventMonitor {

  /** Name of the event table to be monitored */
  String eventTableName = null;

  /** Maximum number of records to be retrieved per poll */
  int pollQuantity = 0;

  /** Name of the archive table to write archiving events to */
  String archiveTableName = null;

  /** Schema name for the Event, Archive and Agent Status tables */
  String schemaName = null;

  /** Holds the set of <code>JDBCEvent</code> records to be processed */
  JDBCEvent[] events = null;

  /** Database connection to interchange execution statements */
  Connection connxn = null;

  /** Database manager layer */
  JDBCDBManager dbm = null;

  /** Holds the time a particular event was created on the database */
  Timestamp eDate = null;

  /** Pre-compiled event table query statement */
  PreparedStatement preparedEventQuery = null;

  /** Pre-compiled DELETE event statement */
  PreparedStatement preparedDeleteEventSql = null;

  /** Pre-compiled event status UPDATE event statement */
  PreparedStatement preparedUpdateStatusSql = null;

  //Event table column name defaults

  private String EVENT_ID = "event_id";
  /**
   * Like EVENT_ID above, these names belong to each monitor and Dynamic mode reassigns them. A
   * lookup therefore changes only the names this monitor uses afterwards, including the by-name
   * column reads in retrieveEvents.
   */
  private String CONNECTOR_ID = "connector_id";
  private String OBJECT_KEY = "object_key";
  private String OBJECT_NAME = "object_name";
  private String OBJECT_VERB = "object_verb";
  private String EVENT_PRIORITY = "event_priority";
  private String EVENT_TIME = "event_time";
  private String EVENT_STATUS = "event_status";
  private String EVENT_COMMENT = "event_comment";

  /**
   * Default constructor
   */
  public JDBCEventMonitor() {
  }

  /**
   * This constructor initializes the JDBCEventMonitor object.
   *
   * @param objID  the business Object ID
   */
  public JDBCEventMonitor(String objID){
  }

  /**
   * This constructor prepares the polling queries used by retieveEvents( )
   * and the DELETE statement used by deleteEvent( )
   *
   * @param sEventTableName  name of the events table
   * @param iPollQuantity    maximum number of events to fetch (poll) per session
   * @param sArchiveTableName name of the table where archived events reside
   * @param lconn            database connection
   * @throws JDBCEventMonitorException  processing error occurred during class initialization
   */
  public JDBCEventMonitor(String sEventTableName,
                          int iPollQuantity,
                          String sArchiveTableName,
                          Connection lconn) throws JDBCEventMonitorException{

    // The same connection backs dbm and every statement prepared in this class.
    connxn = lconn;
    dbm = new JDBCDBManager ( connxn );

    eventTableName = sEventTableName;
    archiveTableName = sArchiveTableName;
    pollQuantity = iPollQuantity;
    String updateStatement = "";

    //get object's property values
    String sConnectorId = JDBCConfigProps.config.getProperty("ConnectorID");
    String sEventOderBy = JDBCConfigProps.config.getProperty("EventOrderBy");
    String sQueryType = JDBCConfigProps.config.getProperty("EventQueryType");
    schemaName =
      JDBCConfigProps.config.getProperty("SchemaName");

    //handle the case where Event Column names are derived from db metadata
    if ( sQueryType.equalsIgnoreCase( "Dynamic" )) {

      // Dynamic mode replaces the default column names by position. The first nine columns the
      // driver reports for the table, in its order, become event id, connector id, object key,
      // name, verb, priority, time, status and comment, so the table must be laid out in that
      // order.
      try {

        DatabaseMetaData dbmd = connxn.getMetaData( );

        int i = 0;
        ResultSet rs = null;

        if ( schemaName.length( ) > 0 ) {

          // The table name is looked up in upper case, so a table the driver reports under another
          // case yields no columns and the constructor throws.
          rs = dbmd.getColumns( null, schemaName,
                                eventTableName.toUpperCase( ), "%" );
        }
        else {

         rs = dbmd.getColumns( null, null,
                               eventTableName.toUpperCase( ), "%" );
        }

        // column 4 of the metadata result is the column name
        try {
        if ( rs.next( ) ) {
          // Only the first nine columns are used and any extra ones are ignored. With fewer than
          // nine, the remaining names keep their previous values.
          do {
            switch ( i ) {
              case 0:
                EVENT_ID = rs.getString(4);
                break;

              case 1:
                CONNECTOR_ID = rs.getString(4);
                break;

              case 2:
                OBJECT_KEY = rs.getString(4);
                break;

              case 3:
                OBJECT_NAME = rs.getString(4);
                break;

              case 4:
                OBJECT_VERB = rs.getString(4);
                break;

              case 5:
                EVENT_PRIORITY = rs.getString(4);
                break;

              case 6:
                EVENT_TIME = rs.getString(4);
                break;

              case 7:
                EVENT_STATUS = rs.getString(4);
                break;

              case 8:
                EVENT_COMMENT = rs.getString(4);
                break;

              default:
                break;
            }

            i = i + 1;
          }
          while ( rs.next( ) && i < 9 );
        }
        else {

          // A table with no reported columns makes the constructor fail.
          JDBCUtility.trace(33022, eventTableName);
          throw new JDBCEventMonitorException( );
        }
        }
        finally {
          rs.close( );
        }
      } //end try
      catch ( SQLException se ) {

        JDBCUtility.logMsg(37000,
                           6, se.toString( ));

        throw new JDBCEventMonitorException( );
      } //end catch
    } // end if

    //build event table retrieve query
    String query = "";
    String sQualifiedTableName = "";

    // An empty SchemaName leaves the table name unqualified. Otherwise the name is qualified, e.g.
    // schema "APP" and table "EVENTS" give "APP.EVENTS".
    if ( schemaName.length( ) > 0 ) {

      sQualifiedTableName = schemaName + "." + eventTableName;
    }
    else {

      sQualifiedTableName = eventTableName;
    }

    // retrieveEvents reads the result by these column names, so the select list and those reads
    // must use the same names. Placeholder 1 is the status, and placeholder 2 is the connector id
    // when present.
    query = "select " +
            EVENT_ID     + ", " +
            CONNECTOR_ID + ", " +
            OBJECT_KEY   + ", " +
            OBJECT_NAME  + ", " +
            OBJECT_VERB  + ", " +
            EVENT_PRIORITY + ", " +
            EVENT_TIME   + ", " +
            EVENT_STATUS + ", " +
            EVENT_COMMENT+ " " +
            "from " +
            sQualifiedTableName + " " +
            "where " +
            EVENT_STATUS + " = ?";

    // ConnectorID "NONE", in any case, polls events of every connector; any other value restricts
    // the poll to rows with that connector id.
    if( !sConnectorId.equalsIgnoreCase( "NONE" ) ){

      query = query + " and " +
                      CONNECTOR_ID + " " + "= ? ";
    }

    // An empty EventOrderBy orders by event time, then priority.
    if ( sEventOderBy.length( ) <= 0 ){

      query = query + " order by " +
                      EVENT_TIME + ", " +
                      EVENT_PRIORITY;
    }

    // "NONE" gives no order by clause; any other value is appended verbatim as the ordering.
    if ( sEventOderBy.length( ) > 0 &&
         !sEventOderBy.equalsIgnoreCase( "NONE" ) ) {

      query = query + " order by " +
                      sEventOderBy;
    }

    JDBCUtility.trace(5, query);

    //build delete event statement
    String deleteStatement = "delete from " + sQualifiedTableName + " " +
                      "where " + EVENT_ID + " " +"= ? ";

    //build event table update status query
    updateStatement = " update " +
                      sQualifiedTableName + " " +
                      " set " + EVENT_STATUS + " = ? " +
                      "  where " + EVENT_ID + " " + "= ? ";

    try{

      //prepare retrieve events query
      preparedEventQuery = connxn.prepareStatement( query );
      // setMaxRows caps each poll at pollQuantity rows, the same size as the events array
      // allocated below.
      preparedEventQuery.setMaxRows(pollQuantity);
      // Parameters are bound once here and reused by every retrieveEvents call. Status 0 selects
      // only ready-for-poll rows.
      preparedEventQuery.setInt(1, 0);

      if( !sConnectorId.equalsIgnoreCase( "NONE" ) ){
        preparedEventQuery.setString(2, sConnectorId);
      }

      //prepare delete events statement
      preparedDeleteEventSql = connxn.prepareStatement( deleteStatement );

      //prepare update events status statement
      preparedUpdateStatusSql = connxn.prepareStatement( updateStatement );

    } //end try
    catch (SQLException se ) {

      JDBCUtility.logMsg(37000,
                         6, se.toString( ));

      throw new JDBCEventMonitorException( );
    } //end catch

    //build event object array
    events = new JDBCEvent[ pollQuantity ];

  }  //end constructor

  /**
   * This method allows overriding the current event table name.
   *
   * @param sEventTableName  The new event table name to be set
   */
  public void setEventTableName (String sEventTableName) {

    // Only the field changes. Statements prepared in the constructor keep the earlier table name,
    // while convertInprogressToReadyforPoll builds its SQL on each call and uses the new one.
    eventTableName = sEventTableName;
  }

  /**
   * This method returns the current event table name.
   *
   * @return String, the current event table on monitor
   */
  public String getEventTableName () {

    return eventTableName;
  }

  /**
   * This method deletes an event from the current event table
   * as identified by <code>eventId</code>,
   * a unique sequential event number.
   *
   * @param lEventId  the event identifier to be deleted.
   * @return int indicating success or failure
   * @exception JDBCEventMonitorException  database error occurred
   */
  public int deleteEvent (int lEventId) throws JDBCEventMonitorException{

    // The return value is always 0; failures surface only as JDBCEventMonitorException.
    try{

      //add event ID to prepared procedure
      preparedDeleteEventSql.setInt(1, lEventId);
    } // end try
    catch (SQLException se) {

      JDBCUtility.logMsg(37000,
                         6,
                         se.toString( ), 6);

      throw new JDBCEventMonitorException( );
    } //end catch

    try{

      //execute the prepared procedure
      dbm.execPrepDeleteStmt(preparedDeleteEventSql);
      // Each delete is committed on its own, immediately after execution.
      dbm.commit();

    } //end try
    catch (JDBCDBManagerException dbme) {

      JDBCUtility.logMsg(37005,
                         6, 6);

      throw new JDBCEventMonitorException( );
    } //end catch

    //indicate success
    return 0;

  } //end deleteEvent


/**
   * This method updates the event status based on the
   * <code>eventId</code> received. The status
   * can be changed to any of the following values:
   *    <ul>
   *      <li>1 chosen
   *      <li>2 poll-in-progress
   *      <li>3 event ready for archiving
   *      <li>4 put event in error
   *      <li>5 event discarded (no matching subscription)
   *    </ul>
   *
   * @param lEventId  event identifier to be updated
   * @param iStatus   new event status
   * @return boolean indicating whether the update succeeded
   * @exception JDBCEventMonitorException  database error occurred
   */
  public boolean updateEventStatus (int lEventId, int iStatus) throws
                                    JDBCEventMonitorException {

    // Always true; a failed update throws instead of returning false.
    boolean bStatus=true;

    try{

      // Placeholder 1 is the new status and 2 the event id, matching the set/where order of
      // updateStatement.
      preparedUpdateStatusSql.setInt(1, iStatus);
      preparedUpdateStatusSql.setInt(2, lEventId);

    } // end try
    catch (SQLException se) {

      JDBCUtility.logMsg(37000,
                         6, se.toString( ),
                         6);

      throw new JDBCEventMonitorException( );
    } //end catch

    try{

      //execute the prepared procedure
      dbm.execPrepCUDStmt(preparedUpdateStatusSql);
      // Each status change is committed on its own.
      dbm.commit();

    } //try
    catch (JDBCDBManagerException dbme) {

      JDBCUtility.logMsg(37005,
                         6, 6);

      throw new JDBCEventMonitorException( );
    } //end catch

    return bStatus;

  } //end updateEventStatus

  /**
   * Poll the event table for object data. This method can be called
   * to retrieve event records.
   *
   * @return A <code>JDBCEvent</code> array of event objects containing
   *         meta-data pertaining to exchange records.
   * @exception JDBCEventMonitorException  database error occurred
   */
  public JDBCEvent[] retrieveEvents ( ) throws JDBCEventMonitorException {

    // Used to keep track of the number of objects retrieved
    int objCount = 1;
    // The same events array is returned on every poll. It is cleared first, so a later poll
    // overwrites what an earlier one returned, and slots past the last row stay null.
    int x = 0;

    //reset events
    while (x < events.length) {

      events[x] = null;
      x = x + 1;

    }

    //Stores the polled objects
    ResultSet rSet = null;

    //Execute the previously prepared query
    try {

      rSet = dbm.execPrepStmt(preparedEventQuery);

    } //end try
    catch (JDBCDBManagerException e) {

      JDBCUtility.logMsg(37005,
                         6);

      throw new JDBCEventMonitorException( );
    }

    // A null result set means nothing to poll, and the caller gets null rather than the events
    // array.
    if (rSet == null) {

      //no objects found for polling
      return null;
    } //end if

    try {

      //process the event record
      boolean bProcess = rSet.next( );

      // The next row is fetched before the current one is stored. The loop ends when rows run out
      // or pollQuantity events are stored, e.g. pollQuantity 5 stops with objCount 6.
      do {

        if ( !bProcess ) {
          break;
        }

        //set event record values
        int lEventId     = rSet.getInt(EVENT_ID);
        String pConnectorId  = rSet.getString(CONNECTOR_ID);
        String pObjectKey    = rSet.getString(OBJECT_KEY);
        String pObjectName   = rSet.getString(OBJECT_NAME);
        String pObjectVerb   = rSet.getString(OBJECT_VERB);
        int  iPriority       = rSet.getInt(EVENT_PRIORITY);
        eDate                = rSet.getTimestamp(EVENT_TIME);
        String sEventTime    = eDate.toString();
        int iStatus          = rSet.getInt(EVENT_STATUS);
        String sComment      = rSet.getString(EVENT_COMMENT);

        //store event record in event object
        JDBCEvent evt = new JDBCEvent(lEventId, pConnectorId,
                             pObjectKey, pObjectName, pObjectVerb,
                             iPriority, sEventTime, iStatus, sComment);

        bProcess = rSet.next();

        //add to JDBCEvent array
        events[objCount-1] = evt;
        ++objCount;

      } //end do
      while ( ( objCount - 1 ) != pollQuantity );
    } //end try
    catch (SQLException se) {

      JDBCUtility.logMsg(37000,
                         6, se.toString( ));

      throw new JDBCEventMonitorException( );
    } //end catch

    finally {

      try {

        if (rSet != null) {

          rSet.close();
        }
      } //end try
      catch (SQLException se) {

        JDBCUtility.logMsg(37000,
                           6, se.toString( ));

        throw new JDBCEventMonitorException( );
      } //end catch

    } //end finally

    //return the event array
    return events;

  } //end retrieveEvents

  /**
   * This method writes an event record to the event archive table
   * indicated by <code>eventId</code>.
   *
   * @param evt  A <code>JDBCEvent</code> object identifying the event to be
   *             archived.
   * @exception JDBCEventMonitorException  database error occurred
   */
  public void archiveEvent (JDBCEvent evt) throws JDBCEventMonitorException {

    //retrieve event object properties
    int lEventId     = evt.getEventId();
    String pConnectorID = evt.getConnectorID();
    String pObjectKey   = evt.getObjectKey();
    String pObjectName  = evt.getObjectName();
    String pObjectVerb  = evt.getObjectVerb();
    int  iPriority      = evt.getPriority();
    int  iStatus        = evt.getStatus();
    String sComment     = evt.getComment();
    // The archive time comes from the current clock, separate from the event time.
    long lDate = System.currentTimeMillis();
    Timestamp aDate     = new Timestamp(lDate);

    //Compose archive event SQL statement
    // Add scheme name if given
    String sArchiveTable = "";

    if ( schemaName.length( ) > 0 ){

      sArchiveTable = schemaName + "." + archiveTableName;

    }
    else {

      sArchiveTable = archiveTableName;
    }

    // There is no column list, so the archive table must have exactly these ten columns in this
    // order.
    String sql= "insert into " + sArchiveTable + " " +
                "values (?,?,?,?,?,?,?,?,?,?)";

    //Will hold prepared statement used for DML execution
    PreparedStatement ps = null;

    try {

      //Prepare SQL statement
      ps = connxn.prepareStatement(sql);

      //Add properties to prepare statement
      ps.setInt(1,lEventId);
      ps.setString(2,pConnectorID);
      ps.setString(3,pObjectKey);
      ps.setString(4,pObjectName);
      ps.setString(5,pObjectVerb);
      ps.setInt(6,iPriority);
      ps.setTimestamp(7,Timestamp.valueOf(evt.getDate()));
      ps.setTimestamp(8,aDate);
      ps.setInt(9,iStatus);
      ps.setString(10,sComment);

    } //end try
    catch (SQLException se) {

      if (ps != null) {
        try { ps.close(); } catch (SQLException ce) { }
      }

      JDBCUtility.logMsg(37000,
                         6, se.toString( ),
                         6);

      throw new JDBCEventMonitorException( );
    } //end catch

    //Execute the previously prepared statements
    try {

      //execute insert
      dbm.execPrepCUDStmt(ps);

      //close prepared statement and commit
      ps.close();
      // The statement is closed before the commit; each archived event is committed on its own.
      dbm.commit();

    } //end try
    catch (SQLException se) {

      JDBCUtility.logMsg(37000,
                         6, se.toString( ),
                         6);

      throw new JDBCEventMonitorException( );
    } //end catch
    catch (JDBCDBManagerException dbme) {

      JDBCUtility.logMsg(37005,
                         6, 6);

      throw new JDBCEventMonitorException( );
    } //end catch
    finally {
      try { ps.close(); } catch (SQLException ce) { }
    }

    return;
  } //end archiveEvent

  /**
   * This method allows resetting all the current <code>event table</code> events
   * in <code>event_status</code> 3 status to
   * "0 ready for poll". It could
   * be called externally to update the status of event records to
   * poll-ready.
   *
   * @exception JDBCEventMonitorException  database error occurred
   */
  public void convertInprogressToReadyforPoll ( )
                        throws JDBCEventMonitorException {

    //compose status update statement
    String sSchemaName = "";

    if ( schemaName.length( ) > 0 ) {

      sSchemaName = schemaName + "." + eventTableName;
    }
    else {

      sSchemaName = eventTableName;

    }

    String sql =  " update " + sSchemaName + " " +
                  " set " + EVENT_STATUS + " = " + "?" + " " +
                  " where " + EVENT_STATUS + " = " + "?";

    // Element 0 is the SQL text and element 1 the parameter list in placeholder order.
    Vector vSQL = new Vector();
    vSQL.addElement(sql);

		Vector vecRetPrepAttribs = new Vector();
		// The first parameter is the new status 0 and the second the status 3 being matched. Both
		// are passed as strings with attribute type 2.
		vecRetPrepAttribs.addElement(new JDBCPrepAttribute(2,
		                                                   String.valueOf(
		                                        0)));
		vecRetPrepAttribs.addElement(new JDBCPrepAttribute(2,
		                                                   String.valueOf(
		                                 3)));

		vSQL.addElement(vecRetPrepAttribs);

    //Execute stament
		try {

			// The statement built by setValuesOnPrepStmt is executed, committed and then closed
			// through dbm, so these calls keep this order.
			dbm.setValuesOnPrepStmt(vSQL);
			dbm.execPrepCUDStmt();
			dbm.commit();
			dbm.closePrepStmt();

		} //end try
		catch (JDBCDBManagerException dbme) {

			JDBCUtility.logMsg(37005,
			                   6, 6);

			throw new JDBCEventMonitorException( );
		} //end catch

		return;

	} //end convertInprogressToReadyforPoll
} //end JDBCEventMonitor
