/*
 * Holds one reported location as fields set once by the constructor and read back through getters;
 * nothing here checks or converts a value, so units and ranges are whatever the writer of the row
 * passed in.
 */
package mn.btgt.smssender.database;

/**
 * One location of the locations table, as a "t:" SMS from number reports it.
 */
public class LocationRow {
    //private variables
    private long time;
    private double latitude;
    private double longitude;
    private float speed;
    private float accuracy;
    private String number;
    private int status;

    // constructor
    public LocationRow(long time, double latitude, double longitude, float speed, float accuracy, String number, int status){
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.accuracy = accuracy;
        this.number = number;
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }
}
