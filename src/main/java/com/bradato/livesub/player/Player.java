package com.bradato.livesub.player;

import com.bradato.livesub.input.Caption;
import com.bradato.livesub.input.CaptionsParser;
import com.bradato.livesub.uicontrollers.DisplayObserver;
import com.bradato.livesub.utils.Utils;
import com.bradato.livesub.utils.doublelinkedlist.DoubleLinkedList;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Drives a SubtitleTask on a scheduler and reports displayed text and play state to the
 * DisplayObserver.
 */
public class Player {

    private static final Logger LOG = Logger.getLogger(Player.class);

    // Used to notify the display
    private final DisplayObserver display;

    // Currently loaded subtitle list
    private DoubleLinkedList<Caption> subtitles;

    // Playing
    private final ScheduledThreadPoolExecutor playTimer;
    private ScheduledFuture<?> futureTimer; // To cancel future task.
    private final SubtitleTask subtitleTask;

    // Player State Playing or Paused (including stopped)
    public enum State {
        PLAYING, PAUSED
    }
    private State state;

    public Player(DisplayObserver display) {
        this.display = display;
        // One thread, so task runs never overlap. A daemon, so closing the window ends the program.
        this.playTimer = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "subtitle-timer");
            thread.setDaemon(true);
            return thread;
        });
        this.futureTimer = null;
        this.subtitleTask = new SubtitleTask(this);
    }

    /**
     * Load subs and notify display
     *
     * @param file
     * @return
     */
    public boolean loadSubtitles(File file) {
        // A null file returns false and leaves the current list and state as they are.
        if(file==null) {
            LOG.warn("Can't load null file!");
            return false;
        }
        LOG.info(String.format("Load file %s",file.getPath()));
        // Stop first so the task is cancelled and reset before it gets the new list.
        this.stop();
        CaptionsParser parser = new CaptionsParser();
        this.subtitles = parser.read(file);
        // An empty list leaves the task without a current caption.
        this.subtitleTask.setSubtitleList(subtitles);
        this.setDisplayedText(Utils.LOADED_TEXT);
        setState(State.PAUSED);
        return true;
    }

    /**
     * Proxy: Send user command to SubtitleTask Task
     * @param captionKey
     */
    public void goTo(int captionKey) {
        // The key is the caption's counter: the SRT number or the SUB line number, not its
        // position.
        LOG.trace(String.format("Go to line: %d",captionKey));
        this.subtitleTask.goTo(captionKey);
    }

    /**
     * Proxy: Send user command to SubtitleTask Task
     */
    public void jumpForward() {
        this.subtitleTask.jump(+1);
    }

    /**
     * Proxy: Send user command to SubtitleTask Task
     */
    public void jumpBackward() {
        this.subtitleTask.jump(-1);
    }

    /**
     * Play from current playTime every 1 millisecond. The scheduled future is
     * kept so it can be cancelled on pause.
     */
    public void play() {
        // Each tick adds one to playTime, so playTime follows milliseconds of play only as long as
        // the scheduler keeps up.
        futureTimer = playTimer.scheduleAtFixedRate(subtitleTask, 0, 1,
                TimeUnit.MILLISECONDS);
        setState(State.PLAYING);
    }

    /**
     * Pause playing subtitles.
     */
    public void pause() {
        playTimer.remove(this.subtitleTask);
        if (futureTimer != null) {
            // Interrupts a run in progress. playTime is kept, so the next play resumes from it.
            futureTimer.cancel(true);
        }
        setState(State.PAUSED);
    }

    /**
     * Stop playing. Reset the subtitle playTime to 0
     */
    public void stop() {
        this.pause();
        setState(State.PAUSED);
        // After reset the task holds its list again from the first caption, so play starts over.
        this.subtitleTask.reset();
    }

    private String getDisplayedText() {
        return this.display.getDisplayedText();
    }

    public void setDisplayedText(String text) {
        // The task hides a caption by passing null, and the display gets "" instead.
        if (text == null) {
            text = "";
        }
        this.display.setDisplayedText(text);
    }

    public DoubleLinkedList<Caption> getSubtitleList(){
        return this.subtitles;
    }
    /**
     * Notify the UI about the change of the state of the player.
     * E.g. going to STOP when playing ended
     * @param state
     */
    private void setState(State state) {
        // The display is notified on every call, even when the state does not change.
        this.state=state;
        this.display.playerStateChanged(state);
    }

    /**
     * Get the current State of player (PLAYING, PAUSED)
     *
     * @return State: playing or paused
     */
    public State getState() {
        return state;
    }
}
