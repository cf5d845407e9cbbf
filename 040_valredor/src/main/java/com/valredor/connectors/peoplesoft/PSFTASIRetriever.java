/*
 * Builds and caches the parsed application text of business objects. A call to retrieve looks the
 * name up in a static cache; on a miss it creates the object, parses the object's own text into a
 * PSFTAppSpecInfo and each attribute's text into a PSFTAttributeInfo, then walks the object-type
 * attributes to load each child object the same way. Bad text is logged and raised as
 * PSFTASIRetrieverException. The object is stored in the cache before its children are visited, so
 * a child that refers back to an ancestor stops at the cache instead of recursing without end.
 */
package com.valredor.connectors.peoplesoft;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.peoplesoft.exceptions.PSFTASIRetrieverException;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class will be used to parse the application specific info from the BOs.
 *
 *
 */
public class PSFTASIRetriever {

	/**
	 * Shared by every instance of the class. Entries are only added, never removed or replaced, so
	 * once a name is stored, later calls return that same parsed result.
	 */
	private static Hashtable ASIList = new Hashtable();//Static Hashtable that stores all retrieved ASI's, keyed by BO name
		
	/**
	 * retreive method will retrieve the ASI of the BO and will return a PSFTAppSpecInfo object.
	 * 
	 * @param busObjName
	 * @return
	 * @throws PSFTASIRetrieverException
	 */
	public synchronized PSFTAppSpecInfo retrieve(String busObjName) throws PSFTASIRetrieverException {
		PSFTUtility.trace(4, 34012, "retrieve");
		PSFTAppSpecInfo ASI = null;
		BusinessObjectInterface busObj = null;
		// A hit returns the stored object itself, so all callers for one name share a single
		// PSFTAppSpecInfo and no parsing happens.
		if(ASIList.containsKey(busObjName)){
			PSFTUtility.trace(4, 34013, "retrieve");
			return (PSFTAppSpecInfo)ASIList.get(busObjName);
		} else {
			try {
				// A name with no known spec is logged with the name and turned into a
				// PSFTASIRetrieverException, so nothing is cached for it.
				busObj = JavaConnectorUtil.createBusinessObject(busObjName);
			}catch(BusObjSpecNameNotFoundException e) {
				PSFTUtility.logMsg(34010, 6, busObjName);
				throw new PSFTASIRetrieverException();
			}	
			// The attribute count only sizes the vector's capacity; entries are appended later by
			// buildASI.
			ASI = new PSFTAppSpecInfo(busObj.getAttrCount());
			
		}
		// Reached only on a cache miss; buildASI also stores the result and loads the child
		// objects before this returns.
		buildASI(busObj,ASI);
		PSFTUtility.trace(4, 34013, "retrieve");		
		return ASI;
	}
	
	/**
	 * This method prepares the complete ASI of the BO and adds it to the ASIList.
	 * @param busObj
	 * @param ASI
	 * @throws PSFTASIRetrieverException
	 */
	private void buildASI(BusinessObjectInterface busObj, PSFTAppSpecInfo ASI)
		throws PSFTASIRetrieverException {
		PSFTUtility.trace(4, 34012, "buildASI");
		
		// Object-level text is parsed first, so a malformed object text fails the retrieval before
		// any attribute is read or anything is cached.
		parseASIForObject(busObj.getAppText(), ASI);
		
		CxObjectAttr attribute = null;
		try {
			// Visits indices 0 through count minus 2, so the last attribute is never parsed. For
			// example, 5 attributes give 4 entries at positions 0 to 3, and since they are
			// appended in order, position i matches attribute index i.
			for (int i = 0; i < busObj.getAttrCount() - 1; i++) {
				attribute = busObj.getAttrDesc(i);
				PSFTAttributeInfo attrInfo = new PSFTAttributeInfo();	
				// Each attribute gets a fresh info object with all flags false, and it is appended
				// only after its text parses without error.
				parseASIForAttribute(attribute, attrInfo, busObj, ASI);
				ASI.setAttrAppSpecInfo(attrInfo);	
			}

			// Stored before doRecursiveParse runs, so a child that names this object again finds
			// it in the cache and returns at once.
			if (!ASIList.containsKey(busObj.getName()))
				ASIList.put(busObj.getName(), ASI);
				
			//Recursively retrieves the ASI's of the BOs referenced by object-type attributes
			doRecursiveParse(busObj);
		} catch (CxObjectNoSuchAttributeException e) {
			// On a failed index lookup the trace is printed and the method returns without caching
			// or visiting children; retrieve still returns the partly filled ASI.
			e.printStackTrace();
		}
		PSFTUtility.trace(4, 34013, "buildASI");
	}
	
	/**
	 * This method parses the ASI of the BO.
	 * @param appText
	 * @param ASI
	 * @throws PSFTASIRetrieverException
	 */
	private void parseASIForObject(String appText,PSFTAppSpecInfo ASI) throws PSFTASIRetrieverException {
		PSFTUtility.trace(4, 34012, "parseASIForObject");
		String token = null;
		String name;
		String value;
		
		try {
			// App text is a colon-separated list of name=value pairs, e.g. "cIName=X:EFFDT=true".
			// A value may contain '=' but not ':'. Empty text leaves all defaults. A token without
			// '=' is logged and fails the retrieval.
			StringTokenizer stToken = new StringTokenizer(appText, ":");
			while(stToken.hasMoreTokens()){
				// The token is trimmed so spaces around a colon do not end up in the name.
				token = stToken.nextToken().trim();
				// A token without '=' is routed to the catch below, which logs once and fails the
				// whole retrieval.
				if (token.indexOf("=") < 0) throw new NoSuchElementException();
				name = token.substring(0, token.indexOf("="));
				
				// Names match case-insensitively, so "efFdt=true" sets the same field as
				// "EFFDT=true".
				if(name.equalsIgnoreCase("cIName")){
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					ASI.setCIName(value);
				}
				else if(name.equalsIgnoreCase("getMethodName")){
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					ASI.setGetMethodName(value);
				}
				else if (name.equalsIgnoreCase("EFFDT")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					// Any value other than true or false, in any case, is logged and the field
					// keeps its default.
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						ASI.setEffectiveDated(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34003, 6, "isEffectiveDated");
				}
				else if (name.equalsIgnoreCase("setInteractiveMode")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						ASI.setSetInterActiveMode(Boolean.valueOf(value).booleanValue());
					else
						PSFTUtility.logMsg(34003, 6, "setInteractiveMode");
				}
				else if (name.equalsIgnoreCase("getHistoryItems")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						ASI.setGetHistoryItems(Boolean.valueOf(value).booleanValue());
					else
						PSFTUtility.logMsg(34003, 6, "getHistoryItems");
				}
				else if (name.equalsIgnoreCase("setEditHistoryItems")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						ASI.setSetEditHistoryItems(Boolean.valueOf(value).booleanValue());
					else
						PSFTUtility.logMsg(34003, 6, "setEditHistoryItems");
					
				}
				else if (name.equalsIgnoreCase("getDummyRows")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						ASI.setGetDummyRows(Boolean.valueOf(value).booleanValue());
					else
						PSFTUtility.logMsg(34003, 6, "getDummyRows");
					
				}
				// Log warning if app text field is incorrect
				else {
					// An unknown object-level name only logs a warning and parsing goes on with
					// the next token.
					PSFTUtility.logMsg(34004, 6, name);
				}
			}
		} catch(NoSuchElementException e){
			PSFTUtility.logMsg(34000, 6);
			throw new PSFTASIRetrieverException();
		}
		PSFTUtility.trace(4, 34013, "parseASIForObject");
	}

	
	/**
	 * This method parses the ASI of the attribute.
	 * @param attribute
	 * @param attributeInfo
	 * @param busObj
	 * @param ASI
	 * @throws PSFTASIRetrieverException
	 */
	private void parseASIForAttribute(
		CxObjectAttr attribute,
		PSFTAttributeInfo attributeInfo,
		BusinessObjectInterface busObj,
		PSFTAppSpecInfo ASI)
		throws PSFTASIRetrieverException {
		PSFTUtility.trace(4, 34012, "parseASIForAttribute");
		String appText="";
		String token;
		String name, value;
		try {
			// Each attribute's text uses the same colon and '=' format as the object text; empty
			// text leaves every flag false and both method names null.
			appText = attribute.getAppText();
			StringTokenizer stToken = new StringTokenizer(appText, ":");
			while (stToken.hasMoreTokens()) {
				// The token is not trimmed here, but the name and each value are trimmed, so "get
				// = x" still yields name "get" and value "x".
				token = stToken.nextToken();
				if (token.indexOf("=") < 0) throw new NoSuchElementException();
				name = token.substring(0, token.indexOf("=")).trim();
				if (name.equalsIgnoreCase("get")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					attributeInfo.setGetMethodName(value);
				}
				else if (name.equalsIgnoreCase("set")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					attributeInfo.setSetMethodName(value);
				}
				else if (name.equalsIgnoreCase("EFFDT")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						attributeInfo.setEffectiveDated(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34005, 6, attribute.getName(), "EFFDT");
				}
				else if (name.equalsIgnoreCase("keepRelationship")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						attributeInfo.setKeepRelationship(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34005, 6, attribute.getName(), "keepRelationship");
				}
				else if (name.equalsIgnoreCase("uid")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						attributeInfo.setUID(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34005, 6, attribute.getName(), "uid");
				}
				else if (name.equalsIgnoreCase("findKey")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						attributeInfo.setFindKey(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34005, 6, attribute.getName(), "findKey");
				}
				else if (name.equalsIgnoreCase("getKey")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						attributeInfo.setGetKey(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34005, 6, attribute.getName(), "getKey");
				}
				else if (name.equalsIgnoreCase("createKey")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						attributeInfo.setCreateKey(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34005, 6, attribute.getName(), "createKey");
				}
				else if (name.equalsIgnoreCase("bigDec")) {
					value = token.substring(token.indexOf("=")+1);
					value = value.trim();
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						attributeInfo.setBigDecimal(value.equalsIgnoreCase("true"));
					else
						PSFTUtility.logMsg(34005, 6, attribute.getName(), "bigDec");
				}
				// Log error and fail if app text field is incorrect
				else {
					// Unlike the object-level parser, an unknown attribute name fails the
					// retrieval. This exception is not a NoSuchElementException, so it bypasses
					// the catch below and only this message is logged.
					PSFTUtility.logMsg(34002,
						6,
						appText,
						attribute.getName());
						throw new PSFTASIRetrieverException();
				}
			}
		} catch(NoSuchElementException e){
					// Reached only for a token without '=', as thrown at the check above.
					PSFTUtility.logMsg(34001,
										6);
					throw new PSFTASIRetrieverException();
		}
		PSFTUtility.trace(4, 34013, "parseASIForAttribute");
	}
		
	/**
	 * This method recursively retrieves the ASI's of the BOs referenced by the object-type attributes of the given BO.
	 * @param ParentBusObj
	 * @throws PSFTASIRetrieverException
	 */
	private void doRecursiveParse(BusinessObjectInterface ParentBusObj) throws PSFTASIRetrieverException{
		PSFTUtility.trace(4, 34012, "doRecursiveParse");
		CxObjectAttr CO_attribute = null;
		// Same index range as buildASI, so the last attribute's type is never followed.
		for (int i = 0; i < ParentBusObj.getAttrCount() - 1; i++) {
			try {
				// A missing index is logged with the index and parent name and fails the call,
				// unlike buildASI, which only prints the trace.
				CO_attribute = ParentBusObj.getAttrDesc(i);
			} catch (CxObjectNoSuchAttributeException e1) {
				PSFTUtility.logMsg(34009, 6, Integer.toString(i), ParentBusObj.getName());
				throw new PSFTASIRetrieverException();
			}
			if(CO_attribute.isObjectType()){
				PSFTUtility.trace(4, 34016, CO_attribute.getName(), ParentBusObj.getName());
				try{
					// retrieve is synchronized and this thread already holds the same monitor;
					// Java monitors are reentrant, so the nested call does not block. Children
					// already in the cache return immediately.
					this.retrieve(CO_attribute.getTypeName());
				}
				catch(PSFTASIRetrieverException e){
					// The child's failure is logged again here and a new exception is raised, so
					// the parent's retrieve fails as well, even though the parent is already
					// cached.
					PSFTUtility.logMsg(34018, 6);
					throw new PSFTASIRetrieverException();
				}
			}
		}
		PSFTUtility.trace(4, 34013, "doRecursiveParse");
	}	
}
