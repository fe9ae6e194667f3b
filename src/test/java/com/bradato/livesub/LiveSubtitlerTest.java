/*
 * Drives the main window end to end on the JavaFX thread. Each test starts a fresh LiveSubtitler
 * stage, loads a small SRT through the same Utils.loadListener hook that a Mount uses, then
 * presses buttons and polls the strip's label. The timing checks rest on the SRT's captions at
 * 0.5–1.5 s and 3.0–3.5 s. Every step waits for its FX task to finish, so a read made right after
 * a press sees that press's direct effects, while anything the Player does later is awaited with
 * showsEventually.
 */
package com.bradato.livesub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradato.livesub.utils.Utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Popup;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's jobs, through LiveSubtitler's start, Controls.fxml, its controller and Player.
 */
public class LiveSubtitlerTest {

    /**
     * Both lines of the first SRT caption, joined by a newline as they reach the strip.
     */
    static final String FIRST = "First line\nsecond line";
    static final String SECOND = "Second caption";

    /**
     * Static, so the SRT is written once and shared by every test.
     */
    @TempDir
    static Path folder;
    static File srt;
    Stage stage;

    @BeforeAll
    static void files() throws Exception {
        Fx.start();
        srt = folder.resolve("movie.srt").toFile();
        Files.writeString(srt.toPath(), "1\n00:00:00,500 --> 00:00:01,500\nFirst line\nsecond line\n\n"
                + "2\n00:00:03,000 --> 00:00:03,500\nSecond caption\n");
    }

    @BeforeEach
    void startProgram() throws Exception {
        stage = Fx.startLiveSubtitler();
        // The strip popup appears only after WINDOW_SHOWN, which can come later than start
        // returns.
        Fx.waitFor("the strip", () -> strip() != null);
    }

    @AfterEach
    void close() throws Exception {
        // Fires the play button when it reads Pause, so a Player that is still playing is paused
        // before its stage closes.
        Fx.run(() -> {
            Button play = button("playButton");
            if (play.getText().equals("Pause")) {
                play.fire();
            }
            stage.close();
        });
    }

    Label strip() {
        return Fx.strip(stage);
    }

    Button button(String id) {
        return (Button) stage.getScene().lookup("#" + id);
    }

    void press(String id) throws Exception {
        Fx.run(() -> button(id).fire());
    }

    void showsEventually(String text) throws Exception {
        Fx.waitFor('"' + text + '"', () -> text.equals(strip().getText()));
    }

    void load(File file) throws Exception {
        Fx.run(() -> Utils.loadListener.load(file));
        // LOADED_TEXT is expected as soon as the load step returns, before any caption is shown.
        assertEquals(Utils.LOADED_TEXT, Fx.call(() -> strip().getText()));
    }

    void goTo(String number) throws Exception {
        Fx.run(() -> {
            ((TextField) stage.getScene().lookup("#captionField")).setText(number);
            button("goToButton").fire();
        });
    }

    @Test
    void startShowsWindowAndStripAtBottomOfScreen() throws Exception {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Fx.run(() -> {
            assertEquals("LiveSub v0.3.1", stage.getTitle());
            assertTrue(stage.isShowing());
            Popup popup = Fx.popup(stage);
            // The popup's bottom sits on the screen's bottom edge, within one pixel.
            assertEquals(screen.height, popup.getY() + popup.getHeight(), 1);
            assertEquals((screen.width - popup.getWidth()) / 2, popup.getX(), 1);
        });
    }

    @Test
    void loadReadsSrtAndSub() throws Exception {
        load(srt);
        goTo("1");
        showsEventually(FIRST);

        File sub = folder.resolve("movie.sub").toFile();
        // A SUB file gives its times as frame numbers in braces, here frames 12 and 48.
        Files.writeString(sub.toPath(), "{12}{48}Sub caption\n");
        load(sub);
        // SUB captions are keyed from 0, unlike SRT captions, which keep their own numbers.
        goTo("0");
        showsEventually("Sub caption");
    }

    @Test
    void playShowsCaptionsAtTheirTimesAndPauseHolds() throws Exception {
        load(srt);
        press("playButton");
        assertEquals("Pause", Fx.call(() -> button("playButton").getText()));
        showsEventually(FIRST);
        // The strip goes blank once the first caption's end at 1.5 s passes.
        showsEventually("");

        press("playButton");
        assertEquals("Play", Fx.call(() -> button("playButton").getText()));
        // The second caption is due 1.5 s after the first ends; paused, it must not come.
        Thread.sleep(2000);
        assertEquals("", Fx.call(() -> strip().getText()));

        press("playButton");
        showsEventually(SECOND);
        // After the last caption the strip reads The End, and the button returns to Play without a
        // press.
        showsEventually("The End");
        assertEquals("Play", Fx.call(() -> button("playButton").getText()));
    }

    @Test
    void stopRewindsAndPlayStartsOver() throws Exception {
        load(srt);
        press("playButton");
        showsEventually(FIRST);
        press("stopButton");
        // Checked at once rather than polled, because stop takes effect within the button's step.
        assertEquals("The End", Fx.call(() -> strip().getText()));
        assertEquals("Play", Fx.call(() -> button("playButton").getText()));

        press("playButton");
        // Play after a stop starts again from the first caption.
        showsEventually(FIRST);
    }

    @Test
    void forwardAndBackwardMoveOneCaption() throws Exception {
        load(srt);
        press("forwardButton");
        showsEventually(SECOND);
        press("backwardButton");
        showsEventually(FIRST);
    }

    @Test
    void goToShowsThatCaptionAndIgnoresMissingNumbers() throws Exception {
        load(srt);
        goTo("2");
        showsEventually(SECOND);
        goTo("7");
        // Read at once after the step: a number with no caption leaves the strip on the previous
        // caption.
        assertEquals(SECOND, Fx.call(() -> strip().getText()));
    }
}
