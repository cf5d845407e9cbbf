/*
 * Integer codes for field kinds, returned by Utilities.getType and compared by MSLVInitObject to
 * choose default values and decide which fields to descend into.
 */
package com.valredor.connectors.MetaSolv;

/**
 * MetaType Constants for native MetaSolv data types
 */
public class MetaTypeConst
{
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy." ;

	private MetaTypeConst()
	{
	}

	public static final int INT = 0 ;
	public static final int FLOAT = 1 ;
	public static final int CHAR = 2 ;
	public static final int STRING = 3 ;
	public static final int ENUM = 4 ;
	public static final int DATE = 5 ;
	public static final int OBJECT = 6 ;
	public static final int UNION = 7 ;
	public static final int SEQUENCE = 8 ;
	public static final int BOOLEAN = 9 ;
	public static final int OTHER = 10 ;
}
