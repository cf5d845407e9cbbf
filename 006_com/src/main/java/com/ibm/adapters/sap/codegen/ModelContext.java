package com.ibm.adapters.sap.codegen;

import java.util.Vector;

import AppSide_Connector.JavaConnectorUtil;

/** The code generator's context: its messages. */
public class ModelContext {

	public static final Messages msgs = new Messages();

	/** Message text by number and type. */
	public static class Messages {

		public String generateMsg(int msgNum, int msgType) {
			return JavaConnectorUtil.generateMsg(msgNum, msgType, 0, 0, new Vector());
		}
	}
}
