// Stand-in for the MQ client's constants: only those the project uses.
package com.ibm.mq;

/**
 * Holds only the MQ constants this project uses, whereas the real MQC defines many more.
 */
public interface MQC {

	int MQCC_OK = 0;
	int MQCC_FAILED = 2;

	int MQOO_INPUT_SHARED = 2;
	int MQOO_OUTPUT = 16;
	int MQOO_INQUIRE = 32;

	int MQGMO_WAIT = 0x1;
	int MQGMO_SYNCPOINT = 0x2;
	int MQGMO_NO_SYNCPOINT = 0x4;
	int MQGMO_CONVERT = 0x4000;

	int MQMO_MATCH_MSG_ID = 0x1;
	int MQMO_MATCH_CORREL_ID = 0x2;

	int MQPMO_SYNCPOINT = 0x2;
	int MQPMO_NEW_MSG_ID = 0x40;

	int MQMT_REQUEST = 1;
	int MQMT_REPLY = 2;
	int MQMT_DATAGRAM = 8;

	int MQRO_NEW_MSG_ID = 0;
	int MQRO_PASS_CORREL_ID = 64;

	int MQWI_UNLIMITED = -1;

	byte[] MQMI_NONE = new byte[24];
	byte[] MQCI_NONE = new byte[24];

	String MQFMT_NONE = "        ";
	String MQFMT_STRING = "MQSTR   ";
}
