/*
 * Reports a class that does not implement Runnable, named either from a Class or from an object.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

public class JadeJobNotRunnableException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobNotRunnableException(Class cls) {
		super("Class " + ((cls != null) ? cls.getName() : "null") + " does not implement the Runnable interface");
	}

	/**
	 * Names the runtime class of obj, so a subclass name appears; a null argument prints null.
	 */
	public JadeJobNotRunnableException(Object obj) {
		super("Class " + ((obj != null) ? obj.getClass().getName() : "null")
				+ " does not implement the Runnable interface");
	}

}
