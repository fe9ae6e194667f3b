/*
 * Reads SRT text: a number line, a timing line, text lines, then a blank line that ends the entry.
 * It builds each Caption while walking the lines and stores it under its SRT number once the block
 * closes.
 */
package com.bradato.livesub.input.parsers;

import com.bradato.livesub.input.Caption;
import com.bradato.livesub.utils.Utils;
import com.bradato.livesub.utils.doublelinkedlist.DoubleLinkedList;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SrtParser implements Parser {

    @Override
    public DoubleLinkedList<Caption> read(BufferedReader br) {
        DoubleLinkedList<Caption> subs = new DoubleLinkedList<>();
        Caption caption;
        String line = null;

        try {
            line = br.readLine();
        } catch (IOException ex) {
            Logger.getLogger(SrtParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        caption = null;
        // Holds the most recent number line, copied into the next caption built from a timing
        // line.
        int captionNumber = 0;

        while (line != null) {
            // Matches timing lines such as "00:00:01,500 --> 00:00:03,000"; both sides go through
            // Utils.dateParseRegExp.
            if (line.matches("[0-9]+:[0-9]+:[0-9]+,[0-9]+\\s-->\\s[0-9]+:[0-9]+:[0-9]+,[0-9]+")) {
                // Line is 1st row <timing> the time the subtitle appears.
                long startTime = Utils.dateParseRegExp(line.split("\\s-->\\s")[0]);
                long endTime = Utils.dateParseRegExp(line.split("\\s-->\\s")[1]);
                caption = new Caption(startTime, endTime);
                caption.setNumericCounter(captionNumber);
            } else if (line.matches("[0-9]+") && caption == null) {
                captionNumber = Integer.parseInt(line);
            } else if (line.matches(".+")) {
                if (caption != null) {
                    caption.setContents(line);
                }
            } else if (caption != null) {
                subs.put(caption,caption.getNumericCounter());
                caption = null;
            }
            try {
                line = br.readLine();
            } catch (IOException ex) {
                Logger.getLogger(SrtParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Stores the last caption when the file ends without a blank line.
        if (caption != null) {
            subs.put(caption,caption.getNumericCounter());
        }
        return subs;
    }

}
