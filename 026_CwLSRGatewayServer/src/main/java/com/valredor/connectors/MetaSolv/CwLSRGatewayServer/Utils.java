package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.omg.CORBA.ORB;

public class Utils
{
  private static org.omg.PortableServer.POA rootPOA;

  private static ORB orb;

  /**
   * Set the long-lived ORB object.
   */
  public static void initORB (ORB aOrb)
  {
     orb = aOrb;
  }

  /**
   * The IOR must fit in 5000 bytes and arrive in a single read. Bytes are decoded with the
   * platform default charset.
   */
  public static String readIOR(String iorFileName) throws IOException
  {
    byte[] data = new byte[5000];
    int offset=0;

    FileInputStream fis = new FileInputStream(iorFileName);
    int bytesRead = 0;
    try
    {
      bytesRead = fis.read(data);
    }
    finally
    {
      fis.close();
    }
    return new String(data, 0, Math.max(bytesRead, 0));
  }
  /**
   * Write the given IOR string into a file with the specified name.
   * If the IOR file exists, delete it first.  Then rewrite it.
   */
  public static void writeIOR (String aStr, String aFileName)
      throws IOException
  {
    File aFile = new File(aFileName);
    if (aFile.exists())
    {
      aFile.delete();
    }
    FileWriter aWriter = new FileWriter(aFile);
    try
    {
      aWriter.write(aStr);
    }
    finally
    {
      aWriter.close();
    }
  }


  /**
   * Lookup and return the RootPOA and activate its POA manager so that the
   * POA can service requests.
   */
  public static org.omg.PortableServer.POA getRootPOA()
  {
    try
    {
      if(rootPOA == null)
      {
        rootPOA = (org.omg.PortableServer.POA) orb.resolve_initial_references("RootPOA");
        rootPOA.the_POAManager().activate();
      }
    }
    catch(Exception e)
    {
      System.out.println("POA not created "+e);
    }

    return rootPOA;
  }


  /**
   * Activate the RootPOA manager, then start the ORB on a separate thread.
   */
  public static void postInit() throws Exception
  {
    getRootPOA().the_POAManager().activate();

    new Thread()
    {
      static Class orbClass; // Cached org.omg.CORBA.ORB class, looked up by name.
      @Override
      public void run()
      {
        try
        {
          (orbClass == null ? (orbClass = loadClass("org.omg.CORBA.ORB")) : orbClass).getMethod("run").invoke(orb, null);
        }
        catch (Throwable t)
        {
          System.out.println("Error in JBroker postInit - check classpath for version of org.omg.CORBA.ORB:" + t);
        }
      }
      static Class loadClass(String name)
      {
        try
        {
          return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
          throw new NoClassDefFoundError(e.getMessage());
        }
      }
    }.start();

    // Gives the new ORB thread a chance to start before the caller goes on.
    Thread.yield();
  }

  /**
   * Convert a PortableServer servant to a CORBA object reference.
   * @param aServant  the PortableServer object
   * @return the CORBA object
   */
  public static org.omg.CORBA.Object connect(Object aServant)
  {
    org.omg.CORBA.Object obj = null;
    org.omg.PortableServer.Servant srv = (org.omg.PortableServer.Servant)aServant;
    try
    {
      org.omg.PortableServer.POA poa = getRootPOA();

      obj = poa.servant_to_reference(srv);
    }
    catch (Exception e)
    {
      System.out.println("Servant_to_reference exception: " + e);
    }

    return obj;
  }

  /**
   * Disconnect a remote object.
   * @return the PortableServer servant object that was connected.
   */
  public static Object disconnect(Object aObject)
  {
    if (aObject == null)
    {
      return null;
    }

    org.omg.PortableServer.Servant srv = null;
    org.omg.CORBA.Object obj = null;

    try
    {
      if (aObject instanceof org.omg.PortableServer.Servant)
      {
        srv = (org.omg.PortableServer.Servant)aObject;
      }
      else if (aObject instanceof org.omg.CORBA.Object)
      {
        srv = getRootPOA().reference_to_servant((org.omg.CORBA.Object) aObject);
      }
      else
      {
        throw new RuntimeException(aObject + " is not a org.omg.PortableServer.Servant or org.omg.CORBA.Object.");
      }

      org.omg.PortableServer.POAOperations poa;
      try
      {
        poa = srv._poa();
      }
      catch (Exception e)
      {
        poa = srv._default_POA();
      }
      // The reference is released only when the servant reported its own POA.
      if (poa == null)
      {
        poa = srv._default_POA();
      }
      else
      {
        obj = srv._this_object();
        obj._release ();
      }
      poa.deactivate_object(poa.servant_to_id(srv));
    }
    catch (Exception e)
    {
      System.out.println("Unable to deactivate servant " + srv + ": " + e);
    }
    return srv;
  }
}
