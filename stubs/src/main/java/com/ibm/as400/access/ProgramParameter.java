// Stand-in for com.ibm.as400.access.ProgramParameter (AS/400 Java toolbox): one parameter of a program call.
package com.ibm.as400.access;

public class ProgramParameter {

	private byte[] inputData;
	private int outputDataLength;
	private byte[] outputData;

	public ProgramParameter(byte[] inputData, int outputDataLength) {
		this.inputData = inputData;
		this.outputDataLength = outputDataLength;
	}

	/** What the program left in the parameter, outputDataLength bytes; null before a run. */
	public byte[] getOutputData() {
		return outputData;
	}

	public int getOutputDataLength() {
		return outputDataLength;
	}

	byte[] getInputData() {
		return inputData;
	}

	void setOutputData(byte[] outputData) {
		this.outputData = outputData;
	}
}
