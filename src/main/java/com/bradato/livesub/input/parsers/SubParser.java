/*
 * Reads frame-based lines of the form {start}{end}text, turning frame numbers into milliseconds
 * with Utils.fps. Each matching line becomes one caption keyed by its zero-based line position;
 * other lines are skipped.
 */
package com.bradato.livesub.input.parsers;

import com.bradato.livesub.input.Caption;
import com.bradato.livesub.utils.Utils;
import com.bradato.livesub.utils.doublelinkedlist.DoubleLinkedList;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Popular subtitle format reader.
 *
 */
public class SubParser implements Parser {

    @Override
    public DoubleLinkedList<Caption> read(BufferedReader br) {
        DoubleLinkedList<Caption> subs = new DoubleLinkedList<>();
        String line = null;
        try {
            line = br.readLine();
        } catch (IOException ex) {
            Logger.getLogger(SubParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        int lineNumber = 0;
        while (line != null) {
            // Group 3 is an optional braced block after the frames, which is dropped; group 4 is
            // the shown text.
            Pattern pattern = Pattern.compile("\\{([0-9]+)\\}\\{([0-9]+)\\}(\\{.+\\})?(.*)");
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                // If Utils.fps is 25, start frame 50 gives 50 / 25 * 1000 = 2000 ms.
                long startAt = (long) (Long.parseLong(matcher.group(1)) / Utils.fps * 1000.0);
                long endAt = (long) (Long.parseLong(matcher.group(2)) / Utils.fps * 1000.0);
                String text = matcher.group(4);
                Caption caption = new Caption(startAt, endAt);
                caption.setContents(text);
                caption.setNumericCounter(lineNumber);
                subs.put(caption, caption.getNumericCounter());
            }
            // Counted for every line, matched or not, so keys follow positions in the file and may
            // have gaps.
            lineNumber++;
            try {
                line = br.readLine();
            } catch (IOException ex) {
                Logger.getLogger(SubParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return subs;
    }
}
