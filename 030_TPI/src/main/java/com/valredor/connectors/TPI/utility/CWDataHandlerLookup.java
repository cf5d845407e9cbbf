package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.TPI.exceptions.MimeTypeConfigException;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Maps each trading partner id to three data handler names (XML, EDI, binary). Partners with no
 * entry fall back to the defaults from connector properties.
 */
public class CWDataHandlerLookup {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002, 2003.";

	private class CWMimeTypeLookupNode {
		public String mTradingPartnerId;
		public String mXMLMimeType;
		public String mEDIMimeType;
		public String mBinaryMimeType;

		public CWMimeTypeLookupNode() {
			mTradingPartnerId = null;
			mXMLMimeType = null;
			mEDIMimeType = null;
			mBinaryMimeType = null;
		}
	}

	private Hashtable mMimeTypeLookup;

	private long mConfigFileLastModified;

	private String mConfigFileName;

	private String mDefaultXMLMimeType;

	private String mDefaultEDIMimeType;

	private String mDefaultBinaryMimeType;

	public CWDataHandlerLookup() {
		mMimeTypeLookup = new Hashtable();
		mConfigFileLastModified = 0;
	}

	public void readDefaultMimeTypes(String pTraceString)
			throws MimeTypeConfigException {
		CWDataHandlerLookup.CWMimeTypeLookupNode lMimeTypeRecord = null;
		String lDataHandlerName = null;
		String[] lConfigNames = { "DefaultXMLMimeType", "DefaultEDIMimeType",
				"DefaultBinaryMimeType" };
		String[] lDefaultMimeTypes = new String[3];

		DataHandler lDataHandler = null;

		// The three property names are in the same order as the fields assigned below: index 0 is
		// XML, 1 is EDI, 2 is binary.
		for (int i = 0; i < 3; i++) {
			lDataHandlerName = JavaConnectorUtil.getConfigProp(lConfigNames[i]);

			// If property has a value, check that it is a valid data handler
			if (lDataHandlerName != null && lDataHandlerName.length() > 0) {
				// Validate the Data Handler.
				try {
					// A name is accepted only if a handler can actually be built from it. An
					// exception or a null result logs the name and property and aborts with
					// MimeTypeConfigException.
					lDataHandler = DataHandler.createHandler(null,
							lDataHandlerName, null);
					if (lDataHandler == null) {
						throw new Exception(
								"DataHandler.createHandler returned null");
					}
				} catch (Exception e) {
					ConnectorMessageUtil.logMsg(37001,
							6, pTraceString,
							lDataHandlerName, lConfigNames[i], e.getMessage());
					throw new MimeTypeConfigException();
				}
				lDefaultMimeTypes[i] = lDataHandlerName;
			} else {
				JavaConnectorUtil.traceWrite(
						1,
						pTraceString + "Connector property " + lConfigNames[i]
								+ " not specified.");
				lDefaultMimeTypes[i] = null;
			}
		}
		// The fields are assigned only after all three names pass. A failure therefore leaves the
		// previous defaults in place.
		mDefaultXMLMimeType = lDefaultMimeTypes[0];
		mDefaultEDIMimeType = lDefaultMimeTypes[1];
		mDefaultBinaryMimeType = lDefaultMimeTypes[2];
	}

	/**
	 * Each line that is not blank and does not start with '#' reads: partner id, tab, XML handler,
	 * tab, EDI handler, tab, binary handler. A duplicate partner, an invalid handler name or an
	 * I/O error aborts the whole load.
	 */
	public void loadMimeTypeLookup(File pConfigFileHandle, String pTraceString)
			throws MimeTypeConfigException {
		LineNumberReader lConfigFile = null;

		CWMimeTypeLookupNode lMimeTypeRecord = null;
		String lTradingPartnerName = null;
		String lLineNumber = null;
		String lCurLine = null;
		String lDataHandlerName = null;
		int lTokenCount = 0;

		// Define a tab as the string tokenizer delimiter.
		String lTabDelimiter = new String("\t");

		// The table is cleared before parsing, so a load that throws partway leaves only the lines
		// read so far.
		mMimeTypeLookup.clear();

		try {
			JavaConnectorUtil.traceWrite(
					5,
					pTraceString + " Parsing trading partner configuration file: " + mConfigFileName);

			lConfigFile = new LineNumberReader(new FileReader(pConfigFileHandle));
				
			while ((lCurLine = lConfigFile.readLine()) != null) {
				lLineNumber = Integer.toString(lConfigFile.getLineNumber());

				// If line is not blank or a comment...
				if (lCurLine.length() > 0 && !lCurLine.startsWith("#")) {
					// Parse line inside of try-catch so that we
					// can simply ignore any unexpected tokenizer errors.
					// Tokens are delimited by a tab.
					try {
						// Tabs come back as tokens, so an empty column shows up as two adjacent
						// tabs and its field stays null.
						StringTokenizer lTabTokenizer = new StringTokenizer(
								lCurLine, lTabDelimiter, true);

						// Get the trading partner id
						lTradingPartnerName = lTabTokenizer.nextToken();

						// If null or zero-length token, then skip this line.
						if (lTradingPartnerName != null
								&& lTradingPartnerName.length() > 0) {
							// Check for duplicate trading partner
							if (mMimeTypeLookup.get(lTradingPartnerName) != null) {
								ConnectorMessageUtil
										.logMsg(
												37007,
												6,
												pTraceString,
												lTradingPartnerName,
												mConfigFileName);
								throw new MimeTypeConfigException();
							}

							lMimeTypeRecord = null;
							lMimeTypeRecord = new CWMimeTypeLookupNode();
							lMimeTypeRecord.mTradingPartnerId = lTradingPartnerName;
							// The record is stored before its columns are read. A line that ends
							// early still leaves an entry, with the remaining fields null.
							mMimeTypeLookup.put(
									lMimeTypeRecord.mTradingPartnerId,
									lMimeTypeRecord);

							// Starts at -1 so the first tab after the id moves the count to 0
							// (XML). Example: "P1\tA\t\tC" gives XML "A", EDI null, binary "C".
							lTokenCount = -1;
							while (lTokenCount <= 2) {
								// nextToken throws at the end of the line instead of returning
								// null. The NoSuchElementException handler below ends this line
								// and parsing continues with the next one.
								lDataHandlerName = lTabTokenizer.nextToken();
								// If no more tokens, then break
								if (lDataHandlerName == null) {
									break;
								}

								// If this token is the delimiter, then increment
								// the mime-type count and continue
								if (lDataHandlerName
										.compareToIgnoreCase(lTabDelimiter) == 0) {
									lTokenCount++;
									continue;
								}

								// Validate the Data Handler.
								try {
									DataHandler lDataHandler = DataHandler
											.createHandler(null,
													lDataHandlerName, null);
									if (lDataHandler == null) {
										throw new Exception(
												"DataHandler returned null object.");
									}
								} catch (Exception e) {
									ConnectorMessageUtil
											.logMsg(
													37004,
													6,
													pTraceString,
													lDataHandlerName,
													mConfigFileName,
													lLineNumber,
													lCurLine,
													e.getMessage());
									throw new MimeTypeConfigException();
								}
								switch (lTokenCount) {
								case 0: // XMLMimeType
									lMimeTypeRecord.mXMLMimeType = lDataHandlerName;
									break;
								case 1: // EDIMimeType
									lMimeTypeRecord.mEDIMimeType = lDataHandlerName;
									break;
								case 2: // BinaryMimeType
									lMimeTypeRecord.mBinaryMimeType = lDataHandlerName;
									break;
								default:
									break;
								}

								// Stop once the binary column is filled; anything after the third
								// column is ignored.
								if (lTokenCount == 2) {
									break;
								}
							}
						}
					} catch (NoSuchElementException e) {
						// do nothing
					}
				}
			}
		} catch (IOException e) {
			ConnectorMessageUtil
					.logMsg(37005, 6,
							pTraceString, mConfigFileName, e.getMessage());
			throw new MimeTypeConfigException();
		} finally {
			// An IOException from close replaces any exception already thrown from the try block.
			try {
				if (lConfigFile != null) {
					lConfigFile.close();
				}
			} catch (IOException e) {
				ConnectorMessageUtil
						.logMsg(37005, 6,
								pTraceString, mConfigFileName, e.getMessage());
				throw new MimeTypeConfigException();
			}
		}
	}

	/**
	 * An unset or empty property means only the defaults are used. A missing file, or a
	 * SecurityException while checking it, is fatal. The file's timestamp is not recorded here, so
	 * the first getter call reloads it once.
	 */
	public void readMimeTypeLookupFile(String pTraceString)
			throws MimeTypeConfigException {
		File lConfigFileHandle = null;

		// Get the trading partner configuration file name.
		mConfigFileName = JavaConnectorUtil
				.getConfigProp("TradingPartnerConfigurationFile");

		// If no file specified, then skip.
		if (mConfigFileName != null && mConfigFileName.length() > 0) {
			// First, check to see if the configuration file exists.
			try {
				lConfigFileHandle = new File(mConfigFileName);
				if (!lConfigFileHandle.exists()) {
					ConnectorMessageUtil
							.logMsg(37002,
									6,
									pTraceString, mConfigFileName);
					throw new MimeTypeConfigException();
				}
			} catch (SecurityException e) {
				ConnectorMessageUtil
						.logMsg(37003, 7,
								pTraceString, mConfigFileName, e.getMessage());
				throw new MimeTypeConfigException();
			}

			// Read the file and create a lookup table of datahandler mime
			// types.
			loadMimeTypeLookup(lConfigFileHandle, pTraceString);
		} else {
			JavaConnectorUtil
					.traceWrite(
							1,
							pTraceString
									+ "Connector property TradingPartnerConfigurationFile not specified. "
									+ "Default datahandlers will be used.");
		}
	}

	/**
	 * Returns the partner's XML handler, or the default when the partner has no entry. A partner
	 * whose XML column is empty gets null, not the default.
	 */
	public synchronized String getXMLMimeType(String pTraceString, String pTradingPartnerId) {
		String mXMLMimeType = null;
		CWMimeTypeLookupNode node = null;
		File lConfigFileHandle = null;
		String lError = null;

		// The default is to return the default mime type.
		mXMLMimeType = mDefaultXMLMimeType;
		lConfigFileHandle = mConfigFileName != null ? new File(mConfigFileName) : null;

		// Reload the mime-type lookup if the file has been modified
		if (lConfigFileHandle != null && lConfigFileHandle.exists()
				&& lConfigFileHandle.canRead()) {
			// Keeps reloading until the recorded timestamp matches the file. The timestamp is
			// taken before reading, so a change made during a reload triggers another pass.
			while (lConfigFileHandle.lastModified() != mConfigFileLastModified) {
				modifiedMimeTypeLookup(pTraceString, lConfigFileHandle);
			}
		}

		// A null id skips the lookup, because Hashtable.get(null) throws NullPointerException.
		if (pTradingPartnerId != null) {
			node = (CWMimeTypeLookupNode) mMimeTypeLookup.get(pTradingPartnerId);
		}
		if (node != null) {
			mXMLMimeType = node.mXMLMimeType;
		}
		return mXMLMimeType;
	}

	/**
	 * Same reload and fallback rules as getXMLMimeType, for the binary column.
	 */
	public synchronized String getBinaryMimeType(String pTraceString,
			String pTradingPartnerId) {
		String mBinaryMimeType = null;
		CWMimeTypeLookupNode node = null;
		File lConfigFileHandle = null;
		String lError = null;

		// The default is to return the default mime type.
		mBinaryMimeType = mDefaultBinaryMimeType;
		lConfigFileHandle = mConfigFileName != null ? new File(mConfigFileName) : null;

		// Reload the mime-type lookup if the file has been modified
		if (lConfigFileHandle != null && lConfigFileHandle.exists()
				&& lConfigFileHandle.canRead()) {
			while (lConfigFileHandle.lastModified() != mConfigFileLastModified) {
				modifiedMimeTypeLookup(pTraceString, lConfigFileHandle);
			}
		}

		if (pTradingPartnerId != null) {
			node = (CWMimeTypeLookupNode) mMimeTypeLookup.get(pTradingPartnerId);
		}
		if (node != null) {
			mBinaryMimeType = node.mBinaryMimeType;
		}
		return mBinaryMimeType;
	}

	private void modifiedMimeTypeLookup(String pTraceString,
			File lConfigFileHandle) {
		// The timestamp is recorded before loading, so a failed load is not retried until the file
		// changes again. Errors are logged and swallowed, leaving the table as far as the load
		// got.
		mConfigFileLastModified = lConfigFileHandle.lastModified();

		// Synchronize on the file object while reloading.
		synchronized (lConfigFileHandle) {
			try {
				// Read the file and create a lookup table of datahandler mime
				// types.
				loadMimeTypeLookup(lConfigFileHandle, pTraceString);
			} catch (Exception e) {
				ConnectorMessageUtil
						.logMsg(37005, 6,
								pTraceString, mConfigFileName, e.getMessage());
			}
		}
	}

	/**
	 * Same reload and fallback rules as getXMLMimeType, for the EDI column.
	 */
	public synchronized String getEDIMimeType(String pTraceString, String pTradingPartnerId) {
		String mEDIMimeType = null;
		CWMimeTypeLookupNode node = null;
		File lConfigFileHandle = null;
		String lError = null;

		// The default is to return the default mime type.
		mEDIMimeType = mDefaultEDIMimeType;
		lConfigFileHandle = mConfigFileName != null ? new File(mConfigFileName) : null;

		// Reload the mime-type lookup if the file has been modified
		if (lConfigFileHandle != null && lConfigFileHandle.exists()
				&& lConfigFileHandle.canRead()) {
			while (lConfigFileHandle.lastModified() != mConfigFileLastModified) {
				modifiedMimeTypeLookup(pTraceString, lConfigFileHandle);
			}
		}

		if (pTradingPartnerId != null) {
			node = (CWMimeTypeLookupNode) mMimeTypeLookup.get(pTradingPartnerId);
		}
		if (node != null) {
			mEDIMimeType = node.mEDIMimeType;
		}
		return mEDIMimeType;
	}
}
