package mn.btgt.smssender;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mn.btgt.smssender.database.Noatus;
import mn.btgt.smssender.database.SData;
import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsSendLocal;
import mn.btgt.smssender.database.SmsSendTable;
import mn.btgt.smssender.library.CustomRequest;
import mn.btgt.smssender.library.StaticLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class myService extends Service {
    SmsCenterDB db;
    private Handler my_handler;
    private Context myContext;
    private String myIMEI;

    private PendingIntent sentLocal;
    private PendingIntent sentNet;
    private HashMap<String, String> smsList;
    private SharedPreferences sharedPrefs;
    private int lastSentSMSStatus;
    private BroadcastReceiver mBr;
    private BroadcastReceiver sentLocalBr;
    private BroadcastReceiver sentNetBr;
    /** One queue for the service's server calls, stopped in onDestroy. */
    private RequestQueue requestQueue;
    private String myDevId;
    private String myPass;
    final Notification notification;
    private long last_send_time;
    private int last_send_count;
    private int all_send_count;
    private boolean my_registred;

    private  int limit_daily;
    private int delay_sms_once;
    private String sim_serial;
    private int last_send_msgId;
    private String last_send_number;
    private int ledx = 0;
    private int other_sett = 0;
    /**
     * Set before a request is queued and cleared in both its response and error listener. Both
     * pollers do nothing while it is set, so the fetch and the status upload are never in flight
     * together. It is read and written only on the handler and Volley callback thread.
     */
    private boolean network_busy = false;
    /**
     * Random per-instance tag put on every sent-status intent. The status receivers drop any
     * broadcast without this exact tag, so only broadcasts made from this service's own
     * PendingIntents change the counters. A new service instance gets a new tag.
     */
    private final String sentTag = Long.toHexString(new SecureRandom().nextLong());

    public myService() {
        super.onCreate();
        Log.d("myLocation", "CREATE class");
        smsList = new HashMap<>();
        notification= new Notification();
        notification.ledARGB = Color.YELLOW;
        notification.ledOnMS = 700;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

    /**
     * Cancels the LED notification, removes the three pending runnables and unregisters the three
     * receivers. The catches cover my_handler being null when onStartCommand never ran.
     */
    private void exitBR() {
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel("sms_sender", 1);
        try {
            my_handler.removeCallbacks(checkUpdated);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try{
            my_handler.removeCallbacks(sendOnce);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try{
            my_handler.removeCallbacks(checkRecived);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (mBr != null) {
            myContext.unregisterReceiver(mBr);
            myContext.unregisterReceiver(sentLocalBr);
            myContext.unregisterReceiver(sentNetBr);
        }

    }

    public void sendSMS(Context context, String phoneNumber, String message) {
    }

    public void getData(Context mContext, String kind) {
        Log.d("SMS get data",  kind);
        Cursor c;
        // Columns are requested in a fixed order, so indices 2, 4 and 5 are address, date and
        // body.
        c = mContext.getContentResolver().query(Uri.parse("content://sms/"+kind), new String[] {"_id", "thread_id", "address", "person", "date", "body"}, null, null, null);
        List<SData> mItems = new ArrayList<SData>();
        if (c != null && c.moveToFirst()) {
            String address = "";
            String body="";
            Long date ;
            do {
                address = c.getString(2);
                date = c.getLong(4);
                body = c.getString(5);
                Log.d(kind, address + " :" + body);
                mItems.add(new SData(kind,c.getInt(0), address, StaticLib.longToStrDateTime(date) + " : "+body));
            } while (c.moveToNext());
        }
        if (c != null) c.close();

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start first drops the previous start's runnables and receivers.
        if (my_handler != null) exitBR();

        myContext = getApplicationContext();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(myContext);
        db = new SmsCenterDB(this);
        sharedPrefs = getSharedPreferences("btgtsms_preferences",MODE_PRIVATE);
        myIMEI = sharedPrefs.getString("device_imei","");
        myDevId = sharedPrefs.getString("device_android_id", "");
        myPass = "0000";
        limit_daily =  sharedPrefs.getInt("limit_daily",0);
        last_send_time = sharedPrefs.getLong("last_send_timex",0);
        all_send_count = sharedPrefs.getInt("all_send_count",0);
        my_registred = sharedPrefs.getBoolean("registered",false);
        sim_serial = sharedPrefs.getString("my_sim_serial", "");
        // The per-SIM counter key is "sim_counter" followed by the serial, so an empty serial
        // gives the key "sim_counter".
        last_send_count = sharedPrefs.getInt("sim_counter" + sim_serial, 0);
        Log.d("myService","onStartCommand time" +last_send_time);
        delay_sms_once = sharedPrefs.getInt("limit_hourly",3);
        other_sett = sharedPrefs.getInt("limit_other",0);

        my_handler = new Handler();
        my_handler.postDelayed(checkUpdated, 500);
        my_handler.postDelayed(sendOnce, 5000);     //neg message yvuulah
        my_handler.postDelayed(checkRecived, 10000);


        IntentFilter mIntentFilter = new IntentFilter("btgt_new_sim_changed");
        mBr = new BroadcastReceiver() {
               @Override
               public void onReceive(Context context, Intent intent) {
                   // 2222 reloads the SIM serial and that SIM's counter from preferences. 2223
                   // only logs.
                   int action = intent.getIntExtra("VALUE",0);
                   switch (action){
                       case StaticLib.BROADCAST_SIM_CHANGED:
                           sim_serial = sharedPrefs.getString("my_sim_serial", "");
                           last_send_count = sharedPrefs.getInt("sim_counter"+sim_serial, 0);
                           Log.d("sim changed", " last_send_count = "+last_send_count);
                       break;
                       case StaticLib.BROADCAST_SIM_TEST:
                        Log.d("sim changed", " last_send_count = "+last_send_count);
                       break;

                   }

               }
        };
        myContext.registerReceiver(mBr, mIntentFilter);

        String SENT="BTGT_SMS_LOCAL";
        sentLocal = PendingIntent.getBroadcast(myContext, 0,
                sentIntent(SENT), PendingIntent.FLAG_UPDATE_CURRENT);

        String SENT2="BTGT_SMS_NET";
        sentNet = PendingIntent.getBroadcast(myContext, 0,
                sentIntent(SENT2), PendingIntent.FLAG_UPDATE_CURRENT);

        //---when the SMS has been sent---
        myContext.registerReceiver(sentLocalBr = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Only RESULT_OK changes state, so the counters count only sends the radio
                // accepted. The row flagged is last_send_number as it stands when this result
                // arrives.
                if (!isOwnSentIntent(arg1)) return;
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        db.smsSendFlagLocal(last_send_number);
                        last_send_count++;
                        all_send_count++;
                        break;
                }
            }
        }, new IntentFilter(SENT));


        //---when the SMS has been sent---
        myContext.registerReceiver(sentNetBr = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Flags last_send_msgId, the id of the most recent server-queue send at the time
                // this result arrives.
                if (!isOwnSentIntent(arg1)) return;
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        db.smsSendFlag(last_send_msgId);
                        last_send_count++;
                        all_send_count++;
                        break;
                }
            }
        }, new IntentFilter(SENT2));



        // The intent argument is not read, so a sticky restart with a null intent takes the same
        // path.
        return START_STICKY;
    }

    /**
     * Builds the intent with an explicit package and sentTag. Each action uses request code 0 and
     * FLAG_UPDATE_CURRENT, so a single PendingIntent per action is reused for every send. The
     * receiver therefore cannot tell which message a result is for, and relies on last_send_number
     * or last_send_msgId.
     */
    private Intent sentIntent(String action) {
        Intent i = new Intent(action);
        i.setPackage(myContext.getPackageName());
        i.putExtra("sent_tag", sentTag);
        return i;
    }

    /**
     * Returns false for a null intent and for a missing or different tag.
     */
    private boolean isOwnSentIntent(Intent i) {
        return i != null && sentTag.equals(i.getStringExtra("sent_tag"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("myLocation", "called  onBind");
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

   /**
    * Polls every 10 s while idle. While a request is busy it checks again every 1 s and does
    * nothing else. It fetches only in server mode, when connected, with no delayed rows and with
    * daily quota left. The busy flag is read before the fetch, so the run that starts a request
    * still waits 10 s.
    */
   Runnable checkUpdated= new Runnable() {
        public void run() {
            boolean networkStatus = network_busy;
            if (other_sett == 9131 && networkStatus == false && StaticLib.isConnectedToInternet(myContext)) {
                Log.d("update interval", " getMessages_fromServer network ok");
                Long delayedCount = db.getDelayedCount();
                if (delayedCount == 0 && last_send_count < limit_daily)
                    getMessages_fromServer();
            }
            if (!networkStatus) {
                my_handler.postDelayed(this, 10000);
            } else {
                Log.d("update interval", " getMessages_fromServer network busy");
                my_handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Uploads statuses every 31 s while idle. While busy it checks again every 1 s.
     */
    Runnable checkRecived= new Runnable() {
        public void run() {
            boolean networkStatus = network_busy;
            if (StaticLib.isConnectedToInternet(myContext) && networkStatus==false) {
                Log.d("update interval", " sendToServer network ok");
                sendToServer();
            }
            if (!networkStatus) {
                my_handler.postDelayed(this, 31000);
            } else {
                Log.d("update interval", " sendToServer network busy");
                my_handler.postDelayed(this, 1000);
            }
        }
    };


    Runnable sendOnce= new Runnable() {
        public void run() {

            SharedPreferences.Editor edit = getSharedPreferences("btgtsms_preferences",MODE_PRIVATE).edit();

            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancelled here and posted again at the end of the run with the new LED color. It
            // uses the same tag and id that exitBR cancels.
            nMgr.cancel("sms_sender", 1);

            ledx ++;
            Log.d("map values"," last_send_count : "+last_send_count );

            // last_send_time holds a day number from StaticLib.getDayNumber(), not a timestamp.
            // When the day changes, the daily count resets and every per-SIM counter key is
            // removed. The current SIM's key is written again at the end of this run.
            if(last_send_time!=StaticLib.getDayNumber()){
                last_send_count = 0;
                last_send_time = StaticLib.getDayNumber();

                Map<String, ?> keys = sharedPrefs.getAll();
                for(Map.Entry<String, ?> entry : keys.entrySet()){
                    if (entry.getKey().startsWith("sim_counter")) {
                        edit.remove(entry.getKey());
                    }
                }

                edit.putLong("last_send_timex", last_send_time);
            }

                // limit_daily defaults to 0, so nothing is sent or fetched until that preference
                // is set above 0.
                if (last_send_count < limit_daily) {
                    // 9131 selects the server queue (SmsSendTable, reported through sentNet). Any
                    // other value sends from the local queue through sentLocal.
                    if (other_sett == 9131) {
                        SmsSendTable sms_Table = db.getSendOne();
                        if (sms_Table != null) {
                            SmsManager smsManager = SmsManager.getDefault();
                            // Skips the row sent on the previous tick, whose sent flag may not
                            // have arrived yet. Also requires a recipient longer than 3 characters
                            // and text longer than 1.
                            if (sms_Table.getId() != last_send_msgId && sms_Table.getTo() != null &&
                                    sms_Table.getSmsdata() != null && sms_Table.getTo().length() > 3 && sms_Table.getSmsdata().length() > 1) {
                                smsManager.sendTextMessage(sms_Table.getTo(), null, sms_Table.getSmsdata(), sentNet, null);
                                last_send_msgId = sms_Table.getId();
                            }
                        }
                    }else {
                        SmsSendLocal sms_Table = db.getSendLocal();
                        if (sms_Table != null) {
                            SmsManager smsManager = SmsManager.getDefault();
                            if (!TextUtils.equals(sms_Table.getTo(), last_send_number) && sms_Table.getTo() != null &&
                                    sms_Table.getSmsdata() != null && sms_Table.getTo().length() > 3 && sms_Table.getSmsdata().length() > 1) {
                                smsManager.sendTextMessage(sms_Table.getTo(), null, sms_Table.getSmsdata(), sentLocal, null);
                                last_send_number = sms_Table.getTo();
                            }
                        }

                    }
                }

                // Keeps ledx in 0..7, so the color steps once per tick. With a 3 s delay, a full
                // cycle of eight colors takes 24 s.
                ledx %= 8;
                switch (ledx) {
                    case 0:
                        notification.ledARGB = Color.BLACK;
                        break;
                    case 1:
                        notification.ledARGB = Color.RED;
                        break;
                    case 2:
                        notification.ledARGB = Color.MAGENTA;
                        break;
                    case 3:
                        notification.ledARGB = Color.YELLOW;
                        break;
                    case 4:
                        notification.ledARGB = Color.CYAN;
                        break;
                    case 5:
                        notification.ledARGB = Color.GREEN;
                        break;
                    case 6:
                        notification.ledARGB = Color.BLUE;
                        break;
                    case 7:
                        notification.ledARGB = Color.WHITE;
                        break;
                }
            try {
                nMgr.notify("sms_sender", 1, notification);
            } catch (Exception e) {  }

                // The status receivers only raise the counts in memory. They are written to disk
                // here on every tick with a synchronous commit, and onStartCommand reads them
                // back.
                edit.putInt("all_send_count", all_send_count);  //niit ilgeeh too
                edit.putInt("sim_counter"+sim_serial,last_send_count); //odr ilgeeh too
                edit.commit();
                // The delay is in seconds, from the "limit_hourly" preference, default 3. For
                // example, 3 gives 3000 ms between ticks. A value of 0 reposts at once.
                my_handler.postDelayed(this, delay_sms_once * 1000);
            }

    };

    /**
     * Returns before setting network_busy when there is nothing to upload. Each response item is
     * flagged received first. A "noat" item sends a receipt SMS, and a "replay" item sends a
     * reply. Then any item with id, to and text is queued unless already stored. An item missing
     * one of these fields throws after the flag and any SMS above, and is then skipped.
     */
    private void sendToServer() {
        JSONArray sms_Table = db.getAllSms();
        if(sms_Table.length()==0)
            return;

        network_busy = true;
        String url = StaticLib.URL_SEND_SELL_DATA_JSON;
        Log.d("get requist",url);
        HashMap<String,String> param = new HashMap<>();
        param.put("smsList", sms_Table.toString());
        requestQueue.add(new CustomRequest(Request.Method.POST,url, myIMEI,myDevId, myPass, param,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<SmsSendTable> items = new ArrayList<SmsSendTable>();
                        List<Noatus> itemsNoat = new ArrayList<Noatus>();

                        Log.d("message response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            Log.d("REPOT1", String.valueOf(response.length()));
                            try {
                                JSONObject smsS = response.getJSONObject(i);
                                int smsId = smsS.getInt("id");
                                db.smsReciveFlag(smsId);
                                if(smsS.getString("type").equals("noat")) {
                                    Noatus dat = new Noatus(smsS.getString("rd")
                                            , smsS.getString("code")
                                            , smsS.getString("value")
                                            , smsS.getString("title")
                                            , smsS.getString("phone")
                                            , smsS.getString("loto")
                                            , smsS.getString("qrdata")
                                            , smsS.getString("ddtd")
                                            , smsS.getDouble("total")
                                            , smsS.getDouble("qty"));
                                    dat.setPadaanHead(smsS.getString("phead"));
                                    dat.setPadaanRows(smsS.getString("prows"));
                                    dat.setPadaanFoot(smsS.getString("pfoot"));
                                    dat.setOwnrd(smsS.getString("own_rd"));
                                    dat.setNoat(smsS.getDouble("noat"));
                                    dat.setNhat(smsS.getDouble("nhat"));
                                    itemsNoat.add(dat);
                                    sendSMS(dat);
                                }
                                if(smsS.getString("type").equals("replay")) sendSMSreplay(smsS.getString("to"),smsS.getString("replay"));

                                SmsSendTable dat  = new SmsSendTable(smsS.getInt("id"), smsS.getString("to"), smsS.getString("text"));
                                if(!db.checkExistSms(dat.getId())) items.add(dat);
                            } catch (JSONException e) {
                            }
                        }

                        if(items.size()>0) {
                            db.addSmsSendList(items);
                        }
                        network_busy = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("volley Error", error.toString());
                network_busy = false;
            }
        }));
    }

    /**
     * serwerees yostoi zurwas tataj awah
     */
    private void getMessages_fromServer() {
        // An unregistered device never fetches and never sets network_busy.
        if(my_registred == false)return;

        String url = StaticLib.URL_GET_MESSAGES;
        Log.d("get requist",url);
        network_busy = true;

        HashMap<String,String> param = new HashMap<>();
        param.put("sendedlist",db.getSendedIDlist());
        // Remaining daily quota. For example, a limit of 100 with 40 sent gives "60". checkUpdated
        // calls this only while that number is above 0.
        param.put("getcount",(limit_daily-last_send_count)+"");
        param.put("simserial", ""+sim_serial);
        requestQueue.add(new CustomRequest(Request.Method.POST,url, myIMEI,myDevId, myPass, param,
        new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            // Cleared on any successful response, even an empty one, because those ids were
            // already sent in "sendedlist". On error the list is kept and sent again on the next
            // fetch.
            db.clearSendedList();
            List<SmsSendTable> items = new ArrayList<SmsSendTable>();
            Log.d("message response", response.toString());
            for (int i = 0; i < response.length(); i++) {
                Log.d("REPOT1", String.valueOf(response.length()));
                try {

                    JSONObject o = response.getJSONObject(i);
                    SmsSendTable dat  = new SmsSendTable(o.getInt("id"), o.getString("to"), o.getString("text"));
                    if(!db.checkExistSms(dat.getId())) items.add(dat);
                } catch (JSONException e) {
                }
            }

            if(items.size()>0) {
                db.addSmsSendList(items);
                toast("get list : "+items.size());
            }
            network_busy = false;
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("volley Error", error.toString());
            network_busy = false;
        }
    }));
    }

    private void toast(String msg){
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Sends only to phone numbers of exactly 8 characters. It uses no sent intent, so this SMS is
     * neither tracked nor counted toward the daily limit.
     */
    public void sendSMS(Noatus dat) {
        if(dat.getPhone().length()==8) {
            SmsManager smsManager = SmsManager.getDefault();
            String phoneNo1 = dat.getPhone();

            String sData = "Ebarimt.mn" +
                    "\nTTD:C0C" +
                    "\nDDTD: AAA" +
                    "\nLoto:BBB" +
                    "\nNoat=C1C" +
                    "\nNhat=C2C" +
                    "\nNiit dun=C3C";
            // Fills the placeholder tokens in turn; String.replace replaces every occurrence of
            // each token.
            sData = sData.replace("C0C",dat.getOwnrd());
            sData = sData.replace("C1C", StaticLib.formatNumber(dat.getNoat()));
            sData = sData.replace("C2C",StaticLib.formatNumber(dat.getNhat()));
            sData = sData.replace("C3C",StaticLib.formatNumber(dat.get_GrandTotal()));
            sData = sData.replace("AAA",dat.getDdtd()).replace("BBB",dat.getLoto());

            smsManager.sendTextMessage(phoneNo1, null, sData, null, null);
            Log.e("sms sent", phoneNo1 + ": " +sData);
        }

    }


    /**
     * Needs a phone of at least 8 characters and text longer than 10. It is not counted toward the
     * daily limit.
     */
    public void sendSMSreplay(String phone, String s_data) {
        if(phone.length()>=8 && s_data.length()>10) {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phone, null, s_data, null, null);
            Log.e("sms sent", phone + ": " +s_data);
        }
    }


    @Override
    public void onDestroy() {
        exitBR();
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }


}
