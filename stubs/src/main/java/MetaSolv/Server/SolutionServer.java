package MetaSolv.Server;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDISignalHelper;
import MetaSolv.CORBA.WDI.WDISignalPOA;
import MetaSolv.CORBA.WDI.WDIStatus;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDI.WDITransactionHelper;
import MetaSolv.CORBA.WDI.WDITransactionPOA;
import MetaSolv.CORBA.WDIPSR.PSRSession;
import MetaSolv.CORBA.WDIPSR.PSRSessionPOA;
import MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerAccount;
import MetaSolv.CORBA.WDIPSREUB.PSREUBSession;
import MetaSolv.CORBA.WDIPSREUB.PSREUBSessionPOA;
import MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey;
import MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/*
 * Stand-in for the MetaSolv solution server (a vendor's application server, not available): one
 * ORB serving three roots, PSR (customer account sessions and signals), LSR (signals) and PSR EUB
 * (customer export), each written as an IOR to the file its setting names. Users connect with a
 * name and password from the Users setting; empty credentials, as the gateways send them, get a
 * manager for transactions and signals only. Customer accounts are in-memory records; a session
 * operation answers through the caller's notification on a thread of its own, and its change is
 * applied when the caller commits the transaction. Each committed change is signalled to every
 * gateway whose IOR file exists (Customer_Create or Customer_Update, the account id as document
 * number), one after another in the order they were committed: the next once a gateway has
 * reported the last one completed or errored, or ten seconds have passed; the gateways' in-progress, completed and errored signals are kept per event.
 *
 * Settings (a properties file): Users (name:password, comma separated), PSRIorFile, LSRIorFile,
 * EUBIorFile, LSRGatewayIorFile, BillingGatewayIorFile, and ORB properties, passed to ORB.init.
 *
 *     java MetaSolv.Server.SolutionServer SETTINGS
 */
public class SolutionServer
{
	private final Properties settings;
	private final ORB orb;
	private final POA poa;
	private final Map<Integer, PSRCustomerAccount> customers = new TreeMap<Integer, PSRCustomerAccount>();
	private final Map<String, String> eventStates = new TreeMap<String, String>();
	private final ExecutorService signals = Executors.newSingleThreadExecutor();
	private int lastId = 1000;

	public SolutionServer(Properties settings) throws Exception
	{
		this.settings = settings;
		orb = ORB.init(new String[0], settings);
		poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		writeIOR("PSRIorFile", new PSRRoot());
		writeIOR("LSRIorFile", new LSRRoot());
		writeIOR("EUBIorFile", new EUBRoot());
	}

	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		FileReader in = new FileReader(args[0]);
		settings.load(in);
		in.close();
		SolutionServer server = new SolutionServer(settings);
		System.out.println("MetaSolv solution server ready");
		server.orb.run();
	}

	public void shutdown()
	{
		signals.shutdown();
		orb.shutdown(false);
		orb.destroy();
	}

	/** A copy of the account with that id, or null. */
	public synchronized PSRCustomerAccount customer(int id)
	{
		PSRCustomerAccount account = customers.get(id);
		return account == null ? null : copy(account);
	}

	/** The last signal a gateway sent for the event, e.g. "completed", or null. */
	public synchronized String eventState(String eventName, int documentNumber)
	{
		return eventStates.get(eventName + " " + documentNumber);
	}

	private void writeIOR(String setting, Servant root) throws IOException
	{
		FileWriter out = new FileWriter(settings.getProperty(setting));
		out.write(orb.object_to_string(activate(root)));
		out.close();
	}

	/** A reference to the servant, activated on the root POA under an id of its own. */
	private org.omg.CORBA.Object activate(Servant servant)
	{
		try
		{
			return poa.id_to_reference(poa.activate_object(servant));
		}
		catch (Exception e)
		{
			throw new org.omg.CORBA.INTERNAL(e.toString());
		}
	}

	private void deactivate(org.omg.CORBA.Object reference)
	{
		try
		{
			poa.deactivate_object(poa.reference_to_id(reference));
		}
		catch (Exception e)
		{
			// already gone
		}
	}

	/** Checks the credentials: true for a user, false for the empty ones of a gateway. */
	private boolean login(ConnectReq r) throws WDIExcp
	{
		if (r.userName.isEmpty() && r.passWord.isEmpty())
			return false;
		for (String user : settings.getProperty("Users", "").split(","))
		{
			if (user.trim().equals(r.userName + ":" + r.passWord))
				return true;
		}
		throw new WDIExcp(1001, "Invalid user name or password for " + r.userName);
	}

	private static WDIError[] errors(int code, String reason)
	{
		WDIError error = new WDIError();
		error.code = code;
		error.reason = reason;
		return new WDIError[] {error};
	}

	private static PSRCustomerAccount copy(PSRCustomerAccount account)
	{
		PSRCustomerAccount copy = new PSRCustomerAccount();
		copy.custAcctID = account.custAcctID;
		copy.custName = account.custName;
		copy.contactPhone = account.contactPhone;
		return copy;
	}

	private static void later(Runnable answer)
	{
		new Thread(answer).start();
	}

	/** Stores the account when the transaction commits and signals the change to the gateways. */
	private void store(WDITransaction t, PSRCustomerAccount account, String eventName) throws Exception
	{
		((Transaction) poa.reference_to_servant(t)).pending.add(() -> {
			synchronized (this)
			{
				customers.put(account.custAcctID, copy(account));
				WDIEvent event = new WDIEvent();
				event.eventName = eventName;
				event.documentNumber = account.custAcctID;
				signals.execute(() -> signalGateways(event));
			}
		});
	}

	/** Signals the event to the gateways; returns once one has reported it completed or errored, or after ten seconds. */
	private void signalGateways(WDIEvent event)
	{
		String key = event.eventName + " " + event.documentNumber;
		boolean signalled = false;
		synchronized (this)
		{
			eventStates.remove(key);
		}
		ConnectReq r = new ConnectReq();
		r.userName = "";
		r.passWord = "";
		try
		{
			String lsr = settings.getProperty("LSRGatewayIorFile", "");
			if (Files.exists(Paths.get(lsr)))
			{
				MetaSolv.CORBA.WDILSR.WDIRoot root = MetaSolv.CORBA.WDILSR.WDIRootHelper.narrow(orb.string_to_object(read(lsr)));
				MetaSolv.CORBA.WDILSR.WDIManager manager = root.connect(r);
				WDISignal signal = manager.startSignal();
				signal.eventOccurred(event);
				manager.destroySignal(signal);
				root.disconnect(manager);
				signalled = true;
			}
			String billing = settings.getProperty("BillingGatewayIorFile", "");
			if (Files.exists(Paths.get(billing)))
			{
				MetaSolv.CORBA.WDIPSRBilling.WDIRoot root = MetaSolv.CORBA.WDIPSRBilling.WDIRootHelper.narrow(orb.string_to_object(read(billing)));
				MetaSolv.CORBA.WDIPSRBilling.WDIManager manager = root.connect(r);
				WDISignal signal = manager.startSignal();
				signal.eventOccurred(event);
				manager.destroySignal(signal);
				root.disconnect(manager);
				signalled = true;
			}
			long end = System.currentTimeMillis() + 10000;
			synchronized (this)
			{
				while (signalled && !"completed".equals(eventStates.get(key)) && !"errored".equals(eventStates.get(key))
						&& System.currentTimeMillis() < end)
				{
					wait(Math.max(1, end - System.currentTimeMillis()));
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Signalling " + event.eventName + " failed: " + e);
		}
	}

	private static String read(String file) throws IOException
	{
		return new String(Files.readAllBytes(Paths.get(file))).trim();
	}

	class Transaction extends WDITransactionPOA
	{
		final List<Runnable> pending = new ArrayList<Runnable>();

		public synchronized void commit()
		{
			for (Runnable change : pending)
			{
				change.run();
			}
			pending.clear();
		}

		public synchronized void rollback()
		{
			pending.clear();
		}
	}

	class Signal extends WDISignalPOA
	{
		private WDIStatus state(WDITransaction t, WDIEvent e, String state) throws Exception
		{
			String key = e.eventName + " " + e.documentNumber;
			Runnable change = () -> {
				synchronized (SolutionServer.this)
				{
					eventStates.put(key, state);
					SolutionServer.this.notifyAll();
				}
			};
			if (t == null)
				change.run();
			else
				((Transaction) poa.reference_to_servant(t)).pending.add(change);
			WDIStatus status = new WDIStatus();
			status.aResult = true;
			status.aWDIErrSeq = new WDIError[0];
			return status;
		}

		public void eventOccurred(WDIEvent e)
		{
		}

		public void eventTerminated(WDIEvent e)
		{
		}

		public WDIStatus eventInProgress(WDITransaction t, WDIEvent e)
		{
			return answer(t, e, "in progress");
		}

		public WDIStatus eventCompleted(WDITransaction t, WDIEvent e)
		{
			return answer(t, e, "completed");
		}

		public WDIStatus eventErrored(WDITransaction t, WDIEvent e, WDIError[] errorSeq)
		{
			System.out.println("Event " + e.eventName + " " + e.documentNumber + " errored: " + errorSeq[0].reason);
			return answer(t, e, "errored");
		}

		public WDIStatus eventInProgress2(WDIEvent e)
		{
			return answer(null, e, "in progress");
		}

		public WDIStatus eventCompleted2(WDIEvent e)
		{
			return answer(null, e, "completed");
		}

		public WDIStatus eventErrored2(WDIEvent e, WDIError[] errorSeq)
		{
			return answer(null, e, "errored");
		}

		private WDIStatus answer(WDITransaction t, WDIEvent e, String state)
		{
			try
			{
				return state(t, e, state);
			}
			catch (Exception x)
			{
				throw new org.omg.CORBA.BAD_PARAM(x.toString());
			}
		}
	}

	/** The manager of a connection: transactions and signals, and sessions for a user. */
	class Manager
	{
		final boolean user;

		Manager(boolean user)
		{
			this.user = user;
		}

		WDITransaction startTransaction()
		{
			return WDITransactionHelper.narrow(activate(new Transaction()));
		}

		WDISignal startSignal()
		{
			return WDISignalHelper.narrow(activate(new Signal()));
		}

		void checkUser() throws WDIExcp
		{
			if (!user)
				throw new WDIExcp(1002, "No session without a user");
		}
	}

	class PSRRoot extends MetaSolv.CORBA.WDIPSR.WDIRootPOA
	{
		public MetaSolv.CORBA.WDIPSR.WDIManager connect(ConnectReq r) throws WDIExcp
		{
			return MetaSolv.CORBA.WDIPSR.WDIManagerHelper.narrow(activate(new PSRManager(login(r))));
		}

		public void disconnect(MetaSolv.CORBA.WDIPSR.WDIManager h)
		{
			deactivate(h);
		}
	}

	class PSRManager extends MetaSolv.CORBA.WDIPSR.WDIManagerPOA
	{
		private final Manager manager;

		PSRManager(boolean user)
		{
			manager = new Manager(user);
		}

		public PSRSession startPSRSession() throws WDIExcp
		{
			manager.checkUser();
			return MetaSolv.CORBA.WDIPSR.PSRSessionHelper.narrow(activate(new PSRSessionImpl()));
		}

		public void destroyPSRSession(PSRSession h)
		{
			deactivate(h);
		}

		public WDITransaction startTransaction()
		{
			return manager.startTransaction();
		}

		public void destroyTransaction(WDITransaction h)
		{
			deactivate(h);
		}

		public WDISignal startSignal()
		{
			return manager.startSignal();
		}

		public void destroySignal(WDISignal h)
		{
			deactivate(h);
		}
	}

	class PSRSessionImpl extends PSRSessionPOA
	{
		public void importCustomerAccount_v2(WDITransaction t, MetaSolv.CORBA.WDIPSR.WDINotification n,
				PSRCustomerAccount customer) throws WDIExcp
		{
			if (customer.custName == null || customer.custName.isEmpty())
			{
				later(() -> n.PSRImportFailed(0, errors(2001, "A customer account needs a name")));
				return;
			}
			synchronized (SolutionServer.this)
			{
				customer.custAcctID = ++lastId;
			}
			save(t, n, customer, "Customer_Create");
		}

		public void updateCustomerAccount_v2(WDITransaction t, MetaSolv.CORBA.WDIPSR.WDINotification n,
				PSRCustomerAccount customer) throws WDIExcp
		{
			if (customer(customer.custAcctID) == null)
			{
				later(() -> n.PSRImportFailed(customer.custAcctID, errors(2002, "No customer account " + customer.custAcctID)));
				return;
			}
			save(t, n, customer, "Customer_Update");
		}

		private void save(WDITransaction t, MetaSolv.CORBA.WDIPSR.WDINotification n, PSRCustomerAccount customer,
				String eventName) throws WDIExcp
		{
			try
			{
				store(t, customer, eventName);
			}
			catch (Exception e)
			{
				throw new WDIExcp(2003, e.toString());
			}
			later(() -> n.PSRImportSucceeded(customer.custAcctID));
		}

		public void validateCustomerAccount_v2(WDITransaction t, MetaSolv.CORBA.WDIPSR.WDINotification n, int custAcctID)
		{
			PSRCustomerAccount account = customer(custAcctID);
			if (account == null)
				later(() -> n.validateCustomerAccountFailed_v2(custAcctID, errors(2002, "No customer account " + custAcctID)));
			else
				later(() -> n.validateCustomerAccountSucceeded_v2(account));
		}
	}

	class LSRRoot extends MetaSolv.CORBA.WDILSR.WDIRootPOA
	{
		public MetaSolv.CORBA.WDILSR.WDIManager connect(ConnectReq r) throws WDIExcp
		{
			return MetaSolv.CORBA.WDILSR.WDIManagerHelper.narrow(activate(new LSRManager(login(r))));
		}

		public void disconnect(MetaSolv.CORBA.WDILSR.WDIManager h)
		{
			deactivate(h);
		}
	}

	class LSRManager extends MetaSolv.CORBA.WDILSR.WDIManagerPOA
	{
		private final Manager manager;

		LSRManager(boolean user)
		{
			manager = new Manager(user);
		}

		public WDITransaction startTransaction()
		{
			return manager.startTransaction();
		}

		public void destroyTransaction(WDITransaction h)
		{
			deactivate(h);
		}

		public WDISignal startSignal()
		{
			return manager.startSignal();
		}

		public void destroySignal(WDISignal h)
		{
			deactivate(h);
		}
	}

	class EUBRoot extends MetaSolv.CORBA.WDIPSREUB.WDIRootPOA
	{
		public MetaSolv.CORBA.WDIPSREUB.WDIManager connect(ConnectReq r) throws WDIExcp
		{
			login(r);
			return MetaSolv.CORBA.WDIPSREUB.WDIManagerHelper.narrow(activate(new EUBManager()));
		}

		public void disconnect(MetaSolv.CORBA.WDIPSREUB.WDIManager h)
		{
			deactivate(h);
		}
	}

	class EUBManager extends MetaSolv.CORBA.WDIPSREUB.WDIManagerPOA
	{
		public PSREUBSession startPSREUBSession()
		{
			return MetaSolv.CORBA.WDIPSREUB.PSREUBSessionHelper.narrow(activate(new EUBSession()));
		}
	}

	class EUBSession extends PSREUBSessionPOA
	{
		public void exportCustomer_v2(MetaSolv.CORBA.WDIPSREUB.WDINotification n, int custAcctId, int referenceCd)
		{
			PSRCustomerAccount account = customer(custAcctId);
			if (account == null)
			{
				later(() -> n.operationFailed(referenceCd, errors(2002, "No customer account " + custAcctId)));
				return;
			}
			CustomerKey key = new CustomerKey();
			key.custAcctId = account.custAcctID;
			later(() -> n.exportCustomerSucceeded_v2(referenceCd, key, new UserPreference()));
		}
	}
}
