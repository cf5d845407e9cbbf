/*
 * Stores WDI events as rows of a configurable event table over JDBC. The constructor stores the
 * credentials and opens one connection at once. saveEvent splits the event name into object name,
 * verb and comment, and replaces the object name with the mapping from CwGatewayServer's ini
 * table. It then builds a key from the event's numbers and inserts and commits one row, reopening
 * the connection first if it was closed.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import MetaSolv.CORBA.WDI.WDIEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class GatewayEventTableDB
{
	private Connection		m_DBConnection = null;
	private String			m_szEventTable = null;
	private String  	    m_szDbURL = null;
	private String 			m_szUser = null;
	private String			m_szPassword = null;
	/**
	 * Static, so a driver class given to any instance replaces the default for every instance
	 * created later in the process.
	 */
	private static String	m_szdriver = "oracle.jdbc.driver.OracleDriver";

	public GatewayEventTableDB( final String szUser, final String szPassword, final String szURL, final String szEventTable,final String szDriver)
	{
		m_szDbURL = szURL;
		m_szUser = szUser;
		m_szPassword = szPassword;
		m_szEventTable = szEventTable;


		if(szDriver!=null)	m_szdriver = szDriver;

		connectDB();
	}

	public void saveEvent(  WDIEvent wdiEvent ) throws DBException 
	{	
		System.out.println("Saving Event to Event Table");

		String eventName = wdiEvent.eventName;
		int docNo = wdiEvent.documentNumber;
		int taskNo = wdiEvent.taskNumber;
		int servItemId = wdiEvent.servItemID;
		double evtId = 0;
		int priority = 0;
		String boName = null;
		String verb = null;
		double timeOccured = 0;
		double status = 0;
		String comment = null;
		String objectKey = null;

		// Tokens are taken three at a time and the last group wins: 'Order_Create' gives verb
		// 'Create' and comment '', while 'A_B_C_D_E' ends with verb 'E' and comment ''. A group
		// without a verb throws DBException.
		StringTokenizer st = new StringTokenizer(eventName,"_");
		while(st.hasMoreTokens())
		{
			boName = st.nextToken();
			if(st.hasMoreTokens())
				verb = st.nextToken();
			else
			{
				System.out.println("The even name should follow a convention of having an '_' followed by the verb name");
				throw new DBException("Event verb not specified");
			}
			if(st.hasMoreTokens())
        		comment = st.nextToken();
			else
				comment="";
		}
		// The lookup uses the whole lower-cased event name, matching the lower-cased keys
		// readFromFile stores, so 'Order_Create' finds 'order_create'.
		Object boEntry = CwGatewayServer.getINIHashtable().get(eventName.toLowerCase());
		if( boEntry == null )
			throw new DBException("The event name does not have a matching BO name in GatewayEvents.ini");
		boName = boEntry.toString();

		System.out.println("Business Object name is "+boName);

		// The key joins the document, task and service item numbers with semicolons, so 12, 3 and
		// 45 give '12;3;45'.
		objectKey = String.valueOf(docNo);
        objectKey += ";";
		objectKey += String.valueOf(taskNo);
        objectKey += ";";
		objectKey += String.valueOf(servItemId);

		evtId = 0;
		priority = 1;

		try
		{
			if(m_DBConnection.isClosed())
				connectDB();
			String szquery = "insert into "+m_szEventTable+" ("+GatewayEventTableColumnConst.EVENT_ID+", "+
				GatewayEventTableColumnConst.OBJECT_KEY+", "+GatewayEventTableColumnConst.OBJECT_NAME+", "+
				GatewayEventTableColumnConst.OBJECT_VERB+", "+GatewayEventTableColumnConst.PRIORITY+", "+
				GatewayEventTableColumnConst.TIME+", "+GatewayEventTableColumnConst.STATUS+
				", "+GatewayEventTableColumnConst.COMMENT+" )";
			szquery +=" values ( ";
			// The event id is the next sequence value plus the current time in milliseconds; the
			// row gets the database time and a status of 0.
			szquery += " s_xworlds_event_id.NEXTVAL + ";
			szquery += System.currentTimeMillis();
			szquery += ", ";
			// object key, BO name and verb are bound as parameters
			szquery += "?, ?, ?, ";
			szquery += priority;
			szquery += ", ";
			szquery += " sysdate, ";
			szquery += " 0, ";
			szquery += "?)";
			System.out.println("Query: " + szquery);

			// The statement is closed in finally whether or not the update succeeds, and any
			// SQLException becomes a DBException carrying its localized message.
			PreparedStatement stmt = m_DBConnection.prepareStatement(szquery);
			try
			{
				stmt.setString(1, objectKey);
				stmt.setString(2, boName);
				stmt.setString(3, verb);
				stmt.setString(4, comment);
				stmt.executeUpdate();
				m_DBConnection.commit();
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
	        throw new DBException( e.getLocalizedMessage() );
		}
	}
	
	public void PrintLog(String szError)
	{
		System.out.println(szError);
	}

	private void connectDB()
	{
		try 
		{
			// Any failure to load the driver or connect ends the whole process with exit code 1
			// rather than returning to the caller.
			Class.forName( m_szdriver ).newInstance();
			m_DBConnection = DriverManager.getConnection( m_szDbURL, m_szUser, m_szPassword);
		} 
		catch (Throwable e)
		{
			PrintLog("error making DB connection");
			PrintLog(e.toString() );
			e.printStackTrace();
			System.exit(1);
		}
	}

	//  close the connection to the data base
	public void closeConnection()
	{
		try 
		{
			m_DBConnection.close();
		} 
		catch (SQLException e) 
		{
			System.err.print("SQLException: "+e.getMessage());
		}
	}
 }
