/*
 * Turns each incoming SMS into a database row and then notifies the rest of the app. For every PDU
 * in the broadcast, text whose first ":"-separated field is "t" is parsed as a location report and
 * stored with addLocation, and any other non-empty text is stored as a received SMS. After the
 * loop, a "btgt_new_sms_recived" broadcast limited to this package carries the new-SMS value, and
 * MainActivity uses it to start the service. A null bundle sends nothing, and any parse or
 * database exception is logged, which also skips the broadcast.
 */
package mn.btgt.smssender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import mn.btgt.smssender.database.LocationRow;
import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsReciveTable;
import mn.btgt.smssender.library.StaticLib;

public class IncomingSms extends BroadcastReceiver {

	// Get the object of SmsManager
	final SmsManager sms = SmsManager.getDefault();
	private static SmsCenterDB db;
	private String myIMEI ;
	private String myANDROID;
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {

		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();
		this.context = context;
		Intent broadcast = new Intent("btgt_new_sms_recived");
		broadcast.setPackage(context.getPackageName());
        SharedPreferences sharedPrefs = context.getSharedPreferences("btgtsms_preferences", Context.MODE_PRIVATE);
        myIMEI = sharedPrefs.getString("device_imei", "");
        myANDROID = sharedPrefs.getString("device_android_id", "");

		try {

			if (bundle != null) {

				final Object[] pdusObj = (Object[]) bundle.get("pdus");
                db = new SmsCenterDB(context);
				for (int i = 0; i < pdusObj.length; i++) {

					SmsMessage currentMessage = SmsMessage
							.createFromPdu((byte[]) pdusObj[i]);
					String phNum = currentMessage
							.getDisplayOriginatingAddress();
					String txt = currentMessage.getDisplayMessageBody();


					Log.d("SmsReceiver", "Num: " + phNum + "; Sms: " + txt);
					if(txt.length()>0){
						String[] arr = txt.split(":");
						if(arr[0].equals("t")){
							// For "t:LT1700000000T47.9T106.9T5.5T0.0", arr[1] splits on "T" into
							// six parts. d[0] "L" is ignored, d[1] becomes the long, d[2] and d[3]
							// doubles, and d[4] and d[5] floats. Any text after a second ":" is
							// dropped.
							String[] d = arr[1].split("T");
							LocationRow loc = new LocationRow(Long.parseLong(d[1]),Double.parseDouble(d[2]),Double.parseDouble(d[3]),Float.parseFloat(d[4]),Float.parseFloat(d[5]), phNum, 0);
							db.addLocation(loc);
							Log.i("Added to DB","Num: " + phNum + "; Sms: " + txt);
						}else{
							SmsReciveTable rr = new SmsReciveTable(phNum,txt);
							db.addSmsRecive(rr);
						}
					}

				}

				broadcast.putExtra("VALUE",StaticLib.BROADCAST_VALUE_NEW_SMS);
				context.sendBroadcast(broadcast);



			}

		} catch (Exception e) {
			Log.e("SmsReceiver", "Exception smsReceiver" +e);
			e.printStackTrace();

		}
	}


}
