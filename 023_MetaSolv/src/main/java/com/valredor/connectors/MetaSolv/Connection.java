package com.valredor.connectors.MetaSolv;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDITransaction;

import com.valredor.connectors.MetaSolv.Exception.APIException;
import com.valredor.connectors.MetaSolv.Exception.InitException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
    connection. Used to connect to MetaSolv Solution Framework services.

 */
public class Connection
{
	/**
	 * Static, so every Connection shares one ORB, and each constructor replaces it with
	 * Utilities.getOrb().
	 */
	static org.omg.CORBA.ORB orb = null;

	//Definition of MetaSolv Data
	WDITransaction aWDITransaction;

	// Define connection attributes
	private final String m_szUsername;
	private final String m_szPassword;
	private final String m_szIORFile;
	private final String m_module;

	private static final String M_OCURRENT = "m_oCurrent";
	private static final String WDIERROR = "WDIError";
	private static final String HELPER = "Helper";
	private static final String CONNECT = "connect";
	private static final String OBJECT = "org.omg.CORBA.Object";
	private static final String ORB = "org.omg.CORBA.ORB";
	private static final String NARROW = "narrow";
	private static final String TRANSACTION = "MetaSolv.CORBA.WDI.WDITransaction";
	private static final String START_TRANSACTION = "startTransaction";
	private static final String THIS = "_this";
	private static final String RECEIVED_NOTIF = "receivedNotification";

	Object m_session = null;
	Object m_manager = null;

	String m_managerName = "";
	String m_rootName = "";
	String m_sessionName = "";
	String m_notificationImpl = "";
	String m_notification = "";
	String m_destroySession = "";

	private static final String TRANS = "WDITransaction";
	private static final String NOTIF = "WDINotification";

	// Constructor
	public Connection(
		String userName,
		String password,
		String jsuthIORFile,
		String managerName,
		String managerType,
		String sessionName,
		String notificationImpl,
		String notification,
		String destroySession,
		String module)
		throws Exception
	{
		LogAndTrace.traceMethodEntrance();

		orb = Utilities.getOrb();
		m_szUsername = userName;
		m_szPassword = password;
		m_szIORFile = jsuthIORFile;
		m_managerName = managerName;
		m_rootName = managerType;
		m_sessionName = sessionName;
		m_notification = notification;
		m_notificationImpl = notificationImpl;
		m_destroySession = destroySession;
		m_module = module;

		LogAndTrace.traceMethodExit();
	}

	/**
	    Public method setUp().

	    Reads the root object from the IOR file, connects with the user name and password
	    to obtain the manager, and starts the session through the given manager method.


	    @throws InitException (wrapping the CORBA Exception, ClassNotFound Exception, etc).

	 */

	public void setUp(String sessionTypeMethod) throws InitException
	{
		LogAndTrace.traceMethodEntrance();

		try
		{

			// reading the IOR file for the root class
			LogAndTrace.trace(5, m_szIORFile);
			String ref = Utilities.readIOR(m_szIORFile);
			org.omg.CORBA.Object object = orb.string_to_object(ref);

			// Narrow the object through the root's Helper class
			Class helper = Class.forName(m_rootName + HELPER);

			// The narrow method takes the org.omg.CORBA.Object class
			Class[] parameters = new Class[1];
			parameters[0] = Class.forName(OBJECT);
			// The helper class name is the root class name plus "Helper"; for example, root "a.B"
			// gives "a.BHelper". In the CORBA Java mapping narrow is static, so the receiver
			// passed to invoke is ignored.
			Method narrowObject = helper.getMethod(NARROW, parameters);
			Object[] param = new Object[1];
			param[0] = object;

			Class rootClass_m_szIORFile = Class.forName(m_rootName);
			Object rootObject_m_szIORFile = null;

			rootObject_m_szIORFile = narrowObject.invoke(rootClass_m_szIORFile, param);

			// Connecting to the root object gives the manager
			ConnectReq authReq = new ConnectReq();

			authReq.userName = m_szUsername;
			authReq.passWord = m_szPassword;

			try
			{
				Class aManager = Class.forName(m_managerName);

				Class[] types = new Class[1];
				types[0] = authReq.getClass();
				// getMethod matches declared parameter types exactly, so connect must take exactly
				// a ConnectReq.
				Method connect = rootClass_m_szIORFile.getMethod(CONNECT, types);

				Object[] params = new Object[1];
				params[0] = authReq;

				m_manager = connect.invoke(rootObject_m_szIORFile, params);
				LogAndTrace.logMsg(600033);

				LogAndTrace.trace(5, m_managerName);

				Class aSession = Class.forName(m_sessionName);

				// The session method is looked up with no parameters on the class named by
				// managerName, then invoked on the manager returned by connect.
				Method startSession = aManager.getMethod(sessionTypeMethod);

				Object[] args = new Object[0];
				m_session = startSession.invoke(m_manager, args);
			}
			catch (Exception ex1)
			{
				// Method.invoke wraps failures of the called method in InvocationTargetException,
				// so the 600017 text shows that wrapper rather than the underlying error.
				LogAndTrace.logMsg(ex1.getMessage(), 6);
				ex1.printStackTrace();
				throw new InitException(600017, ex1.toString());
			}
		}
		catch (InitException cie)
		{
			// An InitException from the inner block is rethrown unchanged instead of being wrapped
			// a second time.
			LogAndTrace.logMsg(cie.getMessage(), 6);
			cie.printStackTrace();
			throw cie;
		}
		catch (Exception ex)
		{
			LogAndTrace.logMsg(ex.getMessage(), 6);
			ex.printStackTrace();
			throw new InitException(600017, ex.toString());
		}

		LogAndTrace.traceMethodExit();
	}

	/*
	 *   closeDown()
	 *
	 * Calls the manager's destroy-session method to free the session.
	 *
	 */
	public void closeDown()
	{
		LogAndTrace.traceMethodEntrance();

		// Any failure, including a setUp that never set the manager or session, is only logged, so
		// closeDown never throws an Exception.
		try
		{
			Class aManager		= m_manager.getClass();
			Class aSession		= m_session.getClass();
			Class[] parameter	= new Class[1];
			parameter[0]		= aSession;
			// The destroy method must declare exactly the session's runtime class as its parameter
			// for getMethod to find it.
			Method destroySession = aManager.getMethod(m_destroySession, parameter);
			Object[] arg = new Object[1];
			arg[0] = m_session;
			destroySession.invoke(m_manager, arg);
		}
		catch (Exception ex)
		{
			LogAndTrace.logMsg(ex.getMessage(), 6);
		}
		LogAndTrace.traceMethodExit();
	}

	/**
	 * Runs a session method and returns its result.
	 * In this method, we do the following:
	 *  1. Start a transaction and create the WDINotification implementation for it
	 *  2. Find the session method and invoke it
	 *  3. If the method takes a notification, wait on the notification implementation
	 *  4. Receive a reply
	 *  5. Return the reply.
	 *
	 * @param verb The name of the session method to run
	 * @param argv The arguments needed to execute the method
	 * @param argvc The classes of the arguments
	 *
	 * @return Object The return result from the API
	 */
	public Object invokeMethod(String verb, Object[] argv, Class[] argvc) throws Exception
	{
		LogAndTrace.traceMethodEntrance();
		Object method_returned_object = null;
		Object notification;

		try
		{

			// Get transaction and create required objects
			Method getToken = m_manager.getClass().getMethod(START_TRANSACTION);
			// Each call starts its own transaction. The same token goes to the notification
			// implementation and to any WDITransaction parameter.
			WDITransaction WDItoken = (WDITransaction)getToken.invoke(m_manager);

			// Get the notification implementation class and obtain this object.
			Boolean holding = Boolean.FALSE;

			Class notificationClass = Class.forName(m_notificationImpl);
			Class[] parameter = new Class[1];
			Object[] arg = new Object[1];
			parameter[0] = Class.forName(TRANSACTION);
			Constructor notificationConstructor = notificationClass.getConstructor(parameter);
			arg[0] = WDItoken;
			// The implementation instance is kept for waiting and for reading m_oCurrent. The
			// reference from _this is what gets passed to the session method.
			Object notificationinstance = notificationConstructor.newInstance(arg);
			notification = notificationinstance;

			Class anotificationClass = Class.forName(m_notification);

			parameter[0] = Class.forName(ORB);

			Method thiscall = notificationClass.getMethod(THIS, parameter);

			arg[0] = this.orb;
			notification = thiscall.invoke(notificationinstance, arg);
			Method[] methods = m_session.getClass().getDeclaredMethods();
			Method method = null;
			int length = methods.length;
			int i = 0;
			Class[] Acceptable = null;
			Object[] args = null;
			int yes = 1;
			// The first declared method with the verb's name whose parameters can all be filled is
			// chosen. Parameters whose class name ends with WDITransaction or WDINotification are
			// filled here. Every other parameter takes argv[j] at its own position j, and argvc[j]
			// must name exactly the same class. Example: for m(WDITransaction, String), argv[1]
			// must be the String and argvc[1] String.class, while argv[0] is not used.
			for (; i < length; i++)
			{
				method = methods[i];
				LogAndTrace.trace(5, "method is " + method.getName());
				yes = 1;
				// Reset for each candidate, so it reflects only the method finally chosen.
				holding = Boolean.FALSE;
				if (method.getName().equals(verb))
				{
					LogAndTrace.trace(5, "Match Found");
					Acceptable = method.getParameterTypes();
					args = new Object[Acceptable.length];
					for (int j = 0; j < Acceptable.length; j++)
					{
						Class argClass = Acceptable[j];
						LogAndTrace.trace(5, "ArgClass " + argClass.getName());
						if (argClass.getName().endsWith(TRANS))
						{
							args[j] = WDItoken;
						}
						else
							if (argClass.getName().endsWith(NOTIF))
						{
							args[j] = notification;
							holding = Boolean.TRUE;
						}
						else
							if (argv.length > j)
						{
							if (argvc[j].getName().equals(argClass.getName()))
							{
								args[j] = argv[j];
							}
							else
							{
								yes = 0;
								break;
							}
						}
						else
						{
							yes = 0;
							break;
						}
					}
					if (yes == 0)
						continue;
					else
						break;
				}
			}

			method_returned_object = null;

			if (yes == 0)
				throw new NoSuchMethodException(verb);
			if (method.getName().equals(verb))
			{
				LogAndTrace.trace(5, "**************in invoke call*****");

				LogAndTrace.trace(5, notification.getClass().getName());
				LogAndTrace.trace(5, WDItoken.getClass().getName());

				method_returned_object = method.invoke(m_session, args);
				// Only a method taking a WDINotification waits for a reply; any other method
				// returns the direct result of invoke.
				if (holding == Boolean.TRUE)
				{
					// Wait on the notification implementation until the reply has arrived
					synchronized (notificationinstance)
					{
						LogAndTrace.logMsg(600048, verb);

						Method getNotify = notificationClass.getMethod(RECEIVED_NOTIF);
						// The flag is checked inside the lock, so a reply that arrived before this
						// point is not waited for. This relies on the implementation setting the
						// flag and calling notify while holding the same instance lock.
						Boolean hasNotification = (Boolean)getNotify.invoke(notificationinstance);
						LogAndTrace.trace(3, 600064, hasNotification.toString());
						while (!hasNotification.booleanValue())
						{
							notificationinstance.wait();
							hasNotification = (Boolean)getNotify.invoke(notificationinstance);
						}
						LogAndTrace.trace(3, 600042, verb);
					}

					Field m_Current = notificationClass.getField(M_OCURRENT);
					// The reply is read from the public m_oCurrent field. A WDIError found there
					// is turned into an APIException carrying its code and reason.
					method_returned_object = m_Current.get(notificationinstance);
					//throw an exception if there was an error
					if (method_returned_object.getClass().getName().endsWith(WDIERROR))
					{
						WDIError error = (WDIError)method_returned_object;
						throw new APIException(error.code, error.reason);

					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}

		LogAndTrace.traceMethodExit();
		return method_returned_object;
	}

}
