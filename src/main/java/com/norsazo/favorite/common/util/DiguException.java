/*
 * Checked exception that carries a message, a cause or both, optionally tagged with a status code.
 */
package com.norsazo.favorite.common.util;

public class DiguException extends Exception {
	private static final long serialVersionUID = -2623309261327598087L;
	/**
	 * Stays -1 unless built through one of the two constructors that take a statusCode.
	 */
	private int statusCode = -1;

	public DiguException(Exception cause) {
		super(cause);
	}

	public DiguException(String msg) {
		super(msg);
	}
	
	public DiguException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public DiguException(String msg, Exception cause) {
		super(msg, cause);
	}

	
	   public DiguException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }
	
	   public int getStatusCode() {
	        return statusCode;
	    }

}
