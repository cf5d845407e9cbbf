/*
 * Checked exception; the no-argument constructor leaves getMessage() returning null, the other
 * sets it.
 */
package com.valredor.oda.sapoda.exceptions;

public class SAPBoDefBuilderException extends Exception
{
    public SAPBoDefBuilderException()
    {
        super();
    }
    public SAPBoDefBuilderException(String msg)
    {
        super(msg);
    }
}
