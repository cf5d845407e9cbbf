package com.valredor.connectors.Ssa;

/**
 * The product license check of the agent. No license is issued for this connector, so
 * createLicense finds none and the license is never valid: the agent refuses to initialize.
 */
class SsaLicenseHandler
{
	/**
	 * Looks up the product license.
	 */
	void createLicense()
	{
		SsaUtility.trace(1, "SsaLicenseHandler.createLicense()");
		SsaUtility.trace(1, "No product license was found.");
	}

	/**
	 * @return	true when a valid license was found; none is.
	 */
	boolean isLicenseValid()
	{
		return false;
	}
}
