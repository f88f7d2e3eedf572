package com.selvirix.videostories.babyalbummaker.model;

/**
 * A finished video row (type "completed"): its path, medium and low columns hold the high, medium
 * and low quality video, "" where that quality has none.
 */
public class Completed extends Lapse {

    public Completed(String id, String name, String number, String time, String path, String date, String type, String config, String medium, String low) {
        super(id, name, number, time, path, date, type, config, medium, low);
    }

    public String getHigh() {
        return getPath();
    }
}
