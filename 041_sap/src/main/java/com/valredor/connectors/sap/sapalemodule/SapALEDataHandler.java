/*
 * Rebuilds a tree of business objects from the tagged, line-based text of an SAP ALE business
 * object. One tokenizer is consumed in a fixed order. getTopParentBO reads the container type and
 * verb, and parseAndProcessCR fills the control record from name=value fields. parseBO and
 * processBO then read each data record, cut its SData string into attributes at fixed offsets, and
 * recurse into records whose ParentBO names the current BO. Each step uses up tokens the next step
 * must not see, so the calls cannot be reordered. Two static maps, one of control-field positions
 * and one of attribute offsets per type, are shared by every instance.
 */
package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.sap.sapalemodule.exception.CW_BOFormatException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapALEDataHandler extends com.valredor.DataHandlers.DataHandler {

	/* Format Information */
	public static final String copyrights = "Licensed Material - Property of "
			+ "Example Corp Example Corp(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
			+ "(C) Copyright Example Corp. 1997, 2003 - All Rights Reserved. US Government "
			+ "Users Restricted Rights - Use, duplication or disclosure restricted by "
			+ "GSA ADP Schedule Contract with Example Corp.";
	public static final String ftagBOStart = "<BusinessObject>";
	public static final String ftagBOEnd = "</BusinessObject>";
	public static final String ftagEndBOStart = "<EndBO>";
	public static final String ftagEndBOEnd = "</EndBO>";
	public static final String ftagVerbStart = "<Verb>";
	public static final String ftagVerbEnd = "</Verb>";
	public static final String ftagCRStart = "<ControlRecord>";
	public static final String ftagCREnd = "</ControlRecord>";
	public static final String ftagCRFieldStart = "<CRField>";
	public static final String ftagCRFieldEnd = "</CRField>";
	public static final String ftagDRStart = "<DataRecord>";
	public static final String ftagDREnd = "</DataRecord>";
	public static final String ftagSRStart = "<StartRecord>";
	public static final String ftagSREnd = "</StartRecord>";
	public static final String ftagERStart = "<EndRecord>";
	public static final String ftagEREnd = "</EndRecord>";
	public static final String ftagPBOStart = "<ParentBO>";
	public static final String ftagPBOEnd = "</ParentBO>";
	public static final String ftagSDataStart = "<SData>";
	public static final String ftagSDataEnd = "</SData>";

	/**
	 * Maps each control record field name, which is the first '+'-separated token of an
	 * attribute's app text, to that attribute's index stored as a string. It is static and built
	 * once, from the first control record BO created while it is null, so all instances share it.
	 * The constructor resets it to null so that the next parse rebuilds it.
	 */
	private static java.util.Hashtable control = null;

	// Records in the BO text are separated by line breaks, as ALEServerBOHandler writes them.
	private static final String NEW_LINE = System.getProperty("line.separator");


	/**
	 * SapALEDataHandler
	 */
	public SapALEDataHandler() {
		cleanupGlobals();
	}

	private void cleanupGlobals() {
		control = null;
	}

	/* (non-Javadoc)
	 * @see com.valredor.DataHandlers.DataHandler#getStringFromBO(CxCommon.BusinessObjectInterface, java.lang.Object)
	 */
	public String getStringFromBO(BusinessObjectInterface bo, Object arg1) {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.valredor.DataHandlers.DataHandler#getStreamFromBO(CxCommon.BusinessObjectInterface, java.lang.Object)
	 */
	public InputStream getStreamFromBO(BusinessObjectInterface arg0, Object arg1) {
		return null;
	}

	public BusinessObjectInterface getBO(java.io.Reader reader, Object arg1) throws Exception {
		// Splits the reader's text on the platform line separator with a ReaderTokenizer, then
		// follows the same parse path as the String overload.
		return getBO(new ReaderTokenizer(reader, NEW_LINE), arg1);
	}
	/* (non-Javadoc)
	 * @see com.valredor.DataHandlers.DataHandler#getBO(java.io.Reader, CxCommon.BusinessObjectInterface, java.lang.Object)
	 */
	public void getBO(java.io.Reader arg0, BusinessObjectInterface arg1, Object arg2) {

	}



	public BusinessObjectInterface getBO(String boText, Object container) throws CW_BOFormatException {
		// Delimiters are returned as tokens too, so every line break comes back as its own
		// one-character token. The parsers search each token for a tag, so these delimiter tokens never match
		// and are skipped.
		return getBO(new java.util.StringTokenizer(boText, NEW_LINE, true), container);
		
	}


	/**
	 * Builds the container BO with its verb. It then sets the Control_record attribute to the
	 * parsed control record and the Data_record attribute to the first data record with its nested
	 * children. Any exception other than CW_BOFormatException, and any Throwable, is wrapped as
	 * message 26020 naming getBO.
	 */
	public BusinessObjectInterface getBO(StringTokenizer boText, Object container) throws CW_BOFormatException {
		BusinessObjectInterface cBO = null;
		BusinessObjectInterface dBO = null;
		java.util.ArrayList boDtls = null;

		try {

			//Get Values of Container & Verb BO.
			cBO = getTopParentBO(boText);

			//Get Control Record Values.
			try {
				// The control record's BO type is the type name declared for the container's
				// Control_record attribute, so the container definition decides which type gets
				// created.
				dBO = parseAndProcessCR(boText, cBO.getAttrDesc("Control_record").getTypeName());



				// Null means no <ControlRecord> line was found before the tokens ran out; a record
				// whose end tag is missing still comes back partly filled.
				if ( dBO == null ) {
					String msg = SapConnectorUtil.logMessage(26021, 6, cBO.getName(), null, null, null);
					throw new CW_BOFormatException(msg);
				}
				cBO.setAttrValue("Control_record", dBO);
			}
			catch (CxObjectInvalidAttrException e) {
				String msg = SapConnectorUtil.logMessage(26011, 6, dBO.toString(),
													dBO.getName(), "Control_record", null);
				throw new CW_BOFormatException(msg);

			}
			catch (CxObjectNoSuchAttributeException e) {
				String msg = SapConnectorUtil.logMessage(26006, 6,
							 "Control_record", cBO.getName(), null, null);
				throw new CW_BOFormatException(msg);
			}



			try {
				boDtls = parseBO(boText);

				// Element 0 of the record details is the BO type, so the Data_record object's type
				// comes from the record text, not from the container definition.
				dBO = JavaConnectorUtil.createBusinessObject(boDtls.get(0).toString());
				// processBO returns the first record that is not a descendant of this one, and
				// that record is dropped here, so only the first top-level data record and its
				// subtree are attached.
				processBO(boText, boDtls, dBO);
				cBO.setAttrValue("Data_record", dBO);
			}
			catch (CxObjectInvalidAttrException e) {
				String msg = SapConnectorUtil.logMessage(26011, 6,
							 "CxContainerObj", cBO.getName(), "Data_record", null);
				throw new CW_BOFormatException(msg);
			}
			catch (CxObjectNoSuchAttributeException e) {
				String msg = SapConnectorUtil.logMessage(26006, 6,
							 "Data_record", cBO.getName(), null, null);
				throw new CW_BOFormatException(msg);
			}
		} catch (CW_BOFormatException e1) {
			// Exceptions already raised as CW_BOFormatException carry their logged message, so
			// they are rethrown unchanged instead of being wrapped again.
			throw e1;
		} catch (Exception e2) {

			String msg = SapConnectorUtil.logMessage(26020, 6, "getBO", e2.getMessage(), null, null);
			throw new CW_BOFormatException(msg);
		} catch (Throwable e3) {
			String msg = SapConnectorUtil.logMessage(26020, 6, "getBO", e3.getMessage(), null, null);
			throw new CW_BOFormatException(msg);
		}
		return cBO;
	}

	/**
	 * Caches attribute offset arrays by BO type name for the life of the class; cleanupGlobals
	 * does not clear it, so a type keeps the offsets first computed for its name.
	 */
	private static Hashtable boName2AttrOffsets = new Hashtable();

	/**
	 * Takes each simple attribute's start position from the trimmed part of its app text before
	 * the first '+', so app text "12+10" yields offset 12; object attributes get -1. The loop
	 * stops before the last attribute, whose slot stays 0. The array is cached only after every
	 * attribute has parsed, so a failing type is recomputed on each call.
	 */
	private int[] getAttrOffsets(BusinessObjectInterface bo) throws CW_BOFormatException, CxObjectNoSuchAttributeException {
		String boName = bo.getName();
		int[] offsets = (int[]) boName2AttrOffsets.get(boName);
		if (offsets == null) {
		        offsets = new int[bo.getAttrCount()];
		        for (int i = 0; i < bo.getAttrCount() - 1; i++) {
		        	CxObjectAttr attr = bo.getAttrDesc(i);
		            if ( ! attr.isObjectType() ) {
	                    String attrDesc = attr.getAppText() == null ? null : attr.getAppText().trim();
		                // An attribute with no app text has no position in SData, so the whole
		                // type is rejected with message 26023.
		                if ( attrDesc == null || attrDesc.length() == 0) {
		                    String msg = SapConnectorUtil.logMessage(26023, 6, boName, attr.getName(), null, null);
		                    throw new CW_BOFormatException(msg);
		                }
	                    StringTokenizer st = new StringTokenizer(attrDesc, "+");
	                    String offsetString = st.nextToken();
	                    if (offsetString == null) {
	                        String msg = SapConnectorUtil.logMessage(26009, 6, boName, attr.getName(), null, null);
	                        throw new CW_BOFormatException(msg);
	                    }
	                    // A non-numeric offset throws NumberFormatException, which escapes this
	                    // method and is reported by processBO's outer handler as 26012.
	                    offsets[i] = Integer.parseInt(offsetString);
		            } else {
		                offsets[i] = -1;
		            }
		        }
				boName2AttrOffsets.put(boName, offsets);
			} 
		return offsets;
	}

	/*
	 * Parses BO Details Records and sets the attribute values.
	 * @param String BO Content.
	 * @return ArrayList
	 */
	private java.util.ArrayList processBO(StringTokenizer boText,
										 java.util.ArrayList currentItemBO, BusinessObjectInterface rtBO)
			throws CW_BOFormatException {
		java.util.ArrayList temp = null;
		String strBOType = null;
		// Element 1 of the record details is the SData string, the fixed-width field data that is
		// sliced below.
		String boDetail = currentItemBO.get(1).toString();
		String value = null; 
		int i = 0;
		BusinessObjectInterface eachBO = null;
		CxObjectAttr cAttr = null;

		try {
			int[] attrOffsets = getAttrOffsets(rtBO);
		    for(i = 0; i < rtBO.getAttrCount() - 1; i++) {	    
				try {
		            cAttr = rtBO.getAttrDesc(i);
			        if ( cAttr.isObjectType() ) {
			        } else {
                        int lLength = cAttr.getMaxLength();
                        int offset = attrOffsets[i];
	                    // When the partner charset is single-byte or Unicode, offsets and max
	                    // lengths count characters. Otherwise they count bytes: the whole SData is
	                    // encoded in the partner charset for each attribute, and the byte slice is
	                    // decoded back with the same charset.
	                    if ( VisionConnectorAgent.isSimpleSingleByteCharset() ||
                            VisionConnectorAgent.isPartnerUnicode()) {
			                // Once an offset falls past the end of the data, the loop stops and
			                // every later attribute stays unset, so a short SData fills only its
			                // leading attributes.
			                if ( offset >= boDetail.length() ) {
			                      break;
			                }
			                // With offset 10 and max length 5, a 20-character SData gives
			                // characters 10 through 14, while a 12-character SData gives only
			                // characters 10 and 11.
			                if ( (offset + lLength) < boDetail.length()) {
			                    value = boDetail.substring(offset, offset + lLength);
			                } else {
			                    value = boDetail.substring(offset, boDetail.length());
			                }
						} else { 
			                byte[] bytes = boDetail.getBytes(VisionConnectorAgent.getPartnerCharset());
			                if ( offset >= bytes.length ) {
			                      break;
			                }
	                        if ((offset + lLength) < bytes.length) {
				                value = new String (bytes, offset, lLength, 
				                   VisionConnectorAgent.getPartnerCharset());
				            } else {
				                value = new String(bytes, offset, bytes.length - offset, 
				                   VisionConnectorAgent.getPartnerCharset());
				            }
	                    }
                        int j;
			            // Walks back to the last character above code 32 to drop trailing spaces
			            // and control characters; leading ones are kept. For example, "AB  "
			            // becomes "AB", and a field of only blanks becomes an empty string, which
			            // is still set on the BO.
			            for (j = value.length() - 1; j >= 0; j--) {
                            if ( value.charAt(j) <= 32 /* unsigned char */ ) {
                                continue;
                            }
                            break;
			            }
					    if ( j != value.length() - 1 ) {
		                    value = value.substring(0, j + 1);
		                }
	                    if ( value != null ) {
				            rtBO.setAttrValue(i, value);
                        }
                    }
			    } catch (IndexOutOfBoundsException ex) {
			        String msg = SapConnectorUtil.logMessage(26008, 6, 
						 cAttr.getName(), rtBO.getName(), null, null);
					throw new CW_BOFormatException(msg);		    
				} catch (java.lang.NumberFormatException ex) {
				    String msg = SapConnectorUtil.logMessage(26010, 6,
				                 rtBO.getName(), cAttr.getName(), null, null);
					throw new CW_BOFormatException(msg);
				} catch (CxObjectInvalidAttrException ex) {
				    String msg = SapConnectorUtil.logMessage(26011, 6, value.toString(), 
						rtBO.getName(), rtBO.getAttrDesc(i).getName(), null);
					throw new CW_BOFormatException(msg);
				} catch (CxObjectNoSuchAttributeException ex) {
				    String msg = SapConnectorUtil.logMessage(26006, 6,
				                 String.valueOf(i), rtBO.getName(), null, null);
					throw new CW_BOFormatException(msg);
				} catch (java.lang.Exception e) {
					String msg = SapConnectorUtil.logMessage(26020, 6, e.getMessage(), cAttr.getName(), null, null);
					throw new CW_BOFormatException(msg);
				}
		    }


			// Process any contained BOs.
			temp = parseBO(boText);
			

			// Each recursive call consumes its own descendants and returns the next unclaimed
			// record, so siblings are attached in text order. The first record with another parent
			// ends the loop and is returned, so the caller can test it against its own name.
			while (temp != null &&
					temp.get(2).toString().equalsIgnoreCase(rtBO.getName())) {

				strBOType = temp.get(0).toString();


				eachBO = JavaConnectorUtil.createBusinessObject(strBOType);
				temp = processBO(boText, temp, eachBO);
				// The child is stored under the attribute named exactly as its BO type; if the
				// parent has no such attribute, the error is reported as 26006.
				rtBO.setAttrValue(eachBO.getName(), eachBO);



			}

			return temp;




       } catch (CxObjectNoSuchAttributeException ex) {
			String msg = SapConnectorUtil.logMessage(26006, 6, strBOType, rtBO.getName(), null, null);
			throw new CW_BOFormatException(msg);
		} catch (BusObjSpecNameNotFoundException ex) {
			String msg = SapConnectorUtil.logMessage(26007, 6, strBOType, null, null, null);
			throw new CW_BOFormatException(msg);
		} catch (CxObjectInvalidAttrException ex) {
		    String msg = SapConnectorUtil.logMessage(26011, 6, eachBO.toString(), 
						 rtBO.getName(), cAttr.getName(), null);
			throw new CW_BOFormatException(msg);
		} catch (CW_BOFormatException e) {
			throw e;
		} catch (java.lang.Exception ex) {
		    String msg = SapConnectorUtil.logMessage(26012, 6, rtBO.getName(), ex.getMessage(), null, null);
			throw new CW_BOFormatException(msg);
		}

	}

	/*
	 * Gets the next item BO's type, data and parent BO name from the tokenizer.
	 * @param boText BO Content.
	 * @return ArrayList
	 */
	private java.util.ArrayList parseBO(StringTokenizer boText)
			throws CW_BOFormatException {

		// Returns three elements: the BO type, the SData text (null if no SData tag is found) and
		// the parent BO name. It returns null when no <StartRecord> remains. Each later tag is
		// searched for in turn, skipping tokens in between, so a missing tag consumes the rest of
		// the tokens.
		java.util.ArrayList boDtls = new java.util.ArrayList(3);
		String inputString = "";
		String strBOType = null;
		String sData = null;
		String parentBO = null;
		int boIndex = -1;
		int sDataIndex = -1;
		int parentIndex = -1;
		int stBr = -1;

		try{

			// Tokens are skipped until one contains the start tag. The value is the text between
			// the start and end tags within that same token, so each tag pair must sit on one
			// line.
			while (stBr == -1 && boText.hasMoreTokens()) {
				inputString = boText.nextToken();
				stBr = inputString.indexOf(ftagSRStart);
			}

			if (stBr <= -1)
				return null;

			strBOType = inputString.substring(stBr + ftagSRStart.length(),
											  inputString.indexOf(ftagSREnd));

			while (sDataIndex == -1 && boText.hasMoreTokens()) {
				inputString = boText.nextToken();
				sDataIndex = inputString.indexOf(ftagSDataStart);
			}

			if (sDataIndex > -1) {
				sData = inputString.substring(sDataIndex + ftagSDataStart.length(),
									inputString.indexOf(ftagSDataEnd));
			}

			// get the parent BO.
			while (parentIndex == -1 && boText.hasMoreTokens()) {
				inputString = boText.nextToken();
				parentIndex = inputString.indexOf(ftagPBOStart);
			}
			if ( parentIndex > -1 )
				parentBO = inputString.substring(parentIndex + ftagPBOStart.length(),
								 inputString.indexOf(ftagPBOEnd));

			while (boIndex == -1 && boText.hasMoreTokens()) {
				inputString = boText.nextToken();
				boIndex = inputString.indexOf(ftagERStart);
			}
		} catch (Exception e) {
			String msg = SapConnectorUtil.logMessage(26014, 6, strBOType, null, null, null);
			e.printStackTrace();
			throw new CW_BOFormatException(msg);
		}

		// The end record name, and whether the type and parent are non-empty, are checked only
		// when trace level 1 is enabled; otherwise the record is returned as read.
		if (JavaConnectorUtil.isTraceEnabled(1) == true ) {
			String sTemp = inputString.substring(boIndex + ftagERStart.length(),
											  inputString.indexOf(ftagEREnd));
			if (!sTemp.equalsIgnoreCase(strBOType)) {
				String msg = SapConnectorUtil.logMessage(26013, 6, strBOType, sTemp, null, null);
				throw new CW_BOFormatException(msg);
			} else if (strBOType == null || strBOType.length() == 0 ||
					   parentBO == null || parentBO.length() == 0) {
				String msg = SapConnectorUtil.logMessage(26014, 6, null, null, null, null);
				throw new CW_BOFormatException(msg);
			}
		}

		boDtls.add(0, strBOType);
		boDtls.add(1, sData);
		boDtls.add(2, parentBO);

		return boDtls;
	}

	/**
	 * Parses Control Records & processes the values.
	 * @param boText tokenizer over the BO text.
	 * @param crName control record BO type name.
	 * @return BusinessObjectInterface
	 */
	private BusinessObjectInterface parseAndProcessCR(StringTokenizer boText,
										   String crName) throws
			CW_BOFormatException {
		BusinessObjectInterface cr = null;
		String inputString = "";
		String attrName = null;
		String attrVal = null;
		String listValue = null;

		int crIndex = -1;
		int boIndex = -1;

		try {
			// Scans trimmed tokens up to the </ControlRecord> line. A <ControlRecord> line creates
			// the record BO, <CRField> lines set its fields, and other lines are ignored. If the
			// tokens run out first, the record is returned as far as it was filled.
			while (boText.hasMoreTokens()) {
				inputString = (boText.nextToken()).toString().trim();
				crIndex = inputString.trim().indexOf(ftagCRStart);
				boIndex = inputString.trim().indexOf(ftagCREnd);

				if (crIndex > -1) {
					cr = JavaConnectorUtil.createBusinessObject(crName);
					// The field map is built from this record's attributes, stopping before the
					// last one, only when the map is null. Later parses reuse it even for a
					// different crName until a handler is constructed again.
					if (control == null) {
						control = new java.util.Hashtable();
						control.clear();
						listValue = null;
						for (int i = 0; i < cr.getAttrCount() - 1; i++) {
							StringTokenizer appParams = new StringTokenizer(cr.getAttrDesc(
									i).getAppText(), "+");
							listValue = appParams.nextToken();
							if (listValue == null ||
								listValue.equalsIgnoreCase("")) {
								String msg = SapConnectorUtil.logMessage(26023, 6,
									cr.getName(), cr.getAttrDesc(i).getName(), null, null);
								throw new CW_BOFormatException(msg);
							}
							control.put(listValue, String.valueOf(i));
						}
					}

					continue;
				}

				// A field line has the form <CRField>name=value</CRField>, split at the first '='.
				// The name is trimmed but the value is kept exactly, so "<CRField>NAME =
				// 42</CRField>" gives name "NAME" and value " 42".
				if ( inputString.trim().indexOf(ftagCRFieldStart) > -1) {
					attrName = inputString.substring(inputString.indexOf(
							ftagCRFieldStart) + ftagCRFieldStart.length(),
													 inputString.indexOf("="))
							.trim();

					attrVal = inputString.substring(inputString.indexOf("=") +
													1,
													inputString.indexOf(
							ftagCRFieldEnd));
					// A field name missing from the map fails the whole parse with 26015 instead
					// of being skipped.
					String e = (String) control.get(attrName);

					if (e == null) {
						String msg = SapConnectorUtil.logMessage(26015, 6, attrName, cr.getName(), null, null);
						throw new CW_BOFormatException(msg);
					}

					cr.setAttrValue(Integer.valueOf(e).intValue(), attrVal);
				} else if (boIndex > -1) {
					return cr;
				}
			}
		}
		catch (IndexOutOfBoundsException ex) {
		    String msg = SapConnectorUtil.logMessage(26019, 6, inputString, null, null, null);
			throw new CW_BOFormatException(msg);
		} catch (java.lang.NumberFormatException ex) {
		    String msg = SapConnectorUtil.logMessage(26015, 6, attrName, cr.getName(), null, null);
			throw new CW_BOFormatException(msg);
		} catch (CxObjectInvalidAttrException ex) {
		    String msg = SapConnectorUtil.logMessage(26011, 6, attrVal, cr.getName(),
						 attrName, null);
			throw new CW_BOFormatException(msg);
		} catch (CxObjectNoSuchAttributeException ex) {
		    String msg = SapConnectorUtil.logMessage(26015, 6, attrName, cr.getName(), null, null);
			throw new CW_BOFormatException(msg);
		} catch (BusObjSpecNameNotFoundException ex) {
		    String msg = SapConnectorUtil.logMessage(26007, 6, crName, null, null, null);
			throw new CW_BOFormatException(msg);
		} catch (java.lang.Exception e) {
		    String msg = SapConnectorUtil.logMessage(26020, 6, 
		    	"parseAndProcessCR", e.getMessage(), null, null);
			throw new CW_BOFormatException(msg);
		}

		return cr;
	}

	/**
	 * getTopParentBO()
	 * @param boText StringTokenizer
	 * @return BusinessObjectInterface - returns the Container BO.
	 */

	private BusinessObjectInterface getTopParentBO(StringTokenizer boText)
		throws CW_BOFormatException {
		BusinessObjectInterface cBO = null;
		String inputToken = null;
		String typeName = null;
		String verb = null;
		try {
			// Returns as soon as the <Verb> line is read. The <BusinessObject> line has to come
			// before it, since the verb is set on the BO that line created.
			while (boText.hasMoreTokens()) {
				inputToken = (boText.nextToken()).trim();

				// To extract the BO Name.
				if (inputToken.indexOf(ftagBOStart) > -1) {
					typeName = inputToken.substring(inputToken.indexOf(ftagBOStart) +
											ftagBOStart.length(),
											inputToken.indexOf(ftagBOEnd)).trim();

					// Each <BusinessObject> line creates a new container, so the last one before
					// the verb is the one returned.
					cBO = JavaConnectorUtil.createBusinessObject(typeName);
				} else if (inputToken.indexOf(ftagVerbStart) > -1) {
					verb = inputToken.substring(inputToken.indexOf(ftagVerbStart) +
											  ftagVerbStart.length(),
											  inputToken.indexOf(ftagVerbEnd)).trim();
					cBO.setVerb(verb);
					return cBO;
				}
			}

			// Check for proper Top Parent BO.
			if (cBO == null) {
				String msg = SapConnectorUtil.logMessage(26016, 6, null, null, null, null);
				throw new CW_BOFormatException(msg);
			} else if (cBO.getVerb() == null || cBO.getVerb().equalsIgnoreCase("")) {
					String msg = SapConnectorUtil.logMessage(26017, 6, null, null, null, null);
					throw new CW_BOFormatException(msg);
			}
		} catch (IndexOutOfBoundsException ex) {
		    String msg = SapConnectorUtil.logMessage(26019, 6, inputToken, null, null, null);
			throw new CW_BOFormatException(msg);
		} catch (BusObjSpecNameNotFoundException ex) {
		    String msg = SapConnectorUtil.logMessage(26007, 6, typeName, null, null, null);
			throw new CW_BOFormatException(msg);
		} catch (BusObjInvalidVerbException ex) {
		    String msg = SapConnectorUtil.logMessage(26018, 6, cBO.getName(), verb, null, null);
			throw new CW_BOFormatException(msg);
		} catch (CW_BOFormatException e) {
			throw e;
    	} catch (Exception e) {
		    String msg = SapConnectorUtil.logMessage(26020, 6, 
		    	"getTopParentObject", e.getMessage(), null, null);
			throw new CW_BOFormatException(msg);
		}

		return cBO;
	}

}
