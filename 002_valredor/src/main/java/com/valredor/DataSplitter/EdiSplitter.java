/*
 * Splits an EDI stream, either X12 starting with ISA or EDIFACT starting with UNA or UNB, into
 * separate outputs, but only when the persister's simple class name is FilePersister. doSplit
 * reads the persister's input one interchange at a time. It finds the separators and the envelope
 * tags for each interchange and buffers its segments up to the interchange trailer. It then passes
 * them to parseFile, which checks segment, transaction and group counts against the trailers.
 * parseFile hands each functional group to processTransaction or processGroup, which wrap each
 * piece in a rebuilt envelope, write and commit it, and add the commit result to targetDataStores.
 * The separator fields, tag fields and UNA state are instance state: doSplit sets them before
 * parseFile and the process methods read them.
 */
package com.valredor.DataSplitter;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataSplitter.Exceptions.PersisterException;
import com.valredor.DataSplitter.Exceptions.SplitterException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the Splitter's doSplit method to look at an X12 or EDIFACT file and split it up
 * 
 */

public class EdiSplitter extends Splitter
{

	// EDI Specific Properties
	public static final String DEFAULT_SEPARATOR_ELEMENT = "@";
	/**
	 * Fallback values that setDefaults uses when an option is blank.
	 */
	public static final String DEFAULT_SEPARATOR_SEGMENT = "&";
	public static final String DEFAULT_SEGMENT_LEVEL = "Group";

	/**
	 * Working separators and split level, set by setDefaults. doSplit overwrites SEPARATOR_ELEMENT
	 * for each interchange, and getSeparatorsFromUNA overwrites both separators.
	 */
	String SEPARATOR_SEGMENT = DEFAULT_SEPARATOR_SEGMENT;
	String SEPARATOR_ELEMENT = DEFAULT_SEPARATOR_ELEMENT;
	String SPLIT_LEVEL = DEFAULT_SEGMENT_LEVEL;

	/**
	 * Envelope segment tags, chosen by doSplit from the first segment of each interchange. All
	 * later segment recognition compares against them with startsWith.
	 */
	String interchangeHeader;
	String interchangeTrailer;
	String functionGroupHeader;
	String functionGroupTrailer;
	String transactionMessageHeader;
	String transactionMessageTrailer;

	/**
	 * Set for each interchange by doSplit. processTransaction and processGroup use it to put the
	 * UNA segment back in front of each output, because the UNA token is never added to the
	 * interchange buffer.
	 */
	boolean unaSegFound =  false;
	String unaSeg = "";

    /**
     * Looks at an X12 or EDIFACT file and splits it up.  This method takes the persister and splits it up.
     * 
     * Pre-Requisites:
     *     This splitter expects the following option keys to be set by the caller:
     *          - SEPARATOR_SEGMENT
     *          - SEPARATOR_ELEMENT
     *          - SPLIT_LEVEL
     * 
     * Approach taken by this Msg Splitter:
     *   1. Collect all segments of an interchange up to its trailer.
     *   2. Validate that the interchange header was found.
     *   3. Validate the group, transaction and segment counts against the trailers.
     *   4. If SPLIT_LEVEL is Transaction, send each transaction to the Persister;
     *      if it is Group, send each group.
     *   5. Repeat until no more interchanges are found.
     */
    public void doSplit(Vector targetDataStores, Persister pers)
        throws SplitterException, PersisterException, IOException
    {
        JavaConnectorUtil.traceWrite(5, "Entering EdiSplitterParser :: doSplit() ");

        String oldTagName = null;
	    StringReader sr = null;
		Object tempSS = null;
	    FilterInputStream is = null;
	    InputStreamReader isr = null;
	    BufferedReader br = null;
	    StringBuffer stream = null;
		int transCount = 0;
		int loger = 0;
		String token = "";

		// Reading the type of the persister
		String ptypeString = pers.getClass().getName();
		// Reduces the class name to its simple name, so "a.b.FilePersister" gives "FilePersister".
		// With any other persister the method returns without reading anything.
		String ptype = ptypeString.substring((ptypeString.lastIndexOf(".") + 1), 
		    	                                 ptypeString.length());

		// Only file persisters are split.
		if (ptype.equals("FilePersister"))
		{
			FilePersister fp = (FilePersister)pers;

			// Get all configuration values
	        setDefaults();


  			is = fp.getInputStream();
			try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

    		int  headerFound = 0;
    		int  trailerFound = 0;

    		String interHeaderSeg = "";
			String interTrailerSeg = "";

			token = new String("");
			// Each pass handles one interchange. The loop ends when no token is left at the start
			// of an interchange.
			while(token != null )
			{
	    		StringBuffer interchangeBuf = new StringBuffer();
				headerFound = 0;
				trailerFound = 0;

				// reset the interchange header and trailer segments
				interHeaderSeg = "";
				interTrailerSeg = "";

				// BufferedReader supports mark, so with the reader built above this throw is not
				// reached.
				if(!br.markSupported())	 {
					throw new SplitterException("EDI datahandler :: init () : The input reader '" +  br.toString() + "' doesn't support mark() method!  Consider giving another type of "  + " reader as input");
				}

				// The limit of 20 covers the most characters read before reset, which is 9 for a
				// UNA segment (3 plus 6).
				br.mark(20);
				char arr[] = new char[3];
				br.read(arr);

				String seg = new String(arr);
				// In EDIFACT, an interchange that begins with UNA gives its own separators. The
				// nine characters are kept in unaSeg and parsed by getSeparatorsFromUNA, which may
				// also replace SEPARATOR_SEGMENT.
				if(seg.startsWith("UNA")){
					// Set for this interchange only; an interchange without a UNA clears it.
					unaSegFound =   true;
					char arr1[] = new char[6];
					br.read(arr1);
					String unaseg = new String(arr1);
					unaSeg = seg + unaseg;
					getSeparatorsFromUNA(unaSeg);
				}
				else{
					// Without a UNA segment the fourth character is the element separator.
					unaSegFound = false;
					// In an X12 ISA segment the character right after the tag is the element
					// separator, so "ISA*00*..." sets SEPARATOR_ELEMENT to "*".
					char ch = (char)br.read();
					SEPARATOR_ELEMENT = "" + ch;
				}
				// Rewinds to the mark, so the first token read below starts with the header tag
				// again.
				br.reset();

				token = ConnectorUtil.readNextToken(br, SEPARATOR_SEGMENT, true);

				if(token == null)  {
					break;
				}

				// X12 envelope tags. A first segment starting with neither ISA nor UNA or UNB
				// leaves the tags from the previous interchange in place.
				if(token.startsWith("ISA")) {
					interchangeHeader = "ISA";
					interchangeTrailer = "IEA";
					functionGroupHeader = "GS";
					functionGroupTrailer = "GE";
					transactionMessageHeader = "ST";
					transactionMessageTrailer="SE";
				}

				if(token.startsWith("UNA") ||  token.startsWith("UNB")) {
					interchangeHeader = "UNB";
					interchangeTrailer = "UNZ";
					functionGroupHeader = "UNG";
					functionGroupTrailer = "UNE";
					transactionMessageHeader = "UNH";
					transactionMessageTrailer="UNT";
				}


				// Gathers every segment of this interchange into interchangeBuf until a segment
				// starting with the interchange trailer tag appears.
				while(true) {
					// The trailer is appended, and the whole interchange is parsed from memory
					// through a StringReader. The buffered reader then stays positioned after the
					// trailer for the next interchange.
					if(token.startsWith(interchangeTrailer)) {
						if(token.startsWith(interchangeTrailer)) {
							interTrailerSeg = token;
							trailerFound = 1;
						}
						interchangeBuf.append(token);
						String str = interchangeBuf.toString();

						sr = new StringReader(str);

					if(trailerFound == 0) {
						throw new SplitterException("EdiSplitterParser :: doSplit() Unable to find Interchange  TrailerSegment corresponding to Interchange Header segment");
					}

						parseFile(pers,sr,targetDataStores,interHeaderSeg, interTrailerSeg);
					System.out.println("Persist file is complete...");
					sr = null;
							break;
					}
					else {
						// Without a UNA segment, the header is the first token. A header that
						// lacks the element separator stops the split, because all count checks
						// later split segments on that separator.
						if(token.startsWith(interchangeHeader) && !unaSegFound) {
					interHeaderSeg = token;
					headerFound = 1;
					if(token.indexOf(SEPARATOR_ELEMENT) < 0) {
								JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: doSplit() Element Separator is not Correct... " + "Please Check the ElementSeparator in the Meta Object "+ "Configuration Setting and Try Again...");
								throw (new SplitterException("EdiSplitterParser :: doSplit() Element Separator is not Correct... " + " Please Check the ElementSeparator  in the Meta Object Configuration Setting and Try Again..."));
					}
				}
						else if(unaSegFound && token.startsWith("UNA")) {
							token = ConnectorUtil.readNextToken(br, SEPARATOR_SEGMENT, true);
							if(token.startsWith(interchangeHeader)) {
								interHeaderSeg = token;
								headerFound = 1;
							}

						}
					}

					// The current token is buffered before the next one is read. Reaching the end
					// of the stream before the trailer throws. So does a first segment that was
					// not recognised as a header, which throws as soon as the second segment is
					// read.
					interchangeBuf.append(token);
					token = ConnectorUtil.readNextToken(br, SEPARATOR_SEGMENT, true);
					if((token == null) || (headerFound == 0)) {
						JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "Interchange Envelope" + " header or Trailer segment cannot be found.  Please check Meta " + " Object settings For the Value of Segment Separator or check " + " the Edi file and try again...");
						throw(new SplitterException("Interchange Envelope" + " header or Trailer " + " segment cannot be found. " + " Please check Meta Object settings " + " or the Value of Segment Separator or check the Edi file and try again..."));
					}
				}
			}
			} finally {
			// The input stream is closed on success and on every exception raised above.
			is.close();
			}
		   	JavaConnectorUtil.traceWrite(5, "Exiting EdiSplitterParser :: doSplit() ");
		}
    } // end doSplit
	/**
	 * Reads the three options and replaces any blank value with its default. The text backslash-n,
	 * as two characters, becomes a real newline, and backslash-r-backslash-n becomes CRLF, so
	 * those delimiters can be typed in configuration.
	 */
	private void setDefaults()
	{
		//  Get Persister Option Keys for the EDI separators and split level;
		//  implement defaults if not present
		SEPARATOR_SEGMENT = this.getOption("SEPARATOR_SEGMENT");
		if (SEPARATOR_SEGMENT.trim().equalsIgnoreCase("")) {
			SEPARATOR_SEGMENT = this.DEFAULT_SEPARATOR_SEGMENT;
		}
		SEPARATOR_ELEMENT = this.getOption("SEPARATOR_ELEMENT");
		if (SEPARATOR_ELEMENT.trim().equalsIgnoreCase("")) {
			SEPARATOR_ELEMENT = this.DEFAULT_SEPARATOR_ELEMENT;
		}
		SPLIT_LEVEL = this.getOption("SPLIT_LEVEL");
		if (SPLIT_LEVEL.trim().equalsIgnoreCase("")) {
			SPLIT_LEVEL = this.DEFAULT_SEGMENT_LEVEL;
		}

		 if (SEPARATOR_SEGMENT.equalsIgnoreCase("\\n")) {
			 SEPARATOR_SEGMENT = "\n";
		 } else if (SEPARATOR_SEGMENT.equalsIgnoreCase("\\r\\n")) {
			 SEPARATOR_SEGMENT = "\r\n";
		 }
	}
	/**
	 * Validates the group, transaction and segment counts of one interchange and hands
	 * each functional group to processTransaction or processGroup, depending on SPLIT_LEVEL.
	 */
	private void parseFile(Persister pers,Reader rdr, Vector targetDataStores,String interHeaderSeg, String interTrailerSeg)
	throws IOException, SplitterException, PersisterException
	{
		// groupCount counts group headers across the whole interchange, transCount counts
		// transactions in the current group, and segCount counts segments in the current
		// transaction. grpFlag and transFlag record whether a matching header is open.
		String token = null;
	    StringBuffer tmpBuf = null;
	    int transCount = 0;
	    int segCount = 0;
	    int groupCount = 0;
		int tempVal = 0;
		int transEndFound =  0;
	    int transFlag = 0;
	    int exp_transCount = 0;
		int grpFlag = 0;
		String groupHeaderSeg = null;
		String groupTrailerSeg = null;
		int groupTrailerFound = 0;

		token = new String("");
	  	// Each outer pass reads up to the end of one functional group, or reaches the interchange
	  	// trailer.
	  	while( token != null ) {
	    	tmpBuf = new StringBuffer();

	      	//group envelope
      		// Seek the next token.
      		token = ConnectorUtil.readNextToken(rdr, SEPARATOR_SEGMENT, true);

      		if(token == null) {
        		break;
      		}

      		// The interchange trailer's second element must equal the number of groups seen. For
      		// example, "IEA*2*000000001" requires two group headers. An interchange with no group
      		// trailer at all is rejected.
      		if(token.startsWith(interchangeTrailer)) {
				if(groupTrailerFound == 1) {
					tempVal = segCount(token,SEPARATOR_ELEMENT);
					if(tempVal != groupCount) {
						JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: parseFile()"+ " Number of Groups found is " + groupCount +  "  not "+ " equal to the Number of Groups specified in the Interchange "+ " Trailer segment "+ tempVal);
						throw( new SplitterException("EdiSplitterParser :: parseFile() "+ "Number of Groups " + " found is "+ groupCount + " not equal to the " + " Number of Groups specified in the Interchange Trailersegment "+ tempVal));
					}
				}
				else if(groupTrailerFound == 0) {
					JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: parseFile() "+ " function group trailer does not exists in the interchange " );
					throw( new SplitterException("EdiSplitterParser :: parseFile() "+ "function group trailer " + " does not exists in the interchange " ));
				}
			System.out.println("inside ise/unz");
				break;
			}

				// Buffers the segments of one group into tmpBuf. The interchange header, which is
				// the first token of the interchange text, is left out.
				while( token !=null) {
					// On the group trailer, its second element must equal transCount. The buffered
					// group, with the trailer appended, then goes to the handler chosen by
					// SPLIT_LEVEL. Any other SPLIT_LEVEL value writes nothing for the group.
					if( token.startsWith(functionGroupTrailer)) {

							groupTrailerSeg = token;
						if(token.startsWith(functionGroupTrailer)) {
							tempVal = segCount(token,SEPARATOR_ELEMENT);
							if(grpFlag == 1) {
								if(tempVal != transCount) {
									JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: parseFile() "+ " Number of Transaction Segments found is " + transCount + " not " +  " equal to the Number of Transactions specified in the Function Group Trailer "+ " segment " + tempVal);
									throw( new SplitterException("EdiSplitterParser :: parseFile() "+ "Number of Transaction "+ " Segments found is " + transCount +" not equal to the " + " Number of Transactions specified in the Function Group Trailer segment" +  tempVal));
								}
							}
							else if( grpFlag == 0){
								JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: parseFile() "+ " No Group Header Segment found corresponding to group trailer segment " + token );
								throw( new SplitterException("EdiSplitterParser :: parseFile() "+ "No Group Header " + " Segment "+ " found corresponding to " + " group trailer segment " + token));
							}
							// Resets the per-group state, so the next group is counted from zero.
							transCount = 0;
							grpFlag = 0;
							groupTrailerFound = 1;
						}

						tmpBuf.append(groupTrailerSeg);
						String tmpStr = tmpBuf.toString();
						if(SPLIT_LEVEL.equalsIgnoreCase("Transaction")) {
							processTransaction(pers,tmpStr,targetDataStores,interHeaderSeg, interTrailerSeg);
							tmpStr  = null;
						}
						else if(SPLIT_LEVEL.equalsIgnoreCase("Group")) {
							processGroup(pers,tmpStr,targetDataStores,interHeaderSeg, interTrailerSeg);
							tmpStr = null;
						}
						break;
					}
					else {
						if(!token.startsWith(interchangeHeader)) {
							tmpBuf.append(token);
						}
					}

					// segCount is incremented before the trailer check, so it covers the
					// transaction header through its trailer. For example, ST, two data segments
					// and SE give 4, which must match "SE*4*0001".
					if (token.startsWith(transactionMessageHeader)) {
							transFlag = 1;
							transCount = transCount + 1;
					}
					if (transFlag == 1) {
							segCount = segCount + 1;
					}
					if(token.startsWith(functionGroupHeader)) {
						grpFlag = 1;
						groupCount = groupCount + 1;
						groupHeaderSeg = token;
					}
					if (token.startsWith(transactionMessageTrailer)) {

							int transSegCount = segCount(token,SEPARATOR_ELEMENT);
							
							if (transSegCount != segCount) {
								if(transFlag == 1) {
									JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: parseFile() "+ " Number of Segement found is " + segCount  + " not equal to the "+ " Number of Segments specified in the Transaction/Message Trailer segment "  + " is " + transSegCount);
									throw( new SplitterException("EdiSplitterParser :: parseFile() Number " + "of Segement  found is " + segCount + " not equal to the Number of Segments " + " " + " specified in the Transaction/Message Trailer segment" + transSegCount));
								}
							}
							// The count check above only throws when a header is open. This branch
							// catches a trailer that has no header.
							if(transFlag == 0) {
								JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: " + " validateSegments() No Transaction/Message Header Segment found corresponding " + " to Transaction/Message trailer segment " + token);
								throw( new SplitterException("EdiSplitterParser :: parseFile() "+ "No Transaction/Message " + " Header Segment found corresponding to " + " Transaction/Message trailer segment" + token));
							}
							transFlag  = 0;
							segCount = 0;
					}
					// Running out of tokens inside a group always fails, with a message that
					// depends on whether a group header was open.
					token = ConnectorUtil.readNextToken(rdr, SEPARATOR_SEGMENT, true);
					if(token == null) {
						if(grpFlag == 1) {
							JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: parseFile() "+ " No functional group trailer found in the Edi document Corresponding to "+ " Group header segment "+ groupHeaderSeg);
							throw( new SplitterException("EdiSplitterParser :: parseFile() No functional group  trailer found in the Edi document corresponding to Group Header   segment " + groupHeaderSeg));
						}
						else {
							JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: parseFile() "+ " No functional group trailer and header found in the Edi document ");
							throw( new SplitterException("EdiSplitterParser :: parseFile() No functional group trailer and header found in the Edi document "));
						}
					}
				}
	  	}

	}// end parseFile
	/**
	 * Reads the element separator from index 4 and the segment terminator from index 8 of the
	 * nine-character UNA text, which are the second and sixth characters after "UNA".
	 */
	private void getSeparatorsFromUNA(String seg) throws SplitterException
	{
		 System.out.println("length of una " + new Integer(seg.length()).toString());
		 char fld = seg.charAt(4);
		 SEPARATOR_ELEMENT = "" + fld;

		 fld = seg.charAt(8);
		 SEPARATOR_SEGMENT = "" + fld;
	}
	/**
	 * Returns the second element of a segment as an int, so "SE*4*0001" gives 4. StringTokenizer
	 * treats each character of elemSeparator as a delimiter and skips empty elements. A segment
	 * with fewer than two elements makes nextToken throw NoSuchElementException, and a non-numeric
	 * element becomes a SplitterException.
	 */
	private int segCount(String txbuf, String elemSeparator)  throws SplitterException
	{
	  StringTokenizer st = null;
		int groupSegCount = 0;
	  st = new StringTokenizer(txbuf,elemSeparator);
	  st.nextToken();
	  String segCountStr = st.nextToken();
	  try {
	     groupSegCount =  Integer.parseInt(segCountStr);
	  }
	  catch( NumberFormatException e) {
			JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: segCount() Recorded "+ "count of groups in an interchange is expected to be Number and it is found String "+ " Please check it and Try Again"+ e.getMessage());
			throw( new SplitterException("EdiSplitterParser :: segCount() Recorded count of groups in an  interchange is "+ "expected to be Number and it is found String Please check and  try again.." + e.getMessage()));
		}

		return groupSegCount;
	}

	/**
	 * Returns the interchange trailer with its group count set to 1.
	 */
	private String trailerWithOneGroup(String trailer)
	{
		// Replaces the second element with 1, so "IEA*2*000000001" becomes "IEA*1*000000001". The
		// trailer must contain at least two element separators.
		String beg = trailer.substring(0, trailer.indexOf(SEPARATOR_ELEMENT) + 1);
		String rest = trailer.substring(trailer.indexOf(SEPARATOR_ELEMENT) + 1);
		return beg + 1 + rest.substring(rest.indexOf(SEPARATOR_ELEMENT));
	}

	/**
	 * Writes each transaction of the group, wrapped in the interchange and group
	 * envelope, to the Persister and adds the committed result to targetDataStores.
	 */
	private void processTransaction(Persister pers,String tmpStr,Vector targetDataStores,String interHeaderSeg, String interTrailerSeg )
	throws PersisterException, SplitterException
	{

	    // Reads the group string built by parseFile. That string always ends with the group
	    // trailer, so the loop exits through the group-trailer break.
	    StringReader sr = null;
	    sr = new StringReader(tmpStr);
	    String tok = new String("");
    	String callString = "";
		String stringfg = "";
		StringBuffer stringtr = null;
		String functionGroupTrailerString = "";
		boolean transHeaderFound = false;
		boolean transTrailerFound = false;
		String groupHeaderSeg = "";

		StringBuffer groupSegments   =  new StringBuffer();

	    while(tok!=null) {
		try {
		    tok = ConnectorUtil.readNextToken(sr, SEPARATOR_SEGMENT, true);
			}
		catch(IOException e) {
			JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: processTransaction()"+ " Next Segment is not foundfile may be corrupted...  Please Check");
			throw( new SplitterException("EdiSplitterParser :: processTransaction() Next Segment is  not found, file may be corrupted...  Please Check"));
		}

		// Keeps the group header so each transaction's output can repeat it.
		if(tok.startsWith(functionGroupHeader)) {
			groupHeaderSeg = tok;
		}
		if(tok.startsWith(functionGroupTrailer)) {
			System.out.println("inside functionGroupTrailer....");
			if(transHeaderFound == true && transTrailerFound == false) {
				JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: "+ " processTransaction() There is no Transaction Trailer found Before Group "+ " Trailer " + tok);
				throw( new SplitterException("EdiSplitterParser :: processTransaction() There is  no Transaction Trailer found Before Group Trailer " + tok ));
			}

			break;
		}
		if(tok.startsWith(transactionMessageHeader)) {
			transHeaderFound = true;
			transTrailerFound = false;
		}
		// Collects the segments from the transaction header through the trailer. The trailer is
		// appended before transTrailerFound is set further down.
		if(transHeaderFound  && !transTrailerFound && !tok.startsWith(functionGroupHeader) && !tok.startsWith(functionGroupTrailer)) {
			groupSegments.append(tok);
		}

		if(tok.startsWith(transactionMessageTrailer)) {
			transTrailerFound  = true;
			String functionTrailerString = groupSegments.toString();

			String functiongroupHeader    = "";

			// Looks ahead for the group trailer without using it up, because getSegmentString
			// resets the reader, and rewrites its transaction count to 1. For example, "GE*3*1"
			// becomes "GE*1*1". If no trailer is found, the string keeps its earlier value, which
			// is empty for the first transaction.
			if(tok.startsWith(transactionMessageTrailer)) {
				// group trailer rewritten with a transaction count of 1
				stringfg = getSegmentString(sr,functionGroupTrailer);
				if(!stringfg.trim().equalsIgnoreCase("")) {
				String stringfgBeg = stringfg.substring(0,stringfg.indexOf(SEPARATOR_ELEMENT) + 1);

				String restfg = stringfg.substring(stringfg.indexOf(SEPARATOR_ELEMENT) + 1,stringfg.length());
				String stringfgEnd = restfg.substring(restfg.indexOf(SEPARATOR_ELEMENT),restfg.length());

					functionGroupTrailerString = stringfgBeg + 1 + stringfgEnd;
					}
				}
			// The output order is UNA if present, then the interchange header, group header, the
			// transaction, the group trailer, and the interchange trailer with one group. The
			// result is a complete interchange with a single transaction.
			StringBuffer tp   =  new StringBuffer();
			if(unaSegFound) {
				tp.append(unaSeg);
			}
			tp.append(interHeaderSeg);
			tp.append(groupHeaderSeg);
			tp.append(functionTrailerString);
			tp.append(functionGroupTrailerString);
			tp.append(trailerWithOneGroup(interTrailerSeg));

			callString = tp.toString();

			// Each transaction is written and committed separately. Each commit's returned name is
			// added to targetDataStores in the order the transactions appear.
			pers.getOutputStream().write(callString);
			String xformName = (String) pers.commit();
			targetDataStores.add(xformName);
			xformName = null;
			tp = null;
			// Resets so the next transaction header starts a fresh buffer.
			transHeaderFound = false;
			groupSegments   =  new StringBuffer();
		}
	    }
	}


	/**
	 * Writes the group, wrapped in the interchange envelope, to the Persister
	 * and adds the committed result to targetDataStores.
	 */
	private void processGroup(Persister pers, String tmpStr,Vector targetDataStores,String interHeaderSeg, String interTrailerSeg)
	throws PersisterException
	{
		String forUNB = "";
		String forUNT = "";
		StringBuffer groupSegments   =  new StringBuffer();
		StringBuffer tp   =  new StringBuffer();
		String callString = "";

		// Same envelope as processTransaction, but the whole group goes out as one piece with its
		// original group counts.
		if(unaSegFound) {
			tp.append(unaSeg);
		}
		tp.append(interHeaderSeg);
		tp.append(tmpStr);
		tp.append(trailerWithOneGroup(interTrailerSeg));

		callString = tp.toString();

		// One write and commit per group. The commit result is stored as a String in
		// targetDataStores.
		pers.getOutputStream().write(callString);
		String xformName = (String) pers.commit();
		targetDataStores.add(xformName);

		xformName = null;
		tp = null;

	}

	/**
	 * a general purpose utility to return the Segment identified by
	 * the prefix.
	 */

	public String getSegmentString(Reader rdr,String stringToFind)
	throws SplitterException
	{
		String retSeg = "";
	    String token = null;
	    try
	    {
			// The large mark limit allows reading to the end and still resetting. This relies on
			// the reader supporting mark, which StringReader does.
			rdr.mark(Integer.MAX_VALUE);
	    	token = new String("");
			// Returns the first segment that starts with the prefix, or "" when none remains. In
			// both cases the reader is returned to where it was before the call.
			while(token != null) {
	      		if (token.startsWith(stringToFind)) {
					retSeg = token;
					break;
        		}
	      		token = ConnectorUtil.readNextToken(rdr, SEPARATOR_SEGMENT, true);
      		}
			rdr.reset();
	    }
	    catch (IOException e)  {
	  		JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "EdiSplitterParser :: getSegmentString() " + " FunctionGroupTrailer is not found Please Check the Group Trailer Segment in the " + " Edi Document" + e.getMessage());
	  		throw ( new SplitterException("EdiSplitterParser :: getSegmentString() FunctionGroupTrailer  is not found Please Check the Group Trailer Segment in the Edi Document" + e.getMessage()));
		}
      	return(retSeg);

    } // end getSegmentString

		} // end class
