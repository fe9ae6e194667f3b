/*
 * Stand-in for the subtitle site that WebSubtitlesCrawler searches, which cannot be reached here.
 * A small HTTP server on 127.0.0.1 that answers the site's XML search and its download links from
 * catalogue.tsv and the subtitle files beside it. The programs reach it as their HTTP proxy:
 *
 *   java stubs/SubtitleSite.java 8089 [folder of catalogue.tsv, default stubs]
 *   JAVA_TOOL_OPTIONS="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089" mvn javafx:run
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a catalogue read once at start from the tab-separated file: a search path gets an XML
 * list of every row whose name contains the searched text, ignoring case, and, when a language
 * segment is given, whose language equals it; a download path gets the bytes of the first row with
 * that id; any other path gets a 404. Download links are built from the request's Host header, so
 * they name the host the client asked for.
 */
public class SubtitleSite {

    private static final Pattern SEARCH = Pattern.compile("/en/search(?:/sublanguageid-([^/]+))?/moviename-([^/]*)/xml");
    private static final Pattern DOWNLOAD = Pattern.compile("/en/download/file/([0-9]+)");
    // Columns of catalogue.tsv
    private static final int ID = 0, LANGUAGE = 1, NAME = 2, KIND = 3, YEAR = 4, ADDED = 5,
            SEASON = 6, EPISODE = 7, FORMAT = 8, FILE = 9;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs");
        List<String[]> catalogue = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve("catalogue.tsv"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                catalogue.add(line.split("\t"));
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // As a proxy it gets the site's absolute URL; the path is all that is read of it.
            String path = exchange.getRequestURI().getRawPath();
            Matcher search = SEARCH.matcher(path);
            Matcher download = DOWNLOAD.matcher(path);
            if (search.matches()) {
                String language = search.group(1);
                String name = URLDecoder.decode(search.group(2), StandardCharsets.UTF_8).toLowerCase();
                String host = exchange.getRequestHeaders().getFirst("Host");
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<site><search><results>\n");
                for (String[] entry : catalogue) {
                    if (entry[NAME].toLowerCase().contains(name) && (language == null || language.equals(entry[LANGUAGE]))) {
                        xml.append("<subtitle><IDSubtitle LinkDownload=\"http://").append(escape(host))
                                .append("/en/download/file/").append(entry[ID]).append("\">").append(entry[ID]).append("</IDSubtitle>")
                                .append(element("MovieName", entry[NAME])).append(element("MovieKind", entry[KIND]))
                                .append(element("MovieYear", entry[YEAR])).append(element("SubAddDate", entry[ADDED]))
                                .append(element("SeriesSeason", entry[SEASON])).append(element("SeriesEpisode", entry[EPISODE]))
                                .append(element("SubFormat", entry[FORMAT])).append("</subtitle>\n");
                    }
                }
                xml.append("</results></search></site>\n");
                send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (download.matches()) {
                for (String[] entry : catalogue) {
                    if (entry[ID].equals(download.group(1))) {
                        send(exchange, 200, "application/octet-stream", Files.readAllBytes(folder.resolve(entry[FILE])));
                        return;
                    }
                }
            }
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Subtitle site stand-in on 127.0.0.1:" + port + " with " + catalogue.size() + " subtitles");
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
