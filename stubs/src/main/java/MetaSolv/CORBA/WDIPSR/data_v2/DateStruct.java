package MetaSolv.CORBA.WDIPSR.data_v2;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class DateStruct implements java.io.Serializable
{
	public int year;
	public int month;
	public int day;

	public DateStruct()
	{
	}

	public DateStruct(int year, int month, int day)
	{
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
