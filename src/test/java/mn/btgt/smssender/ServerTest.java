/*
 * Robolectric tests of the app's three server calls: checking the device (the SIM button),
 * fetching the server queue, and uploading received SMS. They run against the SmsCenter server,
 * which setUp starts on the port of StaticLib.SERVICE_DOMAIN with answers from its properties
 * file. Volley answers arrive on other threads, so the tests loop with Host.waitFor until a
 * preference or a table count changes. Host.runFor moves the main-thread clock to trigger the
 * app's timers.
 */
package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.net.URI;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsReciveTable;
import mn.btgt.smssender.database.SmsSendTable;
import mn.btgt.smssender.library.StaticLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.SmsCenter;

/** The app's three server calls, against the SMS-center stand-in that its data file sets up. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * The IMEI the server data is expected to know, as the registered-path test shows.
     */
    private static final String REGISTERED = "356938035643809";

    private final SmsCenterDB db = new SmsCenterDB(Host.context());
    private final ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
    private SmsCenter center;

    @Before
    public void setUp() throws Exception {
        // The port comes from the app's own service address, so the app reaches this server
        // unchanged.
        center = SmsCenter.start(URI.create(StaticLib.SERVICE_DOMAIN).getPort(), "stubs/smscenter.properties");
        // Cleared per test so a message recorded earlier cannot pass as one sent here.
        radio.clearLastSentTextMessageParams();
        // A daily limit of 2 caps the first fetch test at two sends; last_send_timex is set to
        // today's StaticLib.getDayNumber() value.
        Host.prefs().edit().putString("device_imei", REGISTERED).putBoolean("registered", true)
                .putInt("limit_daily", 2).putInt("limit_hourly", 3).putInt("limit_other", 1)
                .putLong("last_send_timex", StaticLib.getDayNumber()).commit();
    }

    @After
    public void tearDown() {
        // center is null when a test has already stopped it.
        if (center != null) {
            center.stop();
        }
    }

    @Test
    public void simButtonStoresThatTheServerKnowsTheDevice() throws Exception {
        // registered is removed so the wait can end on contains, whatever value the server answer
        // stores.
        Host.prefs().edit().remove("registered").commit();
        Activity main = Host.launch();

        main.findViewById(R.id.btn_sim).performClick();
        Host.waitFor(() -> Host.prefs().contains("registered"));

        assertTrue(Host.prefs().getBoolean("registered", false));
        assertEquals(main.getColor(R.color.colorGrean), ((TextView) main.findViewById(R.id.my_imei)).getCurrentTextColor());
    }

    @Test
    public void simButtonStoresThatTheServerDoesNotKnowTheDevice() throws Exception {
        // An IMEI the server data does not know, so registered must become false.
        Host.prefs().edit().putString("device_imei", "ABCDEF012345678").commit();
        Activity main = Host.launch();

        main.findViewById(R.id.btn_sim).performClick();
        Host.waitFor(() -> !Host.prefs().getBoolean("registered", true));

        assertTrue(ShadowToast.showedToast(main.getString(R.string.not_register)));
    }

    @Test
    public void simButtonStoresNotRegisteredWhenTheServerCannotBeReached() throws Exception {
        // With the server stopped, the failed request must still store registered as false.
        center.stop();
        center = null;
        Activity main = Host.launch();

        main.findViewById(R.id.btn_sim).performClick();

        Host.waitFor(() -> !Host.prefs().getBoolean("registered", true));
    }

    @Test
    public void serverModeFetchesTheQueueAndReportsWhatItSent() throws Exception {
        // limit_other 9131 makes myService send from the server queue rather than sms_local.
        Host.prefs().edit().putInt("limit_other", 9131).commit();
        ServiceController<myService> service = start();
        Host.waitFor(() -> db.getDelayedCount() == 2);

        for (int i = 0; i < 2; i++) {
            // Each 5 s of clock sends one message; firing its sent intent with RESULT_OK records
            // its id as sent.
            Host.runFor(5000);
            radio.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        }
        Host.runFor(3000);
        // The sent-id list starts with 0 and then holds 101 and 102.
        assertEquals("0,101,102", db.getSendedIDlist());

        // A higher limit lets the next fetch run; it reports 101 and 102 as sent, so the
        // server hands out the one message left
        Host.prefs().edit().putInt("limit_daily", 3).commit();
        // The service is restarted so its next fetch runs under the raised daily limit of 3.
        service.destroy();
        start();
        Host.waitFor(() -> db.getDelayedCount() == 1);
        SmsSendTable left = db.getSendOne();
        assertEquals(103, left.getId());
        assertEquals("99112255", left.getTo());
        // Once 101 and 102 have been reported, the list is back to just "0".
        assertEquals("0", db.getSendedIDlist());
    }

    @Test
    public void uploadMarksReceivedSmsAndActsOnTheAnswers() throws Exception {
        db.addSmsRecive(new SmsReciveTable("99887766", "Hello"));
        // Volley dispatcher threads are counted before the service starts, so the check at the end
        // measures only threads started by uploads.
        long dispatchers = volleyDispatchers();
        start();
        // 10 s of clock lets the first upload fire; the server's answer is a reply SMS to the
        // sender.
        Host.runFor(10000);
        Host.waitFor(() -> db.getAllSms().length() == 0);
        ShadowSmsManager.TextSmsParams reply = radio.getLastSentTextMessageParams();
        assertEquals("99887766", reply.getDestinationAddress());
        assertEquals("Thank you, your message has arrived", reply.getText());

        db.addSmsRecive(new SmsReciveTable("99887755", "Receipt"));
        db.addSmsRecive(new SmsReciveTable("99001122", "call"));
        // The id of the second row ("call") must come back as the id of the server-queue message
        // that answer adds.
        int callId = db.getAllSms().getJSONObject(1).getInt("id");
        // 31 s of clock lets the next upload run for the two new messages.
        Host.runFor(31000);
        Host.waitFor(() -> db.getAllSms().length() == 0);

        ShadowSmsManager.TextSmsParams receipt = radio.getLastSentTextMessageParams();
        assertEquals("99887755", receipt.getDestinationAddress());
        assertEquals("Ebarimt.mn\nTTD:5512345\nDDTD: 000123456789\nLoto:AB 12345678\nNoat=1,000\nNhat=100\nNiit dun=11,100",
                receipt.getText());
        SmsSendTable queued = db.getSendOne();
        assertEquals(callId, queued.getId());
        assertEquals("99119911", queued.getTo());
        assertEquals("Please call the sender back", queued.getSmsdata());
        // A new dispatcher set for every upload would push the count above 4.
        assertTrue("each upload started new Volley threads", volleyDispatchers() - dispatchers <= 4);
    }

    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static ServiceController<myService> start() {
        // create then startCommand runs the service as a start request would, with flags 0 and
        // start id 1.
        ServiceController<myService> service = Robolectric.buildService(myService.class).create().startCommand(0, 1);
        // Half a second of clock lets the service's first scheduled work run.
        Host.runFor(500);
        return service;
    }
}
