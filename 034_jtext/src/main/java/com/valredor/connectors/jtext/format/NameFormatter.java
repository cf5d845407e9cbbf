/*
 * Converts business objects to and from a line-based "name = value" text form, with nested objects
 * written inline after a count line. Writing starts at getStringFromBO, which emits the
 * BusinessObject and Verb lines and hands each attribute to setAttrList; child objects recurse
 * back into getStringFromBO, and mDepth sets the tab indent. Reading starts at getBOFromString,
 * which walks mBOString one line at a time through getNextLine. getNextLine keeps the trimmed
 * bounds of the current non-blank line in mStartIndex and mEndIndex, and getLeftHandValue and
 * getRightHandValue split that line at '='. clear() resets this shared cursor and the output
 * buffer, and readMOProperty must then set the CxIgnore and CxBlank markers before any formatting
 * or parsing.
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
import CxCommon.Exceptions.InterchangeExceptions;

import com.valredor.connectors.jtext.MOManager;
import com.valredor.connectors.jtext.Workbin2;
import com.valredor.connectors.jtext.exception.CW_BOFormatException;
import com.valredor.connectors.jtext.exception.CW_ConfigException;
import com.valredor.connectors.jtext.exception.CW_EndOfBOException;
import com.valredor.connectors.jtext.exception.CW_SubscriptionException;

public class NameFormatter extends Formatter {

	public final static String COPYRIGHT = "(C) Copyright IBM Corporation 2002.";

	/**
	 * Suffixes joined to the adapter name to form MO configuration keys, for example an adapter
	 * "A" reads "A.CxBlank".
	 */
	protected final String CxIgnoreKey = "CxIgnore";
	protected final String CxBlankKey = "CxBlank";
	protected final String SkipCxIgnoreKey = "SkipCxIgnore";

	/**
	 * Left-hand token names that the reader expects to find and the writer emits.
	 */
	protected final String BOToken = "BusinessObject";
	protected final String VerbToken = "Verb";
	protected final String ObjectCountToken = "ObjectCount";
	protected final String AttrCountToken = "AttributeCount";
	protected final String BOIDToken = "ObjectEventId";

	/**
	 * Starting capacity of the output StringBuffer; the buffer grows past it as needed.
	 */
	protected final int mBufferSize = 2048;

	/**
	 * Marker written for null values and read back as "leave the attribute unset"; mCxBlank is
	 * written in place of empty-string values.
	 */
	protected transient String mCxIgnore;
	protected transient String mCxBlank;
	protected transient boolean mSkipCxIgnore;

	/**
	 * Bounds of the current line after trimming: mStartIndex is its first non-whitespace character
	 * and mEndIndex is exclusive.
	 */
	protected transient int mStartIndex;
	protected transient int mEndIndex;

	/**
	 * mLineNum counts every line getNextLine consumes, blank ones included, and is the number
	 * quoted in parse errors.
	 */
	protected transient int mLineNum;
	protected transient int mLineStartIndex;
	/**
	 * After getNextLine, mLineEndIndex points one past the newline, which is where the next scan
	 * starts.
	 */
	protected transient int mLineEndIndex;
	protected transient int mBOStringLength;
	protected transient boolean mEndOfBOString;
	/**
	 * Nesting level of the object being written, and the number of tabs indent() emits.
	 */
	protected transient int mDepth;

	/**
	 * Calls clear() so the output buffer exists before the first formatting call.
	 */
	public NameFormatter()
	{	
		clear();
	}
	protected void readMOProperty(String aConfigKey, String adapterName)
	throws CW_ConfigException
	{
		// mCxIgnore is read last, so in the catch it is still null when this call never stored it.
		// The exception is rethrown when CxBlank or SkipCxIgnore could not be read; otherwise only
		// CxIgnore failed, the error is dropped and CxIgnore becomes "".
		String skip = null;
		try
		{
			// Get Key-Value pair

			mCxBlank = MOManager.getMOConfigValue(aConfigKey, adapterName + "." + CxBlankKey);
			skip = MOManager.getMOConfigValue(aConfigKey, adapterName + "." + SkipCxIgnoreKey);
			// Boolean.valueOf yields true only for "true" in any case, so any other text gives
			// false.
			mSkipCxIgnore = Boolean.valueOf(skip).booleanValue();
			mCxIgnore = MOManager.getMOConfigValue(aConfigKey, adapterName + "." + CxIgnoreKey);
		}
		catch(Exception ce){
			StringBuffer buffer = new StringBuffer();
			buffer.append(" ByNameValue Fromatter MO configuration Error: \n");

			if( mCxBlank == null || skip == null){	

				if(mCxBlank == null)
					buffer.append("\tCxBlank is missing\n");
				if(skip == null)
					buffer.append("\tSkipCxIgnore is missing: default true may be used.\n");				
				throw new CW_ConfigException(ce.getMessage() + "; " + buffer.toString());
			}else
				mCxIgnore = "";
		}
	}
	/**
	 * Also nulls mCxIgnore and mCxBlank, so readMOProperty has to run again after a clear. mDepth
	 * is left as it is here; a top-level getStringFromBO sets it again.
	 */
	protected void clear()
	{
		// These fields are inherited from Formatter.
		mBOString = null;
		mBO = null;
		mFormattingRole	= 0;
		mBOStringBuffer	= new StringBuffer(mBufferSize);
		mBOName = null;
		mCxIgnore = null;
		mCxBlank = null;
		mSkipCxIgnore = false;
		mStartIndex = 0;
		mEndIndex = 0;
		mLineStartIndex = 0;
		mLineEndIndex = 0;
		mLineNum = 0;
		mBOStringLength = 0;
		mEndOfBOString = false;
	}
	/**
	 * For a top-level BO named Customer with verb Create this appends "\n", then "\tBusinessObject
	 * = Customer\n", "\tVerb = Create\n", and then the attribute block. Children are written the
	 * same way one tab deeper. After a child succeeds, mDepth is decremented back to its parent's
	 * level.
	 */
	protected void getStringFromBO(BusinessObjectInterface bo, boolean isTopLevel)
			 throws CW_BOFormatException
	{
		if (JavaConnectorUtil.isTraceEnabled(4)) 
			JavaConnectorUtil.traceWrite(4,"NameFormatter::getStringFromBO() : called with BO = {" 
					+ bo.getName() + "." + bo.getVerb() + "}");

		if (isTopLevel)
			mDepth = 1;
		else
			mDepth += 1;
		addEmptyLine();
		try {
			setSimpleToken(BOToken, bo.getName());
			setSimpleToken(VerbToken, bo.getVerb());
			setAttrList(bo);
			mDepth -= 1;
		} catch (CW_BOFormatException e) {
			// Each level adds its own BO name in front, so a nested failure message reads from the
			// outermost object inward.
			throw new CW_BOFormatException(" BO = " + bo.getName() + e.getMessage());
		}
	}

	/**
	 * Attributes are written in definition order. Simple values go to setSimpleToken. Object
	 * attributes get a count line first, and then each child block follows.
	 */
	protected void setAttrList(BusinessObjectInterface bo)
			throws CW_BOFormatException
	{
		String currentAttrName = null;

		addEmptyLine();
		try {
			int attrCount = bo.getAttrCount();
			for (int i = 0; i < attrCount; i++){
				CxObjectAttr attr = bo.getAttrDesc(i);
				currentAttrName = attr.getName();
				if(attr.isObjectType()){
					if(attr.isMultipleCard()){
						CxObjectContainer mulitipleCards = (CxObjectContainer)bo.getAttrValue(i);
						// With mSkipCxIgnore set, a null child container produces no line at all.
						if(mulitipleCards == null && mSkipCxIgnore == false)
							setSimpleToken(attr.getName(), mCxIgnore);
						else if(mulitipleCards != null){
							int objectCount = mulitipleCards.getObjectCount();
							// The count line comes before the children; getMultipleCard later
							// reads it to know how many child blocks follow.
							setSimpleToken(attr.getName(), new Integer(objectCount));
							for(int j = 0; j < objectCount; j++)
								getStringFromBO((BusinessObjectInterface)mulitipleCards.getObject(j), false);
						}
					}else{
						BusinessObjectInterface singleObject = (BusinessObjectInterface)bo.getAttrValue(i);
						if(singleObject == null && mSkipCxIgnore == false){
							setSimpleToken(attr.getName(), mCxIgnore);
						}else if(singleObject !=null){
							// A single child is written with the count "1", which is the value
							// getSingleCard accepts as meaning one child block.
							setSimpleToken(attr.getName(), "1");
							getStringFromBO(singleObject, false);
						}
					}
				}else{
					setSimpleToken(attr.getName(), bo.getAttrValue(i));
				}
			}
		}			
		catch(CxObjectNoSuchAttributeException e){
			// A missing attribute is only logged, and the loop ends there, so any remaining
			// attributes are not written and no exception reaches the caller.
			Workbin2.generateAndLogMsg(130001, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
    			new String[] { String.valueOf(mLineNum), ((InterchangeExceptions) e).getMessage() });
		}
		catch(CW_BOFormatException e){
			// Adds the name of the failing attribute to the message before getStringFromBO adds
			// the BO name.
			throw new CW_BOFormatException(", Attribute = " + currentAttrName + " has error: " + e.getMessage());
		}
	}

	/**
	 * Writes one indented line. An empty string value becomes mCxBlank; for example, with mCxBlank
	 * "B" and depth 1, a Name of "" gives "\tName = B\n". A null value becomes mCxIgnore, or no
	 * line when mSkipCxIgnore is set; the indent is written either way.
	 */
	protected void setSimpleToken(String tokenName, Object tokenValue)
	{
		indent();
		if (tokenValue != null) {
			mBOStringBuffer.append(tokenName);
			mBOStringBuffer.append(" = ");
			if (tokenValue.equals("")) {
				mBOStringBuffer.append(mCxBlank);
			} else {
				mBOStringBuffer.append(tokenValue.toString());
			}
			mBOStringBuffer.append("\n");
		} else {
			if (mSkipCxIgnore == false){
				mBOStringBuffer.append(tokenName);
				mBOStringBuffer.append(" = ");
				mBOStringBuffer.append(mCxIgnore);
				mBOStringBuffer.append("\n");
			}
		}
	}

	protected void addEmptyLine()
	{
		mBOStringBuffer.append("\n");
	}

	protected void indent()
	{
		for (int i = 0; i < mDepth; i++)
			mBOStringBuffer.append("\t");
	}
	/**
	 * Reads one object in this order: the BusinessObject line, the Verb line, an optional
	 * AttributeCount line, and then attributes up to the ObjectEventId line. A null expectedBOName
	 * accepts any name. Nested calls pass the attribute's type name instead.
	 */
	protected BusinessObjectInterface getBOFromString(String expectedBOName, boolean isTopLevel)
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException 
	{		
		if (JavaConnectorUtil.isTraceEnabled(4)) 
			JavaConnectorUtil.traceWrite(4,"NameFormatter::getBOFromString() : called with String={" 
					+ expectedBOName + "}");

		BusinessObjectInterface structuredBO = null;
		String currentBOName = null;
		try {
			// Only the top-level call caches the length; nested calls share the same string and
			// cursor.
			if (isTopLevel)
				mBOStringLength = mBOString.length();

			// Initialize BO name and verb
			currentBOName = getBOName();
			String verb = getVerb();
			if (JavaConnectorUtil.isTraceEnabled(5)) 
				JavaConnectorUtil.traceWrite(5,"NameFormatter::getBOFromString() : extracted BO = {" + currentBOName + "." + verb + "}");
			if (expectedBOName == null || expectedBOName.equals(currentBOName)) {
				// The subscription check is applied only to the outermost object.
				if (isTopLevel && !MOManager.isSubscribedBO(currentBOName, verb)){
					throw new CW_SubscriptionException(" Device :  Line " + mLineNum + ": "  + currentBOName + "." +
					verb + " is not a subscribed BO ");
				}
				structuredBO = JavaConnectorUtil.createBusinessObject(currentBOName);
				
				// A verb equal to the CxIgnore marker leaves the BO's verb unset.
				if (!mCxIgnore.equals(verb))
					structuredBO.setVerb(verb);

				// Moves to the line after Verb. If that line is not AttributeCount, getAttrCount
				// returns -1 and the line stays current, to be read as the first attribute.
				getNextLine();
				int boAttrCount = getAttrCount();
				int structuredBOAttrCount = structuredBO.getAttrCount();
				// The attribute count line is optional; when present it must match the BO definition
				if (boAttrCount > 0) {
					if (structuredBOAttrCount != boAttrCount) {                            
						throw new CW_BOFormatException(" Device :  Line " + mLineNum + 
						": Specified attribute count doesn't match BO definition ");                         
					}
					getNextLine();
				}
			} else {
				throw new CW_BOFormatException(" Device :  Line " + mLineNum + " expects " + expectedBOName);
			}
			parseAttributeList(structuredBO);
		} catch (CW_BOFormatException e) {
			throw new CW_BOFormatException(" BO = " + currentBOName + e.getMessage());
		} catch (CW_EndOfBOException e) {
			throw e;
		} catch (CW_SubscriptionException e) {
			throw e;
		} catch (BusObjSpecNameNotFoundException e) {
			throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": " + 
			"data format error; " + e.toString());
		} catch (BusObjInvalidVerbException e2) {
			throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": has invalid verb. Please change BO subscription to the connector."); 
		} catch (ArrayIndexOutOfBoundsException e3) {
			Workbin2.generateAndLogMsg(130002, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
        			new String[] { String.valueOf(mLineNum), e3.getMessage() });
		}
		return (structuredBO);
	}
	/**
	 * Each pass reads the current "name = value" line and finds the attribute by name, so
	 * attributes may appear in any order. i counts the lines consumed; passing the definition's
	 * attribute count without reaching ObjectEventId is an error.
	 */
	protected void parseAttributeList(BusinessObjectInterface bo)
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException
	{		
		if (mEndOfBOString || bo == null) {
			throw new CW_EndOfBOException(" Device :  Line " + mLineNum + ":  immature ending of BO.  " +
			"Please check your data format; ");
		}
		int attrCount = bo.getAttrCount();
		if (JavaConnectorUtil.isTraceEnabled(5)) 
			JavaConnectorUtil.traceWrite(5,"NameFormatter:: trying to set # " + attrCount +
					" Attributes for BO = {" + bo.getName() + "}");
		boolean continueSearch = true;			
		String leftHandValue = null;
		String rightHandValue = null;
		int		i = 0;

		try {
			// Parsing stops at the ObjectEventId attribute
			while (continueSearch) {
				leftHandValue = getLeftHandValue();
				rightHandValue = getRightHandValue();
				int ordinal = bo.getAttributeIndex(leftHandValue);
				CxObjectAttr targetAttribute = bo.getAttrDesc(ordinal);
				if (targetAttribute.isObjectType()){
					if (JavaConnectorUtil.isTraceEnabled(5)) 
						JavaConnectorUtil.traceWrite(5,"\t -(" + (i + 1) + ") " +
								leftHandValue + " is not simple, recursing.....");
					String targetBOName = targetAttribute.getTypeName();
					if(targetAttribute.isMultipleCard())
						getMultipleCard(bo, ordinal, targetBOName, rightHandValue);
					else{
						getSingleCard(bo, ordinal, targetBOName, rightHandValue);
					}
					i++;
					// After a child object is parsed, the cursor sits on the child's ObjectEventId
					// line; this call moves on to the parent's next attribute.
					getNextLine();
				} else {						
					if (!rightHandValue.equals(mCxIgnore)) {
						bo.setAttrValue(ordinal, rightHandValue);
						if (JavaConnectorUtil.isTraceEnabled(5)) 
							JavaConnectorUtil.traceWrite(5,"\t -(" + (i + 1) + ") {" + leftHandValue + "} = {" + rightHandValue + "}");
					}
					// The ObjectEventId line ends this object without advancing the cursor; the
					// caller's next getNextLine moves past it.
					if (targetAttribute.isObjectEventIdAttr()) {
						continueSearch = false;
					} else {
						i++;
						getNextLine();
					}
				}	  
				// The text ran out before this object's ObjectEventId line was seen.
				if (mEndOfBOString && continueSearch) {
					throw new CW_BOFormatException(" Device :  Line " + mLineNum + ":  immature ending of BO.  " +
					"Please check your data format; ");
				} else if (continueSearch && i >= attrCount) {
					throw new CW_BOFormatException(" Device :  Line " + mLineNum + " Possible redundent BO attributes; BO " + bo.getName());
				}
			}
		} catch (CxObjectNoSuchAttributeException e) {
			throw new CW_BOFormatException(" In Device:  attribute donesn't exist at line " + mLineNum + "; " +e.getMessage() +
			". ");
		} catch (CW_EndOfBOException cbfe) {
			throw cbfe;
		} catch (CW_BOFormatException cbfe1) {
			throw cbfe1;
		} catch (CW_SubscriptionException cbfe4) {
			throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": has BO subscription error. " + 
			"Please check BO subscription to the connector. "); 
		} catch(CxObjectInvalidAttrException e) {
			throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": try to access to the wrong attribute. " +
			e.getMessage() + ". ");
		}     

	}		

	/**
	 * A count of "1" parses one child block into the attribute. A count of "0" or the CxIgnore
	 * marker leaves it unset, and any other value is rejected.
	 */
	protected void getSingleCard(BusinessObjectInterface bo, int ordinal, String targetBOName, String rightHandValue)
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException
	{
		try{
			if (rightHandValue.equals("1"))
					bo.setAttrValue(ordinal,getBOFromString(targetBOName, false));
			else if (!rightHandValue.equals(mCxIgnore)){
				if(!rightHandValue.equals("0"))
					throw new CW_BOFormatException(" Device :  Line " + mLineNum + " BO object count error.  " +
					"This count should be 1, 0, or CxIgnore. ");
			}		
		} catch (CxObjectInvalidAttrException e) {
			throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": try to access to the wrong attribute. " + e.getMessage() + ". ");
		} catch (CxObjectNoSuchAttributeException e) {
			throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": try to access to the wrong attribute. " + e.getMessage() + ". ");
		} catch(CW_BOFormatException e){
			throw e;
		} catch(CW_EndOfBOException e){
			throw e;
		} catch(CW_SubscriptionException e){
			throw e;
		}
	}


	/**
	 * The count line gives the number of child blocks that follow; setAttrValue is called on the
	 * same ordinal once per block. For example "Items = 2" parses two nested blocks.
	 */
	protected void getMultipleCard(BusinessObjectInterface bo, int ordinal, String targetBOName, String rightHandValue)
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException
	{        
		try{   
			if (!rightHandValue.equals(mCxIgnore)) {
				// A count that is not a number raises NumberFormatException, which is reported
				// below as a format error.
				int targetBOCount = Integer.parseInt(rightHandValue);
				// A count of zero or below reads no child blocks.
				if(targetBOCount != 0 && targetBOCount > 0){
					if (targetBOCount > 0){	
						for (int j = 0; j < targetBOCount; j++) {
							bo.setAttrValue(ordinal,getBOFromString(targetBOName, false));
						}
					}else{
						throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": try to access to the wrong attribute. " +
						"BO object count error.  This count should be positve integer or CxIgnore: Line " + mLineNum);
					}	
				}
			}
		} catch (CxObjectNoSuchAttributeException e1) {
			throw new CW_BOFormatException(" Device:  attribute donesn't exist at line " + mLineNum + "; "  + e1.getMessage() + ". ");
		} catch(CW_BOFormatException e){
			throw e;
		} catch(CW_EndOfBOException e){
			throw e;
		} catch(CW_SubscriptionException e){
			throw e;
		}catch(CxObjectInvalidAttrException e2){
			throw new CW_BOFormatException(" Device :  Line " + mLineNum + ": try to access to the wrong attribute. " +
			e2.getMessage() + ". ");
		}catch(NumberFormatException e3){
			throw new CW_BOFormatException(" Device ; line " + mLineNum + ": " +
			": cannot recognize number format. ");
		}
	}

	/**
	 * Moves to the next non-blank line and requires it to be "BusinessObject = name".
	 */
	protected String getBOName()
	throws CW_BOFormatException, CW_EndOfBOException
	{
		String name = null;
		try {
			getNextLine();
			if (mEndOfBOString) {
				throw new CW_BOFormatException(" Device ; line " + mLineNum + ": " +
				": imcomplete BO format ");
			}
			name = getToken(BOToken);
		} catch (CW_BOFormatException e) {
			throw e;
		} catch (CW_EndOfBOException e) {
			throw e;
		}
		return name;
	} 
	/**
	 * Moves to the next non-blank line and requires it to be "Verb = value".
	 */
	protected String getVerb()
	throws CW_BOFormatException, CW_EndOfBOException
	{
		String verb = null;
		try {
			getNextLine();
			if (mEndOfBOString) {
				throw new CW_BOFormatException(" Incomplete BO format: Line " + mLineNum);
			}
			verb = getToken(VerbToken);
		} catch (CW_BOFormatException e) {
			throw e;
		} catch (CW_EndOfBOException e) {
			throw e;
		}
		return verb;
	}

	/**
	 * Reads the current line without advancing. It returns -1 when the line is not an
	 * AttributeCount line, and logs and returns -1 when the count is not a number.
	 */
	protected int getAttrCount()
	throws CW_EndOfBOException
	{  
		int attrCount = -1;
		String token = null;
		try {
			token = getToken(AttrCountToken);
			attrCount = Integer.parseInt(token);
		} catch (CW_BOFormatException ignore) {
		} catch (NumberFormatException e) {
			Workbin2.generateAndLogMsg(130003, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
    			new String[] { String.valueOf(mLineNum) });
		} catch (CW_EndOfBOException e) {
			throw e;
		}
		return attrCount;
	}
	
	/**
	 * Reads the current line as an ObjectCount token and logs the outcome; -1 means the token was
	 * absent.
	 */
	protected int getObjectCount()
	throws CW_EndOfBOException
	{
		int count = -1;
		String token = null;
		try {
			token = getToken(ObjectCountToken);
			count = Integer.parseInt(token);
			Workbin2.generateAndLogMsg(130004, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
		} catch (CW_BOFormatException e) {
			Workbin2.generateAndLogMsg(130005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
    			new String[] { String.valueOf(mLineNum), e.getMessage() });
		} catch (CW_EndOfBOException e) {
			throw e;
		}
		return count;
	}

	/**
	 * Checks that the current line's left side equals expectedToken and returns its trimmed right
	 * side; a line with any other name is a format error.
	 */
	protected String getToken(String expectedToken)
	throws CW_BOFormatException, CW_EndOfBOException
	{
		String token = null;
		try {
			if (mEndOfBOString)
				throw new CW_EndOfBOException(" Incomplete BO format: Line " + mLineNum);
			String  tokenName = getLeftHandValue();
			if (tokenName == null)
				throw new CW_BOFormatException(" Line " + mLineNum + " expects "  + expectedToken);

			if (tokenName.equals(expectedToken)) {
				token = getRightHandValue();
			} else {
				throw new CW_BOFormatException(" Line " + mLineNum + " expects "  + expectedToken);
			}
		} catch (CW_BOFormatException e) {
			throw e;
		}
		return token;
	} 

	protected void getNextLine()
	throws CW_EndOfBOException
	{
		boolean keepSearching = true;
		if (mLineEndIndex < mBOStringLength && !mEndOfBOString) {
			// Skip blank lines until a line with content is found
			while (keepSearching) {
				mLineStartIndex = mLineEndIndex;
				if (mLineStartIndex >= mBOStringLength) {
					mEndOfBOString = true;
					throw new CW_EndOfBOException(" Incomplete BO format: Line " + mLineNum);
				}
				mLineEndIndex = mBOString.indexOf('\n', mLineStartIndex);				
				// The last line has no newline, so its end is set to the last character; the
				// increment below then takes it one past, to the string length.
				if (mLineEndIndex < 0)
					mLineEndIndex = mBOStringLength - 1;
				mLineNum += 1;
				// A line holding only a newline has equal start and end and is passed over as
				// blank.
				if (mLineEndIndex > mLineStartIndex) {
					if (!emptyLine(mLineStartIndex, mLineEndIndex))
						keepSearching = false;
					else if (mLineEndIndex >= mBOStringLength)
						mEndOfBOString = true;
				}
				mLineEndIndex += 1;
			}
			// The bounds start as the whole raw line, newline included, and are then narrowed to
			// its non-whitespace content.
			mStartIndex = mLineStartIndex;
			mEndIndex = mLineEndIndex;
			// Trim whitespace from both ends of the current line
			while (Character.isWhitespace(mBOString.charAt(mStartIndex)) &&
					mStartIndex < mLineEndIndex)
				mStartIndex += 1;
			while (Character.isWhitespace(mBOString.charAt(mEndIndex - 1)) &&
					mStartIndex < mEndIndex)
				mEndIndex -= 1;
		} else
			throw new CW_EndOfBOException(" Incomplete BO format: Line " + mLineNum);

	}

	/**
	 * Scans inward from both ends over whitespace. The line counts as having content when the left
	 * scan stops before the right one.
	 */
	protected boolean emptyLine(int startIndex, int endIndex)
	{
		boolean empty = true;
		int i = startIndex;
		int j = endIndex;
		while (Character.isWhitespace(mBOString.charAt(i)) && i < mLineEndIndex)
			i += 1;
		while (Character.isWhitespace(mBOString.charAt(j)) && mStartIndex < j)
			j -= 1;
		if (j > i)
			empty = false;
		return empty;
	}
	/**
	 * The text before the first '=' at or after mStartIndex, trimmed.
	 */
	protected String getLeftHandValue()
	{
		int equalIndex = mBOString.indexOf('=', mStartIndex);
		return (mBOString.substring(mStartIndex, equalIndex).trim());

	}
	/**
	 * Everything after that first '=' up to mEndIndex, trimmed, so "Name = a = b" gives the value
	 * "a = b".
	 */
	protected String getRightHandValue()
	{
		int equalIndex = mBOString.indexOf('=', mStartIndex);
		return (mBOString.substring(equalIndex + 1, mEndIndex).trim());
	}

	/**
	 * Scans back from the last character over whitespace and returns the prefix up to the last
	 * non-whitespace character.
	 */
	protected String trimRight(String str) 
	{
		int i = str.length() - 1;
		while (Character.isWhitespace(str.charAt(i)) && i > -1)
			i-=1;
		return(str.substring(0,i + 1));
	}

	/**
	 * Scans forward over leading whitespace and returns the rest of the string.
	 */
	protected String trimLeft(String str) {
		int i = 0;
		int size = str.length();
		while (Character.isWhitespace(str.charAt(i)) && i < size) 
			i += 1;
		return(str.substring(i, size));
	}
}
