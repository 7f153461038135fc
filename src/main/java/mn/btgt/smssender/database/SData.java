/*
 * Holds a string key, an int id and the strings _fn and _dt, set by the four-argument constructor
 * and read through getters with no setters; the empty constructor leaves them null and 0, and
 * get_data returns _dt.
 */
package mn.btgt.smssender.database;

public class SData {
    //private variables
    String _key;
    int _id;
    String _fn;
    String _dt;

    // Empty constructor
    public  SData(){

    }
    // constructor
    public SData(String key, int id, String fn, String dt){

        this._key = key;
        this._id = id;
        this._fn = fn;
        this._dt = dt;

    }

    public String get_key() {
        return _key;
    }


    public int get_id() {
        return _id;
    }


    public String get_fn() {
        return _fn;
    }

    public String get_data() {
        return _dt;
    }
}
