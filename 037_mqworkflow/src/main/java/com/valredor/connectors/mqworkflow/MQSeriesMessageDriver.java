package com.valredor.connectors.mqworkflow;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.resmng.CreateResourceException;
import com.valredor.connectors.mqworkflow.resmng.MQQueueManagerResourceFactory;
import com.valredor.connectors.mqworkflow.resmng.MQQueueResourceFactory;
import com.valredor.connectors.mqworkflow.resmng.ResourcePool;
import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * MQSeriesMessageDriver is a Singleton class that handles the details of
 * retrieving the next available workflow message from the inbound queue or from
 * an earlier execution of the connector that did not complete processing of
 * that message before aborting, as well as messages that arrived after that
 * connector aborted and keeping that record up to date.
 * <p>
 * For each message, the inbound queue manager, inbound queue, and in-progress
 * queue are used in specially synchronized ways to ensure that each message is
 * fully processed and that no message that were being processed gets
 * misplaced --- which is critical work if the connector aborts in the middle of
 * poll for business object processing.
 * <p>
 * MQSeriesMessageDriver also handles the interactions with MQSeries to send
 * response messages.
 */

public class MQSeriesMessageDriver {

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002.";

	/***********************************************************************************************
	 * Class Level Constants
	 **********************************************************************************************/

	/**
	* The default MQPutMessageOptions for MQSeries to use
	*/
	private static final MQPutMessageOptions defaultPMO =
		new MQPutMessageOptions();

	static {
		// Each put with these options gets a new MQ-generated message ID, so a reused message
		// object does not repeat the old one.
		defaultPMO.options = MQC.MQPMO_NEW_MSG_ID;
	}

	/**
	* The MQGetMessageOptions for MQSeries to use when looking for workflow
	* messages
	*/
	private static final MQGetMessageOptions requestGMO =
		new MQGetMessageOptions();

	static {
		// There is no MQGMO_WAIT, so a get on an empty queue fails at once with
		// MQRC_NO_MSG_AVAILABLE, which the callers treat as "no message". SYNCPOINT keeps every
		// get reversible until a commit or backout.
		requestGMO.options = MQC.MQGMO_CONVERT | MQC.MQGMO_SYNCPOINT;
	}

	/**
	* The MQPutMessageOptions for MQSeries to use when submitting the response
	* to a workflow message
	*/
	private static final MQPutMessageOptions responsePMO =
		new MQPutMessageOptions();

	static {
		// Puts with these options join the open unit of work, so they are committed or lost
		// together with the get in acceptMessage.
		responsePMO.options = MQC.MQPMO_SYNCPOINT;
	}

	/***********************************************************************************************
	 * Class Level Variables
	 **********************************************************************************************/

	/**
	 * The single instance of this driver
	 */
	private static MQSeriesMessageDriver instance = null;

	/***********************************************************************************************
	 * Instance Level Variables
	 **********************************************************************************************/

	/**
	 * The name of the queue manager that holds the input, in-progress, and audit
	 * queues
	 */
	private String qMgrName;

	/**
	 * The input queue manager, initialized during the invocation of
	 * {@link #init() init}
	 */
	private MQQueueManager inputQMgr = null;

	/**
	 * The input queue from where workflow messages are retrieved for processing.
	 */
	private MQQueue inputQueue = null;

	/**
	 * The queue where messages waiting for completed processing are kept. When a
	 * message is being processed, it is considered 'active' and it is kept on
	 * this queue. When the processing is complete, the message is permanently
	 * removed from this queue, which will then be empty once more.
	 */
	private MQQueue inProgressQueue = null;

	/**
	 * The file receiving MQSeries API trace output; null if none.
	 */
	private FileOutputStream traceStream = null;

	/**
	 * The message currently being processed. This will be null if there is no
	 * message being processed.
	 */
	private MQMessage inProgressMessage = null;

	/**
	 * The name of the queue to use as a reply-to queue when sending messages to
	 * workflow and that workflow should generate a response back to the
	 * connector.
	 */
	private String replyToQueueName = null;

	/**
	 * The name of the queue to use as a destination for auditing messages that
	 * indicate whether or not workflow was started and accepted the information
	 * being sent to it in a response message.
	 */
	private String auditQueueName = null;

	/**
	 * Whether messages that were previously being processed should be recovered
	 * and reprocessed rather than waiting for new messages on the input
	 * queue.
	 */
	private boolean recoverFlag = false;

	/**
	 * MQSeriesQueueManager pool
	 */
	private ResourcePool qMgrPool;

	/**
	 * MQSeriesQueue pool
	 */
	private ResourcePool queuePool;
	
	/**
	 * MQSeries connection environment (key-value pairs)
	 */
	private Hashtable envProps;
	
	/**
	 * Variable for holding the time value configured for overriding inprogress message expiration
	 */ 
	private int overrideInprogressMsgExpiry = 0 ;
	
	/***********************************************************************************************
	 * Before any methods can used, the singleton instance of this class must be
	 * initialized by invoking the {@link #init() init} method.
	 **********************************************************************************************/

	/**
	 * This class is a singleton; use {@link #getInstance() getInstance} to
	 * obtain its single instance.
	 */
	private MQSeriesMessageDriver() {
	}

	/**
	 * Initializes this driver after evaluating the configuration data to
	 * connect to MQSeries and scanning the inprogress queue. If there are
	 * any in-doubt messages (messages that were being processed during the last
	 * execution of the connector), then one of the following is done based on the
	 * action defined for the configuration property InDoubtEvents.
	 * <p>
	 * <li><code>Ignore</code> -- the in-doubt messages will be ignored and the
	 * connector will proceed with normal processing. Messages already in the input
	 * queue will be processed in their turn.
	 * <li><code>LogError</code> --- the in-doubt messages will be logged as
	 * errors.
	 * <li><code>Fail</code> --- the initialization fails.
	 * <li><code>Reprocess</code> --- the in-doubt messages will be reprocessed on
	 * the next poll. Any messages in the inputQueue will be processed after those
	 * in progress messages.
	 * 
	 * @throws ConfigurationException
	 *         Thrown if the information necessary for this driver to connect to
	 *         MQSeries and inspect the in-progress queue cannot be retrieved
	 *         through the connector. Also thrown if there are messages in the
	 *         in-progress queue and the action to take on them (see above
	 *         description) is either 'Fail' or not one of the known values.
	 */
	public void init() throws ConfigurationException {

		int currentDepth;

		// Get MQSeries information from connector configuration data, then
		// connect and open the input queue.
		qMgrName = JavaConnectorUtil.getConfigProp("MQSeriesQueueManager");
		replyToQueueName = JavaConnectorUtil.getConfigProp("ReplyToQueue");
		auditQueueName = JavaConnectorUtil.getConfigProp("AuditQueue");
		String s = JavaConnectorUtil.getConfigProp(
			"OverrideInprogressMessageExpiry");
		
		// A missing or empty value leaves the override at 0, meaning incoming message expiry is
		// kept.
		if ((s != null) && (s.length() != 0)){
			try {
				overrideInprogressMsgExpiry = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe) {
				String strMsg = Util.generateMsg(
					22001,
					6,
					new Object[] {
						"OverrideInprogressMessageExpiry",
						s,
						"an integer time in minutes OR -1 to indicate unlimited expiry" });
				throw new ConfigurationException(strMsg);
			}
		}

		try {
			envProps = configureMQEnvironment();
			configureAPITracing();
			qMgrPool = new ResourcePool(
				"QueueManagerPool",
				new MQQueueManagerResourceFactory(),
				1,
				0,
				150000);
			queuePool = new ResourcePool(
				"QueuePool",
				new MQQueueResourceFactory(),
				0,
				0,
				150000);
			// A null clientId leaves envProps without a userID for the input connection.
			inputQMgr = acquireQMgr(qMgrPool, this.qMgrName, null, envProps);

			s = JavaConnectorUtil.getConfigProp("InputQueue");
			// A missing InputQueue only logs, leaving both the input and in-progress queues null.
			// The in-doubt scan is then skipped, and getNextMessage always returns null.
			if (s == null || s.length() <= 0) {
				Util.generateAndLogMsg(33000, 4, new Object[] {
					"InputQueue" });
			} else {

				inputQueue =
					acquireQueue(
						queuePool,
						inputQMgr,
						null,
						s,
						MQC.MQOO_INPUT_SHARED);

				String inProgressQueueName =
					JavaConnectorUtil.getConfigProp("InProgressQueue");
				// Only null is rejected here. An empty name is passed on to the queue pool.
				if (inProgressQueueName == null) {
					String msg =
						Util.generateMsg(
							22000,
							6,
							new Object[] { "InProgressQueue" });
					throw new ConfigurationException(msg);
				}
				inProgressQueue =
					acquireQueue(
						queuePool,
						inputQMgr,
						null,
						inProgressQueueName,
						MQC.MQOO_INPUT_SHARED | MQC.MQOO_OUTPUT | MQC.MQOO_INQUIRE);

				try {
					currentDepth = inProgressQueue.getCurrentDepth();
				} catch (MQException ex) {
					s =
						Util.generateMsg(
							40002,
							6,
							new Object[] {
								Util.describe(inProgressQueue),
								describeException(ex)});
					throw new ConfigurationException(s);
				}

				// InDoubtEvents is read only when the in-progress queue holds messages, so an
				// invalid value goes unreported while the queue is empty.
				if (currentDepth > 0) {
					String actionOnInDoubtEvents =
						JavaConnectorUtil.getConfigProp("InDoubtEvents");
					// Comparing from the literal handles a missing property, which falls to the
					// last branch and fails initialization.
					if ("Ignore".equals(actionOnInDoubtEvents)) {
						Util.traceInfo(
							this,
							"Ignoring "
								+ currentDepth
								+ " message(s) in queue \""
								+ Util.describe(inProgressQueue)
								+ "\".",
							3);
					} else if (
						"LogError".equals(
							actionOnInDoubtEvents)) {
						Util.generateAndLogMsg(
							32000,
							6,
							new Object[] {
								String.valueOf(currentDepth),
								Util.describe(inProgressQueue)});
					} else if (
						"Fail".equals(actionOnInDoubtEvents)) {
						s =
							Util.generateMsg(
								32000,
								6,
								new Object[] {
									String.valueOf(currentDepth),
									Util.describe(inProgressQueue)});
						throw new ConfigurationException(s);
					} else if (
						"Reprocess".equals(actionOnInDoubtEvents)) {
						Util.traceInfo(
							this,
							"Connector to reprocess "
								+ currentDepth
								+ " message(s) from queue \""
								+ Util.describe(inProgressQueue)
								+ "\" during next poll for events.",
							3);
						// getNextMessage then drains the in-progress queue before reading the
						// input queue.
						recoverFlag = true;
					} else {
						List knownActions =
							Arrays.asList(new String[] {
								"Fail",
								"Ignore",
								"LogError",
								"Reprocess" });
						s =
							Util.generateMsg(
								22001,
								6,
								new Object[] {
									"InDoubtEvents",
									actionOnInDoubtEvents,
									knownActions});
						throw new ConfigurationException(s);
					}
				}
			}

		} catch (FatalProcessingException ex) {
			// Only the message text of the fatal error is kept in the configuration failure.
			throw new ConfigurationException(ex.getMessage());
		}
	}

	/**
	 * Builds the MQSeries connection environment from the connector
	 * configuration.
	 */
	private Hashtable configureMQEnvironment() throws ConfigurationException {
		Hashtable env = new Hashtable();

		// Use client mode only
		env.put("transport", "MQSeries Client");
		String s;
		// Set client connection channel if requested
		s = JavaConnectorUtil.getConfigProp("MQSeriesChannel");
		if (s != null && s.length() > 0) {
			env.put("channel", s);
		}

		// Set port number
		s = JavaConnectorUtil.getConfigProp("MQSeriesPort");
		if (s != null && s.length() > 0) {
			try {
				Integer port = new Integer(s);
				env.put("port", port);
			} catch (NumberFormatException nfe) {
				s =
					Util.generateMsg(
						22001,
						6,
						new Object[] {
							"MQSeriesPort",
							s,
							new String("a positive integer")});
				throw new ConfigurationException(s);
			}
		}

		// Set TCP/IP connection hostname if requested
		s = JavaConnectorUtil.getConfigProp("MQSeriesHostName");
		if (s != null && s.length() > 0) {
			env.put("hostname", s);
		}

		// Set coded character set identifier (CCSID) if requested
		s = JavaConnectorUtil.getConfigProp("MQSeriesCCSID");
		if (s != null && s.length() > 0) {
			try {
				Integer CCSID = new Integer(s);
				env.put("CCSID", CCSID);
			} catch (NumberFormatException nfe) {
				s =
					Util.generateMsg(
						22001,
						6,
						new Object[] {
							"MQSeriesCCSID",
							s,
							new String("a positive integer")});
				throw new ConfigurationException(s);
			}
		}
		Util.traceInfo(
			this,
			"Set MQSeries connection environment as follows: " + env,
			5);
		return env;
	}

	/**
	 * Configure tracing of calls to MQSeries API
	 */
	private void configureAPITracing() throws ConfigurationException {
		String apiTraceLevel =
			JavaConnectorUtil.getConfigProp("MQSeriesAPITraceLevel");
		int level = 0;
		if (apiTraceLevel != null && apiTraceLevel.length() > 0) {
			try {
				level = Integer.parseInt(apiTraceLevel);
				// Values above 5 are capped. For example, 9 becomes 5, while 0 or a negative value
				// leaves tracing disabled.
				level = Math.min(level, 5);
			} catch (NumberFormatException nfe) {
				String msg =
					Util.generateMsg(
						22001,
						6,
						new Object[] {
							"MQSeriesAPITraceLevel",
							apiTraceLevel,
							new String("0-5")});
				throw new ConfigurationException(msg);
			}
		}

		if (level > 0) {
			String traceFileName =
				JavaConnectorUtil.getConfigProp("MQSeriesAPITraceFileName");
			if (traceFileName == null
				|| traceFileName.length() == 0
				|| traceFileName.equalsIgnoreCase("STDOUT")) {
				MQEnvironment.enableTracing(level);
				closeTraceStream();
			} else {
				File traceFile = new File(traceFileName);
				try {
					// FileOutputStream truncates an existing file. A file that cannot be opened
					// surfaces as FileNotFoundException, an IOException.
					FileOutputStream stream = new FileOutputStream(traceFile);
					MQEnvironment.enableTracing(level, stream);
					closeTraceStream();
					traceStream = stream;
				} catch (IOException ex) {
					String msg =
						Util.generateMsg(
							22003,
							6,
							new Object[] {
								traceFile,
								"MQSeriesAPITraceFileName",
								ex.getMessage()});
					throw new ConfigurationException(msg);
				}
			}
			Util.traceInfo(this, "MQSeries API tracing enabled.", 4);
		} else {
			MQEnvironment.disableTracing();
			closeTraceStream();
		}

		// Disable MQSeries exception logging to stderr
		MQException.log = null; 
	}

	private void closeTraceStream() {
		if (traceStream != null) {
			try {
				traceStream.close();
			} catch (IOException ignorable) {
			}
			traceStream = null;
		}
	}
	/**
	 * Gets the single instance of the MQSeriesMessageDriver class, instantiating
	 * it if necessary.
	 * 
	 * @return the single instance of the driver to use
	 */
	public static MQSeriesMessageDriver getInstance() {
		if (instance == null) {
			instance = new MQSeriesMessageDriver();
		}
		return instance;
	}

	/**
	 * Backs out the open unit of work on the input queue manager, ignoring
	 * any failure to do so.
	 */
	private void backoutInput() {
		try {
			inputQMgr.backout();
		} catch (MQException ignorable) {
		}
	}

	/**
	 * Obtains the next workflow message from the inbound queue. After a message
	 * is retrieved and before this method is called again, the message must be
	 * accepted with a subsequent call to {@link #acceptMessage(String)
	 * acceptMessage}.
	 * 
	 * @return a non-null message retrieved from MQSeries, or null if none are
	 *         available.
	 * @throws FatalProcessingException
	 *         Thrown if there is an unrecoverable failure interacting with
	 *         MQSeries.
	 */
	public MQMessage getNextMessage() throws FatalProcessingException {
		Util.traceMethodEnter(this, "getNextMessage", null);
		// Only one message may be in progress at a time, so each get must be followed by
		// acceptMessage.
		if (this.inProgressMessage != null) {
			throw new IllegalStateException(
				"Cannot retrieve next message without accepting last");
		}

		// Reprocess messages left in the in-progress queue; the get is backed
		// out so the message stays on that queue until it is accepted.
		if (this.recoverFlag && inProgressQueue != null) {
			MQMessage mqMsg = new MQMessage();
			// MQMI_NONE makes the get take the first available message instead of matching a
			// specific message ID.
			mqMsg.messageId = MQC.MQMI_NONE;
			try {
				inProgressQueue.get(mqMsg, requestGMO);
				// The get is backed out on purpose, so the message stays on the in-progress queue
				// and only the in-memory copy is kept. acceptMessage later removes it under the
				// same syncpoint as the archive and response.
				inputQMgr.backout();
				inProgressMessage = mqMsg;
				Util.traceInfo(
					this,
					"Reprocessing message \"" + Util.describe(mqMsg) + ".",
					5);
			} catch (MQException ex) {
				if (ex.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
					String msg =
						Util.generateMsg(
							40009,
							8,
							new Object[] {
								inProgressQueue.name,
								MQSeriesMessageDriver.describeException(ex)});
					throw new FatalProcessingException(msg);
				}
				// Recovery ends only when the in-progress queue reports no message. Any other
				// failure throws and keeps recoverFlag set. In the same call, execution falls
				// through to take a new message from the input queue.
				recoverFlag = false;
				Util.traceInfo(
					this,
					"No more messages available for reprocessing.",
					5);
			}
		}
		// Move the next message from the input queue to the in-progress queue
		MQMessage mqMsg = null;
		// Only when recovery produced nothing, so in-doubt messages are always handed out before
		// new input.
		if (inProgressMessage == null && inputQueue != null) {
			mqMsg = new MQMessage();
			mqMsg.messageId = MQC.MQMI_NONE;
			try {
				inputQueue.get(mqMsg, requestGMO);
				// override inprogress message expiry (if required) 
				if (overrideInprogressMsgExpiry != 0){
					if (overrideInprogressMsgExpiry == -1){
						// indicates unlimited expiry
						mqMsg.expiry = overrideInprogressMsgExpiry;
					}
					else{
						// convert minutes to tenths of a second
						mqMsg.expiry = overrideInprogressMsgExpiry * 60 * 10;
					}
				}

				// This put and the commit below form one unit with the syncpoint get from the
				// input queue. After the commit the message exists only on the in-progress queue,
				// so a crash between here and acceptMessage leaves it there for the InDoubtEvents
				// handling in init.
				inProgressQueue.put(mqMsg, responsePMO);
				inputQMgr.commit();
				inProgressMessage = mqMsg;
				Util.traceInfo(
					this,
					"Moved message "
						+ Util.describe(this.inProgressMessage)
						+ " from queue \""
						+ inputQueue.name
						+ "\" to queue \""
						+ inProgressQueue.name
						+ "\".",
					5);
			} catch (MQException ex) {
				if (ex.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
					String msg =
						Util.generateMsg(
							40009,
							8,
							new Object[] {
								inputQueue.name,
								MQSeriesMessageDriver.describeException(ex)});
					backoutInput();
					throw new FatalProcessingException(msg);
				}
				inProgressMessage = null;
			}
		}

		Util.traceMethodExit(this, "getNextMessage", null, inProgressMessage);
		return inProgressMessage;
	}

	/**
	 * Accepts the most recent workflow message retrieved via a call to
	 * {@link #getNextMessage()}. This removes the message from the inprogress
	 * queue and optionally archives it. Does nothing if there is no message
	 * being processed.
	 * 
	 * @param archiveQueueName
	 *            If non-empty, the name of the queue where the workflow message
	 *            is archived.
	 * @throws FatalProcessingException
	 *             Thrown if removing, archiving or committing the message
	 *             fails.
	 */
	public void acceptMessage(String archiveQueueName)
		throws FatalProcessingException {
		acceptMessage(archiveQueueName, null);
	}

	/**
	 * Accepts the most recent workflow message retrieved via a call to
	 * {@link #getNextMessage()}. This removes the message from the inprogress
	 * queue, optionally archives it and optionally sends a response to the
	 * reply-to queue of the workflow message. Does nothing if there is no
	 * message being processed.
	 * 
	 * @param archiveQueueName
	 *            If non-empty, the name of the queue where the workflow message
	 *            is archived.
	 * @param response
	 *            If non-null, this is a response message that is sent to the
	 *            reply-to queue of the workflow message.
	 * @throws FatalProcessingException
	 *             Thrown if removing, archiving or committing the message, or
	 *             sending the response fails.
	 */
	public void acceptMessage(String archiveQueueName, MQMessage response)
		throws FatalProcessingException {

		Object[] args = { archiveQueueName, response };
		Util.traceMethodEnter(this, "acceptMessage", args);

		if (inProgressMessage == null) {
			// do nothing - method does not throw an exception if there is no
			// message to finalize.
		} else {
			try {
				// This reuses the object filled in by the earlier get, so its message and
				// correlation IDs pick out that same message rather than the next one on the
				// queue. The removal is under syncpoint and becomes final only at the commit
				// below.
				inProgressQueue.get(inProgressMessage, requestGMO);
				Util.traceInfo(
					this,
					"Removed message "
						+ Util.describe(inProgressMessage)
						+ " from queue \""
						+ inProgressQueue.name
						+ "\".",
					5);
			} catch (MQException ex) {
				String msg =
					Util.generateMsg(
						31004,
						8,
						new Object[] {
							Util.describe(inProgressMessage),
							Util.describe(inProgressQueue)});
				throw new FatalProcessingException(msg);
			}
			
			// Archive the entire workflow message as it is.
			if (archiveQueueName != null &&  archiveQueueName.trim().length() > 0) {
				MQQueue archiveQueue = null;
				try {
					Util.traceInfo(
						this,
						"Archiving message "
							+ Util.describe(inProgressMessage)
							+ " in queue \""
							+ archiveQueueName
							+ "\".",
						5);
					archiveQueue =
						acquireQueue(
							queuePool,
							inputQMgr,
							null,
							archiveQueueName,
							MQC.MQOO_OUTPUT);
					// What is archived is the in-memory copy read from the in-progress queue.
					archiveQueue.put(inProgressMessage, responsePMO);
					Util.traceInfo(
						this,
						"Archived message "
							+ Util.describe(inProgressMessage)
							+ " in queue \""
							+ archiveQueue.name
							+ "\".",
						5);
				} catch (MQException ex) {
					String msg =
						Util.generateMsg(
							40003,
							8,
							new Object[] {
								archiveQueueName,
								describeException(ex)});
					backoutInput();
					throw new FatalProcessingException(msg);
				} finally {
					if (archiveQueue != null) {
						queuePool.returnResource(archiveQueue);
					}
				}
			}

			// Issue the response message back to workflow
			if (response != null) {

				MQQueue replyToQueue = null;
				try {
					// the response names the input queue as its reply-to queue
					response.replyToQueueName = inputQueue.name;
					response.replyToQueueManagerName =inputQueue.connectionReference.name;
					
					// MQ header name fields may be blank-padded, hence the trim. When there is no
					// reply-to queue, the response is only logged as not sent, and the commit
					// below still proceeds.
					if (inProgressMessage.replyToQueueName.trim().length() > 0) {
						Util.traceInfo(
							this,
							"Issuing response to queue \""
								+ inProgressMessage.replyToQueueName
								+ "\".",
							5);
						replyToQueue =
							acquireQueue(
								queuePool,
								inputQMgr,
								inProgressMessage.replyToQueueManagerName,
								inProgressMessage.replyToQueueName,
								MQC.MQOO_OUTPUT);
						replyToQueue.put(response, responsePMO);
						Util.traceInfo(
							this,
							"Issued response:\n"
								+ dumpMessage(response),
							5);
					} else {
						Util.generateAndLogMsg(
							40005,
							6,
							null);
					}
				} catch (MQException ex) {
					String msg =
						Util.generateMsg(
							40004,
							8,
							new Object[] {
							inProgressMessage.replyToQueueName,
							inProgressMessage.replyToQueueManagerName,
								describeException(ex)});
					backoutInput();
					throw new FatalProcessingException(msg);
				} finally {
					if (replyToQueue != null) {
						queuePool.returnResource(replyToQueue);
					}
				}
			}
			try {
				// A single commit covers the removal from the in-progress queue, the archive put
				// and the response put, since all three use syncpoint options. If any earlier step
				// throws, this is never reached, inProgressMessage stays set, and getNextMessage
				// refuses to run until acceptMessage succeeds.
				inputQMgr.commit();
				Util.traceInfo(
					this,
					"Committed retrieval and processing of message "
						+ Util.describe(inProgressMessage)
						+ ".",
					5);
				// Cleared only after a successful commit, so a failed accept can be retried with
				// the same message.
				this.inProgressMessage = null;
			} catch (MQException ex) {
				String msg =
					Util.generateMsg(
						40006,
						6,
						new Object[] { describeException(ex)});
				backoutInput();
				throw new FatalProcessingException(msg);
			}
		}

		Util.traceMethodExit(this, "acceptMessage", args, Util.NO_VALUE);
	}

	/**
	 * Puts an MQMessage on the specified queue. The message should be a workflow
	 * message and since no response is expected, it is made into a datagram by
	 * setting the MQMessage messageType property to MQC.MQMT_DATAGRAM. The
	 * reply-to queue is set to the audit queue and the report option requests
	 * that the correlation ID is passed on.
	 * 
	 * @param datagram
	 *            The datagram MQMessage to put on the destination queue
	 * @param queueName
	 *            The name of the queue to put it on.
	 */
	public void putDatagram(MQMessage datagram, String queueName)
		throws FatalProcessingException {
		Object[] args = { datagram, queueName };
		Util.traceMethodEnter(this, "putDatagram", args);
		MQQueueManager datagramQMgr = null;
		MQQueue datagramQueue = null;
		MQQueue replyToQueue = null;
		try {
			// A separate pooled connection is acquired under the datagram's userId, not the input
			// connection, so this put is outside the input unit of work.
			datagramQMgr = acquireQMgr(qMgrPool, this.qMgrName, datagram.userId, envProps);

			datagramQueue =
				acquireQueue(
					queuePool,
					datagramQMgr,
					null,
					queueName,
					MQC.MQOO_OUTPUT);
			// Replies and reports for the datagram go to the audit queue.
			replyToQueue =
				acquireQueue(
					queuePool,
					datagramQMgr,
					null,
					auditQueueName,
					MQC.MQOO_INPUT_SHARED);
			datagram.replyToQueueManagerName = replyToQueue.connectionReference.name;
			datagram.replyToQueueName = replyToQueue.name;
			datagram.report =  MQC.MQRO_PASS_CORREL_ID;
			// The correlation ID is the hex hash code and the hex current time in milliseconds
			// joined by "@". For example, hash 1a2b3c at time ff gives "1a2b3c@ff", converted to
			// bytes with the platform default charset.
			datagram.correlationId =
				((Integer.toHexString(datagram.hashCode())
					+ "@"
					+ Long.toHexString(System.currentTimeMillis()))
					.getBytes());
			datagram.messageType = MQC.MQMT_DATAGRAM;

			try {
				datagramQueue.put(datagram, defaultPMO);
				Util.traceInfo(
					this,
					"Put datagram in queue \""
						+ Util.describe(datagramQueue)
						+ "\".",
					3);
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					Util.traceInfo(
						this,
						"Datagram message:\n" + dumpMessage(datagram),
						5);
				}
			} catch (MQException ex) {
				String msg =
					Util.generateMsg(
						40003,
						8,
						new Object[] {
							queueName,
							describeException(ex)});
				throw new FatalProcessingException(msg);
			}
		} finally {
			if (datagramQMgr != null) {
				qMgrPool.returnResource(datagramQMgr);
			}
			if (datagramQueue != null) {
				queuePool.returnResource(datagramQueue);
			}
			if (replyToQueue != null) {
				queuePool.returnResource(replyToQueue);
			}
		}

		Util.traceMethodExit(this, "putDatagram", args, Util.NO_VALUE);
	}

	/**
	 * Puts an MQMessage on the specified queue. The message should be a workflow
	 * message and since a response is expected, it is made into a request by
	 * setting the MQMessage messageType property to MQC.MQMT_REQUEST. The report
	 * option requests that the correlation ID is passed on to the response, which
	 * is expected on the reply-to queue.
	 * <p>
	 * The response message is monitored for up to waitTimeMillis. If one is not
	 * received within that time period then null is returned.
	 * 
	 * @param request
	 *            the request MQMessage to put on the destination queue
	 * @param queueName
	 *            the name of the queue to put it on.
	 * @param waitTimeMillis
	 *            the number of milliseconds to wait for the response message to
	 *            be received.
	 * @return the response to the request message, or null if none was
	 *         received within waitTimeMillis milliseconds.
	 * @throws InterruptedException
	 *             Thrown if the thread is interrupted while waiting for the
	 *             response.
	 */
	public MQMessage putRequest(
		MQMessage request,
		String queueName,
		long waitTimeMillis)
		throws FatalProcessingException, InterruptedException {
		Object[] args = { request, queueName, new Long(waitTimeMillis)};
		Util.traceMethodEnter(this, "putRequest", args);

		MQMessage response = null;
		MQQueueManager requestQMgr = null;
		MQQueue requestQ = null;
		MQQueue replyToQueue = null;
		try {
			requestQMgr = acquireQMgr(qMgrPool, this.qMgrName, request.userId, envProps);

			requestQ =
				acquireQueue(
					queuePool,
					requestQMgr,
					null,
					queueName,
					MQC.MQOO_OUTPUT);
				replyToQueue =
					acquireQueue(
						queuePool,
						requestQMgr,
						null,
						replyToQueueName,
						MQC.MQOO_INPUT_SHARED);
			request.messageType = MQC.MQMT_REQUEST;
			request.replyToQueueManagerName = replyToQueue.connectionReference.name;
			request.replyToQueueName = replyToQueue.name;
			request.report = MQC.MQRO_PASS_CORREL_ID;
			request.correlationId =
				((Integer.toHexString(request.hashCode())
					+ "@"
					+ Long.toHexString(System.currentTimeMillis()))
					.getBytes());
			try {
				requestQ.put(request, defaultPMO);
				Util.traceInfo(
					this,
					"Put request in queue \""
						+ requestQ.name
						+ "\".",
					3);
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					Util.traceInfo(
						this,
						"Request message:\n" + dumpMessage(request),
						5);
				}
			} catch (MQException ex) {
				String msg =
					Util.generateMsg(
						40003,
						8,
					new Object[] {
							queueName,
							describeException(ex)});
				throw new FatalProcessingException(msg);
			}

			// Wait up to waitTimeMillis for a response carrying the
			// correlation ID of the request.
			response = new MQMessage();
			// Set before the get so MQMO_MATCH_CORREL_ID selects only the reply to this request.
			response.correlationId = request.correlationId;
			MQGetMessageOptions gmo = new MQGetMessageOptions();
			// NO_SYNCPOINT removes the reply immediately without needing a commit on this pooled
			// connection.
			gmo.options = MQC.MQGMO_WAIT | MQC.MQGMO_NO_SYNCPOINT | MQC.MQGMO_CONVERT;
			// Only the correlation ID is matched, which MQRO_PASS_CORREL_ID carries from the
			// request to the reply.
			gmo.matchOptions = MQC.MQMO_MATCH_CORREL_ID;

			Util.traceInfo(
				this,
				"Monitoring queue \""
				+ replyToQueue.name
					+ "\" for response.",
				3);
			long startTime = System.currentTimeMillis();
			boolean responseReceived = false;
			// If waitTimeMillis is zero or negative, the loop body never runs and null is returned
			// without reading the reply queue.
			while ((System.currentTimeMillis() - startTime)
				< waitTimeMillis
				&& !responseReceived) {
				try {
					// Thread.interrupted() also clears the interrupt flag before the exception is
					// thrown.
					if (Thread.interrupted()) {
						throw new InterruptedException(
							Thread.currentThread()
								+ " interrupted while waiting for response message.");
					}
					// break out of wait to check for timeout at least every
					// second
					gmo.waitInterval = (int) Math.min(waitTimeMillis, 1000);
					replyToQueue.get(response, gmo);
					Util.traceInfo(
						this,
						"Received response in "
							+ (System.currentTimeMillis() - startTime)
							+ " ms.",
						3);
					responseReceived = true;
				} catch (MQException ex) {
					if (ex.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
						String msg =
							Util.generateMsg(
								70003,
								6,
								new Object[] { describeException(ex)});
						throw new FatalProcessingException(msg);
					}
				}
			}
			if (!responseReceived) {
				// A timeout is reported as null, not as an exception.
				response = null;
			}

		} finally {
			if (requestQ != null) {
				queuePool.returnResource(requestQ);
			}
			if (replyToQueue != null) {
				queuePool.returnResource(replyToQueue);
			}
			if (requestQMgr != null) {
				qMgrPool.returnResource(requestQMgr);
			}
		}

		Util.traceMethodExit(this, "putRequest", args, response);
		return response;
	}

	/**
	 * Returns the input queue manager and the input and in-progress queues to
	 * their pools and closes the pools. Any failures upon closing are ignored.
	 */
	public void close() throws FatalProcessingException {
		try {
			// Resources are returned before the pools are closed. Each step is isolated so one
			// failure does not stop the rest.
			qMgrPool.returnResource(inputQMgr);
		} catch (Exception ignorable) {
		}
		try {
			if (inputQueue != null) {
				queuePool.returnResource(inputQueue);
			}
		} catch (Exception ignorable) {
		}
		try {
			if (inProgressQueue != null) {
				queuePool.returnResource(inProgressQueue);
			}
		} catch (Exception ignorable) {
		}
		try {
			qMgrPool.close();
		} catch (Exception ignorable) {
		}
		try {
			queuePool.close();
		} catch (Exception ignorable) {
		}
		try {
			if (traceStream != null) {
				MQEnvironment.disableTracing();
				closeTraceStream();
			}
		} catch (Exception ignorable) {
		}

	}

	/**
	 * Utility method for use when retrieving information from a workflow message
	 * prior to constructing a business object. This extracts the String text
	 * data from the message based on knowledge of the message character sets.
	 * 
	 * @param messageToRead
	 *            the MQMessage from which to read the text
	 * @return The message text as a String
	 */
	public static String getMessageText(MQMessage messageToRead)
		throws FatalProcessingException {
		Object[] args = { messageToRead };
		Util.traceMethodEnter(
			MQSeriesMessageDriver.class,
			"getMessageText",
			args);

		StringBuffer allDataString = new StringBuffer();

		if (messageToRead == null) {
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		try {
			// Rewinding lets the text be read again after earlier reads, for example when
			// dumpMessage runs on a processed message.
			messageToRead.seek(0);
			switch (messageToRead.characterSet) {
				case 437 :
				case 819 :
					// For these two character sets, the remaining data is read as one string.
					allDataString.append(
						messageToRead.readString(messageToRead.getDataLength()));
					break;
				default :
					// getDataLength is the number of unread bytes, so the loop runs until the data
					// is consumed. Every line gets a trailing "\n", including a last line that had
					// none.
					while (messageToRead.getDataLength() > 0) {
						allDataString.append(messageToRead.readLine());
						allDataString.append("\n");
					}
					break;
			}
		} catch (IOException ex) {
			String msg =
				Util.generateMsg(
					40007,
					8,
					new Object[] {
						ex.getClass().getName()
							+ " "
							+ ex.getMessage()});
			throw new FatalProcessingException(msg);
		}

		String retValue = allDataString.toString();
		Util.traceMethodExit(
			MQSeriesMessageDriver.class,
			"getMessageText",
			args,
			retValue);
		return retValue;
	}

	/**
	 * Utility method for use when setting the data in a message to be sent to a
	 * workflow. This writes the String text data as a UCS/Transformation Format
	 * 8-bit (UTF-8) encoding.
	 * 
	 * @param messageToWrite
	 *            the MQMessage to write the text to
	 * @param textToSet
	 *            the text to write
	 */
	public static void setMessageText(MQMessage messageToWrite, String textToSet)
		throws FatalProcessingException {

		if (messageToWrite == null) {
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		try {
			// Set before writing, because writeString encodes using the message's characterSet.
			messageToWrite.characterSet = 1208;
			messageToWrite.writeString(textToSet);
		} catch (IOException ex) {
			String msg =
				Util.generateMsg(
					40008,
					8,
					new Object[] {
						ex.getClass().getName()
							+ " "
							+ ex.getMessage()});
			throw new FatalProcessingException(msg);
		}
	}

	/**
	 * Utility method for use when needing to describe the content of a
	 * message. The content includes all MQMessage properties and header
	 * information as well as its data.
	 * 
	 * @param msg
	 *            The MQMessage to write content for
	 * @return The message content as a String.
	 */
	public static String dumpMessage(MQMessage msg) {
		StringBuffer buff = new StringBuffer();

		buff.append("message: ");
		if (msg == null) {
			buff.append("(null pointer)");
		} else {
			try {
				buff.append(msg.getClass().getName());
				buff.append("\n\tformat: " + msg.format);
				buff.append(
					"\n\tlength (bytes): " + msg.getMessageLength());
				buff.append(
					"\n\tmessageId: "
						+ getHexValue(msg.messageId)
						+ " ("
						+ new String(msg.messageId)
						+ ")");
				buff.append(
					"\n\tcorrelationId: "
						+ getHexValue(msg.correlationId)
						+ " ("
						+ new String(msg.correlationId)
						+ ")");
				buff.append("\n\tuserId: " + msg.userId);
				buff.append(
					"\n\treplyToQueueName: "
						+ msg.replyToQueueName);
				buff.append(
					"\n\treplyToQueueManagerName: "
						+ msg.replyToQueueManagerName);
				List flags = new ArrayList();
				if ((msg.messageType & MQC.MQMT_DATAGRAM)
					== MQC.MQMT_DATAGRAM) {
					flags.add("datagram");
				}
				if ((msg.messageType & MQC.MQMT_REQUEST) == MQC.MQMT_REQUEST) {
					flags.add("request");
				}
				if ((msg.messageType & MQC.MQMT_REPLY) == MQC.MQMT_REPLY) {
					flags.add("reply");
				}
				buff.append(
					"\n\tmessage type: " + msg.messageType + ' ' + flags);
					
				flags = new ArrayList();
				if ((msg.report & MQC.MQRO_PASS_CORREL_ID)== MQC.MQRO_PASS_CORREL_ID) {
					flags.add("pass correlation ID");
				}
				if ((msg.report & MQC.MQRO_PASS_CORREL_ID) == 0) {
					flags.add("copy message ID to correlation ID");
				}
				buff.append("\n\treport options: " + msg.report + ' ' + flags);
				
				buff.append(
					"\n\tcharacter set: " + msg.characterSet);
				buff.append("\n\tencoding: " + msg.encoding);
				buff.append(
					"\n(begin content dump)\n"
						+ getMessageText(msg)
						+ "\n(end content dump)");
			} catch (Exception ex) {
				buff.append("\n\tException thrown: " + ex);
			}
		}
		return buff.toString();
	}

	/**
	 * Convert a byte array to a hex string
	 */
	private static String getHexValue(byte[] value) {
		StringBuffer buff = new StringBuffer();
		for (int ii = 0; ii < value.length; ++ii) {
			// Bytes are not zero-padded and negative bytes widen to eight digits. For example,
			// {0x05, (byte)0x80} gives "5ffffff80".
			buff.append(Integer.toHexString(value[ii]));
		}
		return buff.toString();
	}

	/**
	 * Get more information about the MQExeption thrown as a result of an error,
	 * using MQSeries constants to determine error conditions.
	 * 
	 * @param ex
	 *            the exception that was thrown
	 * @return a description of that exception
	 */
	public static String describeException(MQException ex) {
		if (ex == null) {
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		StringBuffer buff = new StringBuffer().append(ex.getMessage());

		String endNote = null;
		// Only the listed reason codes get a readable note. Any other code leaves the message from
		// MQ unchanged.
		switch (ex.reasonCode) {
			case MQException.MQRC_CONNECTION_BROKEN :
				endNote = "Connection broken";
				break;
			case MQException.MQRC_NOT_AUTHORIZED :
				endNote = "User not authorized.";
				break;
			case MQException.MQRC_HANDLE_NOT_AVAILABLE :
				endNote = "Handle not available.";
				break;
			case MQException.MQRC_MD_ERROR :
				endNote = "Message descriptor not valid";
				break;
			case MQException.MQRC_Q_MGR_NOT_AVAILABLE :
				endNote = "Queue manager not available";
				break;
			case MQException.MQRC_OPTIONS_ERROR :
				endNote = "Invalid options specified for operation";
				break;
			case MQException.MQRC_NOT_OPEN_FOR_INPUT :
				endNote = "Object not open for input";
				break;
			case MQException.MQRC_NOT_OPEN_FOR_INQUIRE :
				endNote = "Object not open for inquiry.";
				break;
			case MQException.MQRC_UNKNOWN_OBJECT_NAME :
				endNote = "Unknown object name";
				break;
			default :
		}
		if (endNote != null) {
			buff.append(" [" + endNote + "]");
		}
		return buff.toString();

	}
	/**
	 * Acquire MQQueueManager from pool.
	 * 
	 * @param qMgrPool MQQueueManager resource pool
	 * @param queueManName Name of the queue manager
	 * @param clientId ID of the client using the connection
	 * @param envProps MQSeries connection environment
	 * @throws FatalProcessingException if a fatal error occurs while acquiring MQQueueManager
	 */

	private MQQueueManager acquireQMgr(
		ResourcePool qMgrPool,
		String queueManName,
		String clientId,
		Map envProps)
		throws FatalProcessingException {

		Map qMgrContext = new HashMap();
		qMgrContext.put("QueueManagerName",queueManName);
		// Hashtable rejects null values, hence the guard. The shared envProps table is changed in
		// place, so a userID set here stays in effect for every later acquisition until another
		// non-null clientId replaces it.
		if (clientId != null){
			// set clientId for the connection
			envProps.put("userID", clientId);
		}
		qMgrContext.put("MQEnvProps", envProps);
		try {
		    return (MQQueueManager)qMgrPool.acquireResource(qMgrContext);
		} catch (InterruptedException e){
			throw new FatalProcessingException(e.getMessage());
		} catch (CreateResourceException e){
			throw new FatalProcessingException(e.getMessage());
		}
	}

	/**
	 * Acquires an <code>MQQueue</code> resource from the <code>queuePool</code>
	 *
	 * @param queuePool <code>MQQueue</code> resource pool
	 * @param qMgr MQSeries queue manager
	 * @param toQueueMgrName Name of the queue manager that owns the queue
	 * @param queueName Name of the queue
	 * @param openOptions MQSeries options for opening the queue
	 * @return A pooled <code>MQQueue</code> resource
	 * @throws FatalProcessingException if a fatal error occurs while acquiring MQQueue
	 */

	public MQQueue acquireQueue(
		ResourcePool queuePool,
		MQQueueManager qMgr,
		String toQueueMgrName,
		String queueName,
		int openOptions)
		throws FatalProcessingException {

		Map queueContext = new HashMap();
		queueContext.put("FromQueueManager", qMgr);
		// The queue manager name may be null, which HashMap accepts, as with the local queues
		// opened in init.
		queueContext.put("ToQueueManagerName",toQueueMgrName);
		queueContext.put("ToQueueName",queueName);
		queueContext.put("OpenOptions",new Integer(openOptions));

		try {
		    return (MQQueue)queuePool.acquireResource(queueContext);
		} catch (InterruptedException e){
			throw new FatalProcessingException(e.getMessage());
		} catch (CreateResourceException e){
			throw new FatalProcessingException(e.getMessage());
		}
	}
}
