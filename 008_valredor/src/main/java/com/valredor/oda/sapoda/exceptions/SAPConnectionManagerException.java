/*
 * Checked exception that callers must declare or catch, built with or without a detail message.
 */
package com.valredor.oda.sapoda.exceptions;

public class SAPConnectionManagerException extends Exception
{
    public SAPConnectionManagerException()
    {
        super();
    }
    public SAPConnectionManagerException(String message)
    {
        super(message);
    }
}
