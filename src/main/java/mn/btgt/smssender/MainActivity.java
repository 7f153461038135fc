/*
 * Main screen for sending SMS templates by hand and watching the sending service. onCreate reads
 * the stored device identifiers, SIM serial, limits and registration flag from
 * "btgtsms_preferences" and fills the template list from SmsCenterDB. It also registers two
 * receivers: one starts myService when IncomingSms reports a new message, the other shows the
 * result code of each SMS sent through sentPI. A one-second polling Runnable refreshes the sent,
 * per-SIM and delayed counters. A server request decides the registration flag that colours the
 * IMEI label. Button handlers open other screens, clear tables, re-arm the per-SIM counter and
 * start or stop the service, and onDestroy undoes the registrations and the polling.
 */
package mn.btgt.smssender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsTemplate;
import mn.btgt.smssender.library.CustomRequest;
import mn.btgt.smssender.library.StaticLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity  extends Activity    {
	
	private ListView sms_list;
	/**
	 * Template rows shown by the list; the adapter holds this same list and updates its entries in
	 * place when text is saved.
	 */
	private List<SmsTemplate> myData ;
	private EditText txt_to ;
	private ToggleButton ToggleService;
	Context myContext;
	private Activity myAct;
	private String myIMEI;
	private BroadcastReceiver mBr;
	private BroadcastReceiver sentBr;
	/**
	 * Loaded from the "registered" preference, overwritten by each server reply, and read by
	 * updateCounters to pick the label colour.
	 */
	private boolean my_registred;
	private String myDevId;
    private String myPass;
	private SmsCenterDB db; 
	private LazyAdapter adapter;
	/**
	 * Drives the checkUpdated polling loop; it stays null when no long enough IMEI is stored,
	 * which is why onDestroy checks it.
	 */
	private Handler my_handler;
	private TextView txt_my_imei;
    private PendingIntent sentPI;
    /**
     * Result code of the most recent sent-SMS broadcast, written only by sentBr.
     */
    private int lastSentSMSStatus;
    private SharedPreferences sharedPrefs;
    private TelephonyManager mTelephonyMgr;
    /**
     * Serial of the SIM last recorded by SimStart; per-SIM send counts live under the key
     * "sim_counter" plus this value, so each SIM serial has its own counter.
     */
    private String sim_serial = "";
    private SubscriptionManager sTelephonyMgr;
    private HashMap<String, Double> lastprice;


    /**
     * Used by the adapter rows to post delayed focus requests.
     */
    private Handler handler;

	
	 
        @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);

            mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // SubscriptionManager exists only from API 22; below that the field stays null, and
            // SimStart reads it only on API 23 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                sTelephonyMgr = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            }
            lastprice = new HashMap<String, Double>();


                myContext = getApplicationContext();
                db = new SmsCenterDB(this);
                setTitle(getText(R.string.app_name)+" "+StaticLib.myAppVersion(this));
                myAct = this;
                sharedPrefs = getSharedPreferences("btgtsms_preferences", Activity.MODE_PRIVATE);
                myIMEI = sharedPrefs.getString("device_imei", "");
                myDevId = sharedPrefs.getString("device_android_id", "");
                String lastNumber = sharedPrefs.getString("last_number", "");
                sim_serial = sharedPrefs.getString("my_sim_serial", "");
                // A stored hourly limit of 0 means the limits were never written; it triggers the
                // defaults below.
                int limit = sharedPrefs.getInt("limit_hourly", 0);
                Long le= sharedPrefs.getLong("last_send_timex", 0);
                my_registred = sharedPrefs.getBoolean("registered", false);
                myPass = "0000";
			    Log.d("ganaa log", "last send time : " + le);
                handler =new Handler();
                txt_my_imei = (TextView) findViewById(R.id.my_imei);
                txt_to = (EditText) findViewById(R.id.txt_to);
                sms_list = (ListView) findViewById(R.id.sms_list_view);
                txt_to.setText(lastNumber);
                ToggleService = (ToggleButton) findViewById(R.id.toggleButton);

                // On API 23 and later this asks for any missing permissions; the answer arrives
                // asynchronously, so the rest of onCreate runs before the user responds.
                requestAllPremissionCheck();

                txt_my_imei.setText(myIMEI);
                // First run writes default daily, hourly and other limits of 50, 3 and 1. commit
                // is synchronous, so later reads in this activity already see them.
                if (limit==0){
                    SharedPreferences sharedPrefs = getSharedPreferences("btgtsms_preferences", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt("limit_daily", 50);
                    editor.putInt("limit_hourly", 3);
                    editor.putInt("limit_other", 1);
                    editor.commit();
                }



                // Polling only starts when the stored IMEI has more than 10 characters; otherwise
                // counters change only after a server reply calls updateCounters.
                if (myIMEI != null && myIMEI.length() > 10) {
                    my_handler = new Handler();
                    my_handler.post(checkUpdated);
                }


    //=========================== list ===============
        myData = db.getTemplateList(0, 100);

        adapter = new LazyAdapter(this, myData);
        sms_list.setAdapter(adapter);

        // Saving the recipient field on focus loss lets onCreate restore it from "last_number" the
        // next time the screen opens.
        txt_to.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    SharedPreferences sharedPrefs = getSharedPreferences("btgtsms_preferences", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("last_number", txt_to.getText().toString());
                    editor.commit();

                }
            }
        });


        IntentFilter filter = new IntentFilter("btgt_new_sms_recived");

        mBr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int currentValue = intent.getIntExtra("VALUE", 0);

                // Only the new-SMS value sent by IncomingSms starts the service, and only when it
                // is not already running, so a burst of messages does not restart it.
                if (currentValue == StaticLib.BROADCAST_VALUE_NEW_SMS) {
                    if (!StaticLib.isMainServiceRunning(myAct, "myService")) {
                        Intent pushIntent = new Intent(myContext, myService.class);
                        startService(pushIntent);
                        ToggleService.setChecked(true);
                    }
                }
            }
        };


        // Every send from the adapter passes this PendingIntent. The explicit package keeps the
        // "SMS_SENT" broadcast inside this app, and sentBr below receives it.
        sentPI = PendingIntent.getBroadcast(myContext, 0,
                new Intent("SMS_SENT").setPackage(myContext.getPackageName()), 0);

        // This receiver is registered on the application context, not the activity, and delivery
        // requires the C2D_MESSAGE permission. onDestroy unregisters it.
        myContext.registerReceiver(sentBr = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // getResultCode holds the status the platform set for the send: Activity.RESULT_OK
                // on success, or an SmsManager error code.
                lastSentSMSStatus = getResultCode();
                Toast.makeText(myContext, "message sent : "+lastSentSMSStatus, Toast.LENGTH_LONG).show();

            }
        }, new IntentFilter("SMS_SENT"), Manifest.permission.C2D_MESSAGE, null);

        // Registered on the activity itself, so onDestroy must unregister it on the activity and
        // not on myContext.
        registerReceiver(mBr, filter, Manifest.permission.C2D_MESSAGE, null);
        // The warning uses the stored flag, since the server check in SimStart has not run yet at
        // this point.
        if (!my_registred){
            Toast.makeText(myContext, R.string.warrning_info, Toast.LENGTH_LONG).show();
        }

	}


    /**
     * Asks for confirmation, then truncates the "sms_send", "sms_recive" and "sms_local" tables;
     * no other table is touched.
     */
    public void clearDB(View view){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        db.truncate("sms_send");
                        db.truncate("sms_recive");
                        db.truncate("sms_local");
                        Toast.makeText(myContext, "All sms database cleated", Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Та бүх мэдээллийг цэвэрлэх үү?").setPositiveButton("Тийм", dialogClickListener)
                .setNegativeButton("Үгүй", dialogClickListener).show();

    }

    public void OpenMass(View view)
    {
        Intent myIntent = new Intent(this, MassActivity.class);
        startActivity(myIntent);
    }

    public void OpenMass2(View view)
    {
        Intent myIntent = new Intent(this, Mass2Activity.class);
        startActivity(myIntent);
    }

    public void openTemplates(View view){
        Intent myIntent= new Intent(this, TemplActivity.class);
        startActivity(myIntent);
    }


    public void OpenSett(View view)
    {
        Intent myIntent= new Intent(this, SettActivity.class);
        startActivity(myIntent);
    }

    /**
     * Re-arms the per-SIM counter from the number of delayed messages. With a daily limit of 50
     * and 12 delayed, the counter for the current serial becomes 38, and a SIM-changed broadcast
     * is sent. Nothing happens when nothing is delayed or the delayed count is at or above the
     * daily limit.
     */
    public void retryFaild(View view)
    {
        Long r = db.getDelayedCount();
        if (r == 0 ){
            return;
        }
        int simcount = sharedPrefs.getInt("sim_counter" + sim_serial, 0);
        int daily_limit = sharedPrefs.getInt("limit_daily", 0);
        if (r < daily_limit){
            SharedPreferences sharedPrefs = getSharedPreferences("btgtsms_preferences", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("sim_counter" + sim_serial, daily_limit-r.intValue());
            editor.commit();
            Intent intent = new Intent("btgt_new_sim_changed");
            intent.putExtra("VALUE", StaticLib.BROADCAST_SIM_CHANGED);
            myContext.sendBroadcast(intent);
        }


    }

    /**
     * Returns true on API 23 and later, whether the permissions were already granted or have just
     * been requested, and false below API 23, where grants are made at install time. The result
     * therefore cannot tell a grant from a pending request.
     */
    public boolean requestAllPremissionCheck() {
        Log.d("ganaa log", "requestAllPremissionCheck : m=" + Build.VERSION_CODES.M + " SDK_INT "+ Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.d("ganaa log", "requestAllPremissionCheck m= sdk");
            if (checkSelfPermission(android.Manifest.permission.INTERNET)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Log.d("ganaa log", "requestAllPremissionCheck requestPermissions");
                // The whole set is requested even if only one permission is missing; the answer
                // comes back under the request code StaticLib.MY_PERMISSIONS_ACCEPTED.
                requestPermissions( new String[]{ android.Manifest.permission.INTERNET,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_NETWORK_STATE,
                                android.Manifest.permission.READ_PHONE_STATE
                        },
                        StaticLib.MY_PERMISSIONS_ACCEPTED);
                return true;
            }

        }
        return false;
    }


        /**
         * Starts the asynchronous registration check when online, then on API 23 and later reads
         * the SIM details. Below API 23 only the server request is made.
         */
        public void SimStart(View view) {

			if (StaticLib.isConnectedToInternet(myContext)){
				getPassword_fromServer();
			}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Without READ_PHONE_STATE the TelephonyManager calls below throw
                // SecurityException, so the method stops here.
                if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Reaching this block only on API 23 or later also guarantees that sTelephonyMgr, set
            // from API 22, is non-null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                String IMEINumber=mTelephonyMgr.getDeviceId();
                String SIMSerialNumber = mTelephonyMgr.getSimSerialNumber();
                String networkId = mTelephonyMgr.getSubscriberId();
                String operatorName =  mTelephonyMgr.getNetworkOperatorName();
                sTelephonyMgr.getActiveSubscriptionInfoList();

                String simInfo = "";
                simInfo += "Operator name"+"  : " + operatorName +"\n";
                simInfo += "IMEI" + " : " +IMEINumber+"\n";
                simInfo += "Serial" + " : " +SIMSerialNumber+"\n";
                simInfo += "SubscriberId" + " : " +networkId+"\n";

                int x = mTelephonyMgr.getSimState();
                simInfo += "State" + " : " + x + "\n";



                // A non-null serial that differs from the stored one is saved and announced with a
                // SIM-changed broadcast. An unchanged or null serial just shows the collected
                // details in a toast.
                if (SIMSerialNumber != null && !SIMSerialNumber.equals(sim_serial)){
                        try {
                            String oldSerial = sim_serial;
                            sim_serial = SIMSerialNumber;
                            SharedPreferences sharedPrefs = getSharedPreferences("btgtsms_preferences", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("my_sim_serial", SIMSerialNumber);
                            editor.commit();
                            Toast.makeText(myContext, "sim changed : " + SIMSerialNumber + " old :" + oldSerial, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent("btgt_new_sim_changed");
                            intent.putExtra("VALUE", StaticLib.BROADCAST_SIM_CHANGED);
                            myContext.sendBroadcast(intent);
                        }catch (Exception e){
                            e.printStackTrace(); }
                }else{
                        Toast.makeText(myContext, simInfo, Toast.LENGTH_LONG).show();

                }

            }
        }

        /**
         * Posts to StaticLib.URL_GET_PASS through a new Volley queue and sets the registration
         * flag from the reply. Volley runs both listeners on the main thread, so they can touch
         * fields and views directly.
         */
        private void getPassword_fromServer() {

            final String url = StaticLib.URL_GET_PASS;
            Log.d("get password ", url);

            RequestQueue queue = Volley.newRequestQueue(this);


            // Post params to be sent to the server
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", "abcd");
            params.put("password", "YOUR_PASSWORD");

            // Request a JSON array response from the provided URL.
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, myIMEI, myDevId, myPass, params,	new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    SharedPreferences sharedPrefs = getSharedPreferences("btgtsms_preferences", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    Log.d("response", response.toString());
                    // Only a non-empty array updates the flag. "success" equal to 1 marks the
                    // device registered; any other value, or a missing or non-integer field, marks
                    // it unregistered. An empty array leaves both the field and the preference
                    // unchanged.
                    if (response.length()>0)
                    {
                        try {
                            JSONObject obj = response.getJSONObject(0);
                            if (obj.getInt("success")==1)
                            {
                                my_registred = true;
                            }else{
                                my_registred = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            my_registred = false;
                        }
                        editor.putBoolean("registered", my_registred);
                        editor.commit();
                        // Refreshes the counters and the label colour right away instead of
                        // waiting for the next poll.
                        updateCounters();
                    }

                    if (!my_registred)
                    {
                        Toast.makeText(myContext, R.string.not_register, Toast.LENGTH_LONG).show();
                    }


                }

                public void onPreExecute()
                {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("volley Error",error.toString());

                    SharedPreferences sharedPrefs = getSharedPreferences("btgtsms_preferences", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("registered", false);
                    if (!my_registred)
                    {
                        Toast.makeText(myContext, R.string.not_register, Toast.LENGTH_LONG).show();
                    }
                    my_registred = false;

                    editor.commit();




                }
            });


            // Add the request to the RequestQueue.
            queue.add(jsObjRequest);
        }
        /**
         * Reads the toggle's new state after the tap. Turning it on starts myService only if it is
         * not running; turning it off stops the service only if it is.
         */
        public void onBtnPowerClick(View v) {

            boolean on = ((ToggleButton) v).isChecked();

            Log.d("ON Button clicked: ", "Button: " + (on ? "on" : "off"));

            if(on) {

                if (!StaticLib.isMainServiceRunning(this, "myService")) {
                    Intent pushIntent = new Intent(this, myService.class);

                    startService(pushIntent);
                    ToggleService.setChecked(true);
                }

            } else {
                ToggleService.setChecked(false);

                if (StaticLib.isMainServiceRunning(this, "myService")) {

                    Intent pushIntent = new Intent(this, myService.class);

                    stopService(pushIntent);
                }

            }
        }
        
        @Override
        protected void onResume() {

			
			super.onResume();

            // Re-reads the identifiers on each resume so the label shows the IMEI currently
            // stored.
            myIMEI = sharedPrefs.getString("device_imei", "");
            myDevId = sharedPrefs.getString("device_android_id", "");


            txt_my_imei.setText(myIMEI);


            // Syncs the toggle with the real service state, since mBr can start the service
            // without any tap.
            if (StaticLib.isMainServiceRunning(this, "myService")) {
                ToggleService.setChecked(true);
            } else {
                ToggleService.setChecked(false);
            }
        }



        /**
         * Reschedules itself: each run refreshes the counters when online, then posts itself again
         * 1000 ms later, online or not. Only removeCallbacks in onDestroy stops the loop.
         */
        Runnable checkUpdated = new Runnable() {
            @Override
            public void run() {

                if (StaticLib.isConnectedToInternet(myContext)) {
                    updateCounters();
                }
                // refresh the counters every second
                my_handler.postDelayed(checkUpdated, 1*1000);
            }
        };

        /**
         * Shows the total sent count, the count for the current SIM serial and the database's
         * delayed count. The IMEI label turns green when registered and red otherwise.
         */
        private void updateCounters() {
            Long rdelay = db.getDelayedCount();
            int simcount = sharedPrefs.getInt("sim_counter" + sim_serial, 0);
            int scount = sharedPrefs.getInt("all_send_count", 0);
            TextView txt_send_count_all = (TextView) findViewById(R.id.txt_send_count_all);
            TextView txt_send_count_today = (TextView) findViewById(R.id.txt_send_count_today);
            TextView txt_delay_count_all = (TextView) findViewById(R.id.txt_delay_count_all);

            txt_send_count_all.setText("" + scount);
            txt_send_count_today.setText("" + simcount);
            txt_delay_count_all.setText("" + rdelay);


            if(my_registred){
                txt_my_imei.setTextColor(myContext.getResources().getColor(R.color.colorGrean));
            }else{
                txt_my_imei.setTextColor(myContext.getResources().getColor(R.color.colorRed));
            }
        }



    @Override
	  protected void onDestroy() {
		
		super.onDestroy();

		  // Each receiver is unregistered on the same context it was registered on; using the
		  // other context would throw IllegalArgumentException.
		  unregisterReceiver(mBr);
		  myContext.unregisterReceiver(sentBr);
		  if (my_handler != null) {
			  my_handler.removeCallbacks(checkUpdated);
		  }
    

		
	}

  
	/**
	 * Binds each template to a row with an editable text field and a send button, writing edits
	 * back to the template table.
	 */
	public class LazyAdapter extends BaseAdapter {

	    private Activity activity;
	    private List<SmsTemplate> data;
	    private LayoutInflater inflater=null;
	    /**
	     * Row whose text field first took focus, or -1 if none has yet. Nothing in the adapter
	     * resets it, so after the first focus only that row reclaims focus after the delay.
	     */
	    private  int lastFocussedPosition = -1;


	    public LazyAdapter(Activity act, List<SmsTemplate>  d) {
	        activity = act;
	        data=d;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    }

	    public int getCount() {
	         return data.size();
	    }

	    /**
	     * Returns the position itself rather than the template; the template is reached with
	     * data.get.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

		public void setData(List<SmsTemplate>  d){
			data=d;
		}

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        // Reuses a recycled row when the ListView supplies one. Both listeners are reattached
	        // on every call, so they capture this row's position and template and not those of an
	        // earlier binding.
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.sms_list, null);

	       final Button btn_send = (Button ) vi.findViewById(R.id.btn_smsSend);
	       final EditText  txt_sms = (EditText)vi.findViewById(R.id.txt_smsText);

	       final SmsTemplate sms = data.get(position);
	       
	       txt_sms.setText(sms.getSmsdata());
	       txt_sms.setFocusable(true);
	        btn_send.setOnClickListener(new View.OnClickListener() {

	               @Override
	               public void onClick(View v) {

						if (!txt_sms.getText().equals(sms.getSmsdata())){
							// Saves the edited text to the template row and the in-memory object
							// before sending, so the stored text and the sent text match.
							db.updateTemplate(sms.getId(),sms.getType(),txt_sms.getText().toString());
							sms.setSmsdata(txt_sms.getText().toString());
						}

						if (txt_sms.getText().toString().length()>0){

							// Recipients are the comma-separated entries of the "to" field, used
							// as-is. "111,222" gives two sends, and a space after a comma stays
							// part of the next number. Each send reports back through sentPI.
							String[] numbers = txt_to.getText().toString().split(",");
							for (int i = 0; i <numbers.length ; i++) {
								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(numbers[i], null, txt_sms.getText().toString(), sentPI, null);
								Toast.makeText(myContext, "Sent to "+ numbers[i] + " Text : "+txt_sms.getText().toString(), Toast.LENGTH_SHORT).show();
							}
						}
	               }
	        });
	        
	        
	        txt_sms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        // Losing focus saves the text the same way the send button does.
			        if (!hasFocus) {
			        	
			        	if (!txt_sms.getText().equals(sms.getSmsdata())){
							db.updateTemplate(sms.getId(),sms.getType(),txt_sms.getText().toString());
							sms.setSmsdata(txt_sms.getText().toString());
						}
			         
			        	
			        } else {
			         // in the case of a field gaining focus, delay 
			         // focus to reclaim keyboard in case user scrolls to for focusable
			         // view.
			         handler.postDelayed(new Runnable() {
			          @Override
			          public void run() {
			           // The delayed request refocuses this field only when no row has claimed
			           // focus yet or this row is the one that did.
			           if (lastFocussedPosition == -1
			             || lastFocussedPosition == position) {
			            lastFocussedPosition = position;
			            txt_sms.requestFocus();
			           }
			          }
			         }, 200);
			        }
			       }
			      });
	        
	        return vi;
	    }
	}

}
