package com.valredor.oda.psftoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.psftoda.exceptions.PsftConnectionManagerException;

import psft.pt8.joa.API;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;

/**
 * Holds one PeopleSoft session in a static field, so every instance and static caller shares the
 * session that the last constructor call created.
 */
public class PsftConnectionManager 
{
  /**
   * Stays null until a constructor call creates it. getSession and clearSessionErrorMessages read
   * it.
   */
  static ISession session = null;

  /**
   * Class constructor which initializes a connection with PeopleSoft.
   * 
   * NOTE: Only one Session is created and one connection established with the 
   * PeopleSoft Application. All communication between ODA and PeopleSoft
   * is accomplished over that session.
   * 
   * @param machineName String either name or IP of the machine on which PeopleSoft runs
   * @param port String representation of port number on which PeopleSoft listens
   * @param userName String user name for PeopleSoft authentication
   * @param password String password for PeopleSoft authentication
   * @throws PsftConnectionManagerException
   */
  public PsftConnectionManager(String machineName, String port, String userName, String password) throws PsftConnectionManagerException
  {
    ODKUtility odkUtil = PsftOda.odkUtil;
    odkUtil.trace(1, 9000, 4, "PsftConnectionManager Init");
	odkUtil.trace(2, 2001, 4);
	try
    {
      session = API.createSession();
      boolean connFlag = false; // Flag to check if session is valid
      //
      // Generate the connect string from the machine name and port number
      StringBuffer buffer = new StringBuffer();
      // The connect string is machine and port joined by a colon, e.g. "appsrv" and "9000" give
      // "appsrv:9000".
      buffer.append(machineName).append(":").append(port);
      String connectString = buffer.toString();
      
      if( session == null ) {
    	odkUtil.trace(2, 2003, 4);
		throw new PsftConnectionManagerException(odkUtil.getMsg(2003, 7));
      }
      
      if( session != null )
      {
        // A false return means the login or connection was refused. That case is reported as
        // message 2004.
        connFlag = session.connect(1L, connectString, userName, password, null);
        if( !connFlag )
        {
          odkUtil.trace(2, 2004, 4);
		  throw new PsftConnectionManagerException(odkUtil.getMsg(2004, 7));
        }
        odkUtil.trace(2, 2002, 4);
      } 
    } catch( PsftConnectionManagerException e) {
		throw e;
	} catch (Exception e) {
    	odkUtil.trace(2, 2005, 4, e.getMessage());
    	throw new PsftConnectionManagerException(odkUtil.getMsg(2005, 7));
    }
	odkUtil.trace(1, 9001, 4, "Psft Connection Manager Init");
  }

  /**
   * Return the session which was initialized through the ConnectionManager
   * 
   * @return ISession PeopleSoft session
   */
  public static ISession getSession() 
  {
    return session;
  }
 
  /**
   * Deletes the PeopleSoft error messages from session
   */
  public static void clearSessionErrorMessages() 
  {
	IPSMessageCollection pmc = null;
	// The constructor must have run first. When the collection is null, nothing is deleted.
	pmc = session.getPSMessages();
	if ( pmc != null )
		pmc.deleteAll();
    return;
  }

   /**
     * Closes the PeopleSoft session and underlying connections
     * 
    * @throws PsftConnectionManagerException
*/
public void closeAllSessions() throws PsftConnectionManagerException
  {
    try
    {
      // Does nothing when no session was ever created. The static field keeps its value after
      // disconnect.
      if( session != null )
      {
        session.disconnect();
      }
    } catch (Exception e)
    {
    	throw new PsftConnectionManagerException(e.getMessage());
    }
  }
}
