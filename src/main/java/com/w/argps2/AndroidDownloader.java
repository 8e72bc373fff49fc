package com.w.argps2;

import com.graphhopper.util.Downloader;

/**
 * An implementation of the base class Downloader
 */
public class AndroidDownloader extends Downloader {
    /**
     * Passes a fixed user agent string to the base downloader.
     */
    public AndroidDownloader() {
        super("GraphHopper Android");
    }
}
