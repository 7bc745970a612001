/*
 * Pairs a video path with a title; the getters return them unchanged.
 */
package com.dornedor.videoeditor.model;

public class VideoItem {
    String PATH;
    String TITLE;

    public VideoItem(String PATH, String TITLE) {
        this.PATH = PATH;
        this.TITLE = TITLE;
    }

    /**
     * Leaves both fields null.
     */
    public VideoItem() {
    }

    public String getPath() {
        return PATH;
    }

    public String getTITLE() {
        return TITLE;
    }
}
