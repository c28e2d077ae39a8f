/*
 * Immutable pair of a video's title and URL, set once in the constructor and read through the two
 * getters.
 */
package com.evlarix.entity;

public class VideoInfo {
    private String title;
    private String videoUrl;

    public VideoInfo(String title, String videoUrl) {
        this.title = title;
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
