/*
 * Keeps the work-in-progress state of inbound IDOC transactions in memory and in JMS queues, and
 * feeds their business objects to a parser and a poster. Per transaction the expected order is
 * onCheckTID, updateWipMessage, onCommit or onRollback, then onConfirm. Confirmed data then flows
 * through getWorkUnitForParsing, doneParsingWorkUnit, getWorkUnitForPosting and
 * donePostingWorkUnit, and onArchive sends the IDOC to an archive, unsubscribe, error or event
 * queue. All instances share one WipDataArea singleton, which maps entries by tid and by message
 * id and orders them in an array split into committed, confirmed and parsing regions. The first
 * construction rebuilds that area from the WIP queue, the event queue and the recovery log.
 */
package com.valredor.connectors.sap.sapalemodule;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxListBuffer;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.QueueBrowser;
import javax.jms.TextMessage;

/**
 * Uses the inherited session and queue helpers (createSession, createMessage, createMessageMP,
 * commitSession and the browse and receive calls) for every queue step; the in-memory state lives
 * in the shared WipDataArea.
 */
public class ALEPersistentStorage extends MQServerSessionManager 
{
	public final static String copyrights =
	"Licensed Material - Property of Example Vendor. "
            + "(C) Copyright Example Vendor - All Rights Reserved.";

	/**
	 * Written as processingStatus by onBOProcessingError, and as the status of the error message
	 * onCommit sends when an entry has no data.
	 */
	private final static String STATUS_NODATA = "NO DATA";
	/**
	 * 1 MiB; used as the initial capacity of reassembly buffers and passed to every
	 * createMessageMP call.
	 */
	private static final int MAX_JMS_MESSAGE_SIZE = 1048576;

	/**
	 * One business object of an IDOC; all units of an IDOC share its WipDataEntry and are created
	 * together, in sequence, by the parsing area, each linked to its predecessor.
	 */
	private static class ALEWorkUnitImpl implements ALEWorkUnit
	{
		private WipDataEntry wipDataEntry;
		/**
		 * Predecessor in the same IDOC; initialize reads its nextBOPos, so a unit can only be
		 * initialized after the unit before it.
		 */
		private ALEWorkUnitImpl prevWorkUnit;
	
		private String boName = new String();
		private CxListBuffer boString = null;
		/**
		 * Offset just past this unit's closing </EndBO> tag, where the next unit's text starts.
		 */
		private int nextBOPos;
		/**
		 * Codes as named by getStatusAsString: 1 success, 2 formatter failure, 3 subscription
		 * failure, 4 formatted success, 6 connector not active.
		 */
		private int status = 0;   	// unitialized status == 0
		private String errMessage;
		private int workUnitSeq = 0;
		private boolean workUnitPosted;
		/**
		 * Set by onParsingDone, or set directly by recoverWorkUnits for units whose status came
		 * from the recovery log; waitTillParsingDone blocks on it.
		 */
		private boolean parsingDone = false;
		private BusinessObjectInterface bo = null;
		
		public ALEWorkUnitImpl() {}
	
		WipDataEntry getWipDataEntry()
		{
			return wipDataEntry;
		}
	
		public String getTid()
		{
			return wipDataEntry.tid;
		}
		
		public String getMsgId()
		{
			return wipDataEntry.msgId;
		}
	
		public String getBOName()
		{
			return boName;
		}
	
		public CxListBuffer getBOString()
		{
			return boString;
		}
		
		public int getWorkUnitSeq()
		{
			return workUnitSeq;
		}
		
		public int getTotalNumBOs()
		{
			return wipDataEntry.totalNumBOs;
		}
		
		public boolean isWorkUnitPosted()
		{
			return workUnitPosted;
		}
		
		public boolean isLastWorkUnit()
		{
			// Sequence numbers start at 0, so with 3 BOs the unit with sequence 2 is the last.
			return workUnitSeq == wipDataEntry.totalNumBOs - 1;
		}
		
		public BusinessObjectInterface getBO()
		{
			return bo;
		}
		
		public void setBO(BusinessObjectInterface bo)
		{
			this.bo = bo;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public void setStatus(int status)
		{
			this.status = status;
		}
		
		public String getErrMessage()
		{
			return errMessage;
		}
		
		public void setErrMessage(String errMessage)
		{
			this.errMessage = errMessage;
		}
		
		/**
		 * Cuts this unit's text and name out of the IDOC data, which holds each BO as its text
		 * followed by <EndBO>name</EndBO>. Example, data AAA<EndBO>X</EndBO>BB<EndBO>Y</EndBO>:
		 * unit 0 takes [0,3) = AAA, name X, nextBOPos 19; unit 1 starts at 19, takes BB, name Y,
		 * nextBOPos 37. The data must be loaded first.
		 */
		void initialize()
		{
			CxListBuffer data = wipDataEntry.data;
	
			// With a single BO the whole buffer, trailer included, is the BO string, and the name
			// comes from the last <EndBO> tag.
			if (wipDataEntry.totalNumBOs == 1)
			{
				boString = wipDataEntry.data;
				int boStart = data.lastIndexOf("<EndBO>");
				boStart += "<EndBO>".length();
				int boEnd = data.indexOf("</EndBO>", boStart);
				boName = data.substring(boStart, boEnd);
				nextBOPos = data.length();
			}
			else
			{
				int boStart;
	
				// Later units start where the previous unit ended, which is why units must be
				// initialized in sequence order.
				if (workUnitSeq == 0)
					boStart = 0;
				else
					boStart = prevWorkUnit.nextBOPos;
	
				int boEnd = data.indexOf("<EndBO>", boStart);
				boString = data.subList(boStart, boEnd);
				boStart = boEnd + "<EndBO>".length();
				boEnd = data.indexOf("</EndBO>", boStart);
				boName = data.substring(boStart, boEnd);
				nextBOPos = boEnd + "</EndBO>".length();
			}
		}
	
		/**
		 * Called from the parser side; notify wakes a poster blocked in waitTillParsingDone on
		 * this unit.
		 */
		void onParsingDone()
		{
			synchronized(this)
			{
				parsingDone = true;
				this.notify();
			}
		}
	
		/**
		 * Blocks the poster until this unit's parsing finishes; interrupts are ignored and the
		 * wait resumes.
		 */
		void waitTillParsingDone()
		{
			if (!parsingDone)
			{
				synchronized(this)
				{
					while (!parsingDone)
					{
						try {
							this.wait();
						} catch (InterruptedException e) {}
					}
				}
			}
		}
	
		/**
		 * Summarizes an IDOC from its units: success alone gives success, success mixed with
		 * failure or unsubscribed gives partial, no success gives fail if any unit failed, else
		 * unsubscribed, and none of codes 1 to 3 gives an empty string. Example: statuses 2 and 3
		 * give fail; 1 and 3 give partial. Code 4 is not counted.
		 */
		static String getIDOCProcessingStatus(WipDataEntry wipDataEntry)
		{
			boolean foundSuccess = false;
			boolean foundFailure = false;
			boolean foundUnsubscribed = false;
	
			for(int i=0; i < wipDataEntry.totalNumBOs; i++)
			{
				ALEWorkUnitImpl aleWorkUnit = wipDataEntry.workUnits[i];
				
				if (aleWorkUnit.status == 1)
					foundSuccess = true;
				else if (aleWorkUnit.status == 2)
					foundFailure = true;
				else if (aleWorkUnit.status == 3)
					foundUnsubscribed = true;
			}
			
			String status;
			if (foundSuccess)
				if (foundFailure || foundUnsubscribed)
					status = "partial";
				else
					status = "success";
			else
				if (foundFailure)
					status = "fail";
				else if (foundUnsubscribed)
					status = "unsubscribed";
				else
					status = "";
			
			return status;
		}
	
		/**
		 * Builds the tid, then each unit's sequence number followed by a letter for its status.
		 * Example: tid T1 with statuses 1, 2 and 0 gives T1 :: 0S , 1F , 2.
		 */
		static String getBOProcessingStatus(WipDataEntry wipDataEntry)
		{
			StringBuffer status = new StringBuffer(wipDataEntry.tid);
	
			for(int i=0; i < wipDataEntry.totalNumBOs; i++)
			{
				ALEWorkUnitImpl aleWorkUnit = wipDataEntry.workUnits[i];
				if (i==0)
					status.append(" :: ").append(aleWorkUnit.workUnitSeq);
				else
					status.append(" , ").append(aleWorkUnit.workUnitSeq);
				if (aleWorkUnit.status == 1)
					status.append('S');
				else if (aleWorkUnit.status == 2)
					status.append('F');
				else if (aleWorkUnit.status == 3)
					status.append('U');
			}
			return status.toString();
		}
	}
	
	
	/**
	 * State of one IDOC transaction; onCommit, onConfirm and onRollback synchronize, wait and
	 * notify on the entry itself.
	 */
	private static class WipDataEntry
	{
		String tid;
		String msgId;
		/**
		 * Lifecycle status CREATED, EXECUTED or ROLLBACK; processingStatus holds the outcome
		 * string.
		 */
		String status;
		String processingStatus;
		String errorMessage;
		/**
		 * Concatenated text of all BOs; set to null by rollback, by archiving, or when
		 * updateForConfirm finds no room in the memory budget, and then reloaded from the event
		 * queue by getWorkUnitForParsing.
		 */
		CxListBuffer data;
		
		int totalNumBOs;
		/**
		 * Built when the entry is taken for parsing or recovered, one unit per BO.
		 */
		ALEWorkUnitImpl workUnits[];
	}

	/**
	 * Process-wide store shared by every ALEPersistentStorage instance; its synchronized methods
	 * guard the map, the ordered array and the memory counter, and its monitor is the wait and
	 * notify object between confirm, parsing and posting.
	 */
	private static class WipDataArea
	{
		private static WipDataArea singleton = null;
		public static synchronized WipDataArea getWipDataArea()
		{
			if (singleton == null)
				singleton = new WipDataArea();
			return singleton;
		}
	
		/**
		 * Estimated bytes held by entry data, charged at two bytes per character plus 128 per
		 * entry.
		 */
		private int inMemoryIDOCSize = 0;
		/**
		 * Replaced in the constructor by the configured or heap-derived budget.
		 */
		private int inMemoryIDOCMaxSize = 10485760;	//10M
		/**
		 * Keyed by both tid and message id, so one entry can appear under two keys.
		 */
		private HashMap inMemoryIDOCInfo = new HashMap();
	
		public synchronized WipDataEntry get(String tid)
		{
			return (WipDataEntry) inMemoryIDOCInfo.get(tid);
		}
		
		public synchronized WipDataEntry put(String tid, WipDataEntry wipDataEntry)
		{
			return (WipDataEntry) inMemoryIDOCInfo.put(tid, wipDataEntry);
		}
		
		public synchronized WipDataEntry remove(String tid)
		{
			return (WipDataEntry) inMemoryIDOCInfo.remove(tid);
		}
	
		/**
		 * Entries in commit order; idxParsed <= idxConfirmed <= idxCommitted <= idxFree split it
		 * into handed to the parser and awaiting archive [idxParsed, idxConfirmed), confirmed and
		 * waiting to be parsed [idxConfirmed, idxCommitted), and committed but not yet confirmed
		 * [idxCommitted, idxFree).
		 */
		private WipDataEntry[] inMemoryIDOCArray = new WipDataEntry[1024];
		private int idxParsed = 0;
		private int idxConfirmed = 0;
		private int idxCommitted = 0;
		private int idxFree = 0;
		/**
		 * Cursors into the IDOC being handed out: next unit for parsing (entry at idxConfirmed-1)
		 * and for posting (entry at idxParsed); -1 means move on to the next entry.
		 */
		private int nextBOToParse = -1;
		private int nextBOToPost = -1;
		/**
		 * Throttle: cntParseAhead counts units handed to the parser and not yet taken for posting;
		 * getWorkUnitForParsing waits while it is at maxParseAhead.
		 */
		private int maxParseAhead = 1;
		private int cntParseAhead = 0;
	
		private static final int DEFAULT_MAXBUFFER_SIZE = 32 * 1024 * 1024;
		
		/**
		 * Sets the memory budget from MaxInMemoryBufferSize, a number with a k or m suffix, e.g.
		 * 64M gives 67108864. Any exception while reading or parsing yields 0, and a product that
		 * overflows int, such as 2048M wrapping to a negative value, is not above 0 either; both
		 * fall back to the heap settings.
		 */
		private WipDataArea() {
			int maxInMemoryIDOCSize = 0;
			try {
				String maxInMemoryIDOCSizeStr = SapConnectorUtil.getConfigProp("MaxInMemoryBufferSize").trim();
				int maxInMemoryIDOCSizeInt = Integer.parseInt(maxInMemoryIDOCSizeStr.substring(0, maxInMemoryIDOCSizeStr.length()-1));
				char maxInMemoryIDOCSizeUnit = maxInMemoryIDOCSizeStr.charAt(maxInMemoryIDOCSizeStr.length()-1);
				if (maxInMemoryIDOCSizeUnit == 'm' || maxInMemoryIDOCSizeUnit == 'M')
					maxInMemoryIDOCSize = maxInMemoryIDOCSizeInt * 1024 * 1024;
				else if (maxInMemoryIDOCSizeUnit == 'k' || maxInMemoryIDOCSizeUnit == 'K')
					maxInMemoryIDOCSize = maxInMemoryIDOCSizeInt * 1024;
				else {
					// An unknown suffix is traced and the 32 MiB default is used.
					SapConnectorUtil.traceMessage(4, 26116, 1, "MaxInMemoryBufferSize", null, null, null);
					maxInMemoryIDOCSize = DEFAULT_MAXBUFFER_SIZE;
				}
			}
			catch (Exception e2) {
				maxInMemoryIDOCSize = 0;
			}
			// Fallback: half of JvmMinHeapSize, lowered to a quarter of JvmMaxHeapSize when that
			// is smaller. Example: 256m and 400m give 128 MiB, capped to 100 MiB.
			if (maxInMemoryIDOCSize <= 0) {
				int jvmMinHeapSize = 0;
				try {
					String jvmMinHeapSizeStr = SapConnectorUtil.getConfigProp("JvmMinHeapSize").trim();
					System.err.println("new WipDataArea(): jvmMinHeapSize = " + jvmMinHeapSizeStr);
					int jvmMinHeapSizeInt = Integer.parseInt(jvmMinHeapSizeStr.substring(0, jvmMinHeapSizeStr.length()-1));
					char jvmMinHeapSizeUnit = jvmMinHeapSizeStr.charAt(jvmMinHeapSizeStr.length()-1);
					if (jvmMinHeapSizeUnit == 'm' || jvmMinHeapSizeUnit == 'M')
						jvmMinHeapSize = jvmMinHeapSizeInt * 1024 * 1024;
					else if (jvmMinHeapSizeUnit == 'k' || jvmMinHeapSizeUnit == 'K')
						jvmMinHeapSize = jvmMinHeapSizeInt * 1024;
					else {
						SapConnectorUtil.traceMessage(4, 26116, 1, "JvmMinHeapSize", null, null, null);
						maxInMemoryIDOCSize = DEFAULT_MAXBUFFER_SIZE;
						jvmMinHeapSize = 0;
					}
				}
				catch (Exception e2) {
					jvmMinHeapSize = 0;
				}
				int jvmMaxHeapSize = 0;
				try {
					String jvmMaxHeapSizeStr = SapConnectorUtil.getConfigProp("JvmMaxHeapSize").trim();
					System.err.println("new WipDataArea(): jvmMaxHeapSize = " + jvmMaxHeapSizeStr);
					jvmMaxHeapSize = Integer.parseInt(jvmMaxHeapSizeStr.substring(0, jvmMaxHeapSizeStr.length()-1));
					char jvmMaxHeapSizeUnit = jvmMaxHeapSizeStr.charAt(jvmMaxHeapSizeStr.length()-1);
					if (jvmMaxHeapSizeUnit == 'm' || jvmMaxHeapSizeUnit == 'M')
						jvmMaxHeapSize *= 1024 * 1024;
					else if (jvmMaxHeapSizeUnit == 'k' || jvmMaxHeapSizeUnit == 'K')
						jvmMaxHeapSize *= 1024;
					else {
						SapConnectorUtil.traceMessage(4, 26116, 1, "JvmMaxHeapSize", null, null, null);
						maxInMemoryIDOCSize = DEFAULT_MAXBUFFER_SIZE;
						jvmMinHeapSize = 0;
					}
				}
				catch (Exception e2) {
					jvmMaxHeapSize = 0;
				}
				
				if (jvmMinHeapSize > 0)
					maxInMemoryIDOCSize = jvmMinHeapSize / 2;
				if (jvmMaxHeapSize > 0)
					if (jvmMaxHeapSize / 4 < maxInMemoryIDOCSize)
						maxInMemoryIDOCSize = jvmMaxHeapSize / 4;
			}
			// The budget never ends below 32 MiB; e.g. a configured 16M becomes 33554432.
			if (maxInMemoryIDOCSize <= 0 || maxInMemoryIDOCSize < DEFAULT_MAXBUFFER_SIZE)
				maxInMemoryIDOCSize = DEFAULT_MAXBUFFER_SIZE;
			
			inMemoryIDOCMaxSize = maxInMemoryIDOCSize;
		}
		
		/**
		 * Values below 1 are ignored, keeping at least one unit of parse-ahead.
		 */
		public void setMaxParseAhead(int maxParseAhead)
		{
			if (maxParseAhead >= 1)
				this.maxParseAhead = maxParseAhead;
		}
	
		/**
		 * Maps the entry under its message id and appends it at idxFree as committed but not yet
		 * confirmed.
		 */
		public synchronized void updateForCommit(WipDataEntry wipDataEntry)
		{
			put(wipDataEntry.msgId, wipDataEntry);
	
			int inMemoryIDOCArrayLen = inMemoryIDOCArray.length;
			// When the array is full, archived slots before idxParsed are reclaimed: with fewer
			// than shiftSize of them the array grows by expandSize, otherwise live entries move to
			// the front in place. Example for length 1024: shiftSize 128, expandSize 512;
			// idxParsed 50 gives a 1536-slot array, idxParsed 300 keeps 1024 slots and leaves
			// idxFree at 724.
			if (idxFree == inMemoryIDOCArrayLen)
			{
				int shiftSize = inMemoryIDOCArrayLen / 8;
				if (shiftSize < 128)
					shiftSize = 128;
				int expandSize = inMemoryIDOCArrayLen / 2;
				if (expandSize < 512)
					expandSize = 512;
	
				if (idxParsed < shiftSize)
				{
					WipDataEntry[] expandedArray = new WipDataEntry[inMemoryIDOCArrayLen + expandSize];
					System.arraycopy(inMemoryIDOCArray, idxParsed, expandedArray, 0, idxFree-idxParsed);
					inMemoryIDOCArray = expandedArray;
				}
				else
				{
					System.arraycopy(inMemoryIDOCArray, idxParsed, inMemoryIDOCArray, 0, idxFree-idxParsed);
				}
				// All indices shift by the same amount so every region keeps its boundaries.
				idxConfirmed = idxConfirmed - idxParsed;
				idxCommitted = idxCommitted - idxParsed;
				idxFree = idxFree - idxParsed;
				idxParsed = 0;
			}
	
			inMemoryIDOCArray[idxFree] = wipDataEntry;
			idxFree++;
		}
	
		/**
		 * Moves a committed entry to the end of the confirmed region by swapping it with the entry
		 * at idxCommitted, so confirms may arrive in any order; an entry not found there only goes
		 * through the memory step below.
		 */
		public synchronized void updateForConfirm(WipDataEntry wipDataEntry)
		{
			int idx = idxCommitted;
			for(; idx < idxFree; idx++)
				if (wipDataEntry.msgId.equals(inMemoryIDOCArray[idx].msgId))
					break;
			if (idx < idxFree)
			{
				if (idx == idxCommitted)
				{
					idxCommitted++;
				}
				else
				{
					inMemoryIDOCArray[idx] = inMemoryIDOCArray[idxCommitted];
					inMemoryIDOCArray[idxCommitted] = wipDataEntry;
					idxCommitted++;
				}
				
				// The confirmed region was empty before this call, so a parser waiting in
				// getWorkUnitForParsing can now go on.
				if (idxCommitted == idxConfirmed + 1)
					this.notifyAll();		// wakeup getWorkUnitForParsing
			}
	
			// Data stays in memory when it has at least 5,000,000 characters or fits the budget at
			// two bytes per character; otherwise it is dropped and reloaded from the event queue
			// when parsed. Kept buffers under 1,000,000 characters are rebuilt as a new
			// CxListBuffer from their text.
			if (wipDataEntry.data.length() >= 5000000 || inMemoryIDOCSize + wipDataEntry.data.length()*2 < inMemoryIDOCMaxSize)
			{
				if (wipDataEntry.data.length() < 1000000)
				{
					CxListBuffer cxListBufferNew = new CxListBuffer(wipDataEntry.data.toString());
					wipDataEntry.data = cxListBufferNew;
				}
	
				inMemoryIDOCSize += wipDataEntry.data.length() * 2 + 128;
			}
			else
				wipDataEntry.data = null;
		}
			
		/**
		 * Removes both map keys, takes the entry out of the parsing region by shifting earlier
		 * entries up one slot and advancing idxParsed, then releases its memory charge. Example:
		 * region [2,5) with the entry at 4: slots 3 and 2 move to 4 and 3, idxParsed becomes 3 and
		 * slot 2 is cleared.
		 */
		public synchronized void updateForArchive(WipDataEntry wipDataEntry)
		{
			if (wipDataEntry.tid != null)
				inMemoryIDOCInfo.remove(wipDataEntry.tid);
			inMemoryIDOCInfo.remove(wipDataEntry.msgId);
	
			int idx = idxParsed;
			for(; idx < idxConfirmed; idx++)
				if (wipDataEntry.msgId.equals(inMemoryIDOCArray[idx].msgId))
					break;
			if (idx < idxConfirmed)
			{
				if (idx == idxParsed)
					idxParsed++;
				else
				{
					for(int idxToShift = idx; idxToShift > idxParsed; idxToShift--)
						inMemoryIDOCArray[idxToShift] = inMemoryIDOCArray[idxToShift-1];
					idxParsed++;
				}
				inMemoryIDOCArray[idxParsed-1] = null;
			}
			
			// Subtracts the same amount updateForConfirm or updateWipDataEntryData charged, then
			// releases the data.
			if (wipDataEntry.data != null)
			{
				int len = wipDataEntry.data.length();
				inMemoryIDOCSize -= len * 2 + 128;
				wipDataEntry.data = null;
			}
	
			if (wipDataEntry.data != null)
			{
				int len = wipDataEntry.data.length();
				inMemoryIDOCSize -= len * 2 + 128;
				wipDataEntry.data = null;
			}
		}

		/**
		 * Hands out units in sequence order: it first continues the current IDOC through
		 * nextBOToParse, otherwise takes the next confirmed entry and creates its units. It blocks
		 * while the parse-ahead limit is reached and while nothing is confirmed; the 10-second
		 * wait re-checks each condition even without a notify.
		 */
		public synchronized ALEWorkUnitImpl getWorkUnitForParsing()
		{
			while (cntParseAhead >= maxParseAhead)
			{
				try {
					this.wait(10000);
				} catch (InterruptedException e) {}
			}
			
			// Counted before the possible wait below, so the slot stays taken while waiting for a
			// confirmed entry.
			cntParseAhead++;
	
			if (nextBOToParse != -1)
			{
				// The IDOC being parsed is the entry most recently moved into the parsing region.
				WipDataEntry wipDataEntry = inMemoryIDOCArray[idxConfirmed-1];
				ALEWorkUnitImpl aleWorkUnit = wipDataEntry.workUnits[nextBOToParse];
	
				nextBOToParse++;
				if (nextBOToParse >= wipDataEntry.totalNumBOs)
					nextBOToParse = -1;
	
				return aleWorkUnit;
			}
	
			while (idxConfirmed == idxCommitted)
			{
				try {
					this.wait(10000);
				} catch (InterruptedException e) {}
			}
	
			WipDataEntry wipDataEntry = inMemoryIDOCArray[idxConfirmed];
			idxConfirmed++;
	
			{
				// Each unit links to its predecessor so initialize can find where the previous BO
				// ended.
				wipDataEntry.workUnits = new ALEWorkUnitImpl[wipDataEntry.totalNumBOs];
				for(int i=0;i<wipDataEntry.totalNumBOs;i++)
				{
					ALEWorkUnitImpl aleWorkUnit = new ALEWorkUnitImpl();
					aleWorkUnit.workUnitSeq = i;
					aleWorkUnit.wipDataEntry = wipDataEntry;
					aleWorkUnit.prevWorkUnit =
						(i==0) ? null : wipDataEntry.workUnits[i-1];
					wipDataEntry.workUnits[i] = aleWorkUnit;
				}
			}
	
			ALEWorkUnitImpl aleWorkUnit = wipDataEntry.workUnits[0];
	
			// A single-BO IDOC is finished after its first unit, so the cursor goes straight back
			// to -1.
			nextBOToParse = 1;
			if (nextBOToParse >= wipDataEntry.totalNumBOs)
				nextBOToParse = -1;
	
			return aleWorkUnit;
		}
	
		/**
		 * Returns units in the same order as parsing, walking the entry at idxParsed, and returns
		 * null without waiting when the parsing region is empty; that entry leaves idxParsed only
		 * when updateForArchive removes it.
		 */
		public synchronized ALEWorkUnitImpl getWorkUnitForPosting()
		{
			ALEWorkUnitImpl aleWorkUnit;
			WipDataEntry wipDataEntry;
	
			if (nextBOToPost != -1)
			{
				wipDataEntry = inMemoryIDOCArray[idxParsed];
				aleWorkUnit = wipDataEntry.workUnits[nextBOToPost];
	
				nextBOToPost++;
			}
			else
			{
				if (idxParsed == idxConfirmed)
				{
					return null;
				}
				
				wipDataEntry = inMemoryIDOCArray[idxParsed];
				aleWorkUnit = wipDataEntry.workUnits[0];
	
				nextBOToPost = 1;
			}
	
			if (nextBOToPost >= wipDataEntry.totalNumBOs)
				nextBOToPost = -1;
	
			// Frees a parse-ahead slot; notifyAll fires only when the count reaches 0, otherwise
			// waiting parsers wake on their 10-second timeout.
			cntParseAhead--;
			if (cntParseAhead == 0)
				this.notifyAll();
	
			return aleWorkUnit;
		}
	
		/**
		 * Restarts an IDOC whose posting stopped part way; returns false unless it is still
		 * confirmed and unparsed. It moves into the parsing region and its units are rebuilt and
		 * initialized, so its data must be loaded. boStatuses has one letter per posted unit, S, F
		 * or U giving status 1, 2 or 3, and those units count as parsed. Example: 5 BOs and SSF
		 * give units 0 to 2 statuses 1, 1, 2 and nextBOToParse 3.
		 */
		public synchronized boolean recoverWorkUnits(WipDataEntry wipDataEntry, StringBuffer boStatuses)
		{
			int lastStatusIdx = boStatuses.length()-1;
			
			int idx = idxConfirmed;
			for(; idx < idxCommitted; idx++)
				if (wipDataEntry.msgId.equals(inMemoryIDOCArray[idx].msgId))
					break;
			if (idx >= idxCommitted)
				return false;
	
			if (idx > idxConfirmed)
			{
				inMemoryIDOCArray[idx] = inMemoryIDOCArray[idxConfirmed];
				inMemoryIDOCArray[idxConfirmed] = wipDataEntry;
			}
	
			idxConfirmed++;
			
			{
				wipDataEntry.workUnits = new ALEWorkUnitImpl[wipDataEntry.totalNumBOs];
				for(int i=0;i<wipDataEntry.totalNumBOs;i++)
				{
					ALEWorkUnitImpl aleWorkUnit = new ALEWorkUnitImpl();
					aleWorkUnit.workUnitSeq = i;
					aleWorkUnit.wipDataEntry = wipDataEntry;
					aleWorkUnit.prevWorkUnit =
						(i==0) ? null : wipDataEntry.workUnits[i-1];
					wipDataEntry.workUnits[i] = aleWorkUnit;
				}
			}
	
			for(int i=0; i < wipDataEntry.totalNumBOs; i++)
			{
				ALEWorkUnitImpl aleWorkUnit = wipDataEntry.workUnits[i];
				
				aleWorkUnit.initialize();
	
				if (i <= lastStatusIdx)
				{
					char c = boStatuses.charAt(i);
					if (c == 'S')
						aleWorkUnit.setStatus(1);
					else if (c == 'F')
						aleWorkUnit.setStatus(2);
					else if (c == 'U')
						aleWorkUnit.setStatus(3);
					aleWorkUnit.parsingDone = true;
				}
			}
	
			nextBOToParse = lastStatusIdx+1;
			if (nextBOToParse >= wipDataEntry.totalNumBOs)
				nextBOToParse = -1;
	
			return true;
		}
	
		/**
		 * Swaps the entry's data and moves the memory charge with it; a null on either side
		 * charges or refunds nothing for that side.
		 */
		public synchronized void updateWipDataEntryData(WipDataEntry wipDataEntry, CxListBuffer data)
		{
			if (wipDataEntry.data != null)
				inMemoryIDOCSize -= wipDataEntry.data.length() * 2 + 128;
			if (data != null)
				inMemoryIDOCSize += data.length() * 2 + 128;
			wipDataEntry.data = data;
		}
	
		/**
		 * Set once the first instance has rebuilt the area; later instances skip recovery.
		 */
		private boolean recoveryDoneFlag = false;
	
		public synchronized boolean isRecoveryDone()
		{
			return recoveryDoneFlag;
		}
	
		/**
		 * Not synchronized itself; it runs inside doWipDataAreaRecovery, which the constructor
		 * calls while holding the area's monitor.
		 */
		public void setRecoveryDone()
		{
			recoveryDoneFlag = true;
		}
	}


	/**
	 * The shared singleton area, the same object for every instance.
	 */
	private WipDataArea wipData;
	/**
	 * Recovery log; donePostingWorkUnit records posted BO statuses in it and recovery reads them
	 * back.
	 */
	MQEventRecovery recEvent;

	/**
	 * Rebuilds the area after a restart: WIP queue messages give the tids that were created, event
	 * queue messages give committed IDOC data, and the recovery log gives the statuses of an IDOC
	 * whose posting was interrupted. The caller holds the area's monitor, and the check below
	 * stops a second run.
	 */
	private void doWipDataAreaRecovery(WipDataArea wipData) throws JMSException, Exception
	{
		traceMethodEntry("doWipDataAreaRecovery");
		SapConnectorUtil.traceMessage(4, 29055, 1, 
				"ALEPersistentStorage", "doWipDataAreaRecovery", null, null);
	
		if (wipData.isRecoveryDone())
			return;

		// Create Connection
		createSession();

		WipDataEntry wipDataEntry = null;
		TextMessage textMessage = null;
		QueueBrowser  queueBrowser = null;
		CxListBuffer  cxListBufferNew  = null;
		Enumeration enumeration;

		// Browse Wip queue
		queueBrowser =  createQueueBrowser(getWipQueue());
		// Each WIP message's correlation id is a tid; these start as CREATED.
		for( enumeration = queueBrowser.getEnumeration(); enumeration.hasMoreElements(); )
		{
			textMessage = (TextMessage) enumeration.nextElement();
			wipDataEntry = new WipDataEntry();
			wipDataEntry.tid = textMessage.getJMSCorrelationID();
			wipDataEntry.status = "CREATED";
			if (wipDataEntry.tid != null)
				wipData.put(wipDataEntry.tid, wipDataEntry);
			}
		queueBrowser.close();

		// Browse Event Queue
		queueBrowser =  createQueueBrowser(getEventQueue());
		TextMessage[] tmArr;
		for( enumeration = queueBrowser.getEnumeration(); enumeration.hasMoreElements(); )
		{
			textMessage = (TextMessage) enumeration.nextElement();
			// The texts of the messages returned for each browsed message are joined into one IDOC
			// buffer.
			tmArr = browseMessagesUsingTextMessage(getEventQueue(), textMessage);
			if (tmArr == null)
				continue;
	
			cxListBufferNew = new CxListBuffer(MAX_JMS_MESSAGE_SIZE);
			for(int tmIdx=0; tmIdx < tmArr.length; tmIdx++)
				cxListBufferNew.append(tmArr[tmIdx].getText());
	
			int numBOs = 0;
			String msgId = tmArr[0].getJMSMessageID();
			String tid = tmArr[0].getJMSCorrelationID();
			// Without a correlation id the message id serves as the tid.
			if (tid == null)
				tid = msgId;
	
			if (cxListBufferNew != null)
			{
				// Counts BOs by closing tags; e.g. two </EndBO> tags give numBOs 2.
				for(int pos = cxListBufferNew.indexOf("</EndBO>"); pos >= 0;
					pos = cxListBufferNew.indexOf("</EndBO>", pos+"</EndBO>".length()))
				{
					numBOs++;
				}
			}
	
			// A message without BO tags is logged and skipped.
			if (tid == null || numBOs == 0)
			{
				SapConnectorUtil.logMessage(26099, 6, tid, null, null, null);
				continue;
			}
	
			wipDataEntry = wipData.get(tid);
			// A tid still in the WIP queue was committed but not confirmed, so it is only
			// re-committed and waits for onConfirm; other IDOCs are committed and confirmed at
			// once and become ready for parsing.
			if (wipDataEntry != null)
			{
				wipDataEntry.status = "EXECUTED";
				wipDataEntry.data = cxListBufferNew;
				wipDataEntry.msgId = msgId;
				wipDataEntry.totalNumBOs = numBOs;
				wipDataEntry.processingStatus = "unknown";
				wipData.updateForCommit(wipDataEntry);
			}
			else
			{
				wipDataEntry = new WipDataEntry();
				wipDataEntry.tid = tid;
				wipDataEntry.status = "EXECUTED";
				wipDataEntry.data = cxListBufferNew;
				wipDataEntry.msgId = msgId;
				wipDataEntry.totalNumBOs = numBOs;
				wipDataEntry.processingStatus = "unknown";
				if (wipDataEntry.tid != null)
					wipData.put(wipDataEntry.tid, wipDataEntry);
				wipData.updateForCommit(wipDataEntry);
				wipData.updateForConfirm(wipDataEntry);
			}
		}
		queueBrowser.close();
	
		StringBuffer boStatusesForRecovery = new StringBuffer();
		// Returns the message id the log refers to and fills one status letter per posted unit;
		// the last letter belongs to the latest unit posted.
		String msg_idoc = recEvent.getMessageIdAndBOStatus(boStatusesForRecovery);
		int recoverBOStatusIdx = boStatusesForRecovery.length()-1;
	
		wipDataEntry = null;
		if (msg_idoc != null)
		{
			wipDataEntry = wipData.get(msg_idoc);
			// The log is cleared when its IDOC is unknown or the letter count does not fit its BO
			// count, e.g. 4 letters for a 3-BO IDOC.
			if (wipDataEntry == null || wipDataEntry.totalNumBOs == 0 || recoverBOStatusIdx < 0 || recoverBOStatusIdx >= wipDataEntry.totalNumBOs) {
				recEvent.ClearRecoveryLog();
				wipDataEntry = null;
			}
		}

		if (wipDataEntry != null)
		{
			if (wipData.recoverWorkUnits(wipDataEntry, boStatusesForRecovery))
			{
				char recStatus = boStatusesForRecovery.charAt(recoverBOStatusIdx);
				// Only when the log ends at the last BO is the IDOC finished here: a failed or
				// unsubscribed last unit is reported, then the IDOC is archived; otherwise the
				// remaining units go through normal parsing and posting.
				if (recoverBOStatusIdx == wipDataEntry.totalNumBOs-1)
				{
					SapConnectorUtil.logMessage(
						26077, 6,
						wipDataEntry.msgId, wipDataEntry.tid, null, null);

					ALEWorkUnitImpl aleWorkUnit = wipDataEntry.workUnits[recoverBOStatusIdx];

					try
					{
						if (recStatus == 'F')
						{
							String errMessage = SapConnectorUtil.generateMessage(
								26101, 2, wipDataEntry.tid, null, null, null);
							SapConnectorUtil.logMessage(errMessage);
							wipDataEntry.processingStatus = "fail";
							wipDataEntry.errorMessage = errMessage;
							createMessage(getErrorQueue(), wipDataEntry.tid, wipDataEntry.status,
								wipDataEntry.processingStatus, null, errMessage, null);
						}
						else if (recStatus == 'U')
						{
							String errMessage = SapConnectorUtil.generateMessage(
								26102, 2, wipDataEntry.tid, null, null, null);
							SapConnectorUtil.logMessage(errMessage);
							wipDataEntry.processingStatus = "unsubscribed";
							wipDataEntry.errorMessage = errMessage;
							if (getUnsubQueue() != null)
							{
								String boString = aleWorkUnit.getBOString() + "<EndBO>" + aleWorkUnit.getBOName() + "</EndBO>";
								createMessage(getUnsubQueue(), wipDataEntry.tid, wipDataEntry.status,
									wipDataEntry.processingStatus, null, errMessage, boString);
							}
						}
					}
					catch (Exception e) {
						// Reporting failures are only logged, so the archive step below still
						// runs.
						SapConnectorUtil.logMessage(26020, 6,
								"ALEPersistentStorage.doWipDataAreaRecovery()", e.getMessage(), null, null);
                    } catch (Throwable t) {
						SapConnectorUtil.logMessage(26020, 6,
								"ALEPersistentStorage.doWipDataAreaRecovery()", t.getMessage(), null, null);
                    }

					// Archive the workunit
					onArchive(wipDataEntry.workUnits[recoverBOStatusIdx]);
				}
			}
		}

		// Reached only when nothing threw, so a failed recovery is tried again by the next
		// constructor.
		wipData.setRecoveryDone();
		traceMethodExit("doWipDataAreaRecovery");
	}

	private static void traceMethodEntry(String methodName) {
		SapConnectorUtil.traceMessage(4, 29055, 1, 
			"ALEPersistentStorage", methodName, null, null);
	}
	
	private static void traceMethodExit(String methodName) {
		SapConnectorUtil.traceMessage(4, 29056, 1, 
			"ALEPersistentStorage", methodName, null, null);
	}

	/**
	 * Attaches the shared area and recovery log; while the flag is unset, the constructor runs
	 * recovery under the area's monitor and starts an EventQueueMonitor on this instance, and
	 * instances built after the flag is set skip both.
	 */
	public ALEPersistentStorage() {
		traceMethodEntry("ALEPersistentStorage");
		SapConnectorUtil.traceMessage(4, 29055, 1,
			"ALEPersistentStorage", "Constructor", null, null);

		wipData = WipDataArea.getWipDataArea();
		if(recEvent == null)
		{
			try
			{
				recEvent = MQEventRecovery.getMQEventRecovery();
			}
			catch (IOException e)
			{
				// A failed lookup of the recovery log is only logged, leaving recEvent null.
				SapConnectorUtil.logMessage(26020, 6, 
					"ALEPersistentStorage.<init>()", e.getMessage(), null, null);
			}
		}

		if (wipData.isRecoveryDone() == false)
		{
			try {
				synchronized(wipData) {
					doWipDataAreaRecovery(wipData);
					new EventQueueMonitor(this);
					}
			} catch (Exception e) {
			    // Recovery errors are printed and not rethrown, so construction still completes.
			    e.printStackTrace(System.err);
				}
		}
		traceMethodEntry("ALEPersistentStorage");
	}

	/** 
	 * Records a BO processing error for the given TID.
	 * @param errorMessage the error text
	 */ 
	public void onBOProcessingError(String tid, String errorMessage) throws JMSException, Exception
	{
		SapConnectorUtil.traceMessage(4, 29055, 1, 
				"ALEPersistentStorage", "onBOProcessingError", null, null);
	
		WipDataEntry wipDataEntry = wipData.get(tid);
		// Unknown tids are ignored; a known one gets an error-queue message carrying the entry's
		// current status.
		if (wipDataEntry != null)
		{
			wipDataEntry.processingStatus = STATUS_NODATA;
			wipDataEntry.errorMessage = errorMessage;
			createMessage(getErrorQueue(), tid, wipDataEntry.status,
				wipDataEntry.processingStatus, null, errorMessage, null);
		}
		
		traceMethodExit("onBOProcessingError");
	}

	/** 
	 * Checks whether an IDOC has been seen; registers it as "CREATED" if not.
	 * @param tid the Transaction ID 
	 * @return the status of the TID
	 */ 
	public String onCheckTID(String tid) throws JMSException, Exception
	{
		SapConnectorUtil.traceMessage(4, 29055, 1, 
				"ALEPersistentStorage", "onCheckTID", null, null);

		WipDataEntry wipDataEntry = wipData.get(tid);
		// First sight of a tid: the CREATED entry is recorded in memory and in the WIP queue,
		// where recovery finds it after a restart. Later calls return the current status, e.g.
		// EXECUTED after onCommit.
		if (wipDataEntry == null)
		{
			wipDataEntry = new WipDataEntry();
			wipDataEntry.tid = tid;
			wipDataEntry.status = "CREATED";
			wipDataEntry.processingStatus = "unknown";
			wipData.put(tid, wipDataEntry);
			
			createMessage(getWipQueue(), tid, wipDataEntry.status, wipDataEntry.processingStatus, null, null, null);
		}

		traceMethodExit("onCheckTID");
		return wipDataEntry.status;
	}

	/** 
	 * Stores the data of a TID.
	 * @param  dataBuf  the xml data
	 * @param  tid   the correlation ID
	 */ 
	public void updateWipMessage(String tid, CxListBuffer dataBuf, 
		int totalNumBOs) throws Exception
	{
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "updateWipMessage", null, null);
		
		WipDataEntry wipDataEntry = wipData.get(tid);
		if (wipDataEntry != null)
		{
			// A null buffer leaves the entry unchanged; totalNumBOs decides how many units
			// initialize later cuts from the data.
			if (dataBuf != null)
			{
				wipDataEntry.data = dataBuf;
				wipDataEntry.totalNumBOs = totalNumBOs;
			}
		}
		else {
		    // Thrown when onCheckTID never registered the tid.
		    throw new Exception(SapConnectorUtil.generateMessage(30006, 
		            6, "ALEPersistentStorage.updateWipMessage()", tid, "WipDataArea", null));
		}
		
		traceMethodExit("updateWipMessage");
	}

	/** 
	 * Marks the TID as executed and writes its data to the event queue.
	 * @param tid the correlationID
	 */ 
	public void onCommit(String tid) throws JMSException, Exception
	{
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "onCommit", null, null);
		
		WipDataEntry wipDataEntry = wipData.get(tid);
		if (wipDataEntry != null)
		{
			// The whole commit runs under the entry's monitor, so an onConfirm waiting on it sees
			// EXECUTED only after the event message is sent, the session committed and the entry
			// appended.
			synchronized(wipDataEntry)
			{
				wipDataEntry.status = "EXECUTED";
				wipDataEntry.processingStatus = "unknown";

				// The returned message id becomes the entry's second key and identifies its event
				// queue messages later; without data an error message is sent and msgId stays
				// unset.
				if (wipDataEntry.data != null)
					wipDataEntry.msgId = createMessageMP(getEventQueue(), wipDataEntry.tid, wipDataEntry.status, 
						"unknown", null, null, wipDataEntry.data, MAX_JMS_MESSAGE_SIZE);
				else
				{
					SapConnectorUtil.logMessage(26099, 6, null, null, null, null);
					createMessage(getErrorQueue(), wipDataEntry.tid,
						STATUS_NODATA, "unknown", null, "The message does not contain data.", null);
				}

				commitSession();

				if (wipDataEntry != null)
					wipData.updateForCommit(wipDataEntry);

				wipDataEntry.notify();	// wake up onConfirm
			}
		}
		else {
		    throw new Exception(SapConnectorUtil.generateMessage(30006, 
		            6, "ALEPersistentStorage.onCommit()", tid, "WipDataArea", null));
		}
		
		traceMethodExit("onCommit");
	}

	/** 
	 * Waits until the TID is executed or rolled back, then removes it from the WIP queue.
	 * @param tid the correlationID
	 */ 
	public void onConfirm(String tid) throws JMSException, Exception
	{
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "onConfirm", null, null);
		
		WipDataEntry wipDataEntry = wipData.get(tid);
		if (wipDataEntry != null)
		{
			// Waits in 60-second steps until onCommit or onRollback changes the status; wait
			// releases the monitor so they can run.
			synchronized(wipDataEntry)
			{
				final int WAIT_INTERVAL = 60000;
				while (!wipDataEntry.status.equals("EXECUTED")
						&& !wipDataEntry.status.equals("ROLLBACK"))
				{
					try {
						wipDataEntry.wait(WAIT_INTERVAL);
					} catch (InterruptedException e) {}
				}

				// The WIP queue message is received in both outcomes; the session is committed
				// only when one was received.
				if (receiveMessage(getWipQueue(), tid) != null)
					commitSession();

				// A rolled-back tid is forgotten by removing its map key.
				if (wipDataEntry.status.equals("ROLLBACK"))
				{
					wipData.remove(tid);
					return;
				}

				// Only entries with data enter the parsing queue; updateForConfirm takes the
				// area's lock while this thread holds the entry's lock.
				if (wipDataEntry.data != null)
					wipData.updateForConfirm(wipDataEntry);
			}
		}
		else {
		    throw new Exception(SapConnectorUtil.generateMessage(30006, 
		            6, "ALEPersistentStorage.onConfirm()", tid, getWipQueue().getQueueName(), null));
		}
		
		traceMethodExit("onConfirm");
	}

	/** 
	 * Marks the TID as rolled back and drops its data.
	 * @param tid the correlationID
	 */ 
	public void onRollback(String tid)
	{
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "onRollback", null, null);
		
		WipDataEntry wipDataEntry = wipData.get(tid);

		if (wipDataEntry != null)
		{
			// Runs under the entry's monitor and notifies it, waking an onConfirm blocked on this
			// tid.
			synchronized(wipDataEntry)
			{
				wipDataEntry.status = "ROLLBACK";
				wipDataEntry.data = null;

				wipDataEntry.notify();
			}
		}
		traceMethodExit("onRollback");
	}

	/** 
	 * Called when a workUnit is done
	 */ 
	public void onArchive(ALEWorkUnit wu) throws JMSException, Exception
	{
		// Finishes an IDOC: receives its event queue messages, reuses the in-memory data or
		// rebuilds it from those messages, and resends it to the queue chosen by the given unit's
		// status together with the IDOC and per-BO status strings. It then frees the area slot,
		// clears the recovery log and commits the session; when no event messages are found it
		// throws.
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "onArchive", null, null);
		
		ALEWorkUnitImpl workUnit = (ALEWorkUnitImpl) wu;

		WipDataEntry wipDataEntry = workUnit.getWipDataEntry();
		String tid = wipDataEntry.tid;

		String boProcessingStatus = ALEWorkUnitImpl.getBOProcessingStatus(wipDataEntry);
		String idocProcessingStatus = ALEWorkUnitImpl.getIDOCProcessingStatus(wipDataEntry);

		TextMessage[] tmArr = receiveMessagesUsingMessageID(getEventQueue(), wipDataEntry.msgId);

		CxListBuffer data = wipDataEntry.data;
		if (wipDataEntry != null && tmArr != null && tmArr.length > 0)
		{
			// serialize text from all text messages
			if (data == null)
			{
				data = new CxListBuffer(MAX_JMS_MESSAGE_SIZE);
				for(int i=0; i<tmArr.length; i++)
				{
					data.append(tmArr[i].getText());
					tmArr[i] = null;
				}
			}

			// Status 6 puts the IDOC back on the event queue marked notactive; 1 and 4 go to the
			// archive queue, 3 to the unsubscribe queue, and every other code, 0 and 2 included,
			// to the error queue.
			if (workUnit.getStatus() == 6) {
				SapConnectorUtil.traceMessage(5, 26115, 1, "EVENT_QUEUE", getStatusAsString(workUnit.getStatus()), null, null);
			    createMessageMP(getEventQueue(), tid, "notactive", idocProcessingStatus, boProcessingStatus, null, data, MAX_JMS_MESSAGE_SIZE);
			}
			else if (workUnit.getStatus() == 1 || workUnit.getStatus() == 4) {
				SapConnectorUtil.traceMessage(5, 26115, 1, "ARCHIVE_QUEUE", getStatusAsString(workUnit.getStatus()), null, null);
				createMessageMP(getArchiveQueue(), tid, wipDataEntry.status,
						idocProcessingStatus, boProcessingStatus, null, data, MAX_JMS_MESSAGE_SIZE);
			}
			else if (workUnit.getStatus() == 3)
			{	
				SapConnectorUtil.traceMessage(5, 26115, 1, "UNSUBSCRIBE_QUEUE", getStatusAsString(workUnit.getStatus()), null, null);
				createMessageMP(getUnsubQueue(), tid, wipDataEntry.status,
					idocProcessingStatus, boProcessingStatus, null, data, MAX_JMS_MESSAGE_SIZE);
		    } else{
		    	SapConnectorUtil.traceMessage(5, 26115, 1, "ERROR_QUEUE", getStatusAsString(workUnit.getStatus()), null, null);
		    	createMessageMP(getErrorQueue(), tid, wipDataEntry.status,
						idocProcessingStatus, boProcessingStatus, null, data, MAX_JMS_MESSAGE_SIZE);
		    }
			// Frees the array slot and memory charge and removes both map keys.
			wipData.updateForArchive(wipDataEntry);

			// With the log cleared, a restart does not try to resume this IDOC.
			recEvent.ClearRecoveryLog();
			commitSession();
			SapConnectorUtil.traceMessage(4, 30015, 2, tid, null, null, null);
		} else {
		    throw new Exception(SapConnectorUtil.generateMessage(30006, 
		            6, "ALEPersistentStorage.onArchive()", tid, getEventQueue().getQueueName(), null));
		}
		
		traceMethodExit("onArchive");
	}

	/**
	 * Codes other than 1, 2, 3, 4 and 6, including 0, map to STATUS_RAW.
	 */
	public String getStatusAsString(int status) {
		if (6 == status)
			return "STATUS_CONNECTOR_NOTACTIVE";
		else if (1 == status)
			return "STATUS_SUCCESS";
		else if (2 == status)
			return "STATUS_FAIL_FORMATTER";
		else if (3 == status)
			return "STATUS_FAIL_SUBSCRIPTION";
		else if (4 == status)
			return "STATUS_FORMATTED_SUCCESS";
		
		return "STATUS_RAW";
	}
	
	/** 
	 * Limits how many work units may be parsed ahead of posting.
	 */ 
	public void notifyPollQuantity(int pollQuantity)
	{
		// Allows twice the poll quantity of units parsed ahead; e.g. 10 gives 20, while 0 is
		// ignored by setMaxParseAhead.
		wipData.setMaxParseAhead(2 * pollQuantity);
	}

	/** 
	 * Returns the next workUnit available for parsing
	 */ 
	public ALEWorkUnit getWorkUnitForParsing() throws JMSException, Exception
	{
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "getWorkUnitForParsing", null, null);

		ALEWorkUnitImpl workUnit = wipData.getWorkUnitForParsing();
		WipDataEntry wipDataEntry = workUnit.getWipDataEntry();
		// Data dropped by updateForConfirm is reloaded by browsing the event queue, and
		// updateWipDataEntryData restores the memory charge.
		if (wipDataEntry.data == null)
		{
			TextMessage[] tmArr = browseMessagesUsingMessageID(getEventQueue(),	wipDataEntry.msgId);

			// serialize text from all text messages
			CxListBuffer cxListBufferNew = new CxListBuffer(MAX_JMS_MESSAGE_SIZE);
			for(int i=0; i < tmArr.length; i++)
			{
				cxListBufferNew.append(tmArr[i].getText());
				tmArr[i] = null;
			}

			wipData.updateWipDataEntryData(wipDataEntry, cxListBufferNew);
		}

		// Works because the area hands out each IDOC's units in sequence, so the predecessor is
		// already initialized.
		workUnit.initialize();

		traceMethodExit("getWorkUnitForParsing");
		return workUnit;
	}

	/** 
	 * Called when a workUnit is done parsing
	 */ 
	public void doneParsingWorkUnit(ALEWorkUnit wu)
	{
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "doneParsingWorkUnit", null, null);
		
		ALEWorkUnitImpl workUnit = (ALEWorkUnitImpl) wu;
		// Wakes a poster waiting on this unit in getWorkUnitForPosting.
		workUnit.onParsingDone();
		
		traceMethodExit("doneParsingWorkUnit");
	}

	/** 
	 * Returns the next workUnit available for posting, once its parsing is done
	 */ 
	public ALEWorkUnit getWorkUnitForPosting()
	{
		SapConnectorUtil.traceMessage(4, 29055,
			1, "ALEPersistentStorage", "getWorkUnitForPosting", null, null);

		ALEWorkUnitImpl workUnit = wipData.getWorkUnitForPosting();
		// May block until the parser calls doneParsingWorkUnit for this unit; null means nothing
		// is ready.
		if (workUnit != null)
			workUnit.waitTillParsingDone();
		
		traceMethodExit("getWorkUnitForPosting");
		return workUnit;
	}

	/** 
	 * Called when a workUnit is done posting
	 */ 
	public void donePostingWorkUnit(ALEWorkUnit wu) throws Exception
	{
	    SapConnectorUtil.traceMessage(4, 29055, 1,
	            "ALEPersistentStorage", "donePostingWorkUnit", null, null);

		// update recovery log
		try {
			// Records the unit's message id, sequence and status; after a restart this log decides
			// where recovery resumes. An IOException is rethrown as a plain Exception with a
			// generated message text.
			recEvent.updateRecoveryLog(wu.getMsgId(), wu.getWorkUnitSeq(), wu.getStatus());
		} catch (IOException e) {
		    throw new Exception(SapConnectorUtil.generateMessage(26020, 
		            6, "ALEPersistentStorage.donePostingWorkUnit()", e.getMessage(), null, null));
		}
		
		traceMethodExit("donePostingWorkUnit");
	}

	public boolean isMessageIdValid(String msgId) {
		// Also true for a tid, since entries are mapped under both keys.
		return wipData.get(msgId) != null;
	}

	/**
	 * Injects an IDOC from the given event messages: it is committed and confirmed at once, so it
	 * is next in line for parsing, and it is mapped only under its message id.
	 */
	public void onManuallyAdd(String tid, String msgId, TextMessage[] tmArr) throws JMSException {
		SapConnectorUtil.traceMessage(4, 29055,
		1, "ALEPersistentStorage", "onManuallyAdd", null, null);

		// serialize text from all text messages
		CxListBuffer cxListBufferNew = new CxListBuffer(MAX_JMS_MESSAGE_SIZE);
		for(int i=0; i < tmArr.length; i++)
			cxListBufferNew.append(tmArr[i].getText());

		int numBOs = 0;
		// The BO count is the number of </EndBO> tags.
		for(int pos = cxListBufferNew.indexOf("</EndBO>"); pos >= 0;
			pos = cxListBufferNew.indexOf("</EndBO>", pos+"</EndBO>".length()))
		{
			numBOs++;
		}

		WipDataEntry wipDataEntry = new WipDataEntry();
		wipDataEntry.tid = tid;
		wipDataEntry.status = "EXECUTED";
		wipDataEntry.data = cxListBufferNew;
		wipDataEntry.msgId = msgId;
		wipDataEntry.totalNumBOs = numBOs;
		wipDataEntry.processingStatus = "unknown";
		wipData.updateForCommit(wipDataEntry);
		wipData.updateForConfirm(wipDataEntry);

		traceMethodExit("onManuallyAdd");
	}

}
