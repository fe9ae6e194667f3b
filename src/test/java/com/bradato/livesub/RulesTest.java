/*
 * Checks the pieces that loading and playback rest on, without opening a window. DoubleLinkedList
 * keeps its nodes sorted by the index given to put and ends in a tail sentinel.
 * Utils.dateParseRegExp turns SRT time stamps into milliseconds. CaptionsParser picks a reader by
 * file extension and returns an empty list for files it cannot read.
 */
package com.bradato.livesub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradato.livesub.input.Caption;
import com.bradato.livesub.input.CaptionsParser;
import com.bradato.livesub.utils.Utils;
import com.bradato.livesub.utils.doublelinkedlist.DLNode;
import com.bradato.livesub.utils.doublelinkedlist.DoubleLinkedList;
import com.bradato.livesub.utils.doublelinkedlist.EmptyListException;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that loading and playing rest on: the caption list, time stamps and file reading.
 */
public class RulesTest {

    @Nested
    class CaptionList {

        @Test
        void keepsIndexOrderForOutOfOrderPuts() {
            DoubleLinkedList<String> list = new DoubleLinkedList<>();
            // Inserted out of order; the list sorts by the given index, not by the order of
            // insertion.
            list.put("five", 5);
            list.put("one", 1);
            list.put("three", 3);
            list.put("four", 4);
            List<String> order = new ArrayList<>();
            // The walk stops at the tail sentinel, the node whose element is null.
            for (DLNode<String> node = list.getFirst(); node.getElement() != null; node = node.getNext()) {
                order.add(node.getElement());
            }
            assertEquals(List.of("one", "three", "four", "five"), order);
            assertEquals("five", list.getLast().getElement());
            // get takes the index given to put, not a position: the keys are 1, 3, 4 and 5, so
            // get(3) is "three", while the third node holds "four".
            assertEquals("three", list.get(3).getElement());
        }

        @Test
        void getOfMissingKeyGivesTheTailSentinel() {
            DoubleLinkedList<String> list = new DoubleLinkedList<>();
            list.put("one", 1);
            assertNull(list.get(2).getElement());
            // A missing key returns the sentinel, with index -1, rather than throwing.
            assertEquals(-1, list.get(2).getIndex());
        }

        @Test
        void removingOneOfTwoEqualIndicesKeepsTheIndex() {
            DoubleLinkedList<String> list = new DoubleLinkedList<>();
            list.put("first", 1);
            // Equal indices are allowed, and contains stays true until the last node with that
            // index is removed.
            list.put("second", 1);
            list.removeFirst();
            assertTrue(list.contains(1));
            list.removeLast();
            assertFalse(list.contains(1));
        }

        @Test
        void emptyListThrows() {
            DoubleLinkedList<String> list = new DoubleLinkedList<>();
            // Unlike get, these four calls throw on an empty list instead of returning a sentinel.
            assertThrows(EmptyListException.class, list::getFirst);
            assertThrows(EmptyListException.class, list::getLast);
            assertThrows(EmptyListException.class, list::removeFirst);
            assertThrows(EmptyListException.class, list::removeLast);
        }
    }

    @Test
    void timeStampsParseOrGiveMinusOne() {
        // 1 h 2 min 3 s 4 ms: 3600000 + 120000 + 3000 + 4 = 3723004.
        assertEquals(3723004, Utils.dateParseRegExp("01:02:03,004"));
        // A dot before the milliseconds, or a missing hours field, gives -1 instead of an
        // exception.
        assertEquals(-1, Utils.dateParseRegExp("01:02:03.004"));
        assertEquals(-1, Utils.dateParseRegExp("01:02,004"));
    }

    @Nested
    class Reading {

        @TempDir
        Path folder;

        DoubleLinkedList<Caption> read(String name, String text, String charset) throws Exception {
            File file = folder.resolve(name).toFile();
            // Writes the text's bytes in the named charset, so the parser sees that encoding.
            Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
            return new CaptionsParser().read(file);
        }

        @Test
        void choosesTheParserByExtension() throws Exception {
            String srt = "7\n00:00:01,000 --> 00:00:02,000\nHello\n";
            // The extension check ignores case, and SRT captions are keyed by their own number, 7
            // here.
            assertEquals("Hello", read("a.SRT", srt, "UTF-8").get(7).getElement().getContents());
            // An unknown extension and a missing file both give an empty list, not an exception.
            assertTrue(read("a.txt", srt, "UTF-8").isEmpty());
            assertTrue(new CaptionsParser().read(folder.resolve("missing.srt").toFile()).isEmpty());

            Caption sub = read("a.sub", "{120}{240}Frames\n", "UTF-8").get(0).getElement();
            // SUB frame numbers become milliseconds as frame / Utils.fps * 1000, truncated to
            // long.
            assertEquals((long) (120 / Utils.fps * 1000), sub.getAppear());
            assertEquals((long) (240 / Utils.fps * 1000), sub.getDisappear());
        }

        @Test
        void readsANonUtf8FileByItsDetectedEncoding() throws Exception {
            String text = "Когда корабль вернётся в гавань, мы встретим его на берегу.";
            String srt = "1\n00:00:01,000 --> 00:00:02,000\n" + text + "\n\n2\n00:00:03,000 --> 00:00:04,000\n"
                    + "Это проверка кодировки субтитров, написанных по-русски.\n";
            // Written in windows-1251; the caption must come back as the same Unicode text, so the
            // parser has to detect the encoding rather than assume UTF-8.
            assertEquals(text, read("ru.srt", srt, "windows-1251").get(1).getElement().getContents());
        }
    }
}
