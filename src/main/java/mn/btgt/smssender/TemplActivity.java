/*
 * Lists the templates from getTemplateList(1,200) for editing, with the same row adapter pattern
 * as the settings screen. Each row saves its own text to the database when its field loses focus,
 * so nothing is gathered on save. saveme only clears focus to trigger that last write and then
 * closes. closeme closes straight away.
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

import java.util.List;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsTemplate;

public class TemplActivity extends Activity {
	//declare share Preferences 
	private SharedPreferences sharedPrefs;
	private String myIMEI;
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
		setContentView(R.layout.activity_templ);

		myContext = getApplicationContext();
		db = new SmsCenterDB(this);
		setTitle(getText(R.string.send_templates));
		
		sharedPrefs = getSharedPreferences("btgtsms_preferences",
				Context.MODE_PRIVATE);
		my_registred = sharedPrefs.getBoolean("registered", false);
		
        sms_list = (ListView) findViewById(R.id.sms_list_view2);

        // The list is shared with the adapter, whose focus listeners update its SmsTemplate
        // entries in place after a database write.
        myData = db.getTemplateList(1,200);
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

	/**
	 * Template text is written by each row's focus listener, so the field still being edited gives
	 * up its focus before the screen closes.
	 */
	public void saveme(View view) {
		sms_list.clearFocus();
		finish();
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
       
    }
	/**
	 * Binds each template to a row built from R.layout.sms_list. It is an inner class so the focus
	 * listener can use the activity's db.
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

        /**
         * Returns the index, not the template; getView takes the template from data directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // Only a new row is inflated. A reused one is rebound below with fresh text and a new
            // listener, which replaces the listener left from its earlier position.
            if(convertView==null)
                vi = inflater.inflate(R.layout.sms_list, null);

            Button smsButton = (Button) vi.findViewById(R.id.btn_smsSend);
            final EditText txt_sms = (EditText) vi.findViewById(R.id.txt_smsText);
            final SmsTemplate sms = data.get(position);
            txt_sms.setText(sms.getSmsdata());
            // Rows on this screen only edit text, so the send button is hidden.
            smsButton.setVisibility(View.GONE);
           
            txt_sms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	    public void onFocusChange(View v, boolean hasFocus) {
        	        if (!hasFocus) {
        	            // Comparing with the cached text skips the database write when a field
        	            // loses focus without changes.
        	            if(!(txt_sms.getText().toString().equals(sms.getSmsdata()))) {
        	//update template data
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
