package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

/**
 * This class implements the synchronous request-response pattern, waiting for
 * a response on behalf of a polling thread, using JMS messages.
 *
 */
public class ResponseHandler
{
   public static final String copyrights =
      "Licensed Material - Property of Acme "
      + "Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17."
      + " (C) Copyright Acme Inc. 1997, 2002 - All Rights Reserved." 
      + " US Government Users Restricted Rights - Use, duplication or"
      + " disclosure restricted by GSA ADP Schedule Contract with Acme Inc.";

   /** Class name used in log and trace messages */
   protected static final String traceID = "ResponseHandler";

   /**
    * Default empty constructor.
    */
   public ResponseHandler() {
   }

   /**
    * Checks the incoming request for an appropriate response, possibly
    * waiting for it, and returns what it finds.
    * 
    * @param requestMessage    The request message.
    * @param timeout           Timeout value.
    * @param requestBO         Business Object created from request message.
    * @param session           Session to be used for receiving message.
    * @param connManager       Connection Manager (used for creating consumer). 
    * @param propertyManager   Property Manager (used for BiDi transformation).
    * @return                  The found response, if any.
    * @throws UnrecoverableProcessingException 
    */
   public static Message getResponse(Message requestMessage,
                                     long timeout,
                                     BusinessObjectInterface requestBO,
                                     Session session,
                                     BaseConnectionManager connManager,
                                     BasePropertyManager propertyManager)
      throws UnrecoverableProcessingException
   {
      WrapperUtil.traceEnter(traceID, "getResponse for thread "
                             + Thread.currentThread()
                             + " and request message "
                             + WrapperUtil.describe(requestMessage));

      // consumer is null only if creating it fails, and that path throws, so from the timeout
      // check on it is always set.
      MessageConsumer consumer = null;
      Thread pollingThread = Thread.currentThread();
      Message responseMessage = null;
      Destination theReplyTo = null;
      try
      {
         String responseVerbSelector = null;
         // The name is matched ignoring case. A verb with no application text or no
         // response_selector entry falls back to correlating on the message ID.
         String actualResponseVerbSelector =
            getASIValOfVerb (requestBO, "response_selector");

         // Check for response_selector querystring
         if (actualResponseVerbSelector == null)
         {
            // No response_selector: correlate on the request message ID
            String correlationMessageID = requestMessage.getJMSMessageID();
            // The responder must copy the request's JMSMessageID into the reply's
            // JMSCorrelationID. JMS assigns the ID on send, so the request must already have been
            // sent. Example: ID "ID:42" gives "JMSCorrelationID = 'ID:42'".
            responseVerbSelector =
               "JMSCorrelationID = '" + correlationMessageID + "'";
         }
         else
         {
            // Business object values are substituted into the configured selector. Example:
            // "JMSType = '{1}':OrderId" with OrderId "A7" yields "JMSType = 'A7'".
            responseVerbSelector =
               buildQueryFromBO( requestBO, actualResponseVerbSelector, propertyManager);

         }

         theReplyTo = requestMessage.getJMSReplyTo();
         JavaConnectorUtil.traceWrite
         (
            5, "Message selector being set on the response consumer: "
            + responseVerbSelector
         );
         // The consumer listens on the request's JMSReplyTo destination and is given the passed
         // session, which the commit below acts on.
         consumer =
            connManager.createConsumer
            (
               session, theReplyTo, responseVerbSelector, false
            );
      }
      catch (JMSException e)
      {
         // theReplyTo is still null if the failure came before getJMSReplyTo; getDestinationName
         // then reports "(name n/a)".
         String destName = WrapperUtil.getDestinationName(theReplyTo);
         String errMsg = WrapperUtil.generateAndLogMsg
         (
            27015,
            6,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
            new String[] { destName, e.getMessage(),
                           "" + e.getLinkedException() }
         );
         // JMS failures while setting up the consumer are not retried; the caller gets an
         // unrecoverable error.
         throw new UnrecoverableProcessingException(errMsg);
      }
      // Per JMS, receive(0) would block indefinitely, so a timeout of zero or less skips the
      // receive and null is returned. The commit and close below still run.
      if (timeout > 0)
      {
         JavaConnectorUtil.traceWrite
         (
            5, traceID + ": " + pollingThread + " " + "will wait up to "
            + timeout + " millisecond(s) for a response message."
         );
         try {
              // Per JMS, receive returns null when the timeout expires without a matching message.
              responseMessage = consumer.receive(timeout);
         }
         catch (JMSException joe) {
              // The consumer is closed here too, so a failed receive leaves none open on the session.
              try { consumer.close(); } catch (JMSException ce) { }
              String avMsg =
                       WrapperUtil.generateAndLogMsg (21021,
                                              6,
                                              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                              new String [] { joe.getMessage() }
                             );
              throw new UnrecoverableProcessingException (avMsg);
         }
      }
      try
      {
         // Runs whether or not a reply arrived, so a received reply is committed in the session
         // before it is returned. A failure here is only logged, and the response is still
         // returned. The consumer is closed even when the commit fails.
         try { session.commit(); }
         finally { if ( consumer != null ) { consumer.close(); } }
      }
      catch (JMSException e)
      {
         CWConnectorUtil.printStackTrace (e);
         String url = BaseConnectionManager.describeConnection(null);
         WrapperUtil.generateAndLogMsg
         (
            21017,
            6,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
            new String[] {url, e.getMessage(), "" + e.getLinkedException()}
         );
      }
      if (responseMessage != null)
      {
         WrapperUtil.traceExit
         (
            traceID, "Return Response for thread "
            + Thread.currentThread() + " and request message "
            + WrapperUtil.describe(requestMessage), responseMessage
         );
      }
      else
      {
         WrapperUtil.traceExit
         (
            traceID, "No Response for thread " + Thread.currentThread()
            + " and request message " + WrapperUtil.describe(requestMessage)
         );
      }
      return responseMessage;
   }

   /**
    * Constructs a querystring from a BusinessObject and a static querystring.
    * The static querystring has the form "selector" or
    * "selector:attr1,attr2,...". The selector may contain placeholders of the
    * form {n}, where n refers to the n-th listed attribute of the
    * BusinessObject, 1-based.
    *
    * @param   businessObject     The BusinessObject that provides values for
    * the querystring.
    * @param   rspVB              The static querystring.
    * @param   manager            Property manager providing BiDi settings.
    * @return  The querystring with dynamic values substituted for placeholders.
    * @throws UnrecoverableProcessingException 
    */
   private static String buildQueryFromBO
                         ( BusinessObjectInterface businessObject
                         , String rspVB
                         , BasePropertyManager manager
                         )
                            throws UnrecoverableProcessingException
   {
      /** String which separates the selector prefix from the attribute list. */
      final String SELECTOR_PREFIX_SCPARATOR = ":";
      /** String which separates the attributes in the attribute list. */
      final String ATTRIBUTE_SCPARATOR = ",";
      /** Vector of dynamic values used in substituting for placeholders. */
      Vector objValues = new Vector();
      String selectorPrefix = null;

      // test for presence of prefix:
      int separatorIndex = rspVB.indexOf(SELECTOR_PREFIX_SCPARATOR);
      // Only the first ':' splits, so any ':' meant to be inside the selector would be taken as
      // the separator.
      if ( separatorIndex != -1 ) {
         selectorPrefix = rspVB.substring(0, separatorIndex);
         String attributeList = rspVB.substring(separatorIndex+1);

         // check valid attribute list - at least 1 entry:
         if ( attributeList == null || attributeList.length() == 0 ) {
            // no attribute list after selector prefix is invalid:
            String errMsg = WrapperUtil.generateAndLogMsg(25009,
                                                          6,
                                                          JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                          new String[] { rspVB, businessObject.getName(), businessObject.getVerb() });
            throw new UnrecoverableProcessingException(errMsg);
         }

         // loop over the attribute names (delimited list):
         StringTokenizer tokenizer = new StringTokenizer(attributeList, ATTRIBUTE_SCPARATOR);
         // StringTokenizer drops empty entries, so "A,,B" numbers A as {1} and B as {2}. Names are
         // trimmed of spaces.
         int tokenCount = tokenizer.countTokens();
         for ( int n = 0; n < tokenCount; ++n ) {
            String attribName = tokenizer.nextToken().trim();

            // collect the attribute value from the BO:
            try {
               // Values are stored in list order: the n-th name here fills placeholder {n+1}.
               objValues.add(businessObject.getAttribute(attribName));
            }
            catch ( CxObjectNoSuchAttributeException nsae ) {
               String errMsg = WrapperUtil.generateAndLogMsg(25008,
                                                             6,
                                                             JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                             new String[] { businessObject.getName(), businessObject.getVerb(), nsae.getMessage() });
               throw new UnrecoverableProcessingException(errMsg);
            }
         } // end of loop over attributes
      }  // end of verb selector found processing
      else {
         // no selector prefix
         selectorPrefix = rspVB;
      }

      // do BiDi transform if necessary:
      // note: Only Selector prefix (SQL predicate) part of the verb expression is BiDi transformed.
      if ( manager.getBiDi().shouldPerformBiDiTransform() ) {
         // This runs before substitution, so inserted attribute values are never transformed.
         // Placeholders pass through, since '{' and digits cannot start an identifier.
         selectorPrefix = bidiTransformLiteralsAndIdentifiers(selectorPrefix, manager);
      }

      return substitutePlaceHolders(selectorPrefix,objValues, businessObject.getName(), businessObject.getVerb());
   }

   /**
    * Detect and transform identifier and string literal in SQL statement to logical order.
    */
   private static String bidiTransformLiteralsAndIdentifiers(String verbExpression,
                                                             BasePropertyManager manager) {
      final char singleQuote  = '\'';
      final char leftTag      = '{';
      final char rightTag     = '}';
      char ch = 0;
      StringBuffer transStr = null;
      boolean bansi79 = false;

      // i is advanced inside the body; each branch leaves it just past the token it handled.
      for (int i = 0; i < verbExpression.length();) {
         ch = verbExpression.charAt(i++);
         // An identifier runs from a Java identifier start char over the following part chars,
         // e.g. JMSType in "JMSType = 'x'".
         if (Character.isJavaIdentifierStart(ch)) {
            int j = i - 1; // move back to the start char
            while ( (i < verbExpression.length()) &&
                    Character.isJavaIdentifierPart(verbExpression.charAt(i)) ) {
               i++;
            }
            transStr = new StringBuffer(verbExpression);
            // The keyword test is case-sensitive: "AND" is kept, while "and" is transformed like
            // any identifier.
            String keyWord = transStr.substring(j, i);
            // note: SQL keywords and predefined constants are not transformed.
            if ( !keyWord.equals("NULL")         &&
                 !keyWord.equals("TRUE")         &&
                 !keyWord.equals("FALSE")        &&
                 !keyWord.equals("NOT")          &&
                 !keyWord.equals("AND")          &&
                 !keyWord.equals("OR")           &&
                 !keyWord.equals("BETWEEN")      &&
                 !keyWord.equals("LIKE")         &&
                 !keyWord.equals("IN")           &&
                 !keyWord.equals("IS")           &&
                 !keyWord.equals("ESCAPE")           ) {
                keyWord = manager.getBiDi().bidiTransformMetaData(keyWord);
                transStr = transStr.replace(j, i, keyWord);
                verbExpression = transStr.toString();
                // Resume after the replaced text, since the transformed identifier may differ in
                // length.
                i = j + keyWord.length();
            }
         }
         else if (ch == singleQuote) { // string literal
            int j = i - 1; // move back to the start char
            // Literals whose text starts with '{' plus anything other than '{' or '}' are left as
            // they are, such as '{1}' or '{ts ...}'. '{{' and '{}' are escapes for the
            // substitution step and do not count.
            if ( (verbExpression.charAt(j+1) == leftTag) && // check starting literal is {d or {t or {ts
                 (verbExpression.charAt(j+2) != leftTag) &&
                 (verbExpression.charAt(j+2) != rightTag) ) {
               bansi79 = true;
            }
            int k = 0;
            boolean bFoundClosing = false;
            // A doubled quote inside a literal is an escaped quote, not its end. The search skips
            // past it, so in 'it''s' the last quote closes the literal.
            while ( (! bFoundClosing) &&
                    ((k = verbExpression.indexOf(singleQuote, i)) != -1)) {
               bFoundClosing = (k == (verbExpression.length() - 1)) ||
                               (verbExpression.charAt(k+1) != singleQuote);
               i = bFoundClosing ? k+1 : k+2;
            }
            // For an unterminated literal, stop and return the expression as transformed so far.
            if ( k == -1 ) {
               break; // quit on error
            }
            i = k + 1; // position of after the closing singleQuote

            // transform the literal content unless it is an escape literal
            if ( ! bansi79 ) {
               transStr = new StringBuffer(verbExpression);
               String literalValue = transStr.substring(j+1, k); // strip off single quotes
               literalValue = manager.getBiDi().bidiTransformContentData(literalValue);

               transStr = transStr.replace(j+1, k, literalValue);
               verbExpression = transStr.toString();
               // The transformed content may change length, so the position is recomputed; the 2
               // covers both quotes.
               i = j + literalValue.length() + 2; // two single quotes
            }
            // Reset per literal so each one is tested on its own.
            bansi79 = false;
         }
      } // end of outer FOR loop

      return verbExpression;
   }

   /**
    * Substitute parameters in place holders of the form {nnn} with attribute values. The numbers nnn
    * are 1-based.
    */
   private static String substitutePlaceHolders(String rspVB, Vector objValues,
                                                String busObjName, String verb)
                            throws UnrecoverableProcessingException     {
        final char leftTag  = '{';
        final char rightTag = '}';

        // Parse for all the parameter placeholders,
        // and replace with corresponding values:
        int startIndex = 0;
        int beginVar = 0;
        int endVar = 0;
        String placeholderKey = null;
        String afterSubstitution = null;
        // The scan resumes at startIndex, so text already produced is never rescanned.
        // A '{' that ends the text also ends parsing, like one with no later '}'.
        while ((beginVar = rspVB.indexOf(leftTag, startIndex)) != -1
               && beginVar + 1 < rspVB.length())
        {
            // Check for actual '{' char:
            if (rspVB.charAt(beginVar + 1) == leftTag)
            {
                // '{{' escape sequence denoting actual character
                // '{'; remove one '{':
                StringBuffer sb = new StringBuffer(rspVB);
                // "{{" becomes "{", e.g. "a{{b" gives "a{b"; the kept '{' is skipped.
                sb = sb.deleteCharAt(beginVar);
                rspVB = sb.toString();
                startIndex = beginVar + 1;
               continue;
            }

            // Check for actual '}' char:
            if (rspVB.charAt(beginVar + 1) == rightTag)
            {
               // '{}' escape sequence denoting actual character
               // '}'; remove the opening '{':
               StringBuffer sb = new StringBuffer(rspVB);
               // "{}" becomes "}" by dropping the '{'.
               sb = sb.deleteCharAt(beginVar);
               rspVB = sb.toString();
               startIndex = beginVar + 1;
               continue;
            }

            // Check for final closing '}':
            endVar = rspVB.indexOf(rightTag, beginVar + 1);
            // A '{' with no later '}' ends parsing; the rest is returned unchanged.
            if (endVar == -1)
            {
               break;
            }
            // Replace the placeholder with the appropriate value:
            StringBuffer sb = new StringBuffer(rspVB);
            // The key is trimmed, so "{ 2 }" is the same as "{2}".
            placeholderKey = sb.substring(beginVar + 1, endVar).trim();
            String value = null;         // Value to replace placeholder with.
            try
            {
               // Keys are 1-based. "{0}" or a number beyond the list count makes Vector.get throw
               // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
               // Both abort with message 25008, as does a value that is not a String or is unset.
               value =
                  (String)(objValues.get(Integer.parseInt(placeholderKey) - 1));
            }
            catch ( NumberFormatException nfe )
            {
               String errMsg =
                  WrapperUtil.generateAndLogMsg
                     ( 25008
                     , 6
                     , JavaConnectorUtil.CONNECTOR_MESSAGE_FILE
                     , new String[] { busObjName, verb, nfe.getMessage() }
                     );
               throw new UnrecoverableProcessingException(errMsg);
            }
            catch ( ArrayIndexOutOfBoundsException | ClassCastException arbe )
            {
               String errMsg =
                  WrapperUtil.generateAndLogMsg
                     ( 25008
                     , 6
                     , JavaConnectorUtil.CONNECTOR_MESSAGE_FILE
                     , new String[] { busObjName, verb, arbe.getMessage() }
                     );
               throw new UnrecoverableProcessingException(errMsg);
            }
            if (value == null)
            {
               throw new UnrecoverableProcessingException(WrapperUtil.generateAndLogMsg
                  (25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { busObjName, verb, "{" + placeholderKey + "}" }));
            }

            // Example: "Name = '{1}'" with O'Brien gives "Name = 'O''Brien'".
            value = escapeSelectorLiteral(value);
            sb = sb.replace(beginVar, endVar + 1, value);
            afterSubstitution = sb.toString();

            // Continue after the substituted value so that braces inside
            // the value are not parsed as placeholders.
            startIndex = beginVar + value.length();

            rspVB = afterSubstitution;
        }
        // end of outer loop, quit parsing

      return rspVB;
   }

   /**
    * Doubles single quotes in an attribute value so that it stays within
    * the string literal of the message selector it is placed in.
    */
   private static String escapeSelectorLiteral(String value) {
      // A value without a quote is returned as the same instance; null passes through.
      if (value == null || value.indexOf('\'') == -1) {
         return value;
      }
      // The extra capacity is only a starting size; the buffer grows when there are many quotes.
      StringBuffer sb = new StringBuffer(value.length() + 8);
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         sb.append(c);
         if (c == '\'') {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * Parses the BusinessObject verb application text for an entry of the
    * format "attribVerb=xxx" and returns the value (the portion after the
    * '=').
    *
    * @param   businessObject The BusinessObject to examine.
    * @param   attribVerb     The name of the entry to look for.
    * @return  The value of the entry, or null if not found.
    */
   private static String getASIValOfVerb
                         ( BusinessObjectInterface businessObject
                         , String attribVerb
                         )
   {
      /** Listing of Name=Value pairs in verbAppText, delimited by
        * dlmtVerbAppText.
        */
      StringTokenizer tokenizer = null;
      /** The delimiter which separates pairs of Name=Value pairs. */
      final String dlmtVerbAppText = ";";
      final String COLON = "=";
      String retval = null;

      // get the verb
      String verb = businessObject.getVerb();
      if (verb == null)
      {
         return null;
      }

      // get the verb application text
      String verbAppText = businessObject.getVerbAppText(verb);
      if (verbAppText == null)
      {
         return null;
      }

      // Entries are split on ';', so a value cannot contain ';'. Empty entries are dropped by the
      // tokenizer.
      tokenizer = new StringTokenizer(verbAppText.trim(),
                                      dlmtVerbAppText);
      int nPairs = tokenizer.countTokens();
      int indexOfDlmt = 0;
      for (int i = 0; i < nPairs; i++)
      {
         String verbBoundPair = tokenizer.nextToken().trim();
         // Splitting at the first '=' lets the value contain '='. "response_selector=Id =
         // '{1}':Id" gives the value "Id = '{1}':Id".
         indexOfDlmt = verbBoundPair.indexOf(COLON);
         // An entry without '=' has no value and is skipped.
         if (indexOfDlmt == -1)
         {
            continue;
         }
         String name = verbBoundPair.substring(0, indexOfDlmt);
         // Names match ignoring case, and the first matching entry wins.
         if (name.equalsIgnoreCase(attribVerb))
         {
            // Add 1 to indexOfDlmt to skip the '='
            retval = verbBoundPair.substring(indexOfDlmt + 1);
            break;
         }
      }

      return retval;
   }
}
