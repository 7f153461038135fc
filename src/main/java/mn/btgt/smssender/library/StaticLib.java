/*
 * Holds app-wide constants (server URLs, preference and file keys, broadcast codes, send
 * intervals) and static helpers that the requests and screens share. The request classes build
 * their nuuts header through getSecretCode and read appV each time headers are built. appV stays
 * "123" until myAppVersion replaces it, so requests built before that call send the default. The
 * other helpers format numbers and dates, remove files, look for a running service and count local
 * days.
 */
package mn.btgt.smssender.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class StaticLib {

	public static final String APP_NAME 		= "sms_sender";
	// The SMS-center server; the system property smssender.domain points it elsewhere
	public static final String SERVICE_DOMAIN 	= System.getProperty("smssender.domain", "https://api.service.example/phone.php/");
	public static final String smsFormat 		= "Ebarimt.mn\nTTD:C0C\nDDTD: AAA\nLoto:BBB\nNoat=C1C\nNhat=C2C\nNiit dun=C3C";
	/**
	 * Mutable, and changed only by myAppVersion.
	 */
	public static String appV 					= "123";
	public static final String LAST_LIST 		= "last_list";
	public static final String FILE_KEY 		= "$BTGT";
	public static final String LAST_NUMBER 		= "last_number";
	public static final String LAST_SEND 		= "last_send";
	public static final String LAST_TO1			= "last_to1";
	public static final String	LAST_TO2 		= "last_to2";
	public static final String LAST_SEND_COUNT = "last_send_count";
	public static final String LIMIT_HOURLY = "limit_hourly";
	public static final String LIMIT_DAILY = "limit_daily";
	public static final String LIMIT_OTHER = "limit_other";
	public static final String ALL_SEND_COUNT = "all_send_count";
	public static final String LAST_SEND_TIME = "last_send_timex";
	public static final int UPDATE_INTERVAL = 10;
	public static final int UPDATE_INTERVAL_RECIVED = 31;
	public static final int UPDATE_INTERVAL_SEND_SMS = 1;
	public static final String SHARED_PREF_NAME = "btgtsms_preferences";
	public static final String CONFIG_FILE_NAME = "btgt_config.file";
	public static final String REGISTERED_STATE = "registered";
	public static final String SIM_COUNTER = "sim_counter";
	public static final String MY_SIM_SERIAL = "my_sim_serial";
	public static final int BROADCAST_VALUE_NEW_SMS = 1234;
	public static final String BROADCAST_ADDRESS_SMSRECIVE = "btgt_new_sms_recived";
	public static final String BROADCAST_ADDRESS_SIMCHANGE = "btgt_new_sim_changed";

	public static final int MY_PERMISSIONS_ACCEPTED = 50000 ;			//permission accept


	public static final String PREF_ANDROID = "device_android_id";
	public static final String PREF_IMEI = "device_imei";


	//broadcast predefine fields
	public static final int BROADCAST_SIM_CHANGED = 2222;
	public static final int BROADCAST_SIM_TEST = 2223;

	//web service urls
	public static final String URL_GET_MESSAGES = StaticLib.SERVICE_DOMAIN + "smslist_new";
	public static final String URL_GET_PASS = StaticLib.SERVICE_DOMAIN + "pass";
	public static final String URL_SEND_SELL_DATA_JSON= StaticLib.SERVICE_DOMAIN + "sms_noatus_list";
	public static String myAppVersion(Context context){
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// With versionName "1.2" and versionCode 7 this stores and returns "v1.2.7". If the
			// lookup fails it returns "00" and leaves appV unchanged.
			StaticLib.appV = "v" + info.versionName + "." + info.versionCode;
			return StaticLib.appV;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "00";
		}
	}

	public static boolean isConnectedToInternet(Context context){
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}

	public static String MD5_Hash(String s) {
		MessageDigest m = null;

		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(s.getBytes(),0,s.length());
		// Signum 1 keeps the number non-negative, and %032x pads with zeros, so a digest that
		// starts with zero bytes still gives 32 hex digits.
		String hash = String.format("%032x", new BigInteger(1, m.digest()));
		return hash;
	}

	public static String getSecretCode(String imei, String time) {
		// With imei "123" and time "1000" this hashes the text "123-BTGT-1000".
		return MD5_Hash(imei + "-BTGT-" + time);
	}

	public static boolean isNumeric(String str)
	{
		// Accepts "5", "-5" and "5.25", and rejects "", "+5", ".5", "5." and " 5".
		return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
	}
	public static void toast(Context _context, String mess, int showTime) {
		Toast.makeText(_context, mess, showTime).show();
	}

	private static final String ALLOWED_CHARACTERS ="0123456789ABDCEFGHKP";

	public static String getRandomString(int sizeOfRandomString)	{
		Random random = new Random();
		StringBuilder sb = new StringBuilder(sizeOfRandomString);
		for(int i=0;i<sizeOfRandomString;++i)
			sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
		return sb.toString();
	}

	public static String longToStrDate(long dateMillis)
	{
		java.util.Date date = new java.util.Date(dateMillis);
		// Uses the default time zone and slashes. strToLongDate expects hyphens, so this output
		// cannot be parsed back by it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}

	public static long strToLongDate(String date)
	{
		// Stays 0 if parsing fails. A good date gives local midnight in the default time zone.
		long dateMillis = 0;
		java.util.Date dt;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			dt = sdf.parse(date);
			dateMillis = dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateMillis;
	}

	public static CharSequence longToStrDateTime(long dateMillis)
	{
		java.util.Date date = new java.util.Date(dateMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sdf.format(date);
	}

	public static String formatNumber(Object number)
	{
		if(number == null) return "";
		// Covers objects whose toString is empty. After this, any type that is neither String nor
		// Number throws ClassCastException in the cast below.
		if(String.valueOf(number).equals("")) return "";
		if(number instanceof String) return (String)number;
		// Rounds to six decimals with the US locale, so the decimal point is '.'. For example,
		// 1234.5678901 becomes 1234.56789, which the format prints as "1,234.56789" under a locale
		// that uses commas. The replaceAll then removes every character other than digits, '.' and
		// ',', including a minus sign.
		double input = Double.valueOf(String.format(Locale.US, "%.6f", ((Number) number).doubleValue()));
		DecimalFormat df = new DecimalFormat("#,###.#######");
		return df.format(input).replaceAll("[^0-9\\.\\,]","");
	}

	public static void removeFile(String path) {
		try {
			File file = new File(path);
			// delete reports a missing file by returning false, not by throwing, so the catch only
			// sees failures such as a null path.
			file.delete();
		} catch(Exception ex) {
			Log.e("tag", ex.getMessage());
		}
	}


	@SuppressWarnings("deprecation")
	public static boolean isMainServiceRunning(Activity _context, String serviceClassName)
	{
		ActivityManager manager = 
				(ActivityManager) _context.getSystemService(Activity.ACTIVITY_SERVICE);
		try {
			for (ActivityManager.RunningServiceInfo service : 
				manager.getRunningServices(Integer.MAX_VALUE))
			{
				// Compares full class names, so callers pass only the simple name after the
				// mn.btgt.smssender package. On newer Android versions getRunningServices lists
				// only the caller's own services.
				if (("mn.btgt.smssender." + serviceClassName).equals(service.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isMainServiceRunning2(Context _context, String serviceClassName)
	{
		// Same check as isMainServiceRunning, but it accepts any Context instead of only an
		// Activity.
		ActivityManager manager = 
				(ActivityManager) _context.getSystemService(Activity.ACTIVITY_SERVICE);
		try {
			for (ActivityManager.RunningServiceInfo service : 
				manager.getRunningServices(Integer.MAX_VALUE))
			{
				if (("mn.btgt.smssender." + serviceClassName).equals(service.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static long getDayNumber()
	{
		long now = System.currentTimeMillis();
		// the day number of the phone's local date, so the day changes at local midnight
		return (now + TimeZone.getDefault().getOffset(now)) / 86400000;
	}
}
