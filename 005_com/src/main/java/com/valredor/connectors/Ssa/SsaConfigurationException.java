package com.valredor.connectors.Ssa;

/**
 * The connector's runtime cannot be set up (thrown from static initialisers).
 */
class SsaConfigurationException
	extends RuntimeException
{
	SsaConfigurationException(String message)
	{
		super(message);
	}
}
