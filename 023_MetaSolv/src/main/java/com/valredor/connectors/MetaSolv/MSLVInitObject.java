/*
 * Fills in unset public fields of value objects by reflection, so that no reachable member stays
 * null. initObject walks an object's public instance fields. A null field gets a default from
 * setNull, chosen by Utilities.getType. An array goes to populateSequence, which calls initObject
 * on each element. A union goes to populateUnion, which finds the set branch through its is_
 * methods and recurses into it. setNull calls initObject on nested objects it creates and uses
 * setNullUnion for unions, so defaults are filled in at every level.
 */
package com.valredor.connectors.MetaSolv;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class MSLVInitObject
{
	
	/**
	 * Prefix that a class's fully qualified name must start with for initObject to touch it;
	 * objects of any other class are returned unchanged.
	 */
	private static final String METASOLV = "MetaSolv";
	
	/**
	 * Prefix of the union test methods. populateUnion drops its three characters to get the getter
	 * name, so is_foo leads to foo.
	 */
	private static final String IS = "is_";
	
	/**
	 * Name of the union method that setNullUnion calls with NEW_LINE to set an empty branch.
	 */
	private static final String EMPTY = "empty";	
	
	/**
	 * Factory method that enum classes must provide, taking an int; setNull calls it with 0 to get
	 * a default enum value.
	 */
	private static final String FROM_INT = "from_int";
	
	private static final String ZEROS = "00000000";
	
	private static final char NEW_LINE = '\n';
	
	/**
	 * Default stored into null CHAR fields.
	 */
	private static final char ESCAPE_CHAR ='\0';

	

	/**
	 * obj must not be null, because getClass is called on it first. Any exception is logged and
	 * rethrown after the exit trace, so a failure on one field leaves the remaining fields
	 * unvisited.
	 */
	static public void initObject(Object obj) throws Exception {
		java.lang.reflect.Field	elements [] = null;
		LogAndTrace.traceMethodEntrance();

		try {
			Class theClass = obj.getClass();
			// have to check the class to see if it is defined by MetaSolv
			// package
			String name = theClass.getName();
			if (!name.startsWith(METASOLV)) {
				LogAndTrace.traceMethodExit();
				return;
			}
			
			// getFields returns only public fields, inherited ones included, so the static check
			// below is what skips class constants.
			elements = theClass.getFields();

			for( int i = 0; i < elements.length; i++) {
				java.lang.reflect.Field currentEl = elements[i];
				int modifiers = currentEl.getModifiers();
				// we only care about non static and public elements
				if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
					Object objEl = currentEl.get(obj);
					if (objEl == null) {
						setNull(currentEl, obj);
					} else if (objEl.getClass().isArray()) {
						populateSequence(objEl);
					} else {
						// do the recursive call now
						int msType = Utilities.getType(currentEl.getType());
						// Non-null scalars such as strings, numbers, enums and dates are left as
						// they are; only nested objects and unions are descended into.
						if (msType == MetaTypeConst.OBJECT)
							initObject(objEl);
						else if (msType == MetaTypeConst.UNION) {
							populateUnion(objEl);
						}

					}
				}
			}
		} catch (Exception e) {
			LogAndTrace.traceMethodExit(); 
			LogAndTrace.logMsg(e.getMessage(), 6);
			throw e;
		}
		LogAndTrace.traceMethodExit(); 
	}
	
	/**
	 * Builds a default for a null field from its declared type and stores it into parent. For a
	 * type code not listed, such as BOOLEAN or OTHER, objParam stays null and null is stored
	 * again. Reflection failures propagate to initObject.
	 */
	private static void setNull(java.lang.reflect.Field element, Object parent)  throws Exception {
		Object objParam = null;
		
		Class objClass = element.getType();
		int  type = Utilities.getType(objClass);

		switch (type) {
			
			case MetaTypeConst.INT:
				objParam = new Integer(0);
				break;	
			case MetaTypeConst.FLOAT:
				objParam = new Float(0);
				break;
			case MetaTypeConst.CHAR:
				objParam = new Character(ESCAPE_CHAR);
				break;
			case MetaTypeConst.STRING:
				objParam = "";
				break;
			case MetaTypeConst.ENUM:
				Class[] paramTypes = new Class[1];
				Object[] args = new Object[1];
				paramTypes[0] = Integer.TYPE;
				args[0] = new Integer(0);
				Method meth = objClass.getMethod(FROM_INT, paramTypes);	
				// Method.invoke ignores the receiver when from_int is static, so the class name
				// passed here has no effect in that case.
				objParam = meth.invoke(objClass.getName(), args);
				break; 
			case MetaTypeConst.OBJECT:
				// Needs a public no-argument constructor; the new object is filled recursively
				// before it is assigned.
				objParam = objClass.newInstance();
				initObject(objParam);
				break;
			case MetaTypeConst.DATE:
				objParam = Utilities.getValue(objClass, ZEROS, MetaTypeConst.DATE);
				break;
			case MetaTypeConst.UNION:
				objParam = setNullUnion(element.getType());
				break;
			case MetaTypeConst.SEQUENCE:
				Class compClass = objClass.getComponentType();
				// A null sequence becomes a zero-length array of its component type.
				objParam = Array.newInstance(compClass, 0);
				break;
		}
		element.set(parent, objParam);
	}

	/**
	 * Creates a union of the given class and sets an empty branch. It first calls empty with
	 * NEW_LINE. If the class has no such method, it calls the first public method whose first
	 * parameter type name contains MetaSolv, passing an empty array or a new instance. Other
	 * reflection failures are only logged, and the instance is returned as it stands, or null if
	 * it could not be created.
	 */
	public static Object setNullUnion(Class element) {
		Object obj = null;
		Object value = null;
		
		Class[] paramTypes = null;
		Object[] args = null;
		
		boolean badConst = false;
		LogAndTrace.traceMethodEntrance();
		
		try {
			paramTypes = new Class[1];
			args = new Object[1];
			paramTypes[0] = Character.TYPE;
			args[0] = new Character(NEW_LINE);
			obj = element.newInstance();
			Method meth = element.getMethod(EMPTY, paramTypes);
			value = meth.invoke(obj, args);
		} catch (InstantiationException e0) {
			LogAndTrace.logMsg(e0.getMessage(), 6); 
		} catch (InvocationTargetException e1) {
			LogAndTrace.logMsg(e1.getMessage(), 6);
		} catch (IllegalAccessException e2) {
			LogAndTrace.logMsg(e2.getMessage(), 6);
		} catch (NoSuchMethodException e3) {
			badConst = true;
		}

		// no empty() method: set the first MetaSolv-typed member instead
		if (badConst) {
			try {
				obj = element.newInstance();
				// getMethods returns methods in no particular order, so "first" means first in
				// this array.
				Method[] methods = element.getMethods();
				for (int i = 0; i < methods.length; i++) {
					Method meth = methods[i];
					Class[] params = meth.getParameterTypes();
					if (params.length > 0) {
						if (params[0].getName().indexOf("MetaSolv") != -1) {
							if (params[0].isArray()) {
								value = Array.newInstance(params[0].getComponentType(), 0);
							} else {
								// A non-array parameter type needs a public no-argument
								// constructor here.
								value = params[0].newInstance();
							}
							Object[] setterArgs = new Object[1];
							setterArgs[0] = value;
							// then invoke set method
							meth.invoke(obj, setterArgs);
							break;
						}
					}
				}
			} catch (InstantiationException e0) {
				LogAndTrace.logMsg(e0.getMessage(), 6);
			} catch (IllegalAccessException e1) {
				LogAndTrace.logMsg(e1.getMessage(), 6);
			} catch (InvocationTargetException e2) {
				LogAndTrace.logMsg(e2.getMessage(), 6);
			}
		}
		LogAndTrace.traceMethodExit();
		return obj;
	}
	/**
	 * Invokes every public is_ method and, for each one that returns true, reads the matching
	 * getter and initialises the value it returns. Any exception, including the one raised when
	 * that value is null, is logged and ends the scan without being rethrown.
	 */
	private static void populateUnion(Object element) {
		LogAndTrace.traceMethodEntrance(); 
		Class theClass = element.getClass();
		Class[] paramTypes = new Class[0];
		Method[] methods;
		Method meth = null;
		Object[] obj = new Object[0];
		String name;
		Object member = null;
		methods = theClass.getMethods();

		try {
			for (int j = 0; j < methods.length; j++) {
				meth = methods[j];
				name = meth.getName();
				if (name.startsWith(IS)) {
					// now let's determine the current discriminator
					boolean isCurrent = ((Boolean) methods[j].invoke(element, obj)).booleanValue();
					if (isCurrent) {
						// then we will call object, but first check if we need
						// to deal with arrays
						String methodName = name.substring(3);
						meth = theClass.getMethod(methodName, paramTypes);
						member = meth.invoke(element, obj);
						if (member.getClass().isArray()) {
							populateSequence(member);
						} else {
							initObject(member);
						}
					}
				}

			} // for
		} catch (InvocationTargetException e0) {
			LogAndTrace.logMsg(e0.getMessage(), 6); 
		} catch (IllegalAccessException e1) {
			LogAndTrace.logMsg(e1.getMessage(), 6);
		} catch (Exception e) {
			LogAndTrace.logMsg(e.getMessage(), 6); 
		}
		LogAndTrace.traceMethodExit();  
	}
	
	/**
	 * A failing element, including a null one on which initObject throws, is logged, and the loop
	 * moves on to the next element. Primitive arrays pass through harmlessly: Array.get boxes each
	 * value, and initObject returns at once for the boxed class.
	 */
	private static void populateSequence(Object element) {
		LogAndTrace.traceMethodEntrance(); 
		int length = Array.getLength(element);
		for (int j = 0; j < length; j++) {
			try {
				initObject(Array.get(element, j));
			} catch (Exception e) {
				LogAndTrace.logMsg(e.getMessage(), 6); 
			}
		}
		LogAndTrace.traceMethodExit();
	}
}
