package com.bradato.livesub.utils.doublelinkedlist;

/**
 * Runtime exception thrown whenever we attempt to perform an operation on the
 * border nodes of a List when this operation is not supported.
 *
 */
public class BoundaryViolationException extends RuntimeException {

    /**
     * Creates the exception.
     *
     * @param message the detail message
     */
    public BoundaryViolationException(String message) {
        // The message is passed through unchanged and can be read with getMessage().
        super(message);
    }
}
