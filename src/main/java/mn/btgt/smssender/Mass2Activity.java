package mn.btgt.smssender;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mn.btgt.smssender.database.SmsTemplate;

/**
 * Mass send of a send template: lists the non-empty send templates (type 1, as TemplActivity
 * edits them); tapping one queues it for every number, as MassActivity queues its text.
 */
public class Mass2Activity extends MassActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final List<String> texts = new ArrayList<String>();
		for (SmsTemplate sms : db.getTemplateList(1, 0)) {
			if (sms.getSmsdata() != null && sms.getSmsdata().trim().length() > 0) {
				texts.add(sms.getSmsdata());
			}
		}
		ListView list = (ListView) findViewById(R.id.mass_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				queueSms(texts.get(position));
			}
		});
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_mass2;
	}
}
