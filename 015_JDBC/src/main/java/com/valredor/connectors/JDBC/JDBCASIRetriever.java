package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class retrieves and stores the application specific information
 * (the business object definition) for a given business object.
 */
public class JDBCASIRetriever
{
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

   /** A Hashtable to hold the business objects and their associated ASI */
   private static Hashtable ASIList = new Hashtable();

   /** A String to hold any sort by (order by) that needs to be applied
    *  on columns of a table associated to the business object.
    */
   private String orderByStr = new String();

   /**
    * Retrieves the application specific information for a given business
    * object. This method first checks if the ASI for a business object has
    * previously been parsed and, if so, returns it. If the ASI has not
    * previously been parsed, this method parses and stores the ASI for
    * the business object and returns it.
    *
    * @param busObjName the name of the business object definition
    * @return JDBCAppSpecInfo the application specific information
    *                         for the specified business object
    * @exception JDBCASIRetrieverException if an error in the ASI prevents
    *            the ASI from being parsed                      
    */
   public JDBCAppSpecInfo retrieve(String busObjName)
      throws JDBCASIRetrieverException
   {
      JDBCUtility.trace( 4, 90018, "retrieve");

      // Set to 1 when an entry for this name already exists but is not complete. Such partial
      // entries are stored by parseASIForAttribute for child objects named in an FK= spec, and the
      // full parse must reuse them.
      int firstTimeParse = 0;
      JDBCAppSpecInfo asi = null;

      // check to see if a complete ASI for the business object has previously
      // been stored in the ASI list. If it has, return the ASI for that
      // business object. Otherwise, parse the ASI for the business object,
      // store it in the ASI list Hashtable and return it.
      if (ASIList.containsKey(busObjName) )
      {
         // The entry counts as finished only once buildASI has set status "complete"; the
         // case-insensitive compare is what lets that lowercase value match "Complete" here.
         if ( ((JDBCAppSpecInfo) ASIList.get(busObjName)).getStatus().equalsIgnoreCase("Complete"))  {
         JDBCUtility.trace( 4, 90019, "retrieve");
            return (JDBCAppSpecInfo) ASIList.get(busObjName);
         }
         else firstTimeParse = 1;
      }

      // multiple threads may be trying to parse asi for different objects
      // in synchronized mode, verify that another thread did  not parse 
	  // asi for this busObj
		synchronized (this) {
			// The check is repeated under the lock because the name may have been stored by
			// another call between the unlocked check and entering this block. The lock is on this
			// retriever instance, while ASIList is static and shared by all instances.
			if ((firstTimeParse == 1) || !ASIList.containsKey(busObjName)) {

				CWConnectorBusObj busObj = null;

				//	create the busobj that can be used to obtain
				// the application specific info for this business object
				try {
					// A fresh business object is created per parse, so the setVerb calls in
					// buildASI affect only this copy.
					busObj = CWConnectorUtil.createBusObj(busObjName);
				} catch (SpecNameNotFoundException e) {
					JDBCUtility.logMsg(34010, 6, busObjName);
					throw new JDBCASIRetrieverException();
				}

				// if its the first time, size the new ASI by the attribute count
				// of the business object; otherwise reuse the partial ASI
				if (firstTimeParse == 0)
					asi = new JDBCAppSpecInfo(busObj.getAttrCount());
				else
					asi = (JDBCAppSpecInfo) ASIList.get(busObjName);

				// build the application specific information for the 
				// business object. Place the Application Specific Information   
				// into a Hashtable with the name of the business object definition
				// used as the lookup key.
				buildASI(busObj, asi);
			} else {
				asi = (JDBCAppSpecInfo) ASIList.get(busObjName);
			}
		}      
      JDBCUtility.trace( 4, 90019, "retrieve");
      return asi;
   }


   /**
    * Builds the ASI for a given business object by:
    * <UL><LI>Parsing the application specific information for the business object
    * <LI>parsing the application specific information for each attribute
    * <LI> Placing the information for one attribute into a separate ASI
    * <LI>Parsing the verb specific information
    * <LI>Calling retrieve recursively to parse any business objects that compose
    *     a given business object
    * </UL>
    * @param busObj the business object definition
    * @param asi the ASI for a given business object
    * @exception JDBCASIRetrieverException if the ASI for the business object
    * cannot be parsed.   
    */
   private void buildASI(CWConnectorBusObj busObj, JDBCAppSpecInfo asi)
      throws JDBCASIRetrieverException
   {
      JDBCUtility.trace( 4, 90018, "buildASI");
      // start each object with no order by entries
      orderByStr = "";

      // parse the business object level application specific information
      parseASIForObject(busObj.getAppText(), asi);

      JDBCAttributeInfo attrInfo = null;
      // The loop stops at getAttrCount() - 1, so the last attribute position is never parsed here.
      // The same bound is used in the FK scan and in doRecursiveParse.
      for (int i = 0; i < busObj.getAttrCount() - 1; i++)
      {
         // reuse the attribute information already stored in the ASI,
         // if there is any for this position
         if (i < asi.getAttrVecSize())
         {
            // Reusing the stored attribute info keeps flags a parent's FK= spec already set on a
            // partial entry, such as pickParentKey and parentAttributeName. A new
            // JDBCAttributeInfo would drop them.
            attrInfo =  asi.getAttributeInfo(i);
         } 
         else
         {         
            // otherwise start with an empty attribute info
            attrInfo = new JDBCAttributeInfo();
         }
                 
         try
         {
            // if the ASI information is an empty string (i.e. no ASI)
            // don't try to parse it, just add the already initialized
            // variable into the attrInfo Vector.
            if (busObj.getAppText(i) == null || busObj.getAppText(i).equals(""))
            {
               // add the attribute information to the Application Specific
               // Information object where it can later be accessed
               asi.setAttributeInfo(attrInfo,i);
               // Attributes without text keep their default settings. The replaceAllStr escaping
               // default is also never applied to them, because that happens only inside the token
               // loop of parseASIForAttribute.
               continue;
            }

         } catch (AttributeNotFoundException e)
         {
            JDBCUtility.logMsg(34009, 6,Integer.toString(i), busObj.getName());
            throw new JDBCASIRetrieverException();
         }

         // parse the ASI information for each attribute
         parseASIForAttribute(i, attrInfo, busObj,asi);

         // add the attribute information to the Application Specific Information,
         // object where it can later be accessed
         asi.setAttributeInfo(attrInfo,i);
      }

      // orderByStr holds the "index ORDER" pairs that OB= specs appended while this object's
      // attributes were parsed. For example, "2 ASC,0 DESC".
      if ( orderByStr.length() > 0 )
      {
         //need to get the column name str
         asi.setIsOrderBy(true);
         orderByStr = colNameStrForOrderBy(orderByStr,asi);
         asi.setOrderByStr(orderByStr);
         // Clearing the field here, before doRecursiveParse, keeps a child object's OB= entries
         // from being mixed into this object's order by clause. It also keeps this object's
         // entries out of the child's clause.
         orderByStr = "";
      }

      // parse the ASI Information for any verb specific information
      try
      {
         // Only the Retrieve and RetrieveByContent verbs get a where clause from verb text. Each
         // is selected with setVerb so that getVerb returns its exact name.
         if ( busObj.isVerbSupported("Retrieve") )
         {
            busObj.setVerb("Retrieve");
            String verbName = busObj.getVerb();
            if (verbName.length() > 0)
            {
               String verbInfo = busObj.getVerbAppText(verbName);
               if (verbInfo != null)
               {
                  try
                  {
                     JDBCUtility.trace( 4, 34015, verbName );
                     // parse the verb specific information and
                     // set the where clause for that verb in the
                     // ASI Information for the business object.
                     parseASIForVerb(asi, verbInfo, verbName);
                  } catch (JDBCASIRetrieverException e)
                  {
                     JDBCUtility.logMsg(34008, 6,verbName, busObj.getName());
                     throw new JDBCASIRetrieverException();
                  }
               }

            }
         }
         if ( busObj.isVerbSupported("RetrieveByContent") )
         {
            busObj.setVerb("RetrieveByContent");
            String verbName = busObj.getVerb();
            if (verbName.length() > 0)
            {
               String verbInfo =
                  busObj.getVerbAppText(verbName);
               if (verbInfo != null)
               {
                  try
                  {
                     JDBCUtility.trace( 4, 34015, verbName );
                     parseASIForVerb(asi, verbInfo, verbName);
                  } catch (JDBCASIRetrieverException e)
                  {
                     JDBCUtility.logMsg(34008, 6,verbName, busObj.getName());
                     throw new JDBCASIRetrieverException();
                  }
               }

            }
         }

      } catch ( InvalidVerbException iV)
      {
         JDBCUtility.logMsg(34023, 6);
         throw new JDBCASIRetrieverException();
      }

      // store the BusObj Name->ASI object in Hashtable
      if (!ASIList.containsKey(busObj.getName()) )
      ASIList.put(busObj.getName(), asi );

      // determine if additional ASIs need to be parsed and parse if necessary
      doRecursiveParse(busObj);

      // The entry was put into ASIList before the child objects were parsed, and it is marked
      // complete only after. Until then, a lookup for this name sees it as not complete. An
      // existing partial entry is the same object as asi, so it is not put again.
      JDBCUtility.trace( 4, 90019, "buildASI method");
      // Set the ASI as complete.
      asi.setStatus("complete");
   }

   /**
    * This method is used to replace the attribute indices, specified with the
    * ascending/descending flag as found in ASI, with the column names.
    *
    * @param orderByStr A string specified in ASI, where indices of attributes are specified
    * with ascending descending order.
    * @param asi ASI node for the business object/verb
    * @return an altered string containing column names with ascending/descending flags
    * specified.
    */
   private String colNameStrForOrderBy(String orderByStr, JDBCAppSpecInfo asi)
   {
      // The parameter shadows the field of the same name. The field is cleared and reused as the
      // accumulator, and it ends up holding the returned clause.
      this.orderByStr="";
      // Each token has the form "index ASC" or "index DESC", for example "2 ASC,0 DESC". If
      // attributes 2 and 0 have columns X and Y, the result is "order by X ASC,Y DESC".
      StringTokenizer stringtoken = new StringTokenizer(orderByStr, ",");
      String inds = new String();
      String orderByTerm = new String();
      int index = 0;

      while ( stringtoken.hasMoreTokens() )
      {
         String tmpstr = stringtoken.nextToken();
         if ( tmpstr.indexOf("ASC") == -1 )
         {
            // The -1 drops the single space before the keyword, so "0 DESC" parses as index 0.
            // Tokens without "ASC" are taken as DESC.
            index = Integer.parseInt(tmpstr.substring(0,tmpstr.indexOf("DESC")-1));
            if ( this.orderByStr.length() <= 0 )
               this.orderByStr = new StringBuffer().append(this.orderByStr).append(asi.getAttributeInfo(index).getColumnName()).append(" ").append("DESC").toString();
            else
               this.orderByStr = new StringBuffer().append(this.orderByStr).append(",").append(asi.getAttributeInfo(index).getColumnName()).append(" ").append("DESC").toString();
         }
         else
         {
            index = Integer.parseInt(tmpstr.substring(0,tmpstr.indexOf("ASC")-1));
            if ( this.orderByStr.length() <= 0 )
               this.orderByStr = new StringBuffer().append(this.orderByStr).append(asi.getAttributeInfo(index).getColumnName()).append(" ").append("ASC").toString();
            else
               this.orderByStr = new StringBuffer().append(this.orderByStr).append(",").append(asi.getAttributeInfo(index).getColumnName()).append(" ").append("ASC").toString();
         }
      }

      // The "order by " prefix is added once, after all the terms are joined.
      this.orderByStr =  new StringBuffer().append("order by ").append(this.orderByStr).toString();
      return this.orderByStr;
   }

   /**
    * Parse the application specific information for a given business
    * object by:
    * <UL><LI>Parsing the business object level section of the ASI
    * <LI>Or just return if the business object has no ASI definition for
    *     business object
    * <LI>Storing the relevant ASI information in the ASI Information
    *     object
    * </UL>
    * @param appText the raw application text for the business object
    * @param asi the description of the application specific information
    *            for the given business object
    * @exception JDBCASIRetrieverException  if an error in the ASI prevents
        *            the ASI from being parsed   
    */
   private void parseASIForObject(String appText, JDBCAppSpecInfo asi)
      throws JDBCASIRetrieverException
   {
      JDBCUtility.trace( 4, 90018, "parseASIObject");
      // create the string tokenizer to parse the ASI string based on
      // semicolons. This string tokenizer parses the business object
      // level ASI based on the keywords. It does not parse the verb
      // level ASI
      StringTokenizer asiToken = new StringTokenizer(appText, ";");

      // Tokens are split on ';'. Each spec is checked against every keyword, and specs with no
      // known keyword are ignored.
      while (asiToken.hasMoreTokens() )
      {
         String nextSpec = asiToken.nextToken();
         nextSpec = nextSpec.trim();

         // parse the SCN : if present,
         // it will contain column name and value name
         if (nextSpec.startsWith("SCN=")) {
            String scn = nextSpec.substring(4);
            try {
               // The SCN value is "column:value", so neither part can contain ':'. "SCN=A:B" sets
               // status column A and value B. An empty "SCN=" sets nothing.
               StringTokenizer st = new StringTokenizer(scn, ":");
               if ( st.countTokens() > 0) {
                  asi.setStatusColName(st.nextToken());

                  // A value with no ':' part fails on this nextToken. The failure is reported as
                  // error 34000.
                  asi.setStatusColValue(st.nextToken());

               } 
            }
            catch (NoSuchElementException e) {
               JDBCUtility.logMsg(34000, 6);
               throw new JDBCASIRetrieverException();
            }
         } 

         // Only "true" or "false" is accepted, in any case. An empty or other value fails with
         // 34029.
         if (nextSpec.startsWith("WRAPPER="))
         {
            if ((nextSpec.substring(8)).length() > 0)
            {
               if( (nextSpec.substring(8)).equalsIgnoreCase("true"))
               {
                  asi.setIsWrapper(true);
               }
               else if ((nextSpec.substring(8)).equalsIgnoreCase("false"))
               {
                  asi.setIsWrapper(false);
               }
               else
               {
                  JDBCUtility.logMsg(34029, 6);
                  throw new JDBCASIRetrieverException();
               }
            }
            else
            {
               JDBCUtility.logMsg(34029, 6);
               throw new JDBCASIRetrieverException();
            }
         }

         if (nextSpec.startsWith("TN="))
         {
            if ((nextSpec.substring(3)).length() > 0)
            {
               asi.setTableName(nextSpec.substring(3));
            }
            else
            {
               JDBCUtility.logMsg(34001, 6);
               throw new JDBCASIRetrieverException();
            }
         }

      }
      JDBCUtility.trace( 4, 90019, "parseASIForObject");
   }

   /**
    * Parse the application specific information for the individual
    * attributes of a business object. If CLOB is designated for a String
    * type attribute then the CLOBType flag for the associated JDBCAttributeInfo
    * object is set to true.
    * @param i the location of an attribute within the Business Object
    *          Definition
    * @param attrInfo basic attribute information for a business object
    * @param busObj the business object definition
    * @param asi the ASI for the business object
    * @exception JDBCASIRetrieverException if the ASI for the attributes of a 
    *             business object cannot be parsed.   
    */
   private void parseASIForAttribute(int i,
                                     JDBCAttributeInfo attrInfo,
                                     CWConnectorBusObj busObj, 
									 JDBCAppSpecInfo asi
									 )
      throws JDBCASIRetrieverException
   {
      JDBCUtility.trace(4, 90018, "parseASIForAttribute");
      String attrName = null;
      String appText = null;
      try {
         attrName = busObj.getAttrName(i);
         appText = busObj.getAppText(i);
         
      } catch (AttributeNotFoundException e) {
         ;
      } 
      
      // Attribute specs are split on ':', so no attribute value can contain a colon.
      StringTokenizer asiTok = new StringTokenizer(appText, ":");
      // findUsedBefore is local, so the AUTO handling below applies only to the first AUTO UID
      // within this one attribute's text.
      int findUsedBefore = 0;
      // setEscBefore records that an ESC= spec was seen. Once set, the config default below no
      // longer overwrites that choice.
      int setEscBefore = 0;
      String useIfMissing = "";
      JDBCUtility.trace(4, JDBCUtility.generateMsg(34014, 1, busObj.getName()));

      // parse the attribute level application specific information
      while (asiTok.hasMoreTokens() )
      {
         String nextSpec = asiTok.nextToken();
         nextSpec = nextSpec.trim();

         if (nextSpec.startsWith("CN=") )
         {
            if ((nextSpec.substring(3)).length() > 0)
               attrInfo.setColumnName(nextSpec.substring(3));
            else
            {
               JDBCUtility.logMsg(34002, 6, attrName);
               throw new JDBCASIRetrieverException();
            }
         }

         // "FK=Attr" refers to an attribute in this object. "FK=Child.Attr" refers to attribute
         // Attr of the child object type Child.
         if (nextSpec.startsWith("FK="))
         {
            StringTokenizer childObjTok = new StringTokenizer(nextSpec.substring(3), ".");

            String childObjectName = null;
            String childAttributeName = null;
            boolean foundChild = false;
            try
            {
               if ( nextSpec.indexOf('.') == -1 )
               {
                  // no dot means the attr in the same bo
                  childAttributeName = childObjTok.nextToken();

               }
               else
               {
                  // dot means that there is child object that might need this attr
                  childObjectName = childObjTok.nextToken();
                  childAttributeName = childObjTok.nextToken();
               }

            }
            catch (NoSuchElementException e)
            {
               JDBCUtility.logMsg(34003, 6, attrName);
               throw new JDBCASIRetrieverException();
            }

            // The child is found by comparing object-typed attributes' type names to Child,
            // ignoring case. The attribute name is matched exactly further down.
            if ( childObjectName != null )
            {
               // while the attr is not in the same bo, look into the
               // child BO
               for (int k = 0; k < busObj.getAttrCount() - 1; k++)
               {
                  String kthAttribute= null;
                  try
                  {
                     if (busObj.isObjectType(k))
                     {
                        kthAttribute = busObj.getTypeName(k);
                     }
                     else
                     {
                        kthAttribute = busObj.getAttrName(k);
                     }
                     // one of its children is the named bo
                     if (kthAttribute.equalsIgnoreCase(childObjectName) &&
                        busObj.isObjectType(k))
                     {
                        // && binds tighter than ||. The child key is picked for a
                        // single-cardinality child with CONTAINMENT=OWNERSHIP, or for a child of
                        // any cardinality with CONTAINMENT=NO_OWNERSHIP.
                        if ((!busObj.isMultipleCard(k)
                           && (busObj.getAppText(k).compareTo("CONTAINMENT=OWNERSHIP") == 0)) ||
                              (busObj.getAppText(k).compareTo("CONTAINMENT=NO_OWNERSHIP") == 0))
                        {
                           // save this info, this is used to pick the key from the child BO
                           attrInfo.setPickChildKey(true);
                           attrInfo.setChildAttributeName(childAttributeName);
                           attrInfo.setChildObjectName(childObjectName);
                        }

                        // now look for this attr, may be defined in child BO
                        // must see in child bo
                        CWConnectorBusObj childBusObj = null;
                        try
                        {
                           childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(k));
                        }
                        catch (SpecNameNotFoundException e)
                        {
                           JDBCUtility.logMsg(34010, 6, busObj.getTypeName(k));
                           throw new JDBCASIRetrieverException();
                        }

                        JDBCAppSpecInfo childAsi =  null;
                        JDBCAttributeInfo tempatt = null;
                        // The child's ASI is started new, or taken from ASIList when an entry
                        // exists. The marks made here are then kept when the child is fully parsed
                        // later.
                        if (!ASIList.containsKey(childBusObj.getName()) )
                        {
                           childAsi = new JDBCAppSpecInfo(childBusObj.getAttrCount());
                        }
                        else
                        {
                           childAsi = (JDBCAppSpecInfo) ASIList.get(busObj.getTypeName(k));
                        }

                        for (int m = 0; m < childBusObj.getAttrCount() - 1; m++)
                        {
                           if (!ASIList.containsKey(childBusObj.getName()) )
                           {
                              tempatt = new JDBCAttributeInfo();
                           }
                           else
                           {
                              tempatt = childAsi.getAttributeInfo(m);
                           }
                           childAsi.setAttributeInfo(tempatt,m);
                           // Only a child attribute with non-empty text whose name equals Attr is
                           // marked. It is told to take its value from this parent attribute.
                           if ((childBusObj.getAppText(m)) != null && !(childBusObj.getAppText(m)).equals(""))
                              if ( (childBusObj.getAttrName(m)).compareTo(childAttributeName) == 0 )
                              {
                                 tempatt.setPickParentKey(true);
                              tempatt.setParentAttributeName(busObj.getAttrName(i));
                                 childAsi.setAttributeInfo(tempatt,m);

                           }
                        }
                        // Marking the child entry "incomplete" makes retrieve parse it fully later
                        // instead of returning this partial entry.
                        childAsi.setStatus("incomplete");
                        if (!ASIList.containsKey(childBusObj.getName()) )
                        ASIList.put(busObj.getTypeName(k),childAsi);
                        foundChild = true;
                     }
                  }
                  catch (AttributeNotFoundException e)
                  {
                     JDBCUtility.logMsg(34009, 6,Integer.toString(k), busObj.getName());
                     throw new JDBCASIRetrieverException();
                  }

               }
            }
            // This covers the no-dot form, and also a dotted form whose child type was not found.
            // In both cases this attribute takes its key from a parent attribute with the named
            // attribute name.
            if (foundChild == false )
            {
               attrInfo.setPickParentKey(true);
               attrInfo.setParentAttributeName(childAttributeName);
            }
         }

         if (nextSpec.startsWith("CLOB="))
         {
            // Only CLOB=true is accepted, and only on a String attribute that is neither a key nor
            // a foreign key. Any other value fails with 34038.
            boolean clobSpecTrue = (nextSpec.substring(5)).equalsIgnoreCase("true");
            if (clobSpecTrue)
            {
               try
               {

                  String attrTypeName = busObj.getTypeName(i);

                  if(attrTypeName.equals("String"))
                  {
                     if( !(busObj.isKeyAttr(i))
                            && !(busObj.isForeignKeyAttr(i)))
                     {
                        attrInfo.setCLOBType(true);
                     }
                     else
                     {
                        JDBCUtility.logMsg(34039, 6);
                        throw new JDBCASIRetrieverException();
                     }

                  }
                  else
                  {
                     JDBCUtility.logMsg(34037, 6);
                     throw new JDBCASIRetrieverException();
                  }
               }
               catch( AttributeNotFoundException e)
               {
                  JDBCUtility.logMsg(34009, 6,Integer.toString(i), busObj.getName());
                  throw new JDBCASIRetrieverException();
               }
            }
            else
            {
               JDBCUtility.logMsg(34038, 6);
               throw new JDBCASIRetrieverException();
            }
         }
         if (nextSpec.startsWith("TS=")) {
            // Only TS=false is accepted, and only on a Date attribute that is neither a key nor a
            // foreign key.
            boolean tsSpecFalse = (nextSpec.substring(3)).equalsIgnoreCase("false");
            if (tsSpecFalse) {
               try {

                  String attrTypeName = busObj.getTypeName(i);

                  if(attrTypeName.equals("Date")) {
                     if( !(busObj.isKeyAttr(i))
                     && !(busObj.isForeignKeyAttr(i))) {
                        attrInfo.setIsTimeStamp(false);
                     }
                     else {
                        JDBCUtility.logMsg(34045, 6);
                        throw new JDBCASIRetrieverException();
                     }

                  } else {
                     JDBCUtility.logMsg(34044, 6);
                     throw new JDBCASIRetrieverException();
                  }
               }
               catch( AttributeNotFoundException e) {
                  JDBCUtility.logMsg(34009, 6,Integer.toString(i), busObj.getName());
                  throw new JDBCASIRetrieverException();
               }
            }
            else {
               JDBCUtility.logMsg(34046, 6);
               throw new JDBCASIRetrieverException();
            }
         }

         if (nextSpec.startsWith("PH=") )
         {
            // PH is only validated here as true or false. Nothing is stored from it.
            String param = nextSpec.substring(3);
            if (!(param.equalsIgnoreCase("true") || param.equalsIgnoreCase("false")))
            {
				JDBCUtility.logMsg(34034, 6);
				throw new JDBCASIRetrieverException();
            }
         }

         if (nextSpec.startsWith("CA=") )
         {
            if ((nextSpec.substring(3)).length() > 0)
            {
               // check if copy attribute is parent attribute
               String copyAttr = nextSpec.substring(3).trim();
               // "CA=..Name" copies from the parent's attribute Name and sets pickParentAttribute.
               // The trim applies only to this branch; the else branch stores the raw value.
               if (copyAttr.startsWith("..")) {
                  String tempStr = copyAttr.substring(2);
                  attrInfo.setPickParentAttribute(true);
                  attrInfo.setCopyAttribute(tempStr);
               }
               else {
                  attrInfo.setCopyAttribute(nextSpec.substring(3));
               }
            }
            else
            {
               JDBCUtility.logMsg(34004, 6, attrName);
               throw new JDBCASIRetrieverException();
            }
         }

         if (nextSpec.startsWith("UID="))
         {
            String uidName=null;
            try
            {
               // The forms are "UID=name" and "UID=name=UseIfMissing". Any other second part fails
               // with 34005.
               StringTokenizer tempTokens = new StringTokenizer(nextSpec.substring(4), "=");
               uidName = tempTokens.nextToken();
               if (tempTokens.hasMoreTokens())
               {
                  if (tempTokens.nextToken().compareTo("UseIfMissing") == 0)
                  {
                     // UseIfMissing applies to user defined UIDs on Oracle and DB2,
                     // and to CW UIDs on any other database
                     if ((JDBCConfigProps.config.getProperty("RDBMSVendor")).equalsIgnoreCase("Oracle") ||
                            (JDBCConfigProps.config.getProperty("RDBMSVendor")).equalsIgnoreCase("DB2") )
                     {
                        // The prefix checks are case-sensitive, unlike the type checks below. On
                        // Oracle and DB2, UseIfMissing applies only to names not starting with
                        // AUTO or CW. On other vendors it applies only to names starting with CW.
                        if (!(uidName.startsWith("AUTO") || uidName.startsWith("CW") ) )
                           attrInfo.setUseIfMissing(true);
                     }
                     else if (uidName.startsWith("CW") ) // must be a CW UID name
                           attrInfo.setUseIfMissing(true);
                  }
                  else
                  {
                     JDBCUtility.logMsg(34005, 6, attrName);
                     throw new JDBCASIRetrieverException();
                  }
               }
            } catch (NoSuchElementException e)
            {
               JDBCUtility.logMsg(34005, 6, attrName);
               throw new JDBCASIRetrieverException();
            }

            StringTokenizer Tokens = new StringTokenizer(uidName,".");
            // The type comes from the part before the first '.', compared ignoring case.
            String finalToken = Tokens.nextToken();
            // "UID=CW.seq" gives type CW with name seq. "UID=AUTO" gives type AUTO with name
            // "NULL". Any other name, or a second AUTO in the same attribute, gives type OTHERS
            // with the full name.
            if ( finalToken.equalsIgnoreCase("CW") || (finalToken.equalsIgnoreCase("AUTO") &&  (findUsedBefore == 0) ) )
            {
               attrInfo.setUidType(finalToken);
            }
            else
            {
               attrInfo.setUidName(uidName);
               attrInfo.setUidType("OTHERS");
            }
            if ( finalToken.equalsIgnoreCase("AUTO") && (findUsedBefore == 0) )
            {
               attrInfo.setUidName("NULL");
               findUsedBefore = 1;
            }
            // A bare "CW" with no dotted part sets the type but leaves the UID name unset.
            if (Tokens.hasMoreTokens() && finalToken.equalsIgnoreCase("CW"))
            {
               attrInfo.setUidName(Tokens.nextToken());
            }
         }

         if (nextSpec.startsWith("OB="))
         {
            // The direction must be exactly "ASC" or "DESC", in upper case.
            if ( ((nextSpec.substring(3)).length() != 0)
              && ((nextSpec.substring(3)).compareTo("ASC") == 0 || (nextSpec.substring(3)).compareTo("DESC") ==0 ))
            {
               try
               {
                  // The attribute index is stored, not the column name. An attribute at index 2
                  // with OB=DESC adds "2 DESC". buildASI converts these indices after all
                  // attributes have column names.
                  if ( orderByStr.length() == 0 )
                     orderByStr = new StringBuffer().append(orderByStr).append(busObj.getAttrIndex(attrName)).append(" ").append(nextSpec.substring(3)).toString();
                  else
                     orderByStr = new StringBuffer().append(orderByStr).append(",").append(busObj.getAttrIndex(attrName)).append(" ").append(nextSpec.substring(3)).toString() ;
               } catch (AttributeNotFoundException e)
               {
                  JDBCUtility.logMsg(34006, 6, attrName);
                  throw new JDBCASIRetrieverException();
               }
            }
            else
            {
               JDBCUtility.logMsg(34006, 6, attrName);
               throw new JDBCASIRetrieverException();
            }
         }

         if (nextSpec.startsWith("UNVL=") )
         {
            // useNullValue is set before the value is checked. An empty value still fails with
            // 34007.
            attrInfo.setUseNullValue(true);
            if ((nextSpec.substring(5)).length() > 0)
            {
               // The literal NULL, in upper case, means a SQL null rather than the string "NULL".
               if( (nextSpec.substring(5)).equals("NULL"))
               attrInfo.setNullValueStr(null);
               else
               attrInfo.setNullValueStr(nextSpec.substring(5));
            }
            else
            {
               JDBCUtility.logMsg(34007, 6, attrName);
               throw new JDBCASIRetrieverException();
            }
         }

		// unless ESC was already given for this attribute, set the escaping
		// from the config flag
		if (setEscBefore == 0) {
			// The config default is reapplied on every token until an ESC= spec is seen. That lets
			// ESC= win wherever it appears in the text.
			if ( JDBCConfigProps.config.getProperty("replaceAllStr").equalsIgnoreCase("true"))
				attrInfo.setRequiresEscaping(true);
			else
				attrInfo.setRequiresEscaping(false);
		}

		 if( nextSpec.startsWith("ESC=") ) {
			 if (nextSpec.substring(4).length() > 0 ) {
				 // A value other than true or false still counts as given, and it leaves the
				 // config default in place.
				 setEscBefore = 1;
				 if ( nextSpec.substring(4).equalsIgnoreCase("true"))
				 attrInfo.setRequiresEscaping(true);
				 else
				 if ( nextSpec.substring(4).equalsIgnoreCase("false"))
				 attrInfo.setRequiresEscaping(false);
			 }
			 else {
				 JDBCUtility.logMsg(34021, 6, attrName);
				 throw new JDBCASIRetrieverException();
			 }
            }

         if (nextSpec.startsWith("FIXEDCHAR=") )
         {
            if (nextSpec.substring(10).length() > 0)
            {
               // Any value other than "true" leaves FIXEDCHAR false.
               attrInfo.setFixedCharValue(false);
               if( nextSpec.substring(10).equalsIgnoreCase("true"))
               attrInfo.setFixedCharValue(true);
               else
               if ( nextSpec.substring(10).equalsIgnoreCase("false"))
               attrInfo.setFixedCharValue(false);
            }
            else
            {
               JDBCUtility.logMsg(34018, 6, attrName);
               throw new JDBCASIRetrieverException();
            }
         }

		 if( nextSpec.startsWith("USE_LIKE=") ) 
		 {
			 if (nextSpec.substring(9).length() > 0 ) 
			 {
				 if ( nextSpec.substring(9).equalsIgnoreCase("true"))
                    attrInfo.setUseLike(true);
				 else
					if ( nextSpec.substring(9).equalsIgnoreCase("false"))
						attrInfo.setUseLike(false);
					else
					{
						JDBCUtility.logMsg(34026, 6, attrName);
						throw new JDBCASIRetrieverException();
					}
			 } else
			 {
				 JDBCUtility.logMsg(34026, 6, attrName);
				 throw new JDBCASIRetrieverException();
			 }
		 }

		 // wildcard positions: 0 = begin, -1 = end, -2 = both, -3 = none,
		 // a non-negative number is an explicit position
		 if( nextSpec.startsWith("WILDCARD_POSITION=") ) 
		 {
			 // Keywords are matched ignoring case. A number such as 5 is stored as given. Negative
			 // numbers are rejected, so the keyword codes -1 to -3 can only come from the
			 // keywords.
			 if (nextSpec.substring(18).length() > 0 ) 
			 {
				 if ( nextSpec.substring(18).equalsIgnoreCase("begin"))
					 attrInfo.setWildcardPos(0);
				 else
					 if ( nextSpec.substring(18).equalsIgnoreCase("end"))
						 attrInfo.setWildcardPos(-1);
					 else
						 if ( nextSpec.substring(18).equalsIgnoreCase("both"))
							 attrInfo.setWildcardPos(-2);
						 else
							 if ( nextSpec.substring(18).equalsIgnoreCase("none"))
								 attrInfo.setWildcardPos(-3);
							 else
							 {   
								 int myIndex = 0;
								 try 
								 {
									 myIndex = Integer.parseInt(nextSpec.substring(18));
								 // negative values are reserved for the keywords above
									 if ( myIndex < 0 )
									 {
										 JDBCUtility.logMsg(34027, 6, attrName);
										 throw new JDBCASIRetrieverException();
									 }
								 } catch ( NumberFormatException e ) {
									 JDBCUtility.logMsg(34027, 6, attrName);
									 throw new JDBCASIRetrieverException();
								 }
								 attrInfo.setWildcardPos(myIndex);
							 }
			 } 
			 else 
			 {
				 JDBCUtility.logMsg(34027, 6, attrName);
				 throw new JDBCASIRetrieverException();
			}
		 }
    
		 if(nextSpec.startsWith("BYTEARRAY="))
         {
            // The value is everything after the first '=', for example "BYTEARRAY=TRUE" gives
            // TRUE.
            String value = nextSpec.substring(nextSpec.indexOf("=") + 1);
            if("TRUE".equalsIgnoreCase(value))
            {
               attrInfo.setIsByteArray(true);
            }
            else if("FALSE".equalsIgnoreCase(value))
            {
               attrInfo.setIsByteArray(false);
            }
            else
            {
               JDBCUtility.logMsg(34032, 6, attrName);
               throw new JDBCASIRetrieverException();
            }
         }
    
    }//end while asi tokens


   JDBCUtility.trace( 4, 90019, "parseASIForAttribute");
}

   /**
    * Parse the verb specific application specific information for the
    * attributes of a business object. The where clause for the verb is
    * stored in the JDBCAppSpecInfo object of the business object.
    * @param asi the ASI information for the business object
    * @param verbSpec the verb specific information for a business object
    * @param verbName the name of the verb
    * @exception JDBCASIRetrieverException thrown if the ASI verb for this
    *            business object cannot be parsed.
    */
   private static void parseASIForVerb(JDBCAppSpecInfo asi, 
                                       String verbSpec, 
                                       String verbName) 
                                       throws JDBCASIRetrieverException
   {
      JDBCUtility.trace( 4, 90018, "parseASIForVerb");
      // create the string tokenizer to parse the ASI string based on
      // colons. This string tokenizer is used to parse the verb
      // level ASI based on the parameters of the where clause for this
      //database operation.
      String args = null;
      // The form is "clause:args". Only the first two ':'-separated parts are used, so the clause
      // itself cannot contain ':'.
      StringTokenizer asiToken = new StringTokenizer(verbSpec, ":");
      String simpleClause = "";
      
      // empty verb text sets no where clause, as no text does
      if ( !asiToken.hasMoreTokens() )
         return;
      simpleClause = asiToken.nextToken();
    
      Vector wArgs = new Vector(2,2);
      if ( asiToken.hasMoreTokens() )
      { 
         // there is more stuff after simple clause, must be the where clause args
         args = asiToken.nextToken();
         // With delimiters returned, each '@' is its own token. For "A = @ and B = @:X,Y", wArgs
         // becomes ["A = ", "X", " and B = ", "Y"].
         StringTokenizer phCtr = new StringTokenizer(simpleClause, "@",true);
         StringTokenizer phVec = new StringTokenizer(args, ",");
         
         while (phCtr.hasMoreTokens() )
         {
            String tempStr = phCtr.nextToken();

            if( tempStr.compareTo("@") != 0 )
               wArgs.addElement(tempStr);
            else  //encounters a place-holder'@'
            {
               // Having more '@' placeholders than args fails the parse. Extra args are ignored.
               if ( phVec.hasMoreTokens() )
                  wArgs.addElement(phVec.nextToken());
               else
                  throw new JDBCASIRetrieverException();
            }
         }
      }
      else
      {
         // if there is only one single token, just add the token into the vector
         wArgs.addElement(simpleClause);
      }
      
      // The where clause is stored per verb name, so Retrieve and RetrieveByContent each keep
      // their own clause.
      asi.setWhereClause(verbName, wArgs);
      
      JDBCUtility.trace( 4, 90019, "parseASIForVerb");
   }

   /** 
    * Parse the ASI for any business object that is used in the composition of
    * the current business object. Retrieves ASI information recursively for
    * any business objects that compose a given business object.
    * @param busObj the business object definition
    * @exception JDBCASIRetrieverException if the business object type of a child
    *            cannot be detected through its application specific information
    */
   private void doRecursiveParse(CWConnectorBusObj busObj)
      throws JDBCASIRetrieverException
   {
      JDBCUtility.trace( 4, 90018,  "doRecursiveParse");
      CWConnectorBusObj newObj = null;
     for (int i = 0; i < busObj.getAttrCount() - 1; i++)
      {
         try
         {
            // determine if the attribute is a business object type, i.e.
            // a child object.
            if ((busObj.isObjectType(i)) )
            {
               JDBCUtility.trace( 4, 34016, busObj.getAttrName(i), busObj.getName());
               try
               {
                  // Both branches retrieve by the child's type name. The multiple-cardinality
                  // branch first creates the object, so an unknown type there fails as 34010.
                  if (!busObj.isMultipleCard(i))
                  {
                     retrieve(busObj.getTypeName(i));
                  }
                  else
                  {
                     newObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
                     retrieve(newObj.getName());
                  }
               } catch (AttributeNotFoundException e)
               {
                  JDBCUtility.logMsg(34009, 6,Integer.toString(i), busObj.getName());
                  throw new JDBCASIRetrieverException();
               } catch (SpecNameNotFoundException f)
               {
                  JDBCUtility.logMsg(34010, 6, busObj.getTypeName(i));
                  throw new JDBCASIRetrieverException();
               }

            }

         } catch (AttributeNotFoundException e)
         {
            JDBCUtility.logMsg(34009, 6,Integer.toString(i), busObj.getName());
            throw new JDBCASIRetrieverException();
         }
      }
      JDBCUtility.trace( 4, 90019, "doRecursiveParse");
   }
}
