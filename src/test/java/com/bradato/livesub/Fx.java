package com.bradato.livesub;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Runs test steps on the JavaFX thread, which the tests start once, and polls for what the
 * windows show.
 */
public final class Fx {

    private Fx() {
    }

    public static void start() {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // Another test class started it.
        }
        Platform.setImplicitExit(false);
    }

    public static <T> T call(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable step) throws Exception {
        call(() -> {
            step.run();
            return null;
        });
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Starts the main program as its launcher does, in a new Stage. */
    public static Stage startLiveSubtitler() throws Exception {
        return call(() -> {
            Stage main = new Stage();
            new LiveSubtitler().start(main);
            return main;
        });
    }

    /** The subtitle strip's popup of that main window, or null while it is not showing. */
    public static Popup popup(Stage main) {
        for (Window window : Window.getWindows()) {
            if (window instanceof Popup && ((Popup) window).getOwnerWindow() == main) {
                return (Popup) window;
            }
        }
        return null;
    }

    public static Label strip(Stage main) {
        Popup popup = popup(main);
        return popup == null ? null : (Label) popup.getScene().getRoot().lookup(".label");
    }
}
