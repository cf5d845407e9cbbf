/*
 * Calls public no-argument methods on objects by name through reflection, so callers can read
 * values such as item counts from objects whose classes are known only at run time.
 */
package com.valredor.oda.psftoda;

import com.valredor.oda.psftoda.exceptions.PsftDynMethodInvokerException;

import java.lang.reflect.Method;

public class PsftDynMethodInvoker 
{
 
  // Invokes the named no-argument method on the given object
  public static Object get(Object listObj, String methodName) throws PsftDynMethodInvokerException
  {
    Class[] parameterTypes = null;
    Object[] methodArgs = null;
    Object retValue = null;
    Object returnVal = null;
    try
    {
      parameterTypes = new Class[] {  };
      methodArgs = new Object[] {  };
      Class cls = listObj.getClass();
      // getMethod finds only public methods, inherited ones included; an unknown name throws
      // NoSuchMethodException, rethrown below as PsftDynMethodInvokerException.
      Method meth = cls.getMethod(methodName, parameterTypes);
      returnVal = meth.invoke(listObj, methodArgs);
      return returnVal;
    } catch (Exception e)
    {
      e.printStackTrace();
      throw new PsftDynMethodInvokerException();
    }
  }

  //READ -- Requires List Object
  public static long getItemCount(Object listObj) throws PsftDynMethodInvokerException
  {
    Class[] parameterTypes = null;
    Object[] methodArgs = null;
    Object retValue = null;
    String methodName = "getCount";
    long returnVal = 0L;
    try 
    {
      parameterTypes = new Class[] {  };
      methodArgs = new Object[] {  };
      Class cls = listObj.getClass();
      Method meth = cls.getMethod(methodName, parameterTypes);
      // invoke boxes a primitive long result as Long; any other return type fails the cast and
      // ends in the same exception.
      returnVal = ((Long) meth.invoke(listObj, methodArgs)).longValue();
      return returnVal;
    } catch (Exception e) {
      throw new PsftDynMethodInvokerException();
    }
  }
}
