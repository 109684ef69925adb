/*
 * Unchecked exception whose four constructors pass the message and cause unchanged to
 * RuntimeException, so throwing it needs no throws clause.
 */
package com.lordaren.exception;

public class OverflowException extends RuntimeException {
    private static final long serialVersionUID = 1L;

	public OverflowException() {
        super();
    }

    public OverflowException(String detailMessage) {
        super(detailMessage);
    }

    public OverflowException(Throwable throwable) {
        super(throwable);
    }

    public OverflowException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
