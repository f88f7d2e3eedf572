/*
 * Plain holder for one table row in which every column, the id included, is kept as a String and
 * passed back unchanged on updates.
 */
package com.selvirix.videostories.babyalbummaker.model;

/**
 * One row of MyDatabase's table, every column as a String. Frames are kept as "/#/"-joined lists in
 * path, medium, low and date.
 */
public class Lapse {
    private String id;
    private String name;
    private String number;
    /**
     * Has no setter, like id and name, so it stays as constructed; for rows made in MainFragment
     * it is the creation time in milliseconds and names the folder for files.
     */
    private String time;
    private String path;
    private String date;
    /**
     * Either "active" for a lapse or "completed" for a finished video, which is how MainFragment
     * and Maker query rows.
     */
    private String type;
    /**
     * Text of the form "fps:time:quality", for example "30:5:High".
     */
    private String config;
    private String medium;
    private String low;

    /**
     * An empty Lapse: every field is "", so string joins and updates on it work.
     */
    public Lapse() {
        this("", "", "", "", "", "", "", "", "", "");
    }

    /**
     * The parameter order matches the table's column order, so cursor columns 0 to 9 can be passed
     * straight in.
     */
    public Lapse(String id, String name, String number, String time, String path, String date, String type, String config, String medium, String low) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.time = time;
        this.path = path;
        this.date = date;
        this.type = type;
        this.config = config;
        this.medium = medium;
        this.low = low;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }
}
