package mn.btgt.smssender;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsSendLocal;

/**
 * Mass send: queues one text for many numbers on the local queue (sms_local), which myService
 * sends when limit_other is not 9131.
 */
public class MassActivity extends Activity {
	SmsCenterDB db;
	Context myContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());

		myContext = getApplicationContext();
		db = new SmsCenterDB(this);
		setTitle(getText(R.string.mass_send));
	}

	protected int getLayout() {
		return R.layout.activity_mass;
	}

	public void closeme(View view) {
		finish();
	}

	public void sendme(View view) {
		EditText txt = (EditText) findViewById(R.id.txt_mass_text);
		queueSms(txt.getText().toString().trim());
	}

	/**
	 * Queues text for every number of the numbers field, where commas or new lines part the
	 * numbers, then closes. With no number or an empty text it queues nothing and stays open.
	 */
	protected void queueSms(String text) {
		EditText txt_numbers = (EditText) findViewById(R.id.txt_numbers);
		List<SmsSendLocal> items = new ArrayList<SmsSendLocal>();
		for (String number : txt_numbers.getText().toString().split("[,\n]")) {
			if (number.trim().length() > 0) {
				items.add(new SmsSendLocal(number.trim(), text));
			}
		}
		if (items.size() == 0 || text.length() == 0) {
			Toast.makeText(myContext, R.string.mass_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		db.addSmsSendLocal(items);
		Toast.makeText(myContext, getString(R.string.mass_queued, items.size()), Toast.LENGTH_SHORT).show();
		finish();
	}
}
