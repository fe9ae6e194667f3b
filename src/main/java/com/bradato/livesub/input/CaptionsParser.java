/*
 * Turns a subtitle file into a caption list. It opens the file, detects its encoding (falling back
 * to Utils.encoding), then picks SrtParser or SubParser by file extension and hands it the reader.
 * A missing file or an unsupported extension yields an empty list rather than an exception, so
 * callers always get a list back.
 */
package com.bradato.livesub.input;

import com.bradato.livesub.input.parsers.Parser;
import com.bradato.livesub.input.parsers.SrtParser;
import com.bradato.livesub.input.parsers.SubParser;
import com.bradato.livesub.utils.Utils;
import com.bradato.livesub.utils.doublelinkedlist.DoubleLinkedList;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Responsible for reading subtitle files. Factory class that decides which
 * subtitle format to use (SubParser, SrtParser...), checks for supported
 * subtitle formats, and reads subtitles.
 *
 */
public class CaptionsParser {

    public DoubleLinkedList<Caption> read(File file) {
        FileInputStream fstream = null;
        try {
            fstream = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            // A missing or unreadable file gives an empty list, as an unsupported one does.
            Logger.getLogger(CaptionsParser.class.getName()).log(Level.SEVERE, null, ex);
            return new DoubleLinkedList<>();
        }
        DataInputStream in = new DataInputStream(fstream);
        String encoding;
        try {
            // If detection fails, the default in Utils.encoding is used instead and the failure is
            // only logged.
            encoding = Utils.detectEncoding(file.getPath());
        } catch (IOException ex) {
            encoding = Utils.encoding;
            Logger.getLogger(CaptionsParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in, encoding));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(CaptionsParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        DoubleLinkedList<Caption> subs = new DoubleLinkedList<>();
        Parser parser = null;

        // The extension test ignores case, so "Movie.SRT" uses SrtParser; any other extension
        // leaves parser null and the empty list is returned.
        if(file.getName().toLowerCase().endsWith(".srt")) {
            parser = new SrtParser();
        } else if(file.getName().toLowerCase().endsWith(".sub")) {
            parser = new SubParser();
        }
        if(parser!=null){
            subs = parser.read(br);
        }
        try {
            // Closing the DataInputStream also closes the FileInputStream beneath it, releasing
            // the file whichever branch ran.
            in.close();
        } catch (IOException ex) {
            Logger.getLogger(CaptionsParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return subs;
    }
}
