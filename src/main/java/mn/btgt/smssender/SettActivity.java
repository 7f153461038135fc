/*
 * Shows the stored sending limits and device id from the "btgtsms_preferences" store, and lists
 * templates from getTemplateList(2,200) so their text can be edited. onCreate copies stored values
 * into the form and binds the template list to LazyAdapter. Each row writes its changed text to
 * the database and to the shared SmsTemplate object when the field loses focus. saveme first
 * clears the list's focus so a pending row edit is written, then checks the limits and, if all are
 * positive, commits every value and closes.
 */
package mn.btgt.smssender;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsTemplate;
import mn.btgt.smssender.library.StaticLib;

public class SettActivity extends Activity {
	//declare share Preferences 
	private SharedPreferences sharedPrefs;
	private String myIMEI;
	private String dev_imei;
	private String myANDROID;
	private boolean my_registred;
	private SmsCenterDB db;
	private ListView sms_list;
	private LazyAdapter adapter;
	private List<SmsTemplate> myData;
	Context myContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sett);

		myContext = getApplicationContext();
		db = new SmsCenterDB(this);
		setTitle(getText(R.string.app_settings));

		sharedPrefs = getSharedPreferences("btgtsms_preferences",
				Context.MODE_PRIVATE);

		int my_limit_d = sharedPrefs.getInt("limit_daily",0);
		int my_limit_h = sharedPrefs.getInt("limit_hourly",0);
		int my_limit_o = sharedPrefs.getInt("limit_other",0);
		String deviceID = sharedPrefs.getString("device_android_id", "");
		dev_imei = sharedPrefs.getString("device_imei", "");
		// A missing id reads as "" and fails this check, so a 15-character random id is made. It
		// is only stored when saveme succeeds, so until then each new screen makes a different
		// one.
		if(dev_imei.length() < 4 ) {
			dev_imei = StaticLib.getRandomString(15);
		}
		my_registred = sharedPrefs.getBoolean("registered", false);

		sms_list = (ListView) findViewById(R.id.sms_list_view2);

		EditText txt = (EditText)findViewById(R.id.txt_daily_limit);
		// A stored 0, which is also the default when the key is absent, leaves the field empty
		// instead of showing "0".
		if(my_limit_d > 0) {
			txt.setText(""+my_limit_d);
		}
		
		EditText txt2 = (EditText)findViewById(R.id.txt_hourly_limit);
		if(my_limit_h > 0) {
			txt2.setText(""+my_limit_h);
		}
		
		EditText txt3 = (EditText)findViewById(R.id.txt_others);
		if(my_limit_o > 0)  {
			txt3.setText(""+my_limit_o);
		}
		
		EditText txt4 = (EditText)findViewById(R.id.txt_devId);
		txt4.setText(deviceID);

		// The same list object is given to the adapter, whose focus listeners change its
		// SmsTemplate entries in place.
		myData = db.getTemplateList(2,200);
		adapter = new LazyAdapter(this, myData);
		sms_list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}
	public void closeme(View view) {
		finish();
	}

	public void saveme(View view) {
		// a template row still being edited writes its text when it loses focus
		sms_list.clearFocus();
		int my_limit_d = 0;
		int my_limit_h = 0;
		int my_limit_o = 0;

		EditText txt1 = (EditText)findViewById(R.id.txt_daily_limit);
		EditText txt2 = (EditText)findViewById(R.id.txt_hourly_limit);
		EditText txt3 = (EditText)findViewById(R.id.txt_others);
		EditText txt4 = (EditText)findViewById(R.id.txt_devId);
		String txt_o = txt3.getText().toString().trim();
		String txt_d = txt1.getText().toString().trim();
		String txt_h = txt2.getText().toString().trim();
		String txt_dId = txt4.getText().toString().trim();
		int txt_android = 0;
		// All four values are parsed in one block. If the daily field fails, hourly and others
		// stay 0 and the save is rejected. If only the device id fails, the limits still save.
		try{
			my_limit_d = Integer.parseInt(txt_d);
			my_limit_h = Integer.parseInt(txt_h);
			my_limit_o = Integer.parseInt(txt_o);
			txt_android = Integer.parseInt(txt_dId);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Empty, non-numeric or non-positive input rejects the save. For example, daily "50" and
		// hourly "" make the hourly parse throw, so my_limit_h and my_limit_o stay 0 and the error
		// toast is shown.
		if(my_limit_d >0 && my_limit_h >0 && my_limit_o >0) {
			//store values
			SharedPreferences.Editor editor = getSharedPreferences("btgtsms_preferences",
					Context.MODE_PRIVATE).edit();
			editor.putInt("limit_daily", my_limit_d);		
			editor.putInt("limit_hourly", my_limit_h);	
			editor.putInt("limit_other", my_limit_o);	
			// The id is stored as typed, so an id that is not a number, or too long for one, is kept.
			editor.putString("device_android_id", txt_dId);
			// The id chosen in onCreate, random or loaded, is written back so later screens load
			// the same value.
			editor.putString("device_imei", dev_imei);
			
			editor.commit();

			Toast.makeText(myContext, R.string.settings_saved, Toast.LENGTH_SHORT).show();
			// The screen closes only after a successful save; on error it stays open so the fields
			// can be corrected.
			finish();
		} else {
			Toast.makeText(myContext, R.string.settings_saved_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Binds each SmsTemplate in the list to a row with an editable text field. It is an inner
	 * class so its listeners can reach the activity's db.
	 */
	public class LazyAdapter extends BaseAdapter {

		private Activity activity;
		private List<SmsTemplate> data;
		private LayoutInflater inflater=null;
		



		public LazyAdapter(Activity a, List<SmsTemplate> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, as getItemId does; rows read their template straight
			// from data.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			// A recycled row gets its text reset and its focus listener replaced, so edits go to
			// the template at the current position.
			if(convertView==null)
				vi = inflater.inflate(R.layout.sms_list, null);

			Button smsButton = (Button) vi.findViewById(R.id.btn_smsSend);
			final EditText txt_sms = (EditText) vi.findViewById(R.id.txt_smsText);
			final SmsTemplate sms = data.get(position);
			txt_sms.setText(sms.getSmsdata());
			// The send button in the shared row layout is hidden, since rows here only edit text.
			smsButton.setVisibility(View.GONE);

			// save the edited template text when the field loses focus
			txt_sms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						// Writes only when the text differs from the cached text. Updating the
						// cached copy afterwards stops a later focus loss from writing the same
						// text again.
						if(!(txt_sms.getText().toString().equals(sms.getSmsdata()))) {
							db.updateTemplate(sms.getId(), sms.getType(),txt_sms.getText().toString());
							sms.setSmsdata(txt_sms.getText().toString());
						}
					}
				}
			});

			return vi;
		}
	}

}
