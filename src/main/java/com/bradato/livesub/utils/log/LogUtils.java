package com.bradato.livesub.utils.log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.PropertyConfigurator;

public class LogUtils {

    public static void setupLogger() {
        //set up logging
        ClassLoader classLoader = LogUtils.class.getClassLoader();
        // Looked up from the classpath root. getResourceAsStream returns null if the file is
        // absent.
        try (InputStream in = classLoader.getResourceAsStream("log/log4j.properties")) {
            PropertyConfigurator.configure(in);
        } catch (IOException ex) {
            // Only closing the stream can throw here; the configuration is already read.
        }
    }
}
