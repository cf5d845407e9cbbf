// Stand-in for the B2B gateway SDK: a trading partner's company id.
package com.cyclonecommerce.cybervan.api;

public class CompanyId {

	private String id;
	private String ediId;
	private String name;

	public CompanyId() {
	}

	public CompanyId(String id) {
		this.id = id;
		this.ediId = id;
		this.name = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEDIId() {
		return ediId;
	}

	public void setEDIId(String ediId) {
		this.ediId = ediId;
	}

	public String getName() {
		return name;
	}
}
