/*
 * Starts the gateway process: checks that the GatewayIorFile system property is set, parses
 * dash-prefixed command-line options, initialises a CORBA ORB, activates a WDIGatewayRootImpl
 * servant, opens the event-table database and loads the event-to-business-object map. The object
 * reference is written to the IOR file last, so a client that finds the file reaches a server
 * whose database and map are already set up. RequestThread and saveEvent read the static ORB,
 * database handle, map and mail settings through the getters, which return null or an empty map
 * until main has reached the matching step.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.omg.CORBA.ORB;

public class CwGatewayServer
{
  private static final String GATEWAY_IOR_FILE_PROPERTY = "GatewayIorFile";

  /**
   * Option prefixes: convertArgs splits each argument into its first two characters, used as the
   * key, and the remainder, used as the value.
   */
  public static final String   DB_USER_NAME             = "-u";
  public static final String   DB_PASSWORD              = "-p";
  public static final String   DB_URL                   = "-n";
  public static final String   DB_TABLE                 = "-t";
  public static final String   ADMIN_MAIL_ID            = "-e";
  public static final String   MAIL_SERVER_NAME         = "-m";
  public static final String   INI_FILE                 = "-i";
  public static final String   DRIVER_CLASS			= "-d";

  private static ORB orb;
  private static org.omg.CORBA.Object obj;

  /**
   * Maps each two-character prefix to its option value; convertArgs fills it before anything else
   * reads it.
   */
  private static Hashtable argumentList = new Hashtable();
  /**
   * Maps a lower-cased event name to a business-object name; readFromFile fills it and saveEvent
   * reads it.
   */
  private static Hashtable iniHashtable = new Hashtable();

  private static GatewayEventTableDB eventTableDB = null;


  public static void main(String[] args)
  {
    try 
    {
      String gatewayFileName;

      gatewayFileName = System.getProperties().getProperty(GATEWAY_IOR_FILE_PROPERTY);
      if (gatewayFileName == null)
      {
        System.out.println("'" + GATEWAY_IOR_FILE_PROPERTY + "' system property not set on command line.");
        return;
      }

      convertArgs(args);

      String szUserName   = (String) argumentList.get(DB_USER_NAME);
      String szPassword   = (String) argumentList.get(DB_PASSWORD);
      String szURL        = (String) argumentList.get(DB_URL);
      String szTable      = (String) argumentList.get(DB_TABLE);
      String szDriver	  = (String) argumentList.get(DRIVER_CLASS);

      // User, password, URL and table must each be present and non-blank; the driver is optional
      // because GatewayEventTableDB keeps its default class when it is null.
      if ((szUserName == null) ||   (szPassword == null) ||   (szURL == null) ||  (szTable == null) ||
            ((szUserName.trim()).equals("")) || ((szPassword.trim()).equals("")) || ((szURL.trim()).equals("")) ||(szTable.trim()).equals("") )
      {
        System.out.println("Please specify parameters for connecting to database");
        return;
      }

      // Missing mail settings only cause a warning, because TroubleMail.sendAdminMail returns
      // without sending when either is null.
      if (((argumentList.get(MAIL_SERVER_NAME)) == null) || ((argumentList.get(ADMIN_MAIL_ID)) == null))
    	  System.out.println("Failure emails would not be sent to the mail Server. Mail Server and account id are not specified");

      System.out.println("Initializing ORB object");

      // initORB must run before Utils.connect, since the root POA is looked up through the ORB
      // stored there.
      orb = ORB.init(args, null);
      Utils.initORB(orb);

      System.out.println("Creating WDIRoot Implementation Object");
      WDIGatewayRootImpl aWDIGatewayRootImpl = new WDIGatewayRootImpl();

      System.out.println("Connecting WDIRoot to ORB");
      obj = Utils.connect(aWDIGatewayRootImpl);

      // postInit activates the POA manager and runs the ORB on its own thread, so main can return
      // while the server keeps serving.
      Utils.postInit();

      // Connects at once; on failure the constructor ends the process with exit code 1.
      eventTableDB = new GatewayEventTableDB(szUserName, szPassword, szURL, szTable,szDriver);

      // A missing -i option or an unreadable file also ends the process, since readFromFile exits
      // on any exception.
      readFromFile((String) argumentList.get(INI_FILE));

      System.out.println("Writing IOR file");
      Utils.writeIOR(orb.object_to_string(obj),gatewayFileName);

      System.out.println("HelloGateway Server Initialization complete.");
    }
    catch (Exception e)
    {
      // Any step that throws skips the rest, including the IOR write, and is only printed here.
      e.printStackTrace();
    }
  }

  /**
   * Each line holds tab-separated pairs of event name and business-object name; for example
   * 'Order_Create', a tab, then 'OrderBO' maps 'order_create' to 'OrderBO'. A line with an odd
   * token count throws on the second nextToken and the process exits with -1, and a repeated event
   * name keeps the later value.
   */
  private static void readFromFile(String szFileName)
  {
    try
    {
      FileInputStream fis = new FileInputStream(szFileName);
      BufferedReader br = new  BufferedReader(new FileReader(fis.getFD()));
      String line = br.readLine();
      while (line != null)
      {
        StringTokenizer st = new StringTokenizer(line,"\t");
        while (st.hasMoreTokens())
        {
          String eventName = st.nextToken();
          eventName = eventName.toLowerCase();
          String boName = st.nextToken();
          iniHashtable.put(eventName,boName);
        }
        line = br.readLine();
      }
      br.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
  }
  /**
   * Splits each argument that starts with '-' into a two-character key and a trimmed value, so
   * '-uscott' stores 'scott' under '-u'. Other arguments are skipped here but still reach
   * ORB.init, and a repeated option keeps its last value.
   */
  private static void convertArgs(String[] args)
  {
    for(int i=0;i<args.length;i++)
    {
      if(args[i].charAt(0) == '-')
      {
        String ar = args[i].substring(0,2);
        System.out.println(ar + " " + (ar.equals(DB_PASSWORD) ? "********" : args[i].substring(2)));
        argumentList.put(ar,args[i].substring(2).trim());
      }
    }
  }

  public static ORB getORB()
  {
    return orb;
  }

  public static GatewayEventTableDB getEventTableDB()
  {
    return eventTableDB;
  }

  public static Hashtable getINIHashtable()
  {
    return iniHashtable;
  }

  public static String getMailServerName()
  {
    return (String)argumentList.get(MAIL_SERVER_NAME);
  }

  public static String getAdminMailId()
  {
    return (String)argumentList.get(ADMIN_MAIL_ID);
  }
}
