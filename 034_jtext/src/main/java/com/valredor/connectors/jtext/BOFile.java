/*
 * Pairs a file name with an integer write mode, storing both exactly as given.
 */
package com.valredor.connectors.jtext;

class BOFile
{

	int fileWriteMode;
	public String filename;
	
	public BOFile(String fname, int wmode) {
		filename = fname;
		fileWriteMode = wmode;
		
	}
}
