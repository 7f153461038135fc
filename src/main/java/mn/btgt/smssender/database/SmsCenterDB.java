/*
 * Keeps the SMS sender's local state in SQLite: received messages waiting to be reported, outgoing
 * messages queued by id in sms_send and by number in sms_local, templates, settings and location
 * fixes. Rows move through a status column, where NULL or 0 means pending and 1 means handled, and
 * clearSendedList moves 1 to 2. Most methods open their own connection through getWritableDatabase
 * or getReadableDatabase and close it when done, so each call stands alone. Writes that touch
 * several rows run between BEGIN and END TRANSACTION so the whole batch commits at once.
 */
package mn.btgt.smssender.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsCenterDB extends SQLiteOpenHelper {

    // All Static variables
    public static final Integer SEND_LIMIT=100;
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "smssender.db";
    // Table Names
    public static final String TABLE_SMS_RECIVE = "sms_recive";
    public static final String TABLE_SMS_SEND = "sms_send";
    public static final String TABLE_SETTINGS = "settings";
    public static final String TABLE_LOCATION = "locations";

    public static final String TABLE_TEMPLATE = "sms_template";
    public static final String TABLE_SMS_SEND_LOCAL = "sms_local";
    public static final String TABLE_NOATUS = "sms_noatus";

    public static final String _ID              = "_id";

    public SmsCenterDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {


        String CREATE_TABLE_SETTINGS = "CREATE TABLE " + TABLE_SETTINGS + " ("
                + "name TEXT PRIMARY KEY, "
                + "value TEXT );";


        String CREATE_TABLE_LOCATION = "CREATE TABLE " + TABLE_LOCATION + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "lat DOUBLE,"
                + "lng DOUBLE,"
                + "time LONG,"
                + "speed FLOAT,"
                + "accuracy FLOAT,"
                + "altitude DOUBLE,"
                + "battery INTEGER,"
                + "number TEXT,"
                + "status INTEGER"
                + ");";

        String CREATE_TABLE_SMS_RECIVE = "CREATE TABLE " + TABLE_SMS_RECIVE + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "fnumber text,"
                + "smsdata text,"
                + "time LONG,"
                + "status INTEGER"
                + ");";


        // A plain INTEGER PRIMARY KEY without AUTOINCREMENT; addSmsSendList supplies the value, so
        // ids come from the caller and the same id always names the same message.
        String CREATE_TABLE_SMS_SEND = "CREATE TABLE " + TABLE_SMS_SEND + " ("
                + _ID + " INTEGER PRIMARY KEY, "
                + "tonumber text,"
                + "smsdata text,"
                + "time LONG,"
                + "status INTEGER"
                + ");";

        // Composite key, so there is one template per (_id, stype) pair; the same _id can hold
        // different texts under different types.
        String CREATE_TABLE_SMS_TEMPLATES = "CREATE TABLE " + TABLE_TEMPLATE + " ("
                + _ID + " INTEGER , "
                + "smsdata text,"
                + "stype INTEGER,"
                + "PRIMARY KEY ("+_ID+", stype)"
                + ");";



        // Keyed by tonumber, so at most one local message is queued per number, and a later
        // message to the same number replaces the earlier one.
        String CREATE_TABLE_SMS_SEND_LOCAL = "CREATE TABLE " + TABLE_SMS_SEND_LOCAL + " ("
                + "tonumber text PRIMARY KEY,"
                + "smsdata text,"
                + "time LONG,"
                + "status INTEGER"
                + ");";

        db.execSQL(CREATE_TABLE_SETTINGS);
        db.execSQL(CREATE_TABLE_LOCATION);

        db.execSQL(CREATE_TABLE_SMS_RECIVE);
        db.execSQL(CREATE_TABLE_SMS_SEND);
        db.execSQL(CREATE_TABLE_SMS_TEMPLATES);
        db.execSQL(CREATE_TABLE_SMS_SEND_LOCAL);

        Log.d("DBBB","created");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS_SEND);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS_RECIVE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS_SEND_LOCAL);
        db.setVersion(newVersion);
        Log.d("DBB",""+newVersion);

        // Create tables again
        onCreate(db);
    }




    /**
     * Returns true only when insertOrThrow hands back a row id. Any exception, such as a
     * constraint violation, is printed and leaves addID at -1, so the result is false.
     */
    public boolean addSmsRecive(SmsReciveTable smsi) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fnumber", smsi.getFnumber());
        values.put("smsdata", smsi.getSmsdata());
        values.put("time", smsi.getTime());
        values.put("status", smsi.getStatus());
        long addID = -1;
        if(db!=null) {
            try {
                addID = db.insertOrThrow(TABLE_SMS_RECIVE, null, values);
                db.close(); // Closing database connection
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return (addID != -1);
    }



    /**
     * replace deletes any row with the same (_id, stype) and then inserts the new text. Calling it
     * twice for code 3 and type 1 therefore leaves only the second text.
     */
    public void updateTemplate(int code, int type, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        if(db!=null) {
            db.execSQL("BEGIN TRANSACTION");
            ContentValues values = new ContentValues();
            values.put(_ID, code);
            values.put("smsdata", value);
            values.put("stype",type);
            db.replace(TABLE_TEMPLATE, null, values);
            db.execSQL("END TRANSACTION");
            db.close(); // Closing database connection
            Log.d("update sms", "template update id:" + code + " txt :" + value);
        }
    }


    /**
     * Each message is written with replace keyed on its _id. Because status is not among the
     * values, the new row gets status NULL, so resending an id already marked 1 puts it back in
     * the pending queue. All rows commit together at END TRANSACTION.
     */
    public void addSmsSendList(List<SmsSendTable> smsTables) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("BEGIN TRANSACTION");
        for(SmsSendTable smsi: smsTables) {
            ContentValues values = new ContentValues();
            values.put(_ID,         smsi.getId());
            values.put("tonumber",  smsi.getTo());
            values.put("smsdata",   smsi.getSmsdata());
            values.put("time",      smsi.getTime());
            Log.d("SMS REPLACE LIST",values.toString());
            db.replace(TABLE_SMS_SEND, null, values);
        }
        db.execSQL("END TRANSACTION");
        db.close(); // Closing database connection

    }

    /**
     * Same replace pattern keyed on tonumber. A number already in sms_local gets the new text and
     * time, and its status resets to NULL, making it pending again.
     */
    public void addSmsSendLocal(List<SmsSendLocal> smsTables) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("BEGIN TRANSACTION");
        for(SmsSendLocal smsi: smsTables) {
            ContentValues values = new ContentValues();
            values.put("tonumber",  smsi.getTo());
            values.put("smsdata",   smsi.getSmsdata());
            values.put("time",      smsi.getTime());
            db.replace(TABLE_SMS_SEND_LOCAL, null, values);
        }
        db.execSQL("END TRANSACTION");
        db.close(); // Closing database connection
        Log.d("db saved","local sms "+smsTables.size());
    }


    /**
     * Status 1 takes the row out of getSendOne and getDelayedCount and adds it to getSendSmsCount
     * and getSendedIDlist.
     */
    public void smsSendFlag(int smsID){
        SQLiteDatabase db = this.getWritableDatabase();
        if(db!=null) {
            db.execSQL("BEGIN TRANSACTION");
            ContentValues values = new ContentValues();
            values.put("status", 1);
            db.update(TABLE_SMS_SEND, values, _ID + " = ?", new String[]{String.valueOf(smsID)});
            db.execSQL("END TRANSACTION");
        }
        db.close();
    }


    public void smsSendFlagLocal(String to){
        SQLiteDatabase db = this.getWritableDatabase();
        if(db!=null) {
            db.execSQL("BEGIN TRANSACTION");
            ContentValues values = new ContentValues();
            values.put("status", 1);
            Log.d("SMS REPLACE STATUS = 1",values.toString());
            // tonumber is the primary key of sms_local, so this touches at most one row.
            db.update(TABLE_SMS_SEND_LOCAL, values, "tonumber = ?", new String[]{to});
            db.execSQL("END TRANSACTION");
        }
        db.close();
    }

    /**
     * Status 1 removes the received message from the next getAllSms batch.
     */
    public void smsReciveFlag(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        if(db!=null) {
            db.execSQL("BEGIN TRANSACTION");
            ContentValues values = new ContentValues();
            values.put("status", 1);
            Log.d("SMS REPLACE STATUS = 1",values.toString());
            db.update(TABLE_SMS_RECIVE, values, _ID + " = ?", new String[]{String.valueOf(id)});
            db.execSQL("END TRANSACTION");
        }
        db.close();
    }

    /**
     * altitude and battery are not put, so those columns stay NULL. Returns true only when the
     * insert succeeds; an exception is printed and gives false.
     */
    public boolean addLocation(LocationRow locval) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lat", locval.getLatitude());
        values.put("lng", locval.getLongitude());
        values.put("time", locval.getTime());
        values.put("speed", locval.getSpeed());
        values.put("accuracy", locval.getAccuracy());
        values.put("number", locval.getNumber());
        values.put("status", locval.getStatus());
        long addID = -1;
        if (db != null) {
            try {
                addID = db.insertOrThrow(TABLE_LOCATION, null, values);
                db.close(); // Closing database connection
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (addID != -1);
    }





    /**
     * Returns up to SEND_LIMIT pending received messages as objects with keys id, from, sms and
     * time. They are ordered by time, with _id breaking ties. A row whose JSON put fails is
     * skipped instead of aborting the batch, and an empty table gives an empty array.
     */
    public JSONArray getAllSms() {
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT " +
                _ID   +"," +
                "fnumber"   +"," +
                "smsdata"   +"," +
                "time" +
                " FROM " + TABLE_SMS_RECIVE +

                " WHERE (status is NULL or status = 0)" +
                " ORDER BY time," + _ID +
                "  limit " + SEND_LIMIT;

        SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("id", cursor.getInt(0));
                        jsonObj.put("from", cursor.getString(1));
                        jsonObj.put("sms", cursor.getString(2));
                        jsonObj.put("time", cursor.getLong(3));
                        jsonArray.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        return jsonArray;
    }

    public long getSendSmsCountAll() {
        String selectQuery = "select count(1) from "+TABLE_SMS_SEND+" ";

        SQLiteDatabase db = this.getReadableDatabase();
        // -2 marks a failed query, so callers can tell an error from an empty table, which gives
        // 0.
        long count = -2;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                count = cursor.getLong(0);
                cursor.close();
            } catch (Exception e) {
                return -2;
            }
        }
        db.close();
        return count;

    }

    /**
     * Adds the pending rows (status NULL or 0) of sms_send and sms_local. For example, 3 pending
     * ids and 2 local messages give 5. If one query throws, its share counts as zero and the other
     * is still added. The result is -2 only when there is no database handle.
     */
    public long getDelayedCount() {

        SQLiteDatabase db = this.getReadableDatabase();
        long count = 0;
        if (db != null) {
            try {

                Cursor cursor = db.rawQuery("select count(1) from " + TABLE_SMS_SEND + " where status is null or status = 0", null);
                cursor.moveToFirst();
                count = cursor.getLong(0);
                cursor.close();

            } catch (Exception e) {
                count += 0;
            }
            try {

                Cursor cursor = db.rawQuery("select count(1) from " + TABLE_SMS_SEND_LOCAL + " where status is null or status = 0", null);
                cursor.moveToFirst();
                count += cursor.getLong(0);
                cursor.close();
            } catch (Exception e) {
                count += 0;
            }

        } else {
            count = -2;
        }
        db.close();
        return count;
    }

    /**
     * Counts only status 1, so rows that clearSendedList moved to 2 are no longer counted; -2
     * signals a failed query.
     */
    public long getSendSmsCount() {

        SQLiteDatabase db = this.getReadableDatabase();
        long count = -2;
        if (db != null) {
            try {

                Cursor cursor = db.rawQuery("select count(1) from " + TABLE_SMS_SEND + " where status = 1 ", null);
                cursor.moveToFirst();
                count = cursor.getLong(0);
                cursor.close();
            } catch (Exception e) {
                return -2;
            }
        }
        db.close();
        return count;
    }


    public boolean checkExistSms(int smsID) {
        // smsID is an int, so concatenating it keeps the WHERE clause a plain number.
        String selectQuery = "SELECT " +
                _ID   +"," +
                "tonumber"   +"," +
                "smsdata"   +"," +
                "status" +
                " FROM " + TABLE_SMS_SEND
                + " WHERE ("+_ID + "="+ smsID + ");";
        SQLiteDatabase db = this.getReadableDatabase();
        // Starts true, so without a database handle the message is reported as already present.
        boolean existResult = true;
        if(db!=null) {
            Cursor cursor = db.rawQuery(selectQuery, null );
            existResult = cursor.getCount() > 0;
            cursor.close();
            db.close();
        }
        Log.d("check sms db SQL ",selectQuery + " result "+existResult);
        return existResult;

    }



    /**
     * Takes the pending sms_send row with the lowest _id, so messages go out in caller-assigned id
     * order. Returns null when nothing is pending or the query throws, which the catch logs as a
     * busy database.
     */
    public SmsSendTable getSendOne() {
        SmsSendTable smsSendTable = null;
        String selectQuery = "SELECT " +
                _ID   +"," +
                "tonumber"   +"," +
                "smsdata"   +"," +
                "status" +
                " FROM " + TABLE_SMS_SEND
                +" WHERE (status is null or status = 0)" +
                " ORDER BY _id ASC"+
                " limit 1";

        SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null)
            try {
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    smsSendTable = new SmsSendTable();
                    smsSendTable.setId(cursor.getInt(0));
                    smsSendTable.setTo(cursor.getString(1));
                    smsSendTable.setSmsdata(cursor.getString(2));
                    smsSendTable.setStatus(cursor.getInt(3));
                }
                cursor.close();
            }catch (Exception e){
                Log.d("DB","db busy");
                e.printStackTrace();
            }
        db.close();
        return smsSendTable;
    }
    /**
     * Takes the pending local message with the earliest time. It returns null when none is pending
     * or the query fails, and the SmsSendLocal it builds has no time set.
     */
    public SmsSendLocal getSendLocal() {
        SmsSendLocal sendLocal = null;
        String selectQuery = "SELECT " +
                "tonumber"+"," +
                "smsdata"   +"," +
                "status" +
                " FROM " + TABLE_SMS_SEND_LOCAL
                +" WHERE (status is null or status = 0)" +
                " ORDER BY time ASC"+
                " limit 1";

        SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null)
            try {
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    sendLocal = new SmsSendLocal();
                    sendLocal.setTo(cursor.getString(0));
                    sendLocal.setSmsdata(cursor.getString(1));
                    sendLocal.setStatus(cursor.getInt(2));
                }
                cursor.close();
            }catch (Exception e){
                Log.d("DB","db busy");
                e.printStackTrace();
            }
        db.close();
        return sendLocal;
    }

    /**
     * Reads all templates of smsType in _id order, then pads with empty-text templates so the list
     * runs up to id mustBe. Padding starts after the highest id read and does not fill gaps
     * between stored ids.
     */
    public List<SmsTemplate> getTemplateList(int smsType, int mustBe) {

        List<SmsTemplate> smslist = new ArrayList<SmsTemplate>();
        String selectQuery = "SELECT " +
                _ID + ","+
                "stype" + ","+
                "smsdata"
                +" FROM " + TABLE_TEMPLATE
                + " WHERE stype = '" + smsType +"'"
                + " ORDER BY _id "
                + " ASC";
        int lastID = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null){
            try
            {
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        SmsTemplate smsTable = new SmsTemplate();
                        lastID = cursor.getInt(0);
                        smsTable.setId(lastID);
                        smsTable.setType(cursor.getInt(1));
                        smsTable.setSmsdata(cursor.getString(2));
                        smslist.add(smsTable);
                        Log.d("DB sms","smslist id"+smsTable.getId()+ " txt :"+smsTable.getSmsdata());
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }catch (Exception e){
                Log.d("DB","db busy");
                e.printStackTrace();
            }
            // Moves past the last id read. With no stored rows, lastID goes from 0 to 1, so
            // padding starts at id 1.
            lastID++;
        }
        db.close();

        // pad the list with empty templates up to the required count
        if(lastID <= mustBe ){
            for(int i=lastID; i<= mustBe; i++){
                SmsTemplate smsTable = new SmsTemplate();
                smsTable.setId(i);
                smsTable.setType(smsType);
                smsTable.setSmsdata("");
                smslist.add(smsTable);
            }
        }

        return smslist;

    }

    /**
     * Builds a comma-separated list of handled ids, seeded with "0" so it is never empty. Ids 5
     * and 7 give "0,5,7", and no handled rows give "0".
     */
    public String getSendedIDlist() {
        String selectQuery = "SELECT " +
                _ID   +
                " FROM " + TABLE_SMS_SEND
                + " WHERE (status = 1)";
        String result="0";
        SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null){
            try{

                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        result += "," + cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }catch (Exception e){
                Log.d("DB","db busy");
                e.printStackTrace();
            }

        }
        db.close();
        return result;

    }

    /**
     * Moves handled rows from status 1 to 2, so they leave getSendedIDlist and getSendSmsCount.
     * They also stay out of the pending queries, which match only NULL or 0.
     */
    public void clearSendedList() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status","2");
        db.update(TABLE_SMS_SEND,values,"status= 1",null);
        db.close();
    }

    /**
     * Deletes every row of the named table and keeps its schema; tableName is expected to be one
     * of the TABLE_ constants.
     */
    public void truncate(String tableName){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
        db.close();

    }

    /**
     * Collects the texts of type 2 templates as map keys, each with the value true, so lookups
     * match the exact text and duplicate texts collapse into one entry. The map is empty when
     * there are no such templates or the query fails.
     */
    public HashMap<String, Boolean> getSkippList() {
        HashMap <String, Boolean> smslist = new HashMap<String, Boolean>();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null){
            try{
                String selectQuery = "SELECT " +
                    "smsdata"
                    +" FROM " + TABLE_TEMPLATE
                    + " WHERE stype = '2'"
                    + " ORDER BY _id "
                    + " ASC";

                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        smslist.put(cursor.getString(0), true);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }catch (Exception e){
                Log.d("DB","db busy");
                e.printStackTrace();
            }

        }
        db.close();

        return smslist;

    }

}
