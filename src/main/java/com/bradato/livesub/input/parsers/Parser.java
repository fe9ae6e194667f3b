/*
 * Common contract for format readers: each turns a reader's lines into a keyed caption list.
 */
package com.bradato.livesub.input.parsers;

import com.bradato.livesub.input.Caption;
import com.bradato.livesub.utils.doublelinkedlist.DoubleLinkedList;

import java.io.BufferedReader;

public interface Parser {

    public DoubleLinkedList<Caption> read(BufferedReader br);
}
