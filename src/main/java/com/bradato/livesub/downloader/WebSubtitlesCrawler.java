/*
 * Queries the opensubtitles.org XML search by movie name and optional language, and turns the
 * returned subtitle elements into Subtitle objects. search builds the URL, fetches and parses it
 * with a SAXBuilder, and stores the subtitle elements in the shared result field. getResults then
 * reads that field and fills one Subtitle per element through the getMovie helpers, which return
 * "" for any missing child or attribute. Call search before getResults: getResults returns null
 * until a search succeeds, and again after a search that finds nothing or fails.
 */
package com.bradato.livesub.downloader;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class WebSubtitlesCrawler {

    private static final Logger LOG = Logger.getLogger(WebSubtitlesCrawler.class);
    /**
     * One builder is reused for every search, so the features set in the constructor apply to all
     * requests.
     */
    private final SAXBuilder builder = new SAXBuilder();
    private String url;
    /**
     * Stays null when the last search found no results or threw, and getResults passes that null
     * on to its caller.
     */
    private List<Element> result;

    public WebSubtitlesCrawler() {
        // Don't resolve external entities or DTDs from the downloaded XML
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    public void search(String movie, String lang) {
        // Forget results of a previous search
        result = null;
        try {
            // An empty code adds no language segment; "eng" becomes "/sublanguageid-eng".
            lang = lang.equals("") ? lang : "/sublanguageid-" + lang;
            // The name is one path segment, so it is percent-encoded with spaces as %20.
            url = String.format("http://www.opensubtitles.org/en/search%s/moviename-%s/xml", lang,
                    URLEncoder.encode(movie, StandardCharsets.UTF_8).replace("+", "%20"));
            
            LOG.debug(String.format("Search link: %s", url));
            
            // Fetches the URL and parses the reply. A network failure raises IOException and bad
            // XML raises JDOMException; both are handled below.
            Document doc = builder.build(url);
            Element root = doc.getRootElement();

            try {
                // Probes the first result. If any element on this chain is missing, the
                // NullPointerException is treated as an empty search and result stays null; the
                // link is only logged.
                Element idSubtitle = root.getChild("search").getChild("results").getChild("subtitle").getChild("IDSubtitle");
                String link = idSubtitle.getAttributeValue("LinkDownload");
                
                LOG.debug(String.format("Download link: %s", link));
            } catch (NullPointerException ex) {
                LOG.warn("No results");
                return;
            }

            // Keeps every subtitle element, not only the one probed above.
            result = root.getChild("search").getChild("results").getChildren("subtitle");

            getResults();
        } catch (JDOMException ex) {
            LOG.fatal("Exception encountered check url for spesial characters", ex);
        } catch (IOException ex) {
            LOG.fatal("IOException (No Result)", ex);
        }
    }

    /**
     * Returns the LinkDownload attribute of the IDSubtitle child, or "" when either is missing;
     * download later skips links that lack "http".
     */
    public String getMovieLink(Element subtitle) {
        Element idSubtitle = subtitle.getChild("IDSubtitle");

        if (idSubtitle != null) {
            String link = idSubtitle.getAttributeValue("LinkDownload");

            if (link != null) {
                return link;
            }
        }

        return "";
    }

    /**
     * Returns the text of the named child, or "", so every Subtitle field gets a non-null string.
     */
    public String getMovieInfo(Element subtitle, String child) {
        Element movieChild = subtitle.getChild(child);

        if (movieChild != null) {
            String value = movieChild.getText();

            if (value != null) {
                return value;
            }
        }

        return "";
    }

    /**
     * Builds a new list on each call. The result is null when there are no stored results, and
     * empty when every element lacks a movie name.
     */
    public ArrayList<Subtitle> getResults() {
        ArrayList<Subtitle> resultsInfo = new ArrayList<Subtitle>();

        if (result == null) {
            return null;
        }

        for (Element resultElement : result) {
            String name = getMovieName(resultElement);

            // Entries without a MovieName are dropped, so the list can be shorter than the number
            // of subtitle elements.
            if (name.equals("")) {
                continue;
            }

            String link = getMovieLink(resultElement);
            String id = getMovieInfo(resultElement, "IDSubtitle");
            String kind = getMovieInfo(resultElement, "MovieKind");
            String year = getMovieInfo(resultElement, "MovieYear");
            String uploaded = getMovieInfo(resultElement, "SubAddDate");
            String season = getMovieInfo(resultElement, "SeriesSeason");
            String episode = getMovieInfo(resultElement, "SeriesEpisode");
            String format = getMovieInfo(resultElement, "SubFormat");

            Subtitle sub = new Subtitle();
            sub.setId(id); sub.setName(name); sub.setLink(link); sub.setKind(kind);
            sub.setYear(year); sub.setUploadedDate(uploaded); sub.setSeason(season); sub.setEpisode(episode); sub.setFormat(format);
            resultsInfo.add(sub);
        }

        return resultsInfo;
    }

    /**
     * An empty return here is the signal getResults uses to skip the element.
     */
    public String getMovieName(Element subtitle) {
        Element movieName = subtitle.getChild("MovieName"); // get movie name

        if (movieName != null) {
            String name = movieName.getText();

            if (name != null) {
                return name;
            }
        }

        return "";
    }
}
