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
import com.valredor.connectors.jtext.Workbin2;
import com.valredor.connectors.jtext.exception.CW_BOFormatException;
import com.valredor.connectors.jtext.exception.CW_ConfigException;
import com.valredor.connectors.jtext.exception.CW_EndOfBOException;
import com.valredor.connectors.jtext.exception.CW_SubscriptionException;

public class SizeFormatter extends Formatter {

	public final static String COPYRIGHT = "(C) Copyright IBM Corporation 2002.";

	//some key definitions
	protected static final String CxIgnoreKey   ="CxIgnore";
	protected static final String CxBlankKey   	="CxBlank";
	protected static final String AlignmentKey   	= "Alignment";
	protected static final String TruncationKey   	= "Truncation";
	protected static final String PadCharacterKey   = "PadCharacter";
	protected static final String BONameSizeKey   	= "BONameSize";
	protected static final String BOVerbSizeKey   	= "BOVerbSize";
	protected static final String BOCountSizeKey   	= "BOCountSize";

	//array of size 2048 to hold a BO
	protected final int mBufferSize = 2048;
	
	//array of size=256 to hold Attribute value
	protected final int mAttrValueBufferSize = 256;

	protected static final String AlignmentBoth = "BOTH"; 
	protected static final String AlignmentLeft = "LEFT"; 
	protected static final String AlignmentRight = "RIGHT"; 
	
	
	//some member variables 
	protected transient String  mCxIgnore;
	protected transient String  mCxBlank;
	protected transient String  mAlignment;
	protected transient boolean mTruncation;
	protected transient char    mPadCharacter;
	protected transient int    	mBONameSize;
	protected transient int     mBOVerbSize;
	protected transient int  	mBOCountSize; 
	protected transient int	    mStartIndex;
	protected transient int		mTokenNum;
	protected transient int	    mBOStringLength;
	protected transient boolean mEndOfBOString;
	protected transient int 	mDepth; //depth level of BO recursion 

	/**
	 * Default Constructor
	 */
	public SizeFormatter() {
		super();
		clear();
	}
	
	/**
	 * Clear all the memeber variable to the original state
	 */
	protected void clear()
	{
		mBOString        	= null;
		mFormattingRole  	= '\u0000';
		mBOStringBuffer		= new StringBuffer(mBufferSize);
		mBOName 			= null;
		mCxIgnore 			= null;
		mCxBlank 			= null;
		mAlignment 			= null;
		mTruncation 		= true;
		mPadCharacter 		= ' ';
		mBONameSize 		= 30;
		mBOVerbSize 		= 20;
		mBOCountSize 		= 10;
		
		mStartIndex 		= 0;
		mTokenNum 			= 0;
		mBOStringLength		= 0;
		mEndOfBOString 		= false;
		mDepth      		= 0;
	}
	
	/**
	 * Read specific format related parameters from MOManager.
	 * @param anMOName Name of the Connector Property Dynamtic Managable Object
	 * @param anMOSfpor prefix of the format property names
	 * @exception CW_ConfigException
	 */
	protected void readMOProperty(String anMOName, String anMOSfpor)
										throws CW_ConfigException
	{
		String truncationTxt =null;	
		String padCharTxt =null;
		String boNameSizeTxt =null;	
		String boVerbSizeTxt =null;	
		String boCountSizeTxt =null;	
		boolean sizesRead = false;
		try {
			mCxBlank = MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + CxBlankKey );
			mAlignment = (MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + AlignmentKey )).toUpperCase();		
			
			truncationTxt = (MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + TruncationKey )).toLowerCase();
			mTruncation = Boolean.valueOf(truncationTxt).booleanValue();

			padCharTxt = MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + PadCharacterKey );
			if( padCharTxt.equals(""))
				mPadCharacter = ' ';
			else
				mPadCharacter = padCharTxt.charAt(0);
			
			boNameSizeTxt = MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + BONameSizeKey );
			mBONameSize = Integer.parseInt(boNameSizeTxt);
			
			boVerbSizeTxt = MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + BOVerbSizeKey );
			mBOVerbSize = Integer.parseInt(boVerbSizeTxt);
			
			boCountSizeTxt = MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + BOCountSizeKey );			
			mBOCountSize = Integer.parseInt(boCountSizeTxt);
			sizesRead = true;
			
			mCxIgnore = MOManager.getMOConfigValue(anMOName, anMOSfpor + "." + CxIgnoreKey );
		}
		catch( Exception anE )
		{
			StringBuffer errmsg = new StringBuffer();
										
			//let's check null of some values to find out what's missing
			errmsg.append(" BySize Fromatter MO configuration Error: \n");

			if( !sizesRead )
			{
				if( mCxBlank == null)
					errmsg.append("\tCxBlank is missing\n");		
															
				if( mAlignment == null)
					errmsg.append("\tAlignment is missing\n");
					
				if( truncationTxt == null)
					errmsg.append("\tTruncation is missing\n");

				if( padCharTxt == null)
					errmsg.append("\tPadCharacter is missing\n");
					
				if( boNameSizeTxt == null)
					errmsg.append("\tBONameSize is missing\n");					

				if( boVerbSizeTxt == null)
					errmsg.append("\tBOVerbSize is missing\n");					

				if( boCountSizeTxt == null)
					errmsg.append("\tBOCountSizee is missing\n");					

				
				
				//there is some MO property missing
				throw new CW_ConfigException( anE.getMessage() + "; " + errmsg.toString() );
			}else
			{
				//OK for CxIgnore to be missing; we'll treat is as ""
				mCxIgnore = "";
			}
		}
		
	}
	
	
	
	/**
	 * Formatting a business object into a string of fixed-size columns
	 * @param anObj BusinessObjectInterface
	 * @param isRoot flag indicates this is the root BO (top level BO) or not.  
	 * @exception CW_BOFormatException
	 */
	 protected void getStringFromBO( BusinessObjectInterface anObj, boolean isRoot ) 
	 									throws CW_BOFormatException
	{
		//this is a recursive call, so increment the depth
		if( isRoot )
			mDepth = 1;
		else
			mDepth++;
		
		String boName = anObj.getName();
		String boVerb = anObj.getVerb();
						
		if (JavaConnectorUtil.isTraceEnabled(4))
				JavaConnectorUtil.traceWrite(4, "SizeFormatter::getStringFromBO() : called with BO = {" + boName + "." + boVerb + "}");
	
		
		try {
			
			//deal with BO name field
			setSimpleToken( mBONameSize, boName );
			
			//deal with Verb
			setSimpleToken( mBOVerbSize, boVerb );

			//deal with attribute list - recursion is used here
			setAttrList(anObj);
			
			//decrement depth counter by 1; we have finished setting this one
			mDepth--;
				
		}
		catch( CW_BOFormatException anE )
		{
			throw new CW_BOFormatException("BO = " + boName + ", " + anE.getMessage() );	 			
		}
	}
	
	/**
	 * Formatting all the attributes in a give business object
	 * @param anObj BusinessObjectInterface
	 * @exception CW_BOFormatException
	 */
	protected void setAttrList(BusinessObjectInterface anObj ) 
										throws CW_BOFormatException
	{
		int attrCount = anObj.getAttrCount();

		String name = null;
		CxObjectContainer container = null;
		int i=0;
		try {
			attrCount = anObj.getAttrCount();
			CxObjectAttr anAttrDesc = null;
			
			BusinessObjectInterface anObjAttr = null;
			String str = null;
			for(i=0; i < attrCount; i++) {		
				anAttrDesc = anObj.getAttrDesc(i);
				name = anAttrDesc.getName();
				//check which type of Attribute
				
				if( anAttrDesc.isObjectType() )
				{
					
					if( anAttrDesc.isMultipleCard() )
					{
						container = (CxObjectContainer)anObj.getAttrValue(i);
						if(container != null)
						{
							int count = container.getObjectCount();
														
							//push the count into String
							setSimpleToken(mBOCountSize, Integer.toString(count) );
							
							for(int j=0; j < count; j++) {
								anObjAttr = (BusinessObjectInterface)container.getObject(j);
								getStringFromBO( anObjAttr, false );								
							}
						}else
						{
							//push 0 into String
							setSimpleToken(mBOCountSize, "0" );							
						}
					}
					else {
						anObjAttr = (BusinessObjectInterface)anObj.getAttrValue(i);
						if(anObjAttr == null) {
							//push 0 into String
							setSimpleToken(mBOCountSize, "0" );							
						}else
						{
							//push 1 into String
							setSimpleToken(mBOCountSize, "1" );
							
							//normal single BO
							getStringFromBO( anObjAttr, false );

						}
					}
				} 
				else {
					str = (String)anObj.getAttrValue(i);
					int attrSize = anAttrDesc.getMaxLength();
					if( attrSize > 0 )
						setSimpleToken( attrSize, str);
				}
			}
			return;
		}
		catch(  CxObjectNoSuchAttributeException anE)
		{
			Workbin2.generateAndLogMsg(140001, 6, 
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String [] { anE.toString()	});
		}catch( CW_BOFormatException anE )
		{
			throw new CW_BOFormatException(" Attribute = " + name + " has error: " 
										+ anE.getMessage() );	 
		}
	}

	/**
	 * Format with size an attribute in business object
	 * @param theSize integer represents the maximum size of this field
	 * @param aValue Object which is currently said to be a String.  If this value
	 *        is null or "", it treated as CxIgnore or CxBlank respectivly.
	 * @exception CW_BOFormatException
	 */	
	protected void setSimpleToken(int theSize, Object aValue ) 
										throws CW_BOFormatException
	{
		String value = (String)aValue;
		
		//let's allocate StringBuffer of size= theSize
		StringBuffer buffer = new StringBuffer(theSize);
		
		int paddingSize = 0;
		int tokenSize = 0;
		int cxIgnoreSize = mCxIgnore.length();
		int cxBlankSize = mCxBlank.length();
		
		
		if (value == null) {
			//deal with CxIgnore
			if(!mTruncation && cxIgnoreSize > theSize )
			{//exception here - not allow to truncate 
				throw new CW_BOFormatException(" Attribute value equals to CxIgore but MO's substitue string is too large to fit into a given cell of size " + theSize + " and trucation is not allowed.  Please check your MO format configuration. ");
			}
			
			paddingSize = theSize - cxIgnoreSize;
			
			buffer.append(mCxIgnore);
			tokenSize = mCxIgnore.length();
			
		}else if ( value.equals("")) {
			
			//deal with CxBlank
			if(!mTruncation && cxBlankSize > theSize )
			{//exception here - not allow to truncate 
				throw new CW_BOFormatException(" Attribute value equals to CxBlank but MO's CxBlank substitue string is too large to fit into a given cell of size " + theSize + " and trucation is not allowed.  Please check your MO format configuration. ");
			}
			paddingSize = theSize - cxBlankSize;
			
			buffer.append(mCxBlank);
			tokenSize = mCxBlank.length();
		}else {

			tokenSize = value.length();
			if(!mTruncation && tokenSize > theSize )
			{//exception here - not allow to truncate 
				throw new CW_BOFormatException(" Attribute value too large to fit into a given cell of size " + theSize + " and trucation is not allowed.  Please check your BO Value or MO configuration. ");
			}

			//deal with normal value
			buffer.append(value);
			
			paddingSize = theSize - tokenSize;
			
		}

		if ( (paddingSize <= 0) && mTruncation) 
		{
			//truncate it
			buffer.setLength(tokenSize + paddingSize);

		}else if( paddingSize > 0 )
		{
			//padding 
			if (mAlignment.equals(AlignmentLeft) || mAlignment.equals(AlignmentBoth) ) {
				padRight(buffer, paddingSize);
			}else if(mAlignment.equals(AlignmentRight) ) {
				padLeft(buffer,paddingSize);
			}else {
				//do nothing
			}
		}
		
		
		String subStr = buffer.toString();
		
		//now append to the main target string
		mBOStringBuffer.append(subStr);

	}

	/**
	 * Pad left with padding charater
	 * @param buffer StringBuffer
     * @param paddingSize Int; number of pad character used
	 */
	protected void padLeft(StringBuffer buffer, int paddingSize )
	{
		int i = 0;
		for (i = 0; i < paddingSize; i++) {
			//inser padcharacter from the front of the buffer
			buffer.insert(0, mPadCharacter);
		}
	}
	
	/**
	 * Pad right with padding charater
	 * @param buffer StringBuffer
     * @param paddingSize Int; number of pad character used
	 */
	protected void padRight(StringBuffer buffer, int paddingSize )
	{
		int i = 0;
		for (i = 0; i < paddingSize; i++) {
			buffer.append(mPadCharacter);
		}
	}

//All methods below are relate to unformatting ----------------------------------------

	/**
	 * Parsing a top level business object from an String 
	 * @param anExpectedBOName String used to validate generated BO name 
	 *  If NULL, nothing will be done
	 * @param isRoot flag to indicate that this is the root BO
	 * @exception CW_BOFormatException CW_EndOfBOException CW_SubscriptionException
	 */
	protected BusinessObjectInterface getBOFromString(String anExpectedBOName, boolean isRoot) 
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException
	{
		
		if (JavaConnectorUtil.isTraceEnabled(4))
				JavaConnectorUtil.traceWrite(4, "SizeFormatter::getBOFromString() : called with String= {" + anExpectedBOName + " }");
		
		BusinessObjectInterface boi = null;
		String boName = null;
		String verb = null;
		try {
			if(isRoot)
				mBOStringLength = mBOString.length();   //total length of BO String

			//get BO name
			boName = getNextToken(mBONameSize, true);			

			//get Verb
			verb = getNextToken(mBOVerbSize, true);

			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "SizeFormatter::getBOFromString() : extracted BO = {" + boName + "." + verb + "}");

			if( (anExpectedBOName  != null ) && (! (anExpectedBOName.equals(boName)) ) )
				throw new CW_BOFormatException(" Type miss-match at: column = " + getStartIndex(mBOVerbSize+mBONameSize ) + ": BO type miss-match is the expected type; expects " + anExpectedBOName);


			if( isRoot && (!MOManager.isSubscribedBO(boName, verb) ) )
			{
				throw new CW_SubscriptionException(" subscription error for BO " + boName + "." + verb + " at: column = " + getStartIndex(mBOVerbSize+mBONameSize ) + ". " );			
			}

			boi = JavaConnectorUtil.createBusinessObject(boName);
			
			//a CxIgnore verb is not set
			if(!mCxIgnore.equals(verb) )
			{
				boi.setVerb(verb);
			}
			
			//Parsing Attributes List in mBOString
			//Calling this recursively
			parseAttributeList( boi );
							
			
		}
		catch( CW_BOFormatException anE )
		{
			throw anE;
		}
		catch( CW_EndOfBOException anE1 )
		{
			throw anE1;
		}
		catch( CW_SubscriptionException anE2 )
		{
			throw anE2;
		}	
		catch( BusObjSpecNameNotFoundException anE3)
		{
			throw new CW_BOFormatException(" at column = " + getStartIndex(mBONameSize) + ": BO name of " + boName + " not found: " + anE3.toString() );
		}
		catch( BusObjInvalidVerbException anE4 )
		{
			throw new CW_BOFormatException(" at column = " + getStartIndex(mBOVerbSize) + ": Verb " + verb + " of BO name of " + boName + " not found: " +  anE4.toString() );
		}
		
		
		return boi;
	}

	
	/**
	 * Parsing a BO's attribute list in a BO. 
	 * @param anObj BusinessObjectInterface Newly created from BOString;
	 * this anObj is already having proper Verb set.
	 * @exception CW_BOFormatException
	 * @exception CW_EndOfBOException
	 * @exception CW_SubscriptionException
	 */
	protected void parseAttributeList(BusinessObjectInterface anObj )
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException
	{
		//check for immature ending of a BO
		if(mEndOfBOString || anObj == null )
		{
			throw new CW_EndOfBOException(" Device :  col " + mStartIndex + ":  immature ending of BO.  Please check your data format; ");
		}
		
		int attrCount = anObj.getAttrCount();
			
		if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "SizeFormatter:: trying to set # " + attrCount + " Attributes for BO = {" + anObj.getName() + "}" );

		String name = null;
		int i=0;

		String tmp = null;
		int tokenWidth = 0;
		try {
		
			CxObjectAttr anAttrDesc = null;
			
			for(i = 0; i < attrCount; i++) {		
				anAttrDesc = anObj.getAttrDesc(i);
				name = anAttrDesc.getName();
				//check which type of Attribute
				if( anAttrDesc.isObjectType() )
				{
					if (JavaConnectorUtil.isTraceEnabled(5))
						JavaConnectorUtil.traceWrite(5, "\t -("+ i + ") " + name + " is not simple, recursing.....");
			
					//Non-simple attribute
					
					//Retrieve BO count first --
					tokenWidth = mBOCountSize;
					String count = getNextToken( mBOCountSize, true );
					String attrBOName = anAttrDesc.getTypeName();
					
					if( anAttrDesc.isMultipleCard() )
					{
						getMultipleCard( anObj, i, attrBOName, count );
					}else {
						getSingleCard( anObj, i, attrBOName, count);
					}
					
				}
				else{
					//Normal, non-object attribute
					tokenWidth = anAttrDesc.getMaxLength();
					
					if( tokenWidth > 0)
						tmp = getNextToken(tokenWidth, false);
					else
						//The attribute size is zero.  Make the value be null!
						tmp = null;
					
					if(tmp == null)
					{
						//attribute value not necessary present is the formatting string
						anObj.setAttrValue(i,null); 
					}else if(tmp.equals(mCxIgnore) || tmp.equals(""))
					{
						//CxIgnore
						anObj.setAttrValue(i, null);
					}else if(tmp.equals(mCxBlank) || tmp.equals(" "))
					{
						//CxBlank
						anObj.setAttrValue( i, "");
					}else
						anObj.setAttrValue(i,tmp);
					
					if (JavaConnectorUtil.isTraceEnabled(5))
						JavaConnectorUtil.traceWrite(5, "\t -("+ i + ") {" + name  + "} = {" + tmp + "}" );				

				}// end of else
				
			}// end of for
		}
		catch(  CxObjectNoSuchAttributeException anE)
		{
			throw new CW_BOFormatException( anE.toString() + ": data format error; Attribute miss alignment at: attribute name = " + name + "; column = " + getStartIndex(tokenWidth) );
		}
		catch( CW_EndOfBOException anE0) //catch it here to prevent being caught by CW_BOFormatException
		{
			throw anE0;
		}
		catch(CW_BOFormatException anE1)
		{
			throw anE1;
		}	
		catch(CW_SubscriptionException anE2)
		{
			throw new CW_BOFormatException(anE2.toString() + ": subscription error; Attribute miss alignment at: attribute name = " + name + "; column = " + getStartIndex(tokenWidth) );
		}
		catch( CxObjectInvalidAttrException anE3)
		{
			throw new CW_BOFormatException( anE3.toString() + ": data format error; Attribute miss alignment at: attribute name = " + name + "; column = " + getStartIndex(tokenWidth) );
		}
	}

	/**
	 * Processing a single object attribute; only one BO of the given attrribute type expected.
	 * If cardinality of BO a BO attribute is 1.  
	 * @param parentObj BusinessObjectInterface Specify the BO object our BO is depending on (parent)
	 * This anObj is already having proper Verb set
	 * @param attrIndex int; which attribute is it
	 * @param aBOName String; BO's type name.
	 * @param aCount String; a string of number of BO expected.  CxIgnore allowable.
	 * @exception CW_BOFormatException
	 */	 
	protected void getSingleCard(BusinessObjectInterface parentObj, 
								 int attrIndex, 
								 String aBOName, 
								 String aCount
								 )
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException
	{
	
			try {
				BusinessObjectInterface objAttr = null;
	
	
				if( aCount.equals("1") )
				{
					objAttr = getBOFromString(aBOName, false);		
					parentObj.setAttrValue(attrIndex, objAttr);
				}
				else if ( aCount.equals(mCxIgnore) || aCount.equals("0") )
				{
					return ; //Do nothing
				}else
				{
					throw new CW_BOFormatException(" Device ;  column: " + getStartIndex(mBOCountSize) + " BO object count error.  This count should be 1, 0, or CxIgnore. ");
				}
			}
			catch( CxObjectInvalidAttrException anE )
			{
				throw new CW_BOFormatException(" Device ;  column: " + mStartIndex + ": try to access to the wrong attribute. " + anE.getMessage() + ". "  );
			}
			catch(CxObjectNoSuchAttributeException anE1)
			{
				throw new CW_BOFormatException(" Device ;  column: " + getStartIndex(mBOCountSize) + ": try to access to the wrong attribute. " + anE1.getMessage() + ". "  );
			}
			catch( CW_BOFormatException anE2 )
			{
				throw anE2;
			}	
			catch( CW_EndOfBOException anE3 )
			{
				throw anE3;
			}
			catch( CW_SubscriptionException anE4 )
			{
				throw anE4;
			}		
	}

	/**
	 * Processing a multiple-cardinality object attribute: a set of BO of the given attribute type is expected.
	 * If cardinality of BO a BO attribute is not CxIgnore, positive or 0 number of BO attributes expected.  
	 * @param parentObj BusinessObjectInterface Specify the BO object our BO is depending on (parent)
	 * This anObj is already having proper Verb set
	 * @param attrIndex int; which attribute is it
	 * @param aBOName String; BO's type name.
	 * @param aCount String; a string of number of BO expected.  CxIgnore, 0 or positive intefer allowable.
	 * @exception CW_BOFormatException
	 */	 
	protected void getMultipleCard(BusinessObjectInterface parentObj, 
								 int attrIndex, 
								 String aBOName, 
								 String aCount
								 )
	throws CW_BOFormatException, CW_EndOfBOException, CW_SubscriptionException
	{


		try { 
			//	if aObjCount is CxIgnore, skip; no more processing
			if( aCount.equals(mCxIgnore) )
				return;
			
			//	if aObjCount is other than non-CxIgnore string, try to convert to an Integer;
			//	exception thrown if cannot be converted to Integer
			//	if aObjCount is 0 or negative, skip; no more process; no return value
			int count = 0;
			count = Integer.parseInt(aCount);
			if( count <= 0 )
				return; //do nothing
			
			//	If aObjCount is a positive number (>0), call getBOFromString aObjCount times
			if( count > 0)
			{
				BusinessObjectInterface objAttr = null;
				int i=0;
				for( i = 0; i < count; i++ )
				{
					objAttr = getBOFromString(aBOName, false);
					parentObj.setAttrValue(attrIndex, objAttr);
				}


				return ; //success
			}else
			{
				throw new CW_BOFormatException(" Device: ;  column: " + getStartIndex(mBOCountSize) + ": BO object count error.  This count should be positve integer or CxIgnore. " );
			}
		}
		catch(CxObjectNoSuchAttributeException anE)
		{
			throw new CW_BOFormatException( " Device: ;  column: " + getStartIndex(mBOCountSize) + ": formatting error; " + anE.getMessage() + ". " );
		}
		catch( CW_BOFormatException anE1)
		{
			throw anE1;
		}
		catch( CW_EndOfBOException anE2 )
		{
			throw anE2;
		}
		catch( CW_SubscriptionException anE4 )
		{
			throw anE4;
		}		
		catch( CxObjectInvalidAttrException anE5 )
		{
			throw new CW_BOFormatException(" Device: ;  column: " + mStartIndex + ": formatting error: Attribute miss alignment; " + anE5.getMessage() + ". " );			
		}		
		catch( NumberFormatException anE3)
		{
			throw new CW_BOFormatException(" Device: ;  column: " + getStartIndex(mBOCountSize) + ": formatting error:  cannot recognize number format; " + anE3.getMessage() + ". " );
		}
	}

	/**
	 * Get starting column index of a substring with a given width; 
	 * It is used to get the exact column in case of error.
	 * @param aWidth the width of a given token
	 */
	protected int getStartIndex(int aWidth)
	{
		return mStartIndex - aWidth;	
	}
	/**
	 * Get a BO's field String from a datatext BO String. 
	 * @param aWidth The size the attribute 
     * @param areBlanksRemoved this parameter denotes how to extract String Token from a repository String.
     *        If this value is true, both the leading and trailing pad characters are removed.  Otherwise
     *        the internal mAlignment value will be used
	 * @return String if found one	 
	 * @exception CW_EndOfBOException
	 */
	 protected String getNextToken(int aWidth, boolean areBlanksRemoved)
	 throws CW_EndOfBOException 
	{
		//both width and mStartIndex denote a position within a target BO String,		
		if( (mStartIndex < mBOStringLength) && ( ! mEndOfBOString ) )
		{
			//If aWidth is 0; set token to be null
			String token = null;
			
			if( aWidth > 0)
			{
				//make sure we do not get out of bound
				int startIndex = mStartIndex;
				int endIndex = mStartIndex + aWidth;//exclusive index; not an valid element index in array
				
				if( endIndex > mBOStringLength)
					endIndex = mBOStringLength; //the ending element index in BO
				
				if(areBlanksRemoved)
				{//remove leading and trailing pad characters
				
					startIndex = trimLeft(startIndex, endIndex);
					endIndex = trimRight(endIndex, startIndex );
					
				}else if( mAlignment.equals(AlignmentBoth) )
				{
					startIndex = trimLeft(startIndex, endIndex);
					endIndex = trimRight(endIndex, startIndex );
				}else if( mAlignment.equals(AlignmentLeft) )
				{
					endIndex = trimRight(endIndex, startIndex );
				}else if(mAlignment.equals(AlignmentRight) )
				{
					startIndex = trimLeft(startIndex, endIndex); 
				}else {
					//just return the substring
				}

				token = mBOString.substring(startIndex,endIndex);
				
				mStartIndex += aWidth; //move on to the starting point of the next field
				
				if(mStartIndex > mBOStringLength)
					mEndOfBOString = true;		
			}
			return token;
		}
		else
			throw new CW_EndOfBOException(" Already reached end of BO while expecting more token ");
	}
	
	/**
	 * Trimming the left/front part of a given String 
	 * Removing the padding character (many times blank)
	 * Precondition: position within a target BO String,		
	 * and cannot be out of bound, 
	 * Post position: return a startIndex not pointer to mPadCharacter address
	 */
	protected int trimLeft(int startIndex, int endIndex)
	{
		int i = startIndex;
		//trim from the left/front part of a string
	 	for( ; (i < mBOStringLength) &&  (mPadCharacter == mBOString.charAt(i)) && (i < endIndex) ; i++);
			
		return i;
	}
	
	/**
	 * Trimming the right/end part of a given String 
	 * Removing the padding character (many times blank)
	 * Precondition: position within a target BO String,		
	 * and cannot be out of bound, 
	 * Post position: return an endIndex not pointer to mPadCharacter address
	 */	
	protected int trimRight( int endIndex , int startIndex )
	{

		//trim from the right/end part of a string
	 	int i = endIndex - 1 ;
	 	for(i = endIndex -1; (startIndex <= i) && ( mPadCharacter == mBOString.charAt(i) ) ; i--);
		return i + 1; // pointer to the next char after i
	}
}
