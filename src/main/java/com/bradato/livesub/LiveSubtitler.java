/*
 * JavaFX entry point: sets up logging before anything else, then builds the main window from the
 * Controls FXML layout and shows it; main hands control to the JavaFX launcher, which calls start.
 */
package com.bradato.livesub;

import com.bradato.livesub.utils.log.LogUtils;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class LiveSubtitler extends Application {

	@Override
	public void start(Stage stage) throws Exception {
		LogUtils.setupLogger();
		
		Parent root = FXMLLoader.load(getClass().getResource("/fxml/Controls.fxml"));

		Scene scene = new Scene(root);
		
		stage.setScene(scene);
		stage.setTitle("LiveSub v0.3.1");
		stage.show();
	}

	public static void main(String[] args) {
		Application.launch(args);
	}
	
	
}
