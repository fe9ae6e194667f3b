/*
 * Holds one subtitle entry: its appear and disappear times, the key it is stored under, and its
 * text lines joined by newlines. Captions are ordered by appear time alone.
 */
package com.bradato.livesub.input;

/**
 * Caption is the element needed to be displayed. Attributes: appear,
 * disappear, text.
 *
 */
public class Caption implements Comparable<Caption> {

    // Members
    private long appear;
    private long disappear;
    /**
     * Set once by the constructor as disappear minus appear; setAppear and setDisappear leave it
     * unchanged.
     */
    private long timeVisible;
    /**
     * Key under which the parsers store this caption in their list.
     */
    private int numericCounter;
    private String contents;

    // Constructor
    public Caption(long appear, long disappear) {
        this.appear = appear;
        this.disappear = disappear;
        this.timeVisible = disappear - appear;
        this.contents = "";
    }

    // Getters and Setters
    public long getAppear() {
        return appear;
    }

    public void setAppear(long appear) {
        this.appear = appear;
    }

    public long getDisappear() {
        return disappear;
    }

    public void setDisappear(long disappear) {
        this.disappear = disappear;
    }

    public long getTimeVisible() {
        return timeVisible;
    }

    public void setTimeVisible(long timeVisible) {
        this.timeVisible = timeVisible;
    }

    public int getNumericCounter() {
        return numericCounter;
    }

    public void setNumericCounter(int numericCounter) {
        this.numericCounter = numericCounter;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        // The first call replaces the empty start value; later calls append on a new line, so
        // "Hello" then "World" gives "Hello\nWorld".
        if (this.contents.equals("")) {
            this.contents = contents;
        } else {
            this.contents += '\n' + contents;
        }

    }

    @Override
    public String toString() {
        return this.contents;
    }

    @Override
    public int compareTo(Caption o) {
        // Only appear times are compared, so two captions starting at the same moment compare as 0
        // whatever their text.
        if (o.getAppear() == this.getAppear()) {
            return 0;
        }
        if (o.getAppear() > this.getAppear()) {
            return -1;
        }
        return 1;
    }
}
