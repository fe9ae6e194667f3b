/*
 * A JavaFX window for finding and fetching subtitles. The Search button calls search, which asks
 * the shared WebSubtitlesCrawler for results and adds only srt and sub entries to the observable
 * list behind the table. Selecting a row by key or mouse copies its link into the read-only link
 * field. Mount and Download both call download, which reads that field and the selected row, saves
 * the file under the Desktop subs folder and, for Mount only, hands the file to Utils.loadListener
 * when one is set. start must run first, since search and download use the scene it creates.
 */
package com.bradato.livesub.downloader;

import com.bradato.livesub.utils.Utils;
import com.bradato.livesub.utils.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class DownloaderUI extends Application {

    private static final Logger LOG = Logger.getLogger(DownloaderUI.class);
    /**
     * Built from the user.home property, so the files land in Desktop/subs under the current
     * user's home folder.
     */
    private final String DEFAULT_OUTPUT_PATH = System.getProperty("user.home") + "/Desktop/subs";
    private Scene scene;
    private ComboBox languageCombo;
    private TableView<Subtitle> table;
    private TextField movieNameField;
    private TextField linkField;
    /**
     * Backs the table through setItems, so adding to or clearing this list updates the visible
     * rows directly.
     */
    private final ObservableList<Subtitle> data;
    private Button searchButton;
    private Button downloadButton;
    private Button mountButton;
    /**
     * Maps each display name to the language code the crawler puts in the search URL; "*All" maps
     * to an empty string, which the crawler reads as no language filter.
     */
    Map<String, String> languages;
    WebSubtitlesCrawler crawler = new WebSubtitlesCrawler();
    /**
     * Holds the crawler's last results before the srt/sub filter, so it can hold entries the table
     * does not show; null when the search found nothing or failed.
     */
    ArrayList<Subtitle> movieList;

    public DownloaderUI() {
        languages = new HashMap<String, String>();
        data = FXCollections.observableArrayList();
    }

    @Override
    public void start(Stage primaryStage) {
        // Initialize default components
        Label movieNameLabel = new Label("Movie Name:");
        Label languageLabel = new Label("Language:");

        movieNameField = new TextField();
        languageCombo = new ComboBox();
        searchButton = new Button("Search");

        // Fills the combo and selects "*All", so search always finds a selected value to look up
        // in languages.
        initComboBox();

        languageCombo.setMaxWidth(Double.MAX_VALUE);
        GridPane.setHgrow(movieNameField, Priority.ALWAYS);
        GridPane.setHgrow(languageCombo, Priority.ALWAYS);

        // Top Gridpane root container
        GridPane topPane = new GridPane();
        topPane.setHgap(5);
        topPane.setVgap(10);
        topPane.setPadding(new Insets(10, 25, 15, 25));

        topPane.add(movieNameLabel, 1, 1);
        topPane.add(languageLabel, 1, 2);
        // Spans two columns so the name field stretches across both the combo column and the
        // Search button column beneath it.
        topPane.add(movieNameField, 2, 1, 2, 1);
        topPane.add(languageCombo, 2, 2);
        topPane.add(searchButton, 3, 2);
        HBox.setHgrow(topPane, Priority.ALWAYS);
        HBox topBox = new HBox();
        topBox.getChildren().add(topPane);
        table = new TableView<Subtitle>();
        table.setEditable(false);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        table.setItems(data);

        // PropertyValueFactory finds each value by the given property name on Subtitle, for
        // example "uploadedDate" through getUploadedDate, so these strings must match Subtitle's
        // accessors.
        TableColumn idCol = new TableColumn("ID");
        idCol.setCellValueFactory(new PropertyValueFactory<Subtitle, String>("id"));
        TableColumn titleCol = new TableColumn("Title");
        titleCol.setCellValueFactory(new PropertyValueFactory<Subtitle, String>("name"));
        TableColumn uploadedCol = new TableColumn("Uploaded");
        uploadedCol.setCellValueFactory(new PropertyValueFactory<Subtitle, String>("uploadedDate"));
        TableColumn yearReleasedCol = new TableColumn("Year Released");
        yearReleasedCol.setCellValueFactory(new PropertyValueFactory<Subtitle, String>("year"));
        TableColumn kindCol = new TableColumn("Kind");
        kindCol.setCellValueFactory(new PropertyValueFactory<Subtitle, String>("kind"));
        TableColumn seasonCol = new TableColumn("Season");
        seasonCol.setCellValueFactory(new PropertyValueFactory<Subtitle, String>("season"));
        TableColumn episodeCol = new TableColumn("Episode");
        episodeCol.setCellValueFactory(new PropertyValueFactory<Subtitle, String>("episode"));
        
        table.getColumns().addAll(idCol, titleCol, uploadedCol, yearReleasedCol, kindCol, seasonCol, episodeCol);

        // Starts with placeholder text that holds no "http", so download returns at once until a
        // row has been selected.
        linkField = new TextField("Download Link");
        mountButton = new Button("Mount");
        downloadButton = new Button("Download");

        linkField.setEditable(false);
        HBox.setHgrow(linkField, Priority.ALWAYS);
        HBox bottomBox = new HBox(5.0);
        bottomBox.setPadding(new Insets(20, 5, 15, 5));
        bottomBox.getChildren().addAll(linkField, mountButton, downloadButton);

        BorderPane root = new BorderPane();
        root.setTop(topBox);
        root.setCenter(table);
        root.setBottom(bottomBox);

        // Must come after all controls are created, because it calls setOnAction and
        // setOnKeyPressed on the button and table fields.
        initListeners();

        // search and download set the cursor on this scene, so they depend on start having run.
        scene = new Scene(root, 500, 600);
        // A stylesheet string with no scheme is resolved by JavaFX as a classpath resource.
        scene.getStylesheets().add("org/livesub/styles/downloaderUIStyle.css");
        primaryStage.setTitle("Find Subtitles Online");
        primaryStage.setScene(scene);
        primaryStage.show();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Needed here because this launch path skips LiveSubtitler.start, which is where the main
        // window sets up logging.
        LogUtils.setupLogger();
        launch(args);
    }

    private void initListeners() {
        searchButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                search();
            }
        });
        
        // Keyboard navigation changes the selection too, so key presses refresh the link field as
        // mouse clicks do; the null check covers a press with no row selected.
        table.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if (table.getItems().size() != 0) {
                    Subtitle sub = table.getSelectionModel().getSelectedItem();
                    if (sub != null) {
                        linkField.setText(sub.getLink());
                    }
                }
            }
        });
        
        // Runs on release, after the click has updated the selection, so the link shown matches
        // the row just clicked.
        table.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                if (table.getItems().size() != 0) {
                    Subtitle sub = table.getSelectionModel().getSelectedItem();
                    if (sub != null) {
                        linkField.setText(sub.getLink());
                    }
                }
            }
        });
        
        mountButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                download(true);
            }
        });
        
        downloadButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                download(false);
            }
        });
    }

    /**
     * HashMap keeps no order, so the names are copied into a TreeSet to sort them; "*All" comes
     * first because '*' sorts before any letter.
     */
    private void initComboBox() {
        languages.put("*All", "");
        languages.put("Albanian", "alb");
        languages.put("Arabic", "ara");
        languages.put("Armenian", "arm");
        languages.put("Basque", "baq");
        languages.put("Bengali", "ben");
        languages.put("Bosnian", "bos");
        languages.put("Portuguese-BR", "pob");
        languages.put("Breton", "bre");
        languages.put("Bulgarian", "bul");
        languages.put("Catalan", "cat");
        languages.put("Chinese", "chi");
        languages.put("Croatian", "hrv");
        languages.put("Czech", "cze");
        languages.put("Danish", "dan");
        languages.put("Dutch", "dut");
        languages.put("English", "eng");
        languages.put("Esperanto", "epo");
        languages.put("Estonian", "est");
        languages.put("Finnish", "fin");
        languages.put("French", "fre");
        languages.put("Galician", "glg");
        languages.put("Georgian", "geo");
        languages.put("German", "ger");
        languages.put("Greek", "ell");
        languages.put("Hebrew", "heb");
        languages.put("Hindi", "hin");
        languages.put("Hungarian", "hun");
        languages.put("Icelandic", "ice");
        languages.put("Indonesian", "ind");
        languages.put("Italian", "ita");
        languages.put("Japanese", "jpn");
        languages.put("Kazakh", "kaz");
        languages.put("Khmer", "khm");
        languages.put("Korean", "kor");
        languages.put("Latvian", "lav");
        languages.put("Lithuanian", "lit");
        languages.put("Luxembourgish", "ltz");
        languages.put("Skopjan", "mac");
        languages.put("Malay", "may");
        languages.put("Malayalam", "mal");
        languages.put("Mongolian", "mon");
        languages.put("Norwegian", "nor");
        languages.put("Occitan", "oci");
        languages.put("Farsi", "per");
        languages.put("Polish", "pol");
        languages.put("Portuguese", "por");
        languages.put("Romanian", "rum");
        languages.put("Russian", "rus");
        languages.put("Serbian", "scc");
        languages.put("Sinhalese", "sin");
        languages.put("Slovak", "slo");
        languages.put("Slovenian", "slv");
        languages.put("Spanish", "spa");
        languages.put("Swahili", "swa");
        languages.put("Swedish", "swe");
        languages.put("Syriac", "syr");
        languages.put("Tagalog", "tgl");
        languages.put("Telugu", "tel");
        languages.put("Thai", "tha");
        languages.put("Turkish", "tur");
        languages.put("Ukrainian", "ukr");
        languages.put("Urdu", "urd");
        languages.put("Vietnamese", "vie");

        TreeSet<String> sortedLangs = new TreeSet<String>(languages.keySet());
        languageCombo.getItems().addAll(sortedLangs);
        languageCombo.setValue("*All");
    }

    // Returns key from given value specified by Map
    public static String getKeysFromValue(Map<String, String> hm, String value) {
        for (String o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    public void search() {
        // The table's items are the data list, so this empties data and drops the rows of the
        // previous search.
        table.getItems().removeAll(table.getItems());
        scene.setCursor(Cursor.WAIT); //Change cursor to wait style
        String movieName = movieNameField.getText();
        // Turns the shown name into its code, for example "English" into "eng" and "*All" into "".
        String lang = languages.get(languageCombo.getValue().toString());
        
        LOG.debug(String.format("Search for %s in %s", movieName, languageCombo.getValue().toString()));
        
        // The crawler runs synchronously on the JavaFX thread, so the window waits until the
        // request and parsing finish.
        crawler.search(movieName, lang);
        movieList = crawler.getResults();

        if (movieList != null) {
            for (Subtitle result : movieList) {
                // Only srt and sub results reach the table; entries in other formats stay in
                // movieList and are not shown.
                if (result.getFormat().equals("srt") || result.getFormat().equals("sub")) {
                    data.add(result);
                }
            }
        }
        scene.setCursor(Cursor.DEFAULT); //Change cursor to default style
    }
    
    /**
     * load is true for Mount and false for Download; both paths save the file the same way.
     */
    public void download(boolean load) {
        // Guards against the placeholder text; a row selected since the last search has put a real
        // link in the field.
        if (!linkField.getText().contains("http")) {
            return;
        }
        // A new search empties the table but leaves the last link in the field.
        Subtitle sub = table.getSelectionModel().getSelectedItem();
        if (sub == null) {
            return;
        }
        scene.setCursor(Cursor.WAIT); //Change cursor to wait style
        // Named with the format as extension, as CaptionsParser picks its parser by it.
        File file = new File(DEFAULT_OUTPUT_PATH, sub.getName() + "." + sub.getFormat());
        // try-with-resources closes the download stream on both success and failure.
        try (InputStream in = new URL(linkField.getText()).openStream()) {
            // Creates the subs folder on first use and does nothing when it already exists.
            Files.createDirectories(file.getParentFile().toPath());
            // REPLACE_EXISTING overwrites an earlier download with the same name; for example,
            // name "Movie" with format "srt" always writes Movie.srt.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            LOG.info(String.format("Downloaded %s", file.getPath()));
            // Only the main window sets a listener; the standalone downloader just downloads.
            if (load && Utils.loadListener != null) {
                Utils.loadListener.load(file);
            }
        } catch (IOException ex) {
            // On failure the error is logged and the listener is not called, so nothing is
            // mounted.
            LOG.error(String.format("Download of %s failed", linkField.getText()), ex);
        }
        // Reached after either a success or a caught IOException, so the wait cursor is cleared in
        // both cases.
        scene.setCursor(Cursor.DEFAULT); //Change cursor to default style
    }
}
