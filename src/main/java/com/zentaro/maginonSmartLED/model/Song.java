package com.zentaro.maginonSmartLED.model;

/**
 * One song of the phone's media library; file is the path the player opens.
 */
public class Song {
    private long id;
    private String title;
    private String artist;
    private String file;
    private String album;

    /**
     * All fields are set here once. The class has no setters.
     */
    public Song(long id, String title, String artist, String file, String album) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.file = file;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getFile() {
        return file;
    }

    public String getAlbum() {
        return album;
    }
}
