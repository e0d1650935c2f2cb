/*
 * A package-private unchecked exception that only carries a message, passed straight to
 * RuntimeException.
 */
package com.belbevio.smartbabycat.utils;

@SuppressWarnings("serial")
final class QuitCockroachException extends RuntimeException {

	public QuitCockroachException(String exception) {
		super(exception);
	}
}
