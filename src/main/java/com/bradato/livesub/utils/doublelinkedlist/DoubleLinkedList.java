package com.bradato.livesub.utils.doublelinkedlist;

import java.util.HashSet;
import java.util.Set;

/**
 * Doubly linked list of indexed elements, kept in ascending index order. It
 * has a special head and a special tail DLNode.
 *
 * @param <E> Type for elements stored in the list.
 *
 */
public class DoubleLinkedList<E> {

    private final DLNode<E> head;  //header sentinel
    private final DLNode<E> tail;  //trailer sentinel
    /**
     * Mirrors node indices so contains() needs no walk. Duplicate indices are stored only once
     * here.
     */
    private final Set<Integer> indeces;
    private int size; //number of elements in the list

    /**
     * Creates a new list object.
     */
    public DoubleLinkedList() {
        size = 0;
        // Traversals stop at the first null element, so stored elements must be non-null or walks
        // end early.
        head = new DLNode<>(null, null, null, -1);
        tail = new DLNode<>(null, null, null, -1);
        head.setNext(tail);
        tail.setPrev(head);
        indeces = new HashSet<>();
    }

    /**
     * Adds the given element to the list, searching from the tail for its
     * place by index.
     *
     * @param element The element to be added.
     * @param index The index of the element.
     */
    public void put(E element, int index) {
        DLNode<E> place = tail;
        DLNode<E> iter = tail.getPrev();

        if (iter == head) {
            iter = tail;
        }

        // Walks back from the tail while the new index is smaller. An equal index stops the walk,
        // so duplicates go after existing ones. With indices 1, 3, 5, putting 4 stops at 3 and
        // inserts before 5. Appending in ascending order takes a single step.
        while (iter.getElement() != null) {
            if (index < iter.getIndex()) {
                place = iter;
                iter = iter.getPrev();
            } else {
                break;
            }
        }

        indeces.add(index);
        putBefore(place, element, index);
    }

    /**
     * Returns the first node from the head with this index. If there is none, the tail sentinel
     * comes back, with a null element and index -1.
     */
    public DLNode<E> get(int index) {
        DLNode<E> node = head.getNext();
        while (node.getElement() != null) {
            if (index == node.getIndex()) {
                break;
            }
            node = node.getNext();
        }
        return node;
    }

    /**
     * Returns the first node of the list.
     */
    public DLNode<E> getFirst() {
        if (this.isEmpty()) {
            throw new EmptyListException("Double Linked list is "
                    + "empty, cannot retrieve element");
        }
        return head.getNext();
    }

    /**
     * Returns the last node of the list.
     */
    public DLNode<E> getLast() {
        if (this.isEmpty()) {
            throw new EmptyListException("Double Linked list is "
                    + "empty, cannot retrieve element");
        }
        return tail.getPrev();
    }

    /**
     * Adds the given element before the refNode node.
     *
     * @param refNode The node followed by the element to add.
     * @param element The element to be added to the linked list.
     */
    private void putBefore(DLNode<E> refNode, E element, int index) {
        DLNode<E> prev = refNode.getPrev();
        DLNode<E> newNode = new DLNode<>(element, prev, refNode, index);
        // prev must be read before refNode.setPrev overwrites it.
        refNode.setPrev(newNode);
        prev.setNext(newNode);
        indeces.add(index);
        size++;
    }

    /**
     * Adds a new node including the given element after refnode.
     *
     * @param refNode The node before the element to be added
     * @param element The element to be added after the ref node
     */
    private void putAfter(DLNode<E> refNode, E element, int index) {
        DLNode<E> nextToRef = refNode.getNext();
        DLNode<E> newNode = new DLNode<>(element, refNode, nextToRef, index);
        refNode.setNext(newNode);
        nextToRef.setPrev(newNode);
        indeces.add(index);
        size++;
    }

    /**
     * Removes the desired node from the list.
     *
     * @param removeNode The node to be removed.
     */
    private E remove(DLNode<E> removeNode) {
        DLNode<E> prevNode = removeNode.getPrev();
        DLNode<E> nextNode = removeNode.getNext();
        removeNode.setPrev(null);
        removeNode.setNext(null);
        prevNode.setNext(nextNode);
        nextNode.setPrev(prevNode);
        // Set has only remove(Object), so the int is boxed and removed as a value, not by
        // position. It stays while another node still holds the same index.
        if (get(removeNode.getIndex()).getElement() == null) {
            indeces.remove(removeNode.getIndex());
        }
        size--;
        return removeNode.getElement();

    }

    /**
     * Removes the last element from the list.
     *
     */
    public E removeLast() throws EmptyListException {
        if (this.isEmpty()) {
            throw new EmptyListException("Double Linked list is "
                    + "empty, can't remove element");
        }
        return remove(tail.getPrev());
    }

    /**
     * Removes the first element from the list.
     *
     */
    public E removeFirst() throws EmptyListException {
        if (this.isEmpty()) {
            throw new EmptyListException("Double Linked list is "
                    + "empty, can't remove element");
        }
        return remove(head.getNext());
    }

    public boolean isEmpty() {
        return (size == 0);
    }

    /**
     * Accessor method that returns the number of elements in this list.
     *
     */
    public int getSize() {
        return size;
    }

    public boolean contains(int searchTerm) {
        return indeces.contains(searchTerm);
    }

}
