/*
 * Converts business objects to and from one delimited text string. Writing runs getStringFromBO,
 * then setAttrList, then setSimpleToken. It appends the name, the verb and each attribute as a
 * token followed by the delimiter, and writes each child object inline after a count token.
 * Reading mirrors that path: getBOFromString, then parseAttributeList, then getSingleCard or
 * getMultipleCard, each taking tokens from getNextToken. Both directions use the delimiter,
 * escape, CxIgnore and CxBlank texts that readMOProperty loads. The read cursor and end flag live
 * in fields, so an instance parses one string at a time.
 */
package com.valredor.connectors.jtext.format;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainer;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.jtext.MOManager;
import com.valredor.connectors.jtext.exception.CW_BOFormatException;
import com.valredor.connectors.jtext.exception.CW_ConfigException;
import com.valredor.connectors.jtext.exception.CW_EndOfBOException;
import com.valredor.connectors.jtext.exception.CW_SubscriptionException;

/**
 * Writes and parses the positional layout: name, verb, then one token per attribute in
 * attribute-index order, with each object attribute holding a count and then that many nested
 * objects.
 */
public class DelimiterFormatter extends Formatter {

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002.";

	/**
	 * Suffixes appended to the format name to build the configuration keys read in readMOProperty.
	 */
	protected final String CxIgnoreKey = "CxIgnore";
	protected final String CxBlankKey = "CxBlank";
	protected final String DelimiterKey = "Delimiter";
	protected final String EscapKey = "Escape";
	/**
	 * Initial capacity of the output buffer, and of the per-token buffer used by getNextToken.
	 */
	protected final int mBufferSize = 2048;
	protected final int mAttrValueBufferSize = 256;

	/**
	 * Text written for a null value, and read back as null (or as "leave unchanged" for verbs and
	 * counts).
	 */
	protected transient String mCxIgnore;
	/**
	 * Text written for an empty-string value; parsing turns it (or a single space) back into "".
	 */
	protected transient String mCxBlank;
	protected transient char mDelimiter;
	protected transient char mEscape;
	/**
	 * Read cursor into mBOString; after each token it points just past that token's delimiter.
	 */
	protected transient int mStartIndex;
	protected transient int mTokenNum;
	/**
	 * Cached length of mBOString, set only when a top-level object is parsed.
	 */
	protected transient int mBOStringLength;
	protected transient boolean mEndOfBOString;
	/**
	 * Nesting level while writing, used to trim the final delimiter only once the outermost object
	 * is done.
	 */
	protected transient int mDepth;

	public DelimiterFormatter() {
		clear();
	}

	/**
	 * Resets every formatting field; the delimiter and escape get placeholder values that
	 * readMOProperty replaces.
	 */
	protected void clear() {

		mBOString = null;
		mFormattingRole = '\0';

		mBOStringBuffer = new StringBuffer(mBufferSize);
		mBOName = null;

		mCxIgnore = null;
		mCxBlank = null;
		mDelimiter = 1;
		mEscape = 2;
		mStartIndex = 0;
		mTokenNum = 0;
		mBOStringLength = 0;
		mEndOfBOString = false;
		mDepth = 0;
	}

	/**
	 * Loads the four settings stored under keys of the form srcFormat + "." + key, for example
	 * "F.Delimiter" for format "F". Only the first character of the delimiter and escape values is
	 * used. Any exception, including one from charAt on a null or empty value, is rethrown as
	 * CW_ConfigException carrying the original message.
	 */
	protected void readMOProperty(String srcName, String srcFormat) throws CW_ConfigException {

		String delimiter = null;
		String escape = null;

		try {
			mCxBlank = MOManager.getMOConfigValue(srcName, srcFormat + "." + CxBlankKey);

			delimiter = MOManager.getMOConfigValue(srcName, srcFormat + "." + DelimiterKey);
			mDelimiter = delimiter.charAt(0);
			escape = MOManager.getMOConfigValue(srcName, srcFormat + "." + EscapKey);
			mEscape = escape.charAt(0);

			mCxIgnore = MOManager.getMOConfigValue(srcName, srcFormat + "." + CxIgnoreKey);
		} catch (Exception e) {
			StringBuffer temp = new StringBuffer();
			temp.append(" \nByDelimiter Fromatter MO configuration Error: \n");
			if (mCxIgnore == null)
				mCxIgnore = "";
			else {
				if (mCxBlank == null)
					temp.append("\tCxBlank is missing\n");
				if (delimiter == null)
					temp.append("\tDelimiter is missing\n");
				if (escape == null)
					temp.append("\tEscape is missing\n");
			}
			throw new CW_ConfigException(e.getMessage() + "; " + temp.toString());

		}

	}

	/**
	 * Appends the object's tokens to mBOStringBuffer, recursing through setAttrList for children.
	 * Passing isFirstCall=true resets the depth, so a count left over from an earlier failed call
	 * does not matter.
	 */
	protected void getStringFromBO(BusinessObjectInterface bo, boolean isFirstCall) throws CW_BOFormatException {

		if (isFirstCall)
			mDepth = 1;
		else ++mDepth;

		String boName = bo.getName();
		String verb = bo.getVerb();

		if (JavaConnectorUtil.isTraceEnabled(4))
			JavaConnectorUtil.traceWrite(4, "jtext.format.DelimiterFormatter::getStringFromBO () : called with BO = {" + boName + "." + verb + "}");
		try {
			setSimpleToken(true, boName);
			setSimpleToken(true, verb);
			setAttrList(bo);
			// Each level decrements on success, so depth returns to zero only at the end of the
			// outermost object.
			--mDepth;
		} catch (CW_BOFormatException e) {
			throw new CW_BOFormatException("BO = " + boName + ", " + e.getMessage());
		}
		// Removes the single trailing delimiter; for example, a Cust object with verb Create and
		// attribute value "A" gives "Cust|Create|A" with delimiter '|'.
		if (mDepth == 0)
			mBOStringBuffer.setLength(mBOStringBuffer.length() - 1);
	}

	/**
	 * Walks attributes by index. A container attribute writes its object count and then each
	 * child. A single object attribute writes "1" plus the child, or "0" when the value is null.
	 * Each simple value must be a String or null because setSimpleToken casts it. Nested errors
	 * are rewrapped with the attribute name, so the message builds a path from the failing
	 * attribute outward.
	 */
	protected void setAttrList(BusinessObjectInterface bo) throws CW_BOFormatException {

		String attrName = null;
		try {
			int attrCount = bo.getAttrCount();
			for (int index = 0; index < attrCount; index++) {
				CxObjectAttr attr = bo.getAttrDesc(index);
				attrName = attr.getName();
				if (attr.isObjectType()) {
					if (attr.isMultipleCard()) {
						CxObjectContainer container = (CxObjectContainer) bo.getAttrValue(index);
						if (container != null) {
							int objectCount = container.getObjectCount();
							// Counts go through setSimpleToken with isvalue=false, so they are
							// written without escaping.
							setSimpleToken(false, Integer.toString(objectCount));
							for (int valueIndex = 0; valueIndex < objectCount; valueIndex++) {
								BusinessObjectInterface attrBO = (BusinessObjectInterface) container.getObject(valueIndex);
								getStringFromBO(attrBO, false);
							}
						} else {
							setSimpleToken(false, "0");
						}
					} else {
						BusinessObjectInterface attrBO = (BusinessObjectInterface) bo.getAttrValue(index);
						if (attrBO == null) {
							setSimpleToken(false, "0");
						} else {
							setSimpleToken(false, "1");
							getStringFromBO(attrBO, false);
						}
					}
				} else {
					// Assume a simple attr type (String)
					Object obj = bo.getAttrValue(index);
					setSimpleToken(true, obj);
				}
			}
		} catch (CxObjectNoSuchAttributeException e) {
			throw new CW_BOFormatException(e.toString());
		} catch (CW_BOFormatException e) {
			throw new CW_BOFormatException(", Attribute = " + attrName + " has error: " + e.getMessage());
		}
	}

	/**
	 * Writes one token plus a delimiter: null becomes mCxIgnore and "" becomes mCxBlank. When
	 * isvalue is set, each delimiter becomes escape+delimiter and each escape becomes a doubled
	 * escape. With '|' and '\', the value a|b\c is written as a\|b\\c|.
	 */
	protected void setSimpleToken(boolean isvalue, Object attr) {
		String val = (String) attr;
		if (attr == null) {
			mBOStringBuffer.append(mCxIgnore);
		} else if (attr.equals("")) {
			mBOStringBuffer.append(mCxBlank);
		} else if (isvalue) {
			int nextDelimiter = 0;
			int nextEscape = 0;

			int oldStartIndex = 0;
			int len = val.length();

			// Each pass copies text up to whichever special character comes first, writes its
			// escaped form, and moves past it. When neither character remains, the rest is copied
			// and the cursor is set beyond len to end the loop.
			do {
				nextDelimiter = val.indexOf(mDelimiter, oldStartIndex);
				nextEscape = val.indexOf(mEscape, oldStartIndex);

				if (nextEscape == -1) {
					if (nextDelimiter > -1) {
						mBOStringBuffer.append(val.substring(oldStartIndex, nextDelimiter));
						mBOStringBuffer.append(mEscape);
						mBOStringBuffer.append(mDelimiter);
						oldStartIndex = nextDelimiter + 1;
					} else {
						mBOStringBuffer.append(val.substring(oldStartIndex, len));
						oldStartIndex = len + 1;
					}
				} else {

					if (nextDelimiter > -1) {
						if (nextEscape >= nextDelimiter) {
							mBOStringBuffer.append(val.substring(oldStartIndex, nextDelimiter));
							mBOStringBuffer.append(mEscape);
							mBOStringBuffer.append(mDelimiter);
							oldStartIndex = nextDelimiter + 1;
						} else {
							mBOStringBuffer.append(val.substring(oldStartIndex, nextEscape));
							mBOStringBuffer.append(mEscape);
							mBOStringBuffer.append(mEscape);
							oldStartIndex = nextEscape + 1;
						}
					} else {
						mBOStringBuffer.append(val.substring(oldStartIndex, nextEscape));
						mBOStringBuffer.append(mEscape);
						mBOStringBuffer.append(mEscape);
						oldStartIndex = nextEscape + 1;
					}
				}

			} while (oldStartIndex < len);
		} else {
			mBOStringBuffer.append(val);
		}
		mBOStringBuffer.append(mDelimiter);
	}

	/**
	 * Reads one object from mBOString at the current cursor. The name and verb must be non-empty
	 * tokens. A non-null boName requires the parsed name to match it, as parseAttributeList does
	 * when it passes an attribute's type name. Only the top-level object is checked against
	 * MOManager subscriptions.
	 */
	protected BusinessObjectInterface getBOFromString(String boName, boolean isTopBO) throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException {
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, "jtext.format.DelimiterFormatter::getBOFromString(): called with string={" + boName + "}");
		BusinessObjectInterface bo = null;
		String curBOName = null;
		String curVerb = null;

		try {
			if (isTopBO) {
				// The cached length is refreshed only at the top level, so nested calls share the
				// same string and cursor.
				mBOStringLength = mBOString.length();

			}
			curBOName = getNextToken();
			curVerb = getNextToken();
			if (curBOName == null || curVerb == null)
				throw new CW_BOFormatException(" at column = " + mStartIndex + ": BO name or verb is empty. ");
			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "DelimitterFormatter::getBOFromString() : extracted BO = {" + curBOName + "." + curVerb + "}");

			if (boName != null && !boName.equals(curBOName)) {
				// Column is the cursor position less the verb and name lengths, a position
				// pointing back toward the name token.
				throw new CW_BOFormatException(" Type miss-match at: column = " + (getStartIndex(curVerb) - curBOName.length()) + ": BO type miss-match is the expected type; expects " + boName);
			}

			if (isTopBO && !MOManager.isSubscribedBO(curBOName, curVerb)) {
				throw new CW_SubscriptionException(" subscription error for BO " + curBOName + "." + curVerb + " at: " + "column = " + (getStartIndex(curVerb) - curBOName.length()) + ". ");
			}

			bo = JavaConnectorUtil.createBusinessObject(curBOName);

			// A verb token equal to mCxIgnore leaves the verb of the new object unset.
			if (mCxIgnore.equals(curVerb)) {
				// no impact on the verb
			} else {
				bo.setVerb(curVerb);
			}

			parseAttributeList(bo);

		} catch (CW_BOFormatException e) {
			throw e;
		} catch (CW_EndOfBOException e) {

			throw e;

		} catch (CW_SubscriptionException e) {
			throw e;
		} catch (BusObjSpecNameNotFoundException e) {
			throw new CW_BOFormatException(" at column = " + getStartIndex(curBOName) + ": BO name of " + curBOName + " not found: " + e.toString());
		} catch (BusObjInvalidVerbException e) {
			throw new CW_BOFormatException(" at column = " + getStartIndex(curVerb) + ": Verb " + curVerb + " of BO name of " + curBOName + " not found: " + e.toString());
		}
		return bo;
	}

	/**
	 * Reads exactly one token per attribute, in index order, before looking at the attribute's
	 * type, so the tokens must line up with the attribute layout. Object attributes hand that
	 * token to the cardinality helpers as the child count. Simple attributes map a null token,
	 * mCxIgnore or "" to null, mCxBlank or " " to "", and any other token to its own value.
	 */
	protected void parseAttributeList(BusinessObjectInterface bo) throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException {
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, "DelimitterFormatter:: trying to set attributes for BO = {" + bo.getName() + "}");
		if (mEndOfBOString || bo == null) {

			// Thrown when an earlier token already reached the end of the string, so no attribute
			// token is left.
			throw new CW_EndOfBOException(" Device :  col " + mStartIndex + ":  immature ending of BO.  Please check your data format; ");
		}

		String attrName = null;
		String token = null;
		int attrcnt = bo.getAttrCount();
		CxObjectAttr attr;
		try {
			for (int j = 0; j < attrcnt; j++) {
				token = getNextToken();
				attr = bo.getAttrDesc(j);
				attrName = attr.getName();
				if (attr.isObjectType()) {
					if (JavaConnectorUtil.isTraceEnabled(5))
						JavaConnectorUtil.traceWrite(5, "\t - {" + attrName + "} is not a simple type, recursing....");

					String objectName = attr.getTypeName();
					if (attr.isMultipleCard()) {
						getMultipleCard(bo, j, objectName, token);
					} else {
						getSingleCard(bo, j, objectName, token);
					}
				} else {
					if ((token == null) || token.equals(mCxIgnore) || token.equals("")) {
						bo.setAttrValue(j, null);
					} else {
						if ((token.equals(mCxBlank)) || (token.equals(" "))) {
							bo.setAttrValue(j, "");

						} else {
							bo.setAttrValue(j, token);
						}
					}
					if (JavaConnectorUtil.isTraceEnabled(5))
						JavaConnectorUtil.traceWrite(5, "\t - {" + attrName + "} = {" + token + "}");
				}
			}

		} catch (CxObjectNoSuchAttributeException noSuchAttrExc) {
			// Errors from the object library and subscription errors from child objects are
			// rewrapped with the attribute name and the column of the token just read.
			throw new CW_BOFormatException(noSuchAttrExc.toString() + ": data format error; Attribute miss alignment at: " + "attribute name = " + attrName + "; column = " + getStartIndex(token));
		} catch (CW_EndOfBOException endExc) {
			throw endExc;
		} catch (CW_BOFormatException fmtExc) {
			throw fmtExc;
		} catch (CW_SubscriptionException subExc) {

			throw new CW_BOFormatException(subExc.toString() + ": subscription error; Attribute miss alignment at: " + "attribute name = " + attrName + "; column = " + getStartIndex(token));
		} catch (CxObjectInvalidAttrException e) {
			throw new CW_BOFormatException(e.toString() + ": data format error; Attribute miss alignment at: " + "attribute name = " + attrName + "; column = " + getStartIndex(token));
		}

	}

	// Get business objects for single cardinality attributes
	protected void getSingleCard(BusinessObjectInterface bo, int cAttr, String subBOName, String count) throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException {

		// Count "1" parses one child of the declared type and stores it. "0" or mCxIgnore leaves
		// the attribute untouched. Anything else is an error, including an empty field, which
		// arrives as null.
		BusinessObjectInterface containedObject = null;

		try {
			if ("1".equals(count)) {
				containedObject = getBOFromString(subBOName, false);
				bo.setAttrValue(cAttr, containedObject);
			} else if (mCxIgnore.equals(count) || "0".equals(count))
			{
				/// do nothing
			} else {
				throw new CW_BOFormatException(" Device ;  column: " + getStartIndex(count) + " BO object count error.  This count should be 1, 0, or CxIgnore. ");
			}
		} catch (CxObjectInvalidAttrException eAttribute) {
			throw new CW_BOFormatException(" Device ;  column: " + getStartIndex(count) + ": try to access to the wrong attribute. " + eAttribute.getMessage() + ". ");
		} catch (CxObjectNoSuchAttributeException eAttribute) {
			throw new CW_BOFormatException(" Device ;  column: " + getStartIndex(count) + ": try to access to the wrong attribute. " + eAttribute.getMessage() + ". ");
		} catch (CW_BOFormatException e) {
			throw e;
		} catch (CW_EndOfBOException e1) {
			throw e1;

		} catch (CW_SubscriptionException subException) {
			throw subException;
		}
	}

	/**
	 * A count of mCxIgnore reads nothing. A positive count reads that many children of the
	 * declared type, one after another; for "2", two child objects are parsed in sequence and each
	 * is set on the same attribute index. A null or non-numeric count raises
	 * NumberFormatException, which is reported as a format error.
	 */
	protected void getMultipleCard(BusinessObjectInterface bo, int cAttr, String subBOName, String count) throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException {
		try {
			if (mCxIgnore.equals(count)) {
				/// do nothing
				return;
			} else {
				int temp = Integer.parseInt(count);
				if (temp != 0 && temp > 0) {
					if (temp > 0) {
						BusinessObjectInterface containedObject = null;
						for (int i = 0; i < temp; i++) {
							containedObject = getBOFromString(subBOName, false);
							bo.setAttrValue(cAttr, containedObject);

						}
						return;
					}
					throw new CW_BOFormatException(" Device: ;  column: " + getStartIndex(count) + ": BO object count error.  This count should be positve integer or CxIgnore. ");
				}
				// zero or negative count: do nothing
			}
		} catch (CxObjectNoSuchAttributeException excObjectNoAttr) {
			throw new CW_BOFormatException(" Device: ;  column: " + getStartIndex(count) + ": formatting error; " + excObjectNoAttr.getMessage() + ". ");

		} catch (CW_BOFormatException e) {
			throw e;
		} catch (CW_EndOfBOException e1) {
			throw e1;

		} catch (CW_SubscriptionException subException) {
			throw subException;

		} catch (CxObjectInvalidAttrException eObjectInvalidAttr) {
			throw new CW_BOFormatException(" Device: ;  column: " + getStartIndex(count) + ": formatting error: Attribute miss alignment; " + eObjectInvalidAttr.getMessage() + ". ");
		} catch (java.lang.NumberFormatException nb) {
			throw new CW_BOFormatException(" Device: ;  column: " + getStartIndex(count) + ": formatting error:  cannot recognize number format; " + nb.getMessage() + ". ");

		}
	}

	/**
	 * Gives the cursor position less the token's length, for error messages. After reading
	 * "Cust|", mStartIndex is 5 and getStartIndex("Cust") returns 1.
	 */
	protected int getStartIndex(final String index) {
		return mStartIndex - (index == null ? 0 : index.length());
	}

	/**
	 * Returns the next token with escapes resolved, or null for an empty field, and advances the
	 * cursor past the token's delimiter. Once the cursor reaches the end the flag is set, so the
	 * next call throws CW_EndOfBOException. A last field with no trailing delimiter, as written by
	 * getStringFromBO, is still read.
	 */
	protected String getNextToken() throws CW_EndOfBOException {
		if (mStartIndex >= mBOStringLength || mEndOfBOString)
			throw new CW_EndOfBOException(" Already reached end of BO while expecting more token ");
		String attr = null;
		StringBuffer attrVal = new StringBuffer(mAttrValueBufferSize);
		int residue = 0;
		int nextEscape = -1;
		int nextDelimiter = -1;
		int availableLength = 0;

		// A delimiter right at the cursor marks an empty field: skip that one character and return
		// null.
		if (mBOString.charAt(mStartIndex) == mDelimiter || mStartIndex >= mBOStringLength) { // no character before the delimiter

			// not EOF
			if ((mBOString.charAt(mStartIndex) == mDelimiter) && (mStartIndex < mBOStringLength))
				residue++;
			else
				mEndOfBOString = true;
			mStartIndex += residue;
			return attr;
		}
		// Collects a token that may span several escape pairs. With '|' and '\', reading a\|b|c
		// from 0 first appends "a|" and jumps to index 3. It then appends "b" up to the delimiter
		// at 4, leaving the cursor at 5 and returning a|b.
		do
			// find a non-empty token
		{
			nextEscape = mBOString.indexOf(mEscape, mStartIndex);
			nextDelimiter = mBOString.indexOf(mDelimiter, mStartIndex);

			if (nextEscape > -1) {
				// An escape before the next delimiter, or with no delimiter left: escape+escape or
				// escape+delimiter keeps only the second character, and any other pair is kept whole.
				if (nextEscape < nextDelimiter || (nextDelimiter == -1 && nextEscape + 1 < mBOStringLength)) {
					// The escape is never the last character here, so the character after it
					// exists.
					char nextchar = mBOString.charAt(nextEscape + 1);
					residue = 2;
					if ((nextchar == mEscape) || (nextchar == mDelimiter)) {
						attrVal.append(mBOString.substring(mStartIndex, nextEscape));
						attrVal.append(mBOString.charAt(nextEscape + 1));
					} else { // keep the original escape
						attrVal.append(mBOString.substring(mStartIndex, nextEscape + 2));

					}
					mStartIndex = nextEscape + residue;
					continue;
				}
			}

			if (nextDelimiter > -1) {
				attrVal.append(mBOString.substring(mStartIndex, nextDelimiter));
			} else {
				availableLength = mBOStringLength;
				attrVal.append(mBOString.substring(mStartIndex, availableLength));

			}
			// Moves past the delimiter, or to the end of the string when none remains.
			mStartIndex = (nextDelimiter > -1) ? nextDelimiter + 1 : mBOStringLength;
		} while ((nextEscape > -1) && (nextEscape < nextDelimiter || nextDelimiter == -1) && (mStartIndex < mBOStringLength));

		attr = attrVal.toString();
		// Reaching the end here makes the next getNextToken call or parseAttributeList call report
		// the end of the object.
		if (mStartIndex >= mBOStringLength)
			mEndOfBOString = true;
		return attr;

	}

}
