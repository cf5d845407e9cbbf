package MetaSolv.CORBA.WDIPSR.data_v2;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): an enum, by its int value. */
public final class OrderStatusEnum implements java.io.Serializable
{
	private final int value;

	private OrderStatusEnum(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return value;
	}

	public static OrderStatusEnum from_int(int value)
	{
		return new OrderStatusEnum(value);
	}
}
