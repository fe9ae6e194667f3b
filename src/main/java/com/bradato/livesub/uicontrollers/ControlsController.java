/*
 * Wires the main window's buttons to one Player and shows that Player's captions in a popup strip
 * owned by the window. initialize builds the Player with this controller as its DisplayObserver,
 * so captions and state changes come back through setDisplayedText and playerStateChanged. It also
 * points the shared Utils.loadListener at the same Player, so a file mounted from a downloader
 * window plays here. The popup can only be shown once the window exists, so showing it waits for
 * the window's WINDOW_SHOWN event. The button handlers only forward to the Player, and the play
 * button's label changes only when the Player reports a new state.
 */
package com.bradato.livesub.uicontrollers;

import com.bradato.livesub.downloader.DownloaderUI;
import com.bradato.livesub.player.Player;
import com.bradato.livesub.utils.Utils;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.log4j.Logger;

/**
 * Controller of Controls.fxml: the player's buttons, and the subtitle strip that shows the
 * captions at the bottom of the screen.
 */
public class ControlsController implements Initializable, DisplayObserver {

    private static final Logger LOG = Logger.getLogger(ControlsController.class);

    /**
     * Takes a subtitle file to play; DownloaderUI's Mount hands its download to it through
     * Utils.loadListener.
     */
    public interface LoadListener {

        public void load(File file);
    }

    @FXML
    private Pane controls;
    @FXML
    private Button playButton;
    @FXML
    private TextField captionField;

    private final Label subtitleLabel = new Label();
    private final Popup subtitlePopup = new Popup();
    private Player player;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        player = new Player(this);
        // A static field, so the controller initialized last owns it, and a Mount from any
        // downloader window loads into this Player.
        Utils.loadListener = player::loadSubtitles;

        subtitleLabel.setStyle("-fx-font-size: 32px; -fx-text-fill: white; -fx-text-alignment: center;");
        BorderPane strip = new BorderPane(subtitleLabel);
        strip.setStyle("-fx-background-color: rgba(0, 0, 0, 0.6);");
        Utils.setOptimalSize(strip);
        subtitlePopup.getContent().add(strip);

        // The strip is placed by its own size, so it is shown and moved once the window shows.
        controls.sceneProperty().addListener((scene, oldScene, newScene)
                -> newScene.windowProperty().addListener((window, oldWindow, newWindow)
                        -> newWindow.addEventHandler(WindowEvent.WINDOW_SHOWN, event -> {
                            subtitlePopup.show(newWindow);
                            // LiveSubtitlerTest expects the strip's bottom on the screen's bottom
                            // edge and the strip centred across the screen's width, within one
                            // pixel.
                            Utils.adjustLocation(subtitlePopup);
                        })));
    }

    @FXML
    private void load() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Load Subtitles");
        chooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Subtitles (*.srt, *.sub)", "*.srt", "*.sub"));
        player.loadSubtitles(chooser.showOpenDialog(controls.getScene().getWindow()));
    }

    @FXML
    private void playPause() {
        // Any state but PLAYING plays, so this one button starts, resumes after a pause and
        // restarts after a stop; its label is left to playerStateChanged.
        if (player.getState() == Player.State.PLAYING) {
            player.pause();
        } else {
            player.play();
        }
    }

    @FXML
    private void stop() {
        player.stop();
    }

    @FXML
    private void backward() {
        player.jumpBackward();
    }

    @FXML
    private void forward() {
        player.jumpForward();
    }

    @FXML
    private void goTo() {
        try {
            // The number is a caption's key in the loaded file: an SRT caption's own number, or a
            // position counted from 0 for SUB files, which is why the tests use "0" there. A
            // number with no caption leaves the strip unchanged.
            player.goTo(Integer.parseInt(captionField.getText().trim()));
        } catch (NumberFormatException ex) {
            // Empty or non-numeric input, e.g. "2a", only logs a warning and leaves playback as it
            // was.
            LOG.warn(String.format("Not a caption number: %s", captionField.getText()));
        }
    }

    @FXML
    private void findOnline() {
        // Each press opens a new, independent downloader window.
        new DownloaderUI().start(new Stage());
    }

    @Override
    public String getDisplayedText() {
        return subtitleLabel.getText();
    }

    @Override
    public void setDisplayedText(String text) {
        subtitleLabel.setText(text);
    }

    @Override
    public void playerStateChanged(Player.State state) {
        // Any state other than PLAYING shows Play, including after a stop and after the last
        // caption, as LiveSubtitlerTest checks.
        playButton.setText(state == Player.State.PLAYING ? "Pause" : "Play");
    }
}
