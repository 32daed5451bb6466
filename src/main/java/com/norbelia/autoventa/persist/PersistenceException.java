/*
 * Checked exception for persistence failures; ListEntities catches it from the workspace's store
 * and delete calls and logs it.
 */
package com.norbelia.autoventa.persist;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public PersistenceException() {
		super();
	}

	/**
	 * Constructor.
	 */
	public PersistenceException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

}
