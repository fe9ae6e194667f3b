package com.bradato.livesub.utils.doublelinkedlist;

/**
 * Runtime exception thrown whenever we attempt to perform an operation on a
 * DoubleLinkedList when it is empty.
 *
 */
@SuppressWarnings("serial")
public class EmptyListException extends RuntimeException {

    /**
     * Creates the exception.
     *
     * @param message the detail message
     */
    public EmptyListException(String message) {
        // The message is passed through unchanged and can be read with getMessage().
        super(message);
    }
}
