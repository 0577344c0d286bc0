/*
 * Holds a name, a Class and an Object value in one serializable object, set by the three-argument
 * constructor or by the setters after the empty constructor. Nothing checks that the value matches
 * the stored type.
 */
package brisaren.jade.client.util;

import java.io.Serializable;

public class JadeFieldDefinition implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = null;
	/**
	 * A raw Class. Any type, or null, can be stored.
	 */
	private Class type = null;
	private Object value = null;

	public JadeFieldDefinition() {
		super();
	}

	public JadeFieldDefinition(String name, Class type, Object value) {
		super();

		this.name = name;
		this.type = type;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	public final Class getType() {
		return type;
	}

	public final Object getValue() {
		return value;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setType(Class type) {
		this.type = type;
	}

	public final void setValue(Object value) {
		this.value = value;
	}
}
