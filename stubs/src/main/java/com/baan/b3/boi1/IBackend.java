// Stand-in for the BOI toolkit's connection to the backend of a bus component.
package com.baan.b3.boi1;

public interface IBackend {

	/** Milliseconds the backend took to answer. */
	long ping() throws BoiException;

	void close();
}
