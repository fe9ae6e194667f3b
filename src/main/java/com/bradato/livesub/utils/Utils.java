/*
 * Holds static helpers shared across the app: sizing a BorderPane from the screen, placing a Popup
 * at the bottom centre, turning "h:m:s,ms" timestamps into milliseconds, and guessing a file's
 * charset. The one-argument setOptimalSize caches the screen size that adjustLocation reads, so it
 * must run before adjustLocation. The mutable encoding field is the fallback that detectEncoding
 * returns.
 */
package com.bradato.livesub.utils;

import com.bradato.livesub.uicontrollers.ControlsController;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.layout.BorderPane;
import javafx.stage.Popup;

import org.apache.log4j.Logger;
import org.mozilla.universalchardet.UniversalDetector;

public class Utils {

    public static final Logger LOG = Logger.getLogger(Utils.class);
    private static Dimension screenSize;
    public static final byte SRT_DELAY = 1;

    public static final String LINE_BREAK = "\n";
    public static String encoding = "UTF-8";  //Use default encoding
    public static double fps = 23.976;      //Default Frame rate value

    public static final String PAUSED_TEXT = "PAUSED!\n";
    public static final String LOADED_TEXT = "Subtitles are Loaded!\nPress (Play button)\nto start playing...";

    public static ControlsController.LoadListener loadListener;

    public static void setOptimalSize(BorderPane panel) {
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setOptimalSize(panel, screenSize.width, screenSize.height);
    }

    public static void setOptimalSize(BorderPane panel, double width, double height) {
        // The guard skips work once the width is already set. For a 1920x1080 screen this gives
        // 1865 by about 205.7.
        if (panel.getPrefWidth() != width - 55) {
            double defaultWidth = width - 55;
            // Height scaled relative to a 1050px reference screen height
            double defaultHeight = (height * 200 / 1050);

            panel.setPrefWidth(defaultWidth);
            panel.setPrefHeight(defaultHeight);

            LOG.trace(String.format("Window resized: %.2fx%.2f", defaultWidth, defaultHeight));
        }
    }

    public static void adjustLocation(Popup popup) {
        double width = popup.getWidth();
        double height = popup.getHeight();

        // This centres the popup horizontally and puts its bottom edge on the screen's bottom
        // edge. A 1920x1080 screen with an 800x200 popup gives x=560 and y=880.
        double x = (screenSize.width - width) / 2;
        double y = screenSize.height - height;

        popup.setX(x);
        popup.setY(y);

        LOG.trace(String.format("Screen resolution: %dx%d", screenSize.width, screenSize.height));
    }

    public static long dateParseRegExp(String period) {
        // Since matches() must cover the whole string, "01:02:03,456" gives 3723456 ms. The last
        // group is added as written, so "00:00:01,5" gives 1005, not 1500.
        Pattern pattern = Pattern.compile("([0-9]+):([0-9]+):([0-9]+),([0-9]+)");
        Matcher matcher = pattern.matcher(period);

        // Check if pattern matches
        if (matcher.matches()) {
            return Long.parseLong(matcher.group(1)) * 3600000
                    + Long.parseLong(matcher.group(2)) * 60000
                    + Long.parseLong(matcher.group(3)) * 1000
                    + Long.parseLong(matcher.group(4));
        } else {
            LOG.error(String.format("Invalid time stamp format %s", period));
            // The value -1 marks a bad timestamp, and callers must check for it.
            return -1;
        }
    }

    public static String detectEncoding(String filepath) throws IOException {
        byte[] buf = new byte[4096];

        FileInputStream fis = new FileInputStream(filepath);

        UniversalDetector detector = new UniversalDetector(null);

        int nread;
        try {
            // The loop stops at end of file or as soon as the detector has reached a verdict, so
            // large files are often not read to the end.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
        } finally {
            fis.close();
        }
        // dataEnd lets the detector finish its guess on whatever was fed, even when reading
        // stopped early.
        detector.dataEnd();

        String detectedEncoding = detector.getDetectedCharset();
        if (detectedEncoding != null) {
            LOG.info(String.format("The encoding of the file is %s", detectedEncoding));
        } else {
            LOG.warn(String.format("No encoding detected! Use defaul %s", encoding));
            // If nothing was detected, the result is the current value of the static encoding
            // field.
            detectedEncoding = encoding;
        }

        detector.reset();

        return detectedEncoding;
    }

}
