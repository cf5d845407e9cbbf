// Stand-in for the vendor's CORBA interfaces (not available): the calls that every stub and servant of these modules makes over the ORB.
package MetaSolv.CORBA;

import MetaSolv.CORBA.WDI.WDIExcp;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;

/*
 * Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry):
 * the marshalling that the stubs and skeletons share. Each argument and result goes over IIOP as an
 * object reference (for the interface types) or as a CORBA value (boxed numbers, strings, structs
 * and their sequences); WDIExcp goes as a user exception with its code and reason.
 */
public final class Calls
{
	private Calls()
	{
	}

	/** The repository id of a type, e.g. IDL:MetaSolv/CORBA/WDI/WDIExcp:1.0. */
	public static String id(Class<?> type)
	{
		return "IDL:" + type.getName().replace('.', '/') + ":1.0";
	}

	/** Sends the operation to the object and returns its result; a WDIExcp reply is thrown as such. */
	public static Object call(ObjectImpl target, String operation, Class<?> result, Object... args)
	{
		while (true)
		{
			InputStream in = null;
			try
			{
				OutputStream out = target._request(operation, true);
				for (Object arg : args)
				{
					write(out, arg);
				}
				in = target._invoke(out);
				return result == void.class ? null : read(in, result);
			}
			catch (ApplicationException e)
			{
				InputStream ex = e.getInputStream();
				ex.read_string();
				Calls.<RuntimeException>raise(new WDIExcp(ex.read_long(), ex.read_wstring()));
			}
			catch (RemarshalException e)
			{
				// the ORB asks for the request again
			}
			finally
			{
				target._releaseReply(in);
			}
		}
	}

	/** Runs an incoming request on the servant's method of that name and writes the reply. */
	public static OutputStream dispatch(Object servant, Class<?> operations, String operation, InputStream in,
			ResponseHandler handler)
	{
		for (Method method : operations.getMethods())
		{
			if (!method.getName().equals(operation))
				continue;
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++)
			{
				args[i] = read(in, types[i]);
			}
			try
			{
				Object result = method.invoke(servant, args);
				OutputStream out = handler.createReply();
				if (method.getReturnType() != void.class)
					write(out, result);
				return out;
			}
			catch (InvocationTargetException e)
			{
				if (!(e.getCause() instanceof WDIExcp))
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
							: new org.omg.CORBA.UNKNOWN(e.getCause().toString());
				WDIExcp excp = (WDIExcp) e.getCause();
				OutputStream out = handler.createExceptionReply();
				out.write_string(id(WDIExcp.class));
				out.write_long(excp.code);
				out.write_wstring(excp.reason == null ? "" : excp.reason);
				return out;
			}
			catch (IllegalAccessException e)
			{
				throw new org.omg.CORBA.INTERNAL(e.toString());
			}
		}
		throw new org.omg.CORBA.BAD_OPERATION(operation);
	}

	/** The reference as the given interface type: its stub (_NameStub beside the interface) on the same delegate. */
	public static Object narrow(org.omg.CORBA.Object obj, Class<?> type)
	{
		if (obj == null || type.isInstance(obj))
			return obj;
		try
		{
			String stub = type.getPackage().getName() + "._" + type.getSimpleName() + "Stub";
			ObjectImpl narrowed = (ObjectImpl) Class.forName(stub).getDeclaredConstructor().newInstance();
			narrowed._set_delegate(((ObjectImpl) obj)._get_delegate());
			return narrowed;
		}
		catch (ReflectiveOperationException e)
		{
			throw new org.omg.CORBA.BAD_PARAM(e.toString());
		}
	}

	private static void write(OutputStream out, Object value)
	{
		boolean reference = value instanceof org.omg.CORBA.Object;
		out.write_boolean(reference);
		if (reference)
			out.write_Object((org.omg.CORBA.Object) value);
		else
			((org.omg.CORBA_2_3.portable.OutputStream) out).write_value((Serializable) value);
	}

	private static Object read(InputStream in, Class<?> type)
	{
		return in.read_boolean() ? narrow(in.read_Object(), type) : ((org.omg.CORBA_2_3.portable.InputStream) in).read_value();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void raise(Throwable t) throws T
	{
		throw (T) t;
	}
}
