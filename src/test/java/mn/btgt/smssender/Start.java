package mn.btgt.smssender;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android starts it, with Robolectric as the host: the launcher activity from
 * the package manager's launch intent. Then prints what the main screen shows. Not a test; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity main = Host.launch();

        System.out.println("== " + main.getTitle());
        System.out.println("IMEI:      " + text(main, R.id.my_imei));
        System.out.println("Sent:      " + text(main, R.id.txt_send_count_all));
        System.out.println("Today:     " + text(main, R.id.txt_send_count_today));
        System.out.println("Delayed:   " + text(main, R.id.txt_delay_count_all));
        System.out.println("Templates: " + ((ListView) main.findViewById(R.id.sms_list_view)).getAdapter().getCount() + " rows");
        System.out.println("Message:   " + ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
