/*
 * Calls methods through reflection and turns what the called code reports into the connector's own
 * exceptions. Both static entry points unwrap InvocationTargetException so that callers see the
 * called method's own exception. invokeAPI also treats a returned WDI error object and a CORBA
 * communication failure as errors.
 */
package com.valredor.connectors.MetaSolv.Utils;

import com.valredor.connectors.MetaSolv.Exception.APIConnectionLostException;
import com.valredor.connectors.MetaSolv.Exception.APIException;
import com.valredor.connectors.MetaSolv.Exception.BONotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static wrapper class to invoke Java reflection call
 * and / or API calls and to do some transformations on the data
 */

public class InvocationWrapper
{

    // Copyright info
    public static final String COPYRIGHT =
	"(C) Copyright IBM Corporation yyyy.";

    /**
     * Compared with the runtime class name of a returned object, so that no compile-time
     * dependency on that class is needed.
     */
    private static final String WDIERROR = "MetaSolv.CORBA.WDI.WDIError";
    private static final String CODE = "code";
    private static final String REASON = "reason";
  
    private InvocationWrapper() {}

    public static Object invoke ( Method m, Object obj, Object args[] )
        throws IllegalArgumentException, IllegalAccessException, Throwable
    {
        try
        {
            return m.invoke(obj, args);
        }
        catch ( InvocationTargetException excp )
        {        	
            // Rethrows the exception raised inside the called method instead of the reflection
            // wrapper around it.
            throw excp.getTargetException();
        }
        catch ( Throwable excp )
        {                 
        	throw excp;
        }
    }
    
    public static Object invokeAPI ( Method m, Object obj, Object args[] )
    throws BONotFoundException, IllegalArgumentException, IllegalAccessException, Throwable
{                	
	try
	{		
		
		Object obRet = m.invoke(obj, args);										
		// A returned object of the WDI error class signals failure; its public code and reason
		// fields are read reflectively and raised as an APIException.
		if ( null != obRet && obRet.getClass().getName().equals( WDIERROR ) )
		{						
			int nCode = obRet.getClass().getField(CODE).getInt(obRet);
			String sReason = (String)obRet.getClass().getField(REASON).get(obRet);
			throw new APIException(nCode,sReason);
		}
		return obRet;
	}
	catch ( InvocationTargetException excp )
	{		
		// A COMM_FAILURE is matched by class name and becomes APIConnectionLostException; any
		// other target exception is rethrown unchanged.
		if ( excp.getTargetException().getClass().getName().equals("org.omg.CORBA.COMM_FAILURE") )
            throw new APIConnectionLostException(); 		
		
            throw excp.getTargetException();
        
	}
}
    

}
