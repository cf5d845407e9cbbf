package com.valredor.connectors.MetaSolv.EventTable;

/**
 *This class contains constants for the OrderStatus BusinessObject
 */
public class OrderStatusBOConst
{
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";
  
  /**
   * Holds only constants; the private constructor prevents instantiation.
   */
  private OrderStatusBOConst()
  {
  };
  
  /* change those constants to reflect the names in your BO */
  /* name of your BO */
  public static final String BO_NAME = "MetaSolv_OrderStatus";
  
  /* Attribute names */
  public static final String ORDER_ID = "OrderId";
  /**
   * Each value must match the attribute name in the business object definition exactly.
   */
  public static final String STATUS = "Status";
  public static final String USER_ID = "Sender_UserId";
  public static final String TARGET_RSF_DATE = "TargeRSFDate";
  public static final String CIRCUIT_ID = "CircuitId";
  public static final String NOTES = "Notes";
}
