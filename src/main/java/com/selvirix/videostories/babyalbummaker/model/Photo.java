package com.selvirix.videostories.babyalbummaker.model;

/**
 * One photo of a lapse: its three files, the time and date shown, and its date entry as stored.
 */
public class Photo {
    private String path;
    private String time;
    private String date;
    private String medium;
    private String low;
    private String storedDate;

    public Photo(String path, String time, String date, String medium, String low, String storedDate) {
        this.path = path;
        this.time = time;
        this.date = date;
        this.medium = medium;
        this.low = low;
        this.storedDate = storedDate;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getMedium() {
        return medium;
    }

    public String getLow() {
        return low;
    }

    public String getStoredDate() {
        return storedDate;
    }
}
