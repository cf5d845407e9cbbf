// Stand-in for the ODK's IGeneratesBinFiles: an ODKAgentBase2 agent that generates files.
package com.valredor.ODK;

import java.io.File;

public interface IGeneratesBinFiles {

	/** Generates the files for the node paths; the result's length counts them. */
	ContentMetaData generateBinFiles(String[] paths) throws ODKException;

	/** Returns the file at the index of the last generateBinFiles. */
	File[] getBinFile(long index) throws ODKException;
}
