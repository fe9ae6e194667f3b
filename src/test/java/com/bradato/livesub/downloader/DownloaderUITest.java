package com.bradato.livesub.downloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradato.livesub.Fx;
import com.bradato.livesub.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The downloader window's jobs against a site served in-process, reached as the HTTP proxy.
 */
public class DownloaderUITest {

    /**
     * The body of every download: one SUB caption over frames 12 to 48.
     */
    static final String SUB_FILE = "{12}{48}Mounted caption\n";
    /**
     * Written by the server's handler thread and read by the test thread, hence a thread-safe
     * list.
     */
    static final List<String> paths = new CopyOnWriteArrayList<>();

    @TempDir
    static Path home;
    Stage stage;

    /**
     * Builds one result element; a null name drops MovieName and a null season drops SeriesSeason,
     * so tests can check what the crawler does with missing elements.
     */
    static String entry(String id, String name, String season, String format) {
        return "<subtitle><IDSubtitle LinkDownload=\"http://www.opensubtitles.org/en/download/file/" + id + "\">" + id
                + "</IDSubtitle>" + (name == null ? "" : "<MovieName>" + name + "</MovieName>")
                + "<MovieKind>movie</MovieKind><MovieYear>2019</MovieYear><SubAddDate>2020-02-11</SubAddDate>"
                + (season == null ? "" : "<SeriesSeason>" + season + "</SeriesSeason>")
                + "<SeriesEpisode>0</SeriesEpisode><SubFormat>" + format + "</SubFormat></subtitle>";
    }

    @BeforeAll
    static void site() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            String body;
            // Download links are matched first, so their paths never reach the search cases.
            if (path.startsWith("/en/download/")) {
                body = SUB_FILE;
            } else if (path.contains("moviename-nothing")) {
                body = "<site><search><results></results></search></site>";
            } else if (path.contains("/sublanguageid-spa/")) {
                body = "<site><search><results>" + entry("11", "Lantern ES", "0", "srt") + "</results></search></site>";
            } else {
                // Every other search gets four entries: 1, a named srt; 2, a sub with no season;
                // 3, a vtt; and 4, an srt with no name. The window lists 1 and 2, while the
                // crawler returns 1, 2 and 3.
                body = "<site><search><results>" + entry("1", "Lantern", "0", "srt") + entry("2", "Lantern", null, "sub")
                        + entry("3", "Lantern", "0", "vtt") + entry("4", null, "0", "srt") + "</results></search></site>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Plain HTTP requests made by this JVM now go through this server as their proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Downloads are saved under this home, in Desktop/subs, as the download test expects.
        System.setProperty("user.home", home.toString());
        Fx.start();
    }

    @AfterEach
    void close() throws Exception {
        // Copied first because hiding a window removes it from the live getWindows list; this also
        // closes any main window and popup a test opened.
        Fx.run(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
    }

    void openStandalone() throws Exception {
        stage = Fx.call(() -> {
            Stage window = new Stage();
            new DownloaderUI().start(window);
            return window;
        });
    }

    Parent root() {
        return stage.getScene().getRoot();
    }

    TableView<Subtitle> table() {
        return (TableView<Subtitle>) root().lookup(".table-view");
    }

    /**
     * The editable field is the search box; the read-only one shows the selected result's link.
     */
    TextField field(boolean editable) {
        return (TextField) root().lookupAll(".text-field").stream()
                .filter(node -> ((TextField) node).isEditable() == editable).findFirst().get();
    }

    void press(Parent parent, String text) throws Exception {
        Fx.run(() -> parent.lookupAll(".button").stream().map(Button.class::cast)
                .filter(button -> button.getText().equals(text)).findFirst().get().fire());
    }

    List<String> search(String name, String language) throws Exception {
        Fx.run(() -> {
            field(true).setText(name);
            ((ComboBox<String>) root().lookup(".combo-box")).setValue(language);
        });
        press(root(), "Search");
        // The ids are read right after the Search step returns, so the table is expected to be
        // filled within that step.
        return Fx.call(() -> table().getItems().stream().map(Subtitle::getId).collect(Collectors.toList()));
    }

    Node row(int index) {
        // Row cells are reused, so empty rows and rows of other indices are skipped; the result is
        // null until the row has been rendered.
        return table().lookupAll(".table-row-cell").stream()
                .filter(node -> ((TableRow<?>) node).getIndex() == index && !((TableRow<?>) node).isEmpty())
                .findFirst().orElse(null);
    }

    void clickRow(int index) throws Exception {
        Fx.waitFor("row " + index, () -> row(index) != null);
        Fx.run(() -> {
            Node row = row(index);
            // A real mouse click at screen coordinates, 10 px inside the row's left edge, so the
            // selection goes through the table's own mouse handling.
            Bounds bounds = row.localToScreen(row.getBoundsInLocal());
            Robot robot = new Robot();
            robot.mouseMove(bounds.getMinX() + 10, bounds.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
        });
    }

    @Test
    void searchListsSrtAndSubMatchesByLanguage() throws Exception {
        openStandalone();
        // The vtt entry and the nameless one are left out, and *All sends no sublanguageid
        // segment.
        assertEquals(List.of("1", "2"), search("lantern", "*All"));
        assertTrue(paths.contains("/en/search/moviename-lantern/xml"));
        assertEquals(List.of("11"), search("lantern", "Spanish"));
        // Spanish maps to the spa language code in the path.
        assertTrue(paths.contains("/en/search/sublanguageid-spa/moviename-lantern/xml"));
        assertEquals(List.of(), search("nothing", "*All"));
        search("lantern keeper?", "*All");
        // getPath decodes escapes, so this passes only when the space and ? were sent escaped; an
        // unescaped ? would have started a query and cut the path short.
        assertTrue(paths.contains("/en/search/moviename-lantern keeper?/xml"));
    }

    @Test
    void selectingARowByMouseOrKeysShowsItsLink() throws Exception {
        openStandalone();
        search("lantern", "*All");
        clickRow(1);
        Fx.waitFor("the second link", () -> field(false).getText().endsWith("/file/2"));
        // A key press moves the selection too, and the link field follows it.
        Fx.run(() -> new Robot().keyType(KeyCode.UP));
        Fx.waitFor("the first link", () -> field(false).getText().endsWith("/file/1"));
    }

    @Test
    void downloadSavesTheSelectedSubtitle() throws Exception {
        openStandalone();
        // The file is named after result 2's MovieName and SubFormat.
        Path saved = home.resolve("Desktop/subs/Lantern.sub");
        Files.deleteIfExists(saved);
        search("lantern", "*All");
        press(root(), "Download");
        // With no row selected, Download writes nothing.
        assertFalse(Files.exists(saved));

        clickRow(1);
        Fx.waitFor("the link", () -> field(false).getText().startsWith("http"));
        press(root(), "Download");
        assertEquals(SUB_FILE, Files.readString(saved));
    }

    @Test
    void mountFromTheMainWindowLoadsIntoThePlayer() throws Exception {
        Stage main = Fx.startLiveSubtitler();
        press(main.getScene().getRoot(), "Find online");
        // The window that Find online opened is found by its title.
        stage = Fx.call(() -> (Stage) Window.getWindows().stream().filter(window -> window instanceof Stage
                && "Find Subtitles Online".equals(((Stage) window).getTitle())).findFirst().get());
        search("lantern", "*All");
        clickRow(1);
        Fx.waitFor("the link", () -> field(false).getText().startsWith("http"));
        press(root(), "Mount");

        Label strip = Fx.call(() -> Fx.strip(main));
        // Mount loaded the file into the main window's Player through Utils.loadListener.
        assertEquals(Utils.LOADED_TEXT, Fx.call(strip::getText));
        press(main.getScene().getRoot(), "Play");
        Fx.waitFor("the mounted caption", () -> "Mounted caption".equals(strip.getText()));
        // Paused so that no playback runs on after the test ends.
        press(main.getScene().getRoot(), "Pause");
    }

    @Test
    void crawlerSkipsNamelessEntriesAndFillsMissingElementsWithEmpty() {
        WebSubtitlesCrawler crawler = new WebSubtitlesCrawler();
        crawler.search("nothing", "");
        // With no subtitle elements in the response, getResults is null, not an empty list.
        assertNull(crawler.getResults());

        crawler.search("lantern", "");
        List<Subtitle> results = crawler.getResults();
        // The nameless entry 4 is dropped but the vtt one stays, so filtering by format is left to
        // the window.
        assertEquals(List.of("1", "2", "3"), results.stream().map(Subtitle::getId).collect(Collectors.toList()));
        assertEquals("", results.get(1).getSeason());
        assertEquals("http://www.opensubtitles.org/en/download/file/2", results.get(1).getLink());
    }
}
