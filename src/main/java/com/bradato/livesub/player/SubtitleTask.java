package com.bradato.livesub.player;

import com.bradato.livesub.input.Caption;
import com.bradato.livesub.utils.doublelinkedlist.DLNode;
import com.bradato.livesub.utils.doublelinkedlist.DoubleLinkedList;

import javafx.application.Platform;

import org.apache.log4j.Logger;

/**
 * Run once per scheduler tick. It advances playTime and walks the list forward as captions expire.
 */
public class SubtitleTask implements Runnable {

    private static final Logger LOG = Logger.getLogger(SubtitleTask.class);

    private final Player player;
    private long playTime;
    private DoubleLinkedList<Caption> subtitleList;
    private DLNode<Caption> currentCaption;

    public SubtitleTask(Player player) {
        this.player = player;
    }

    @Override
    public synchronized void run() {
        try {
            Caption current = currentCaption.getElement();
            // Incremented before the checks, so the first tick compares against 1.
            playTime++;

            // Finished with all subtitles
            if (playTime > subtitleList.getLast().getElement().getDisappear()) {
                // Past the last caption's disappear time, stop runs on the JavaFX thread and
                // cancels and resets this task.
                this.stop();

                // Show subtitle
            } else if (playTime >= current.getAppear() && playTime <= current.getDisappear()) {
                // Sent again on every tick while the caption is visible.
                this.setText(current.getContents());

                // Hide subtitle
            } else if (playTime > current.getDisappear()) {
                // Moves one caption per tick, so the gap until the next caption shows blank.
                currentCaption = currentCaption.getNext();

                this.setText(null);
            }
        } catch (Exception e) {
            // Any exception, such as having no current caption, is logged here. If it escaped,
            // scheduleAtFixedRate would suppress all later runs.
            LOG.error("SubtitleTask Error!", e);
        }
    }

    /**
     * Set subtitle list and move to its first caption
     *
     * @param subtitleList
     */
    public synchronized void setSubtitleList(DoubleLinkedList<Caption> subtitleList) {
        this.subtitleList = subtitleList;
        if (subtitleList.isEmpty()) {
            return;
        }
        // An empty list keeps the previous currentCaption; a tick then throws on the empty list,
        // and run logs it.
        currentCaption = subtitleList.getFirst();
    }

    /**
     * Move at specific caption
     *
     * @param captionIndex
     */
    public synchronized void goTo(int captionIndex) {
        if (this.subtitleList == null || this.subtitleList.isEmpty()) {
            LOG.fatal("Uninitialized or empty list");
            return;
        }
        // The index is the key the parser stored, not the position in the list.
        if (!subtitleList.contains(captionIndex)) {
            LOG.warn(String.format("No element found with %d index", captionIndex));
            return;
        }
        currentCaption = this.subtitleList.get(captionIndex);
        // Setting playTime to the caption's start means the next tick shows it.
        playTime = currentCaption.getElement().getAppear();
        // Set directly on the caller's thread, not through Platform.runLater.
        player.setDisplayedText(currentCaption.getElement().getContents());
    }

    /**
     * Move to the next or previous caption
     *
     * @param direction positive for forward, negative for backward
     */
    public synchronized void jump(int direction) {
        if (this.subtitleList == null || this.subtitleList.isEmpty()) {
            LOG.fatal("Uninitialized or empty list");
            return;
        }
        // The current node's key; jump needs it to still be in the list before moving.
        int newIndex = currentCaption.getIndex();
        if (!subtitleList.contains(newIndex)) {
            LOG.warn(String.format("No element found with %d index", newIndex));
            return;
        }
        if (direction > 0) {
            newIndex = currentCaption.getNext().getIndex();
        } else if (direction < 0) {
            newIndex = currentCaption.getPrev().getIndex();
        }
        goTo(newIndex);
    }

    private void stop() {
        // JavaFX UI changes must run on its application thread, not the timer thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                player.stop();
            }
        });
    }

    private void setText(String text) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Texts still queued when pause or stop ran are dropped, so "The End" stays.
                if (player.getState() == Player.State.PLAYING) {
                    player.setDisplayedText(text);
                }
            }
        });
    }

    /**
     * Reset object. Ready to play its list from the start, or to take a new list
     */
    public synchronized void reset() {
        // Back to the first caption of the same list; with no or an empty list a tick throws, and
        // run logs it.
        currentCaption = (subtitleList == null || subtitleList.isEmpty()) ? null : subtitleList.getFirst();
        playTime = 0;
        // loadSubtitles replaces this text with its own message right after.
        player.setDisplayedText("The End");
    }

}
