// Stand-in for the B2B gateway that the SDK embeds in the calling program: a small gateway run in
// this process. It is configured by the file named with "-config FILE" in the init arguments:
//   CompanyId      our own company id (the receiver of inbound documents)
//   Partners       partners that acknowledge what they are sent with an MDN (comma separated)
//   NoMdnPartners  partners that never acknowledge: after the wait the resend limit is reached
//   InboundDir     documents dropped in INBOUND/<sender id>/ arrive from that sender
//   DataDir        received documents are kept in DATA/received, sent ones go to DATA/sent/<receiver>
//                  (and a backup copy to DATA/backup when asked for)
//   PollInterval   milliseconds between looks at the inbound folder, and before an MDN (default 200)
// The type of an inbound document is read from its start: ISA is X12, UNA or UNB is EDIFACT, '<'
// is XML, anything else BINARY.
package com.cyclonecommerce.cybervan.controller;

import com.cyclonecommerce.cybervan.api.CompanyId;
import com.cyclonecommerce.cybervan.api.DefaultDocument;
import com.cyclonecommerce.cybervan.api.DocumentArrivalEvent;
import com.cyclonecommerce.cybervan.api.DocumentType;
import com.cyclonecommerce.cybervan.api.EventConstants;
import com.cyclonecommerce.cybervan.api.IntegrationDocument;
import com.cyclonecommerce.cybervan.api.InterchangeEvent;
import com.cyclonecommerce.cybervan.api.InterchangeEventDescription;
import com.cyclonecommerce.cybervan.api.InterchangeEventListener;
import com.cyclonecommerce.cybervan.api.RemoteDocumentListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class CyberVanController {

	private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

	private RemoteDocumentListener documentListener;
	private InterchangeEventListener eventListener;
	private final Properties settings = new Properties();
	private Timer timer;
	private volatile boolean running;

	public CyberVanController() throws RemoteException {
	}

	public void setDocumentListener(RemoteDocumentListener listener) {
		documentListener = listener;
	}

	public void setEventListener(InterchangeEventListener listener) {
		eventListener = listener;
	}

	public void removeDocumentListener(RemoteDocumentListener listener) {
		if (documentListener == listener) {
			documentListener = null;
		}
	}

	public void removeEventListener(InterchangeEventListener listener) {
		if (eventListener == listener) {
			eventListener = null;
		}
	}

	/**
	 * Reads the settings, delivers the documents already waiting in the inbound folder, reports
	 * that the companies have started, then keeps looking at the inbound folder.
	 */
	public void init(String[] args, CyberVanController self) {
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-config")) {
				try (InputStream in = new FileInputStream(args[i + 1])) {
					settings.load(in);
				} catch (IOException e) {
					System.err.println("[Gateway] cannot read " + args[i + 1] + ": " + e);
					return;
				}
			}
		}
		running = true;
		receiveInbound();
		report(EventConstants.CODE_SERVER, EventConstants.EVENT_COMPANIES_STARTED, "Server started", null);
		timer = new Timer("GatewayInbound", true);
		timer.schedule(new TimerTask() {
			public void run() {
				receiveInbound();
			}
		}, interval(), interval());
	}

	/**
	 * Sends the document's file to its receiver and returns the new document's unique id. A
	 * receiver that is no active partner is reported at once, with the document.
	 */
	public String sendDocument(IntegrationDocument document, boolean backup) throws RemoteException {
		if (!running) {
			throw new RemoteException("The gateway is not running");
		}
		String receiver = document.getReceiverId() == null ? null : document.getReceiverId().getId();
		String uniqueId = "CV" + SEQUENCE.incrementAndGet();
		if (document instanceof DefaultDocument) {
			((DefaultDocument) document).setUniqueId(uniqueId);
		}
		if (!partners("Partners").contains(receiver) && !partners("NoMdnPartners").contains(receiver)) {
			report(EventConstants.CODE_DOCUMENT_FAILED, EventConstants.EVENT_NO_PARTNER, "Document not sent", document);
			return uniqueId;
		}
		File data = new File(settings.getProperty("DataDir", "."));
		try {
			copy(document.getPath(), new File(data, "sent/" + receiver), uniqueId + "_" + document.getOriginalName());
			if (backup) {
				copy(document.getPath(), new File(data, "backup"), uniqueId + "_" + document.getOriginalName());
			}
		} catch (IOException e) {
			throw new RemoteException("Cannot send " + document.getPath(), e);
		}
		report(EventConstants.CODE_DOCUMENT_SENT, EventConstants.EVENT_DOCUMENT_SENT, "Document sent", document);
		final boolean acknowledged = partners("Partners").contains(receiver);
		final DefaultDocument reply = new DefaultDocument();
		reply.setSenderId(document.getReceiverId());
		reply.setReceiverId(document.getSenderId());
		reply.setType(document.getType());
		reply.setRefToMessageId(acknowledged ? "<#" + document.getSenderId().getId() + "#" + receiver + "#" + uniqueId
				+ "#" + settings.getProperty("CompanyId") + ">" : uniqueId);
		timer.schedule(new TimerTask() {
			public void run() {
				if (acknowledged) {
					report(EventConstants.CODE_MDN_RECEIVED, EventConstants.EVENT_MDN_RECEIVED, "MDN received", reply);
				} else {
					report(EventConstants.CODE_DOCUMENT_FAILED, EventConstants.EVENT_RESEND_LIMIT_REACHED,
							"Document not acknowledged", reply);
				}
			}
		}, interval());
		return uniqueId;
	}

	/** Stops the gateway, after reporting that it does. */
	public void shutdown(boolean force) {
		report(EventConstants.CODE_SERVER, EventConstants.EVENT_SERVER_SHUTDOWN_STARTED, "Server shutting down", null);
		running = false;
		if (timer != null) {
			timer.cancel();
		}
	}

	private synchronized void receiveInbound() {
		File[] senders = new File(settings.getProperty("InboundDir", "inbound")).listFiles(File::isDirectory);
		for (int s = 0; running && senders != null && s < senders.length; s++) {
			File[] files = senders[s].listFiles(File::isFile);
			Arrays.sort(files);
			for (File file : files) {
				String uniqueId = "CV" + SEQUENCE.incrementAndGet();
				DefaultDocument document = new DefaultDocument();
				try {
					File kept = copy(file.getPath(), new File(settings.getProperty("DataDir", "."), "received"),
							uniqueId + "_" + file.getName());
					Files.delete(file.toPath());
					document.setPath(kept.getPath());
					document.setType(typeOf(kept));
				} catch (IOException e) {
					System.err.println("[Gateway] cannot receive " + file + ": " + e);
					continue;
				}
				document.setUniqueId(uniqueId);
				document.setOriginalName(file.getName());
				document.setSenderId(new CompanyId(senders[s].getName()));
				document.setReceiverId(new CompanyId(settings.getProperty("CompanyId")));
				RemoteDocumentListener listener = documentListener;
				try {
					if (listener != null) {
						listener.documentArriving(new DocumentArrivalEvent(document));
					}
				} catch (RemoteException e) {
					System.err.println("[Gateway] " + e);
				}
				report(EventConstants.CODE_DOCUMENT_RECEIVED, EventConstants.EVENT_DOCUMENT_RECEIVED, "Document received",
						document);
			}
		}
	}

	private void report(int code, String details, String description, IntegrationDocument document) {
		InterchangeEventListener listener = eventListener;
		if (listener == null) {
			return;
		}
		try {
			listener.eventArriving(new InterchangeEvent(new InterchangeEventDescription(code, details, description,
					settings.getProperty("CompanyId"), document)));
		} catch (RemoteException e) {
			System.err.println("[Gateway] " + e);
		}
	}

	private static DocumentType typeOf(File file) throws IOException {
		byte[] start = new byte[3];
		int n;
		try (InputStream in = new FileInputStream(file)) {
			n = in.read(start);
		}
		String head = n > 0 ? new String(start, 0, n, "ISO-8859-1").trim() : "";
		if (head.startsWith("ISA")) {
			return new DocumentType("X12", null);
		}
		if (head.startsWith("UNA") || head.startsWith("UNB")) {
			return new DocumentType("EDIFACT", null);
		}
		return new DocumentType(head.startsWith("<") ? "XML" : "BINARY", null);
	}

	private static File copy(String path, File folder, String name) throws IOException {
		folder.mkdirs();
		File target = new File(folder, name);
		Files.copy(new File(path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	private List<String> partners(String key) {
		return Arrays.asList(settings.getProperty(key, "").trim().split("\\s*,\\s*"));
	}

	private long interval() {
		return Long.parseLong(settings.getProperty("PollInterval", "200"));
	}
}
