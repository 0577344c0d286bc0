/*
 * Builds a JAXB object tree from string values addressed by dotted property paths, then writes it
 * out as formatted XML. newInstance creates the root object, which is the builder's only state.
 * Each public setValue call first walks the path with getBean, creating missing intermediate
 * objects and list elements through reflection on get/set pairs. It then hands the owning object
 * to the private setValue, which converts the string through JadeJAXBUtil.parseTo and stores it. A
 * segment written as name(n) addresses element n of a List property.
 */
package brisaren.jade.jaxb;

import brisaren.jade.exception.JadeJAXBException;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

@Deprecated
public final class JadeJAXBXMLStructureBuilder {

	/**
	 * Creates the root object through the class's public no-argument constructor.
	 * InstantiationException and IllegalAccessException are wrapped in JadeJAXBException.
	 */
	public static JadeJAXBXMLStructureBuilder newInstance(Class<?> xmlStructMainClass) throws JadeJAXBException {
		try {
			JadeJAXBXMLStructureBuilder newBuilder = new JadeJAXBXMLStructureBuilder();
			newBuilder.xmlStructure = xmlStructMainClass.newInstance();
			return newBuilder;
		} catch (InstantiationException e) {
			throw new JadeJAXBException("Unable to initialize EAVS message builder, exception occured on message instanciation", e);
		} catch (IllegalAccessException e) {
			throw new JadeJAXBException("Unable to initialize EAVS message builder, message class doesn't have public constructor without parameter", e);
		}
	}

	/**
	 * Root of the tree being built; every path given to setValue starts here.
	 */
	private Object xmlStructure = null;

	private JadeJAXBXMLStructureBuilder() {
	};

	/**
	 * Walks all but the last segment of the path from the given bean and returns the object that
	 * owns the final property. Each step reads the first segment through its getter and recurses
	 * on the rest, so for "address.city" it calls getAddress() and returns that result for "city".
	 */
	private Object getBean(String property, Object bean) throws JadeJAXBException {
		// A path with no dot names a property of the bean itself, so the walk stops here. This
		// check comes before the null test, so a null bean is returned unchanged for a one-segment
		// path.
		if ((property == null) || (property.trim().length() == 0) || (property.indexOf('.') < 0)) {
			return bean;
		} else if (bean == null) {
			return null;
		}

		if (property.indexOf('.') < 0) {
			return bean;
		}

		String currentVarName = property.substring(0, property.indexOf('.'));
		boolean isArrayForConsumer = false;
		int index = 0;

		// A segment like "lines(2)" is split into the name "lines" and index 2. Text inside the
		// parentheses that is not an integer after trimming fails the call.
		if ((currentVarName.indexOf('(') > -1) && (currentVarName.indexOf(')') > -1)) {
			isArrayForConsumer = true;
			String position = currentVarName.substring(currentVarName.indexOf('(') + 1, currentVarName.indexOf(')'));
			currentVarName = currentVarName.substring(0, currentVarName.indexOf('('));
			try {
				index = Integer.parseInt(position.trim());
			} catch (NumberFormatException nfe) {
				throw new JadeJAXBException("Unable to parse property (" + property
						+ "), the position in the array for variable name (" + currentVarName + ") is not a number!", nfe);
			}
		}

		// The first letter is upper-cased, so "address" maps to a no-argument getAddress.
		String getterMethodName = "get" + currentVarName.substring(0, 1).toUpperCase() + currentVarName.substring(1);
		Method getterMethod = null;
		try {
			getterMethod = bean.getClass().getMethod(getterMethodName);
		} catch (SecurityException se) {
			throw new JadeJAXBException("Unable to parse property (" + property
					+ "), the getter method is not available because of JVM security!", se);
		} catch (NoSuchMethodException nsme) {
			throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
					+ getterMethodName + ") does not exists in bean (" + bean.getClass().getName() + ")!", nsme);
		}

		// The path syntax must agree with the property type: an indexed segment needs a List
		// getter, and a plain segment must not name a List.
		if (isArrayForConsumer && !List.class.isAssignableFrom(getterMethod.getReturnType())) {
			throw new JadeJAXBException(
					"Unable to parse property (" + property + "), the return type for the getter method ("
							+ getterMethodName
							+ ") is not asssignable to a list but the consumer think it's a list!");
		} else if (!isArrayForConsumer && (List.class.isAssignableFrom(getterMethod.getReturnType()))) {
			throw new JadeJAXBException("Unable to parse property (" + property
					+ "), the return type for the getter method (" + getterMethodName
					+ ") is asssignable to a list but the consumer doesn't think it's a list!");
		}

		Object nextBean = null;
		try {
			nextBean = getterMethod.invoke(bean);
		} catch (IllegalArgumentException iae) {
			throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
					+ getterMethodName + ") must not have any arguments to be used with the EAVS Message Builder!", iae);
		} catch (IllegalAccessException iae) {
			throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
					+ getterMethodName + ") is not accessible!", iae);
		} catch (InvocationTargetException ite) {
			throw new JadeJAXBException(
					"Unable to parse property ("
							+ property
							+ "), the getter method ("
							+ getterMethodName
							+ ") had an exception thrown during is execution. Getter method must not have any other business than return a value!",
					ite);
		}

		// A missing intermediate object is created and stored back with its setter, so later paths
		// through the same segment reuse it. Enum-typed properties are never created here.
		if ((nextBean == null) && !(getterMethod.getReturnType().isEnum())) {
			// A null list is not created. The owning object must already return a list instance,
			// otherwise the path fails.
			if (List.class.isAssignableFrom(getterMethod.getReturnType())) {
				throw new JadeJAXBException("Unable to parse property (" + property
						+ "), the return type for the getter method (" + getterMethodName
						+ ") is asssignable to a list and is null!");
			}

			// The getter's declared return type must be a concrete class with an accessible
			// no-argument constructor.
			try {
				nextBean = getterMethod.getReturnType().newInstance();
			} catch (InstantiationException ite) {
				throw new JadeJAXBException("Unable to parse property (" + property
						+ "), the instanciation of the sub model (" + getterMethod.getReturnType().getName()
						+ ") has thrown a sub exception!", ite);
			} catch (IllegalAccessException iae) {
				throw new JadeJAXBException("Unable to parse property (" + property
						+ "), the instanciation of the sub model (" + getterMethod.getReturnType().getName()
						+ ") is unpossible because constructor not accessible!", iae);
			}

			// The setter is looked up with the getter's return type as its single parameter type,
			// so both must use the same type.
			String setterMethodName = "set" + currentVarName.substring(0, 1).toUpperCase()
					+ currentVarName.substring(1);
			Method setterMethod = null;
			try {
				setterMethod = bean.getClass().getMethod(setterMethodName, getterMethod.getReturnType());
			} catch (SecurityException se) {
				throw new JadeJAXBException("Unable to parse property (" + property
						+ "), the setter method is not available because of JVM security!", se);
			} catch (NoSuchMethodException nsme) {
				throw new JadeJAXBException("Unable to parse property (" + property + "), the setter method ("
						+ setterMethodName + ") does not exists in bean (" + bean.getClass().getName() + ")!", nsme);
			}

			try {
				setterMethod.invoke(bean, nextBean);
			} catch (IllegalArgumentException iae) {
				throw new JadeJAXBException("Unable to parse property (" + property + "), the setter method ("
						+ setterMethodName + ") must not have any arguments to be used with the EAVS Message Builder!",
						iae);
			} catch (IllegalAccessException iae) {
				throw new JadeJAXBException("Unable to parse property (" + property + "), the setter method ("
						+ setterMethodName + ") is not accessible!", iae);
			} catch (InvocationTargetException ite) {
				throw new JadeJAXBException(
						"Unable to parse property ("
								+ property
								+ "), the setter method ("
								+ setterMethodName
								+ ") had an exception thrown during is execution. Setter method must not have any other business than set a value!",
						ite);
			}
		} else if (isArrayForConsumer && (nextBean instanceof List<?>)) {
			// nextBean is cleared so that, if no element can be made, the recursion continues with
			// null and the later setValue is skipped.
			List currentList = (List) nextBean;
			nextBean = null;
			// An index at or past the end adds a new element, but List.add(index, e) accepts only
			// index == size here. With three elements, "lines(3)" adds a fourth, while "lines(5)"
			// fails with the exception below.
			if (currentList.size() <= index) {
				// The element type comes from the getter's generic signature, e.g. List<Line>
				// gives Line. A raw List return type creates nothing.
				if (getterMethod.getGenericReturnType() instanceof ParameterizedType) {
					ParameterizedType type = (ParameterizedType) getterMethod.getGenericReturnType();
					Type[] typeArguments = type.getActualTypeArguments();
					
					// The type argument must be a plain class; a wildcard or type variable fails
					// this cast.
					Class<?> typeArgClass = (Class<?>) typeArguments[0];
					try {
						nextBean = typeArgClass.newInstance();
					} catch (InstantiationException ite) {
						throw new JadeJAXBException("Unable to parse property (" + property
								+ "), the instanciation of the sub model (" + typeArgClass.getName()
								+ ") has thrown a sub exception!", ite);
					} catch (IllegalAccessException iae) {
						throw new JadeJAXBException("Unable to parse property (" + property
								+ "), the instanciation of the sub model (" + typeArgClass.getName()
								+ ") is unpossible because constructor not accessible!", iae);
					}

					try {
						currentList.add(index, nextBean);
					} catch (IndexOutOfBoundsException ioobe) {
						throw new JadeJAXBException("Unable to parse property (" + property + "), the sub list ("
								+ getterMethodName + ") cannot add a bean at position (" + index + ")!", ioobe);
					}
				}
			} else {
				// An existing element is reused, so repeated paths with the same index fill the
				// same object.
				nextBean = currentList.get(index);
			}
		} else if (getterMethod.getReturnType().isEnum()) {
			// An enum-valued segment ends the walk at the current bean instead of descending
			// further. The caller then looks up the path's last segment on this bean.
			return bean;
		}

		// Recurses on the rest of the path, e.g. "lines(1).city" continues with "city" on the
		// element just found or created.
		return getBean(property.substring(property.indexOf('.') + 1), nextBean);
	}

	/**
	 * Serializes the whole tree as indented XML to the given stream. The JAXB context is built
	 * from the root class's package name, so that package must be a valid JAXB context path, such
	 * as one holding an ObjectFactory.
	 */
	public void marshall(OutputStream os) throws JadeJAXBException {
		if (xmlStructure == null) {
			return;
		}

		JAXBContext jaxbContext;
		try {
			jaxbContext = JAXBContext.newInstance(xmlStructure.getClass().getPackage().getName());
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// Falls back to the standard output when no stream is given
			marshaller.marshal(xmlStructure, os != null ? os : System.out);
		} catch (JAXBException e) {
			throw new JadeJAXBException("Unable to marshall message!", e);
		}
	}

	/**
	 * Set value in object passed in parameters
	 * 
	 * @param bean
	 * @param property
	 * @param value
	 * @throws JadeJAXBException
	 */
	private void setValue(Object bean, String property, Object value) throws JadeJAXBException {
		// Stores one converted value on the bean that getBean returned; only the last path segment
		// is used here.
		if (bean == null) {
			return;
		} else if ((property == null) || (property.trim().length() == 0)) {
			return;
		}

		// Keeps the text after the last dot, so "address.lines(1).city" becomes "city". The
		// earlier segments were already resolved by getBean.
		if (property.indexOf('.') > 0) {
			property = property.substring(property.lastIndexOf('.') + 1);
		}
		if (property.trim().length() == 0) {
			return;
		}

		boolean isArrayForCustomer = false, isArray = false;
		// getMethodName capitalizes the first letter, so "lines(2)" gives "getLines(2)"; the index
		// part is cut off below before the lookup.
		String getterMethodName = JadeJAXBUtil.getMethodName(property, "get");
		isArrayForCustomer = (getterMethodName.indexOf('(') > -1 && getterMethodName.indexOf(')') > -1);
		if (isArrayForCustomer) {
			getterMethodName = getterMethodName.substring(0, getterMethodName.indexOf('('));
		}

		Class<?> setterParameterClass = null;
		Method getterMethod = null;
		try {
			getterMethod = bean.getClass().getMethod(getterMethodName);
			setterParameterClass = getterMethod.getReturnType();
		} catch (SecurityException se) {
			throw new JadeJAXBException("Unable to parse property (" + property
					+ "), the setter method is not available because of JVM security!", se);
		} catch (NoSuchMethodException nsme) {
			throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
					+ getterMethodName + ") does not exists in bean (" + bean.getClass().getName() + ")!", nsme);
		}

		// The value goes into a list only when the segment is indexed and the getter returns a
		// List. An indexed segment on any other type keeps the getter's type and goes to the
		// setter branch.
		isArray = (isArrayForCustomer && List.class.isAssignableFrom(setterParameterClass));

		if (isArray) {
			// element type of the list
			setterParameterClass = (Class<?>) ((ParameterizedType) getterMethod.getGenericReturnType())
					.getActualTypeArguments()[0];
		}

		// parseTo returns a String unchanged when the target is String and parses primitives,
		// enums and XMLGregorianCalendar. Otherwise it calls a public constructor taking one
		// String, so "5" for a List<Integer> element becomes an Integer. The cast requires value
		// to be a String.
		Object parsedValue = JadeJAXBUtil.parseTo((String) value, setterParameterClass);

		if (isArray) {
			// The index is read from the last segment, so "lines(2)" inserts at position 2.
			// List.add shifts later elements right and accepts positions 0 to the current size.
			int index = Integer.parseInt(property.substring(property.indexOf('(') + 1, property.indexOf(')')));
			try {
				List array = (List) getterMethod.invoke(bean);
				array.add(index, parsedValue);
			} catch (IllegalArgumentException e) {
				// Reflective failures in this branch are printed, not rethrown, so the call
				// returns normally without storing the value.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			// The setter must take the converted type, e.g. a getAmount returning int requires
			// setAmount(int).
			String setterMethodName = "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
			Method setterMethod = null;
			try {
				setterMethod = bean.getClass().getMethod(setterMethodName, setterParameterClass);
			} catch (SecurityException se) {
				throw new JadeJAXBException("Unable to parse property (" + property
						+ "), the setter method is not available because of JVM security!", se);
			} catch (NoSuchMethodException nsme) {
				throw new JadeJAXBException("Unable to parse property (" + property + "), the setter method ("
						+ setterMethodName + ") does not exists in bean (" + bean.getClass().getName() + ")!", nsme);
			}

			// parseTo yields null when a date string matches none of the formats in JadeJAXBUtil.
			// Such values are reported on standard output, and the setter is not called, so the
			// property keeps its old value.
			if (parsedValue == null) {
				System.out.println("Not setted - " + property + ";" + value + " - " + setterParameterClass);
			}

			try {
				if (parsedValue != null) {
					setterMethod.invoke(bean, parsedValue);
				}
			} catch (IllegalArgumentException iae) {
				throw new JadeJAXBException("Unable to parse property (" + property + "), the setter method ("
						+ setterMethodName + ") must have an argument to be used with the EAVS Message Builder!", iae);
			} catch (IllegalAccessException iae) {
				throw new JadeJAXBException("Unable to parse property (" + property + "), the setter method ("
						+ setterMethodName + ") is not accessible!", iae);
			} catch (InvocationTargetException ite) {
				throw new JadeJAXBException(
						"Unable to parse property ("
								+ property
								+ "), the setter method ("
								+ setterMethodName
								+ ") had an exception thrown during is execution. Getter method must not have any other business than return a value!",
						ite);
			}
		}

	}

	/**
	 * Sets the string at the given path, creating intermediate objects and list elements as
	 * needed; a null value leaves the tree untouched. For example, "address.city" with "Bern"
	 * calls getAddress() on the root, creating and setting an address when it is null, then calls
	 * setCity("Bern") on it.
	 */
	public void setValue(String property, Object value) throws JadeJAXBException {
		if (value != null) {
			// A null owner means the path could not be followed to an object, so nothing is set.
			Object bean = getBean(property, xmlStructure);
			if (bean == null) {
				return;
			}

			// The full path is passed on; the private overload keeps only its last segment.
			this.setValue(bean, property, value);
		}
	}
}
