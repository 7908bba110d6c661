/*
 * Serializable record of one location sample: an id, a time in milliseconds, latitude and
 * longitude, accuracy and speed. It has no setters, so values come only from the full constructor;
 * the no-argument constructor leaves every field at zero. toString formats the time through
 * TimeFormatter for logging.
 */
package com.dravolin.persistence;

import com.dravolin.util.TimeFormatter;

import java.io.Serializable;

public class DravoLinObject implements Serializable {
    private int pointId;
    private long timeMillis;
    private double latitude, longitude;
    private float accuracy, speed;

    public DravoLinObject() {
    }

    public DravoLinObject(int id, long timeMillis, double latitude, double longitude, float accuracy, float speed) {
        this.pointId = id;
        this.timeMillis = timeMillis;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
    }

    public int getPointId() {
        return pointId;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "DravoLinObject{" +
                "id=" + pointId +
                ", time=" + TimeFormatter.format(timeMillis) +
                ", latitude=" + latitude  +
                ", longitude=" + longitude  +
                ", accuracy=" + accuracy  +
                ", speed=" + speed  +
                '}';
    }
}
