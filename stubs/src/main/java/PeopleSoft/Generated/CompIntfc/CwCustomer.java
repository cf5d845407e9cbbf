// Stand-in for a component interface class that PeopleSoft generates: CW_CUSTOMER, customers with
// their addresses.
package PeopleSoft.Generated.CompIntfc;

/**
 * Holds property values in local maps until save; PeopleSoft's generated classes work through the
 * application server instead.
 */
public class CwCustomer extends CompIntfcBase {

	public CwCustomer() {
		super("CW_CUSTOMER", new String[] {"CUST_ID"}, new String[] {"NAME", "PHONE"}, new String[] {"CUST_ADDRESS"},
				new Class<?>[] {CwCustomerCustAddress.class});
	}

	public String getCustId() {
		return (String) value("CUST_ID");
	}

	public void setCustId(String id) {
		value("CUST_ID", id);
	}

	public String getName() {
		return (String) value("NAME");
	}

	public void setName(String name) {
		value("NAME", name);
	}

	public String getPhone() {
		return (String) value("PHONE");
	}

	public void setPhone(String phone) {
		value("PHONE", phone);
	}

	public Collection getCustAddress() {
		return collection("CUST_ADDRESS");
	}
}
