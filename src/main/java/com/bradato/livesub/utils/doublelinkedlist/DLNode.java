package com.bradato.livesub.utils.doublelinkedlist;

/**
 * Node of a doubly linked list.
 *
 * @param <E> Generic referencing type of the element contained in this node.
 *
 */
public class DLNode<E> {

    private DLNode<E> prevNode;
    private DLNode<E> nextNode;
    private E element;
    /**
     * Ordering key the list sorts by. The list's sentinel nodes use -1 with a null element.
     */
    private int index;

    /**
     * Constructor that creates a node with given fields.
     *
     * @param element Element to be stored.
     * @param prev Reference to the previous node.
     * @param next Reference to the next node.
     * @param index Index of the node.
     */
    public DLNode(E element, DLNode<E> prev, DLNode<E> next, int index) {
        this.prevNode = prev;
        this.nextNode = next;
        this.element = element;
        this.index = index;
    }

    /**
     * Returns the element of this node.
     */
    public E getElement() {
        return element;
    }

    /**
     * Sets the element of this node.
     *
     * @param newElement The new element that this node is to contain.
     */
    public void setElement(E newElement) {
        element = newElement;
    }

    /**
     * Returns the node before this node (or null, if none exists).
     */
    public DLNode<E> getPrev() {
        return prevNode;
    }

    /**
     * Sets the node's previous reference.
     *
     * @param newPrev The node that should be before this node in the list.
     */
    public void setPrev(DLNode<E> newPrev) {
        prevNode = newPrev;
    }

    /**
     * Returns the node that follow this node (or null, if no such node exists).
     */
    public DLNode<E> getNext() {
        return nextNode;
    }

    /**
     * Sets the node's next reference.
     *
     * @param newNext The node that should follow this node in the list.
     */
    public void setNext(DLNode<E> newNext) {
        nextNode = newNext;
    }

    /**
     * Sets the DLNode's index.
     *
     * @param index int index
     */
    public void setIndex(int index) {
        // Changing the index does not move the node, and the owning list's index set is not
        // updated.
        this.index = index;
    }

    /**
     * Returns the DLNode's index.
     *
     * @return DLNode index.
     */
    public int getIndex() {
        return this.index;
    }

    @Override
    public String toString() {
        // A null element, as in the list's sentinel nodes, prints as an empty string.
        return (element == null) ? "" : element.toString();
    }

}
