/*
 * Calls public methods on PeopleSoft-facing objects by reflection, finding each method by name and
 * exact parameter types on the object's runtime class and turning every failure into a
 * PSFTDynMethodInvokerException after logging message 30000 with the method name and the exception
 * text. Each public static helper wraps a single invocation: setters for Object, String, boolean
 * and float values, no-argument getters, collection access by count, item index or current item,
 * and the boolean-returning get, create and save calls. Most helpers share one recovery path: when
 * the shared PSFTGlobals.config property reconnectSessionOnGetFail equals "true", they ask
 * PSFTConnectorAgent.conxionMgr to reconnect before the exception is raised. The boolean-returning
 * helpers also reconnect when the call itself returns false. The class keeps no state of its own,
 * so its behaviour depends only on that property and on the connection manager.
 */
package com.valredor.connectors.peoplesoft;

import java.lang.reflect.Method;

import com.valredor.connectors.peoplesoft.exceptions.PSFTDynMethodInvokerException;

public class PSFTDynMethodInvoker
{	

/**
 * Looks up the setter with the exact runtime class of arg, so a method whose parameter is a
 * supertype or interface is not found; for example, passing an Integer finds set(Integer) but not
 * set(Number), and NoSuchMethodException then takes the failure path.
 */
public static void set ( Object obj,String methodName,Object arg )
throws PSFTDynMethodInvokerException
  {
	Class classDefinition = null;
	Object results        = null;
	  
	  try {
	// A null arg makes arg.getClass() throw NullPointerException here, which is caught below and
	// reported like any other failure.
	Class parameterTypes[]     = new Class[]  { arg.getClass() };		
    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
    classDefinition            = obj.getClass();
    
    Object parameterArguments[]= new Object[] {arg};     
	results = method.invoke ( obj,parameterArguments );
	
	  }
	  catch (Exception e)
	  {
		// The reconnect check requires reconnectSessionOnGetFail to be present in
		// PSFTGlobals.config, because getProperty returns null for a missing key and equals would
		// then throw NullPointerException out of this catch block.
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		  {
		try
		{
			// A failed reconnect is only logged as message 30001, so the caller still receives the
			// exception for the original call rather than the reconnect error.
			PSFTConnectorAgent.conxionMgr.reConnect();
		}
		catch(Exception rg)
		{
			PSFTUtility.logMsg(30001,7);
		}
		  }	  
	   PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
	   // The thrown exception carries no cause or message; the underlying error survives only in
	   // the log entry written just above.
	   throw new PSFTDynMethodInvokerException();
	  }	
	 
  }
/**
 * The parameter type is fixed to String.class instead of being taken from arg, so a null arg is
 * passed to the setter as null rather than failing the lookup.
 */
public static void set ( Object obj,String methodName,String arg )
throws PSFTDynMethodInvokerException
{  
  Class classDefinition = null;
  Object results        = null;
	
  try {
    Class parameterTypes[]     = new Class[] {String.class};		
	Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	classDefinition            = obj.getClass();
  
	Object parameterArguments[]= new Object[] {arg};
		 
	results = method.invoke ( obj,parameterArguments );
	
	}
	catch (Exception e)
    {
	  if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
		  try
		  {
			  PSFTConnectorAgent.conxionMgr.reConnect();
		  }
		  catch(Exception rg)
		  {
			  PSFTUtility.logMsg(30001,7);
		  }
		}		 
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		throw new PSFTDynMethodInvokerException();
    }		 
 }
	
/**
 * This overload has no throws clause and no reconnect step: any failure is logged and then
 * dropped, so the caller cannot tell whether the setter ran.
 */
public static void set ( Object obj,String methodName,boolean arg )
{  
  Class classDefinition = null;
  Object results        = null;
  Boolean b			    = new Boolean(arg);
  
  try {
      // Boolean.TYPE is the primitive boolean class, so only a setter declared with a boolean
      // parameter matches; invoke unboxes the Boolean wrapper b when it makes the call.
      Class parameterTypes[]     = new Class[]  { Boolean.TYPE };		
      Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	  classDefinition            = obj.getClass();
    
	  Object parameterArguments[]= new Object[] {b};                                            
	  
	  results = method.invoke ( obj,parameterArguments );
  }
  catch (Exception e)
  {
	  PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
  }
 } 
public static void set ( Object obj,String methodName,float arg )
throws PSFTDynMethodInvokerException
{
 	Class classDefinition = null;
	Object results        = null;
	Float f			      = new Float(arg);
	
  try {
      // Float.TYPE matches a primitive float parameter only; a setter taking Float is not found,
      // and invoke unboxes f.
      Class parameterTypes[]     = new Class[]  { Float.TYPE };		
      Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	  classDefinition            = obj.getClass();
    
	  Object parameterArguments[]= new Object[] {f};                                            
	  
	  results = method.invoke ( obj,parameterArguments );
  }
  catch (Exception e)
  {
	  if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
	  {
			  try
			  {
				  PSFTConnectorAgent.conxionMgr.reConnect();
			  }
			  catch(Exception rg)
			  {
				  PSFTUtility.logMsg(30001,7);
			  }
	   }	  
	  
	  PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
	  throw new PSFTDynMethodInvokerException();
  }		 
 } 
 //for getting simple values
public static Object get ( Object obj,String methodName )
	throws PSFTDynMethodInvokerException
  {	
 	Class classDefinition = null;
	Object results        = null;
	  
	  try {
	    // An empty parameter array selects the no-argument overload; a primitive return value
	    // comes back boxed, and a void method yields null.
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
        classDefinition            = obj.getClass();
    
	    Object parameterArguments[]= new Object[]  { };                                            
	    results = method.invoke ( obj,parameterArguments );
	}
	catch (Exception e)
	{
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
		  try
		  {
		      PSFTConnectorAgent.conxionMgr.reConnect();
		  }
		  catch(Exception rg)
		  {
			PSFTUtility.logMsg(30001,7);
		  }
		}		 
					
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		throw new PSFTDynMethodInvokerException();
	}
	
	return results;
  } 
//for getting simple values through the named class or interface, for objects whose own class is not public
public static Object get ( Object obj,String className,String methodName )
	throws PSFTDynMethodInvokerException
  {
	Object results        = null;

	  try {
	    Class parameterTypes[]     = new Class[]  { };
	    // The method is resolved on the named class, not on obj's own class; obj must be an
	    // instance of that class, or invoke throws IllegalArgumentException, which is logged and
	    // rethrown like any other failure.
	    Method method              = Class.forName(className).getMethod(methodName, parameterTypes);

	    Object parameterArguments[]= new Object[]  { };
	    results = method.invoke ( obj,parameterArguments );
	}
	catch (Exception e)
	{
		// No reconnect here: reConnect reads the session's messages through this method.
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		throw new PSFTDynMethodInvokerException();
	}

	return results;
  }
//for getting child collection off.
public static Object getChildCollection (Object obj,String methodName )
throws PSFTDynMethodInvokerException
{  
    Class classDefinition = null;
    Object results        = null;
    	
	try {
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

	    Object parameterArguments[]= new Object[]  { };             
	    // The result is returned exactly as the invoked method produced it, with no check that it
	    // is a collection.
	    results = method.invoke ( obj,parameterArguments );	
	  }
	  catch (Exception e)
	  {
	      
		  if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		  {
				  try
				  {
					  PSFTConnectorAgent.conxionMgr.reConnect();
				  }
				  catch(Exception rg)
				  {
					  PSFTUtility.logMsg(30001,7);
				  }
	       }	  				
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		throw new PSFTDynMethodInvokerException();
	  }
	  return results;
}
/**
 * The method name is fixed to "find", and unlike most helpers this one never reconnects on
 * failure.
 */
public static Object find ( Object obj)
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    String methodName     = "find";

	try {
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

	    Object parameterArguments[]= new Object[]  { };                                            
	    results = method.invoke ( obj,parameterArguments );
	  }
	  catch (Exception e)
	  {
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		throw new PSFTDynMethodInvokerException();
	  }
	  return results;


}
public static Object insertItem(Object obj,long arg )
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    // The result of insertItem is returned unchanged; unlike set and get, this helper logs before
    // it tries to reconnect.
    String methodName     = "insertItem";
    Long a			      = new Long(arg);

	try {
	    // Long.TYPE requires the target's insertItem to declare a primitive long parameter.
	    Class parameterTypes[]     = new Class[]  { Long.TYPE };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[] {a};                                            

		results = method.invoke ( obj,parameterArguments );

		   }
	catch (Exception e)
	{
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
		  try
		  {
			PSFTConnectorAgent.conxionMgr.reConnect();
		  }
		  catch(Exception rg)
		  {
			PSFTUtility.logMsg(30001,7);
		  }
	    }
		throw new PSFTDynMethodInvokerException();
	}
	  return results;
}

/**
 * Calls deleteItem(long) and discards whatever it returns, so success means only that no exception
 * was thrown.
 */
public static void deleteItem(Object obj,long arg )
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    String methodName     = "deleteItem";
    Long a			      = new Long(arg);

	try {
	    Class parameterTypes[]     = new Class[]  { Long.TYPE };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[] {a};                                            

		results = method.invoke ( obj,parameterArguments );

   }
	catch (Exception e)
	{
	  PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		  if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		  {
		   try
		   {
			 PSFTConnectorAgent.conxionMgr.reConnect();
		    }
		    catch(Exception rg)
		    {
			 PSFTUtility.logMsg(30001,7);
		    }
		   }	  
		   throw new PSFTDynMethodInvokerException();
	  }
	 }

// For get methods for psbo objects
public static boolean get(Object obj)
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    String methodName     = "get";

	try {
		Boolean b			      = new Boolean("false");
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[]  { };                                            
		
		// The cast requires the target's get to return boolean or Boolean; a null result makes
		// booleanValue throw NullPointerException, which goes through the catch path and raises an
		// exception instead of returning false.
		b = (Boolean) method.invoke ( obj,parameterArguments );
		boolean g = b.booleanValue();
	
		if(g == true)
		{    
            return true;
	    } 
	    else
		{		
		    // A false result counts as a failure for reconnect purposes, but the caller gets false
		    // rather than an exception, so it must check the return value.
		    if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		    {
		         try
				{
					PSFTConnectorAgent.conxionMgr.reConnect();
				}
				catch(Exception rg)
				{
					PSFTUtility.logMsg(30001,7);
				}
		     }
		      return false;
		}
	  }
	  catch (Exception e)
	  {
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
			try
			{
				PSFTConnectorAgent.conxionMgr.reConnect();
			}
			catch(Exception rg)
			{
				PSFTUtility.logMsg(30001,7);
			}
		}
		// toString is logged here instead of getMessage, so the entry includes the exception class
		// name even when the message is null.
		PSFTUtility.logMsg(30000,6,methodName,e.toString());
		throw new PSFTDynMethodInvokerException();
	  }
	 
 }	  	

/**
 * Same pattern as get(Object) but calls create: true on success, false after an optional
 * reconnect, and an exception if the call itself fails.
 */
public static boolean create(Object obj)
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    String methodName     = "create";

	try {
		Boolean b			      = new Boolean("false");
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[]  { };                                            
		
		b = (Boolean) method.invoke ( obj,parameterArguments );
		boolean g = b.booleanValue();
	
		if(g == true)
		{    
			return true;
		} 
		else
		{	
			if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
			{
				  try
				  {
					  PSFTConnectorAgent.conxionMgr.reConnect();
				  }
				  catch(Exception rg)
				  {
					  PSFTUtility.logMsg(30001,7);
				  }
			}
			return false;
		}
	}	
	catch (Exception e)
	{
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
			try
			{
				PSFTConnectorAgent.conxionMgr.reConnect();
			}
			catch(Exception rg)
			{
				PSFTUtility.logMsg(30001,7);
			}
		}
		throw new PSFTDynMethodInvokerException();
	}
}	  			


/**
 * Same pattern as create but calls save; in the catch path the reconnect runs before the log entry
 * is written.
 */
public static boolean save ( Object obj )
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    String methodName     = "save";

	try {
		Boolean b			      = new Boolean("false");
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[]  { };                                            
		
		b = (Boolean) method.invoke ( obj,parameterArguments );
		boolean g = b.booleanValue();
	
		if(g == true)
		{    
		      return true;
		} 
		else
	    {		
		      if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
			  {
			  try
			  {
			     PSFTConnectorAgent.conxionMgr.reConnect();
			  }
			  catch(Exception rg)
			  {
				 PSFTUtility.logMsg(30001,7);
			  }
			}
			return false;
		   }
		 }
		  catch (Exception e)
		  {
			if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
			{
			  try
			  {
				 PSFTConnectorAgent.conxionMgr.reConnect();
			  }
			  catch(Exception rg)
			  {
				 PSFTUtility.logMsg(30001,7);
			  }
			}
			PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		    throw new PSFTDynMethodInvokerException();
		}

}
// for get methods for collection

public static long getItemCount(Object obj)
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    // The collection's count method is named getCount, even though the helper is called
    // getItemCount.
    String methodName     = "getCount";
    long b                = 0;
	
	try {
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[]  { };                                            
		
		// The target's getCount must return long or Long, because any other type fails this cast;
		// a count of 5 comes back as 5L.
		results = (Long) method.invoke ( obj,parameterArguments );
		Long l = (Long) results;
		b = l.longValue();
	
		return b;
	}

	  catch (Exception e)
	  {
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
			try
			{
				PSFTConnectorAgent.conxionMgr.reConnect();
			}
			catch(Exception rg)
			{
				PSFTUtility.logMsg(30001,7);
			}
		}
		throw new PSFTDynMethodInvokerException();
	  }
	}	  	
public static Object getItem(Object obj,long index)
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    // The index goes to item(long) without any range check here, so an out-of-range index fails
    // only if the target method fails, and that failure is then wrapped like any other.
    String methodName     = "item";
    Long a			      = new Long(index); 

	try {
	    Class parameterTypes[]     = new Class[]  { Long.TYPE };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[] {a};                                            
		results = method.invoke ( obj,parameterArguments );
			
   }
	  catch (Exception e)
	  {
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
			try
			{
				PSFTConnectorAgent.conxionMgr.reConnect();    		      
			}
			catch(Exception rg)
			{
				PSFTUtility.logMsg(30001,7);
			}
		}
		throw new PSFTDynMethodInvokerException();
	  }
	  return results;
 	}

//for getting collections
public static Object getCollection (Object obj,String methodName )
throws PSFTDynMethodInvokerException
{

	  Class classDefinition = null;
	  Object results        = null;
	 	  
  	try {
	    Class parameterTypes[]     = new Class[]  { };		
	    // Behaves like getChildCollection, except that the log entry is written before the
	    // reconnect attempt.
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

	    Object parameterArguments[]= new Object[]  { };                                            
		results = method.invoke ( obj,parameterArguments );
		
	  }
	  catch (Exception e)
	  {
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
			try
			{
				PSFTConnectorAgent.conxionMgr.reConnect();
			}
			catch(Exception rg)
			{
				PSFTUtility.logMsg(30001,7);
			}
		}
		throw new PSFTDynMethodInvokerException();
 	  }
	  return results;
}


public static Object getCurrentItem(Object obj)
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    // Calls the no-argument currentItem method and returns its result, which may be null if the
    // target returns null.
    String methodName     = "currentItem";

	try {
	    Class parameterTypes[]     = new Class[]  { };		
	    Method method              = obj.getClass().getMethod(methodName, parameterTypes);
	    classDefinition            = obj.getClass();

		Object parameterArguments[]= new Object[]  { };                                            
		
		results = method.invoke ( obj,parameterArguments );
		}

	  catch (Exception e)
	  {
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
			try
			{
				PSFTConnectorAgent.conxionMgr.reConnect();
			}
			catch(Exception rg)
			{
				PSFTUtility.logMsg(30001,7);
			}
		}
		throw new PSFTDynMethodInvokerException();
	  }
	  return results;
 	}

//invokes getEffectiveItemNum(name, index) on the given object
public static long getEffectiveItemNum(Object obj,String name,long index)
throws PSFTDynMethodInvokerException
{
    Class classDefinition = null;
    Object results        = null;
    String methodName     = "getEffectiveItemNum";
    long b                = 0;
    Long a			      = new Long(index);

	try {
	     // The target must declare getEffectiveItemNum(String, long) in exactly this order, with a
	     // primitive long second parameter.
	     Class parameterTypes[]     = new Class[]  {	String.class, Long.TYPE };
		 Method method              = obj.getClass().getMethod(methodName, parameterTypes);
		 classDefinition            = obj.getClass();

		 Object parameterArguments[]= new Object[] {name,a};                                            
						
		 results = (Long) method.invoke ( obj,parameterArguments );
		 Long l = (Long) results;
		 b = l.longValue();
		 // The result is also written to standard output with an EFFITEMINDEX prefix; for example,
		 // a result of 3 prints EFFITEMINDEX3.
		 String s = new String();
		 s +=results;
		 System.out.println("EFFITEMINDEX"+s);
		 return b;
    }


	  catch (Exception e)
	  {
		PSFTUtility.logMsg(30000,6,methodName,e.getMessage());
		if(PSFTGlobals.config.getProperty("reconnectSessionOnGetFail").equals("true"))
		{
			try
			{
				PSFTConnectorAgent.conxionMgr.reConnect();
			}
			catch(Exception rg)
			{
				PSFTUtility.logMsg(30001,7);
			}
		}
		throw new PSFTDynMethodInvokerException();
	  }
 	}
}
