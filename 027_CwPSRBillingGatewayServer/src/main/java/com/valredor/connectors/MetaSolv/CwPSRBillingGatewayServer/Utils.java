package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * This utility class used by the main classes for initialization of the PSR Java Gateway Server.
 *
 */
public class Utils {

    private static org.omg.PortableServer.POA rootPOA;
    private static org.omg.CORBA.ORB orb;

    /**
     * Must run before getRootPOA, connect or postInit, which all use this ORB.
     */
    public static void initORB(org.omg.CORBA.ORB orb) {
        Utils.orb = orb;
    }

    /**
     * Reads in the specified file and returns its contents as a string. 
     * 
     * @param fileName file to read in
     * @throws IOException thrown if an IO error occurs when the file was read. 
     * @return Contents of the file.
     */
    public static String readIOR(String fileName) throws IOException {

        // A single read into a 5000-byte buffer. The IOR is only the bytes that this one read
        // returns.
        byte[] bytes = new byte[5000];
       
        int numbytes = 0;
        
        FileInputStream fileInput = new FileInputStream(fileName);
        
        try {
            numbytes = fileInput.read(bytes);
        } finally {
            fileInput.close();
        }
      
        if (numbytes < 0) {
            throw new IOException("IOR file " + fileName + " is empty");
        }
        return new String(bytes, 0, numbytes);
    }

    /**
     * Write the specified string to a file.
     * 
     * @param ior The string to write to the file.
     * @param fileName file to write.
     * @throws IOException thrown if an IO error occurs when writing to file.
     */
    public static void writeIOR(String ior, String fileName) throws IOException {
       
    	File file;
    	
    	FileWriter fileOutput;
        
        file = new File(fileName);
        
        // An existing file is removed before writing, so the file holds only the new IOR.
        if (file.exists()) file.delete();
      
        fileOutput = new FileWriter(file);
        
        try {
               fileOutput.write(ior);
        } finally {
               fileOutput.close();
        }
    }
    
    /**
     * Gets a reference to the root portable object adaptor.
     * 
     * @return reference to the root portable object adaptor.
     */
    public static org.omg.PortableServer.POA getRootPOA() {

        try {
            // Resolved and activated once, then cached. On failure the error is printed and null
            // is returned, so callers fail on the null.
            if (rootPOA == null) {
                rootPOA = (org.omg.PortableServer.POA) orb.resolve_initial_references("RootPOA");
       
                rootPOA.the_POAManager().activate();
               
            }
        } catch (Exception e) {
        
           System.out.println("POA not created " + e);
         
        }
        return rootPOA;
    }
    
    /**
     *   Makes the POA active and spawns an ORB thread. 
     * 
     *   @exception Exception if the POA cannot be activated.
     */
    public static void postInit() throws Exception {
        getRootPOA().the_POAManager().activate();

        Thread t = new Thread() {
            private Class orbClass;

            public void run() {
                try {
                    Class clas = (orbClass == null)
                        ? orbClass = loadClass("org.omg.CORBA.ORB")
                        : orbClass;

                    // ORB.run is found and called by reflection and blocks this thread until the
                    // ORB shuts down. Its errors are only printed.
                    Method runMethod = clas.getMethod("run");
                    runMethod.invoke(orb, null);

                } catch (Throwable th) {
                    System.out.println("Error in JBroker postInit - check classpath for version of org.omg.CORBA.ORB:" + th);
            
                }
            }

            private Class loadClass(String name) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            }
        };

        t.start();
        // Gives the ORB thread a chance to start before the caller continues, without guaranteeing
        // it.
        Thread.yield();
    }
    
    /**
     * This method retrieves the reference for an CORBA object implementation. 
     * 
     * @param implementation an object implementation class.
     * @return a reference for an CORBA object implementation.
     */
    public static org.omg.CORBA.Object connect(Object implementation) {
    
        org.omg.CORBA.Object reference = null;
    
        // The cast is outside the try, so a non-servant argument throws ClassCastException to the
        // caller. A POA failure instead returns null.
        org.omg.PortableServer.Servant servant = (org.omg.PortableServer.Servant) implementation;
    
        try {
            reference = getRootPOA().servant_to_reference(servant);
        } catch (Exception e) {
            System.out.println("Servant_to_reference exception: " + e);
        }
        return reference;
    }

    /**
     * Release the specificed reference so it is no longer valid. 
     * 
     * @param ref reference to release.
     *
     * @return implementation associated with the specified reference.
     */
    public static Object disconnect(Object ref) {
        if (ref == null) {
            return null;
        }
        org.omg.PortableServer.Servant servant = null;
        org.omg.PortableServer.POAOperations poac = null;

        try {
            // Accepts a servant or an object reference. For anything else the exception is caught
            // and printed, and null is returned.
            if (ref instanceof org.omg.PortableServer.Servant) {
                servant = (org.omg.PortableServer.Servant) ref;
            } else if (ref instanceof org.omg.CORBA.Object) {
                servant = getRootPOA().reference_to_servant((org.omg.CORBA.Object) ref);
            } else {
                throw new RuntimeException(ref + " is not a org.omg.PortableServer.Servant or org.omg.CORBA.Object."); 
            }

            // Falls back to the default POA when _poa fails or gives null. The reference is
            // released only when _poa gave a POA.
            try {
                poac = servant._poa();
            } catch (Exception e) {
                poac = servant._default_POA();
            }

            if (poac == null) {
                poac = servant._default_POA();
            } else {
                servant._this_object()._release();
            }

            // Any failure is printed, and the servant, possibly null, is still returned.
            poac.deactivate_object(poac.servant_to_id(servant));
        } catch (Exception e) {
            System.out.println("Unable to deactivate servant " + servant + ": " + e);
        }
        return servant;
    }

    
}
