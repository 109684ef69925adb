/*
 * Unchecked exception whose four constructors pass the message and cause unchanged to
 * RuntimeException, so throwing it needs no throws clause.
 */
package com.lordaren.exception;

public class UndeflowException extends RuntimeException {
    private static final long serialVersionUID = 1L;

	public UndeflowException() {
        super();
    }

    public UndeflowException(String detailMessage) {
        super(detailMessage);
    }

    public UndeflowException(Throwable throwable) {
        super(throwable);
    }

    public UndeflowException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
