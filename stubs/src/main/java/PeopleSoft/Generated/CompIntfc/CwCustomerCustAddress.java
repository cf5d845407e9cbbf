// Stand-in for a component interface class that PeopleSoft generates: an item of the collection
// CUST_ADDRESS of CW_CUSTOMER.
package PeopleSoft.Generated.CompIntfc;

public class CwCustomerCustAddress extends CompIntfcBase {

	public CwCustomerCustAddress() {
		super("CW_CUSTOMER_CUST_ADDRESS", new String[] {"ADDR_TYPE"}, new String[] {"STREET", "CITY"}, new String[0], new Class<?>[0]);
	}

	public String getAddrType() {
		return (String) value("ADDR_TYPE");
	}

	public void setAddrType(String type) {
		value("ADDR_TYPE", type);
	}

	public String getStreet() {
		return (String) value("STREET");
	}

	public void setStreet(String street) {
		value("STREET", street);
	}

	public String getCity() {
		return (String) value("CITY");
	}

	public void setCity(String city) {
		value("CITY", city);
	}
}
