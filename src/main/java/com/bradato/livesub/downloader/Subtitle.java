/*
 * A plain holder of one search result's values, all kept as strings, year, season and episode
 * included; it does no parsing or checking of its own. WebSubtitlesCrawler fills one per result
 * through the setters, and the downloader window reads them back through the getters. Each field
 * stays null until it is set.
 */
package com.bradato.livesub.downloader;

/**
 * One search result of WebSubtitlesCrawler. DownloaderUI's table columns read these properties
 * by name.
 */
public class Subtitle {

    /**
     * The IDSubtitle element's text; DownloaderUITest identifies results by this value.
     */
    private String id;
    private String name;
    /**
     * The IDSubtitle element's LinkDownload attribute, the URL a download fetches; selecting a row
     * shows it in the window's read-only field.
     */
    private String link;
    private String kind;
    private String year;
    private String uploadedDate;
    /**
     * An absent SeriesSeason element arrives here as an empty string, not null, as
     * DownloaderUITest checks.
     */
    private String season;
    private String episode;
    private String format;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
