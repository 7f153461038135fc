/*
 * Runs myService under Robolectric and checks, through the shadow SmsManager, which SMS reach the
 * radio and when. setUp stores the send limits, the SIM serial and today's day number in the
 * shared preferences and queues three local messages in SmsCenterDB. Each test starts the service
 * with start(), lets time pass with Host.runFor, and takes the newest send with sent(). It reports
 * a send as done by firing that message's sent PendingIntent with RESULT_OK, then checks the
 * counters in the preferences and the database.
 */
package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsSendLocal;
import mn.btgt.smssender.database.SmsSendTable;
import mn.btgt.smssender.library.StaticLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final SmsCenterDB db = new SmsCenterDB(Host.context());
    /**
     * The shadow keeps the parameters of the latest sendTextMessage call until they are cleared,
     * so a null from sent() means nothing new went to the radio.
     */
    private final ShadowSmsManager radio = shadowOf(SmsManager.getDefault());

    @Before
    public void setUp() {
        // Clears any send left on the shadow, so the first sent() in a test sees only that test's
        // sends.
        radio.clearLastSentTextMessageParams();
        // last_send_timex is set to today's day number so the counters count as current;
        // aNewDayResetsTheCounters shows what a past day does. limit_other stays 1 here, and the
        // server-mode test overrides it.
        Host.prefs().edit().putInt("limit_daily", 2).putInt("limit_hourly", 3).putInt("limit_other", 1)
                .putString("my_sim_serial", "8997601").putLong("last_send_timex", StaticLib.getDayNumber()).commit();
        // Three messages against a daily limit of 2, so the third one shows where the limit stops
        // sending.
        db.addSmsSendLocal(Arrays.asList(new SmsSendLocal("99110001", "Local one"),
                new SmsSendLocal("99110002", "Local two"), new SmsSendLocal("99110003", "Local three")));
    }

    @Test
    public void sendsTheLocalQueueOnceEachWithinTheDailyLimit() throws Exception {
        start();

        Host.runFor(5000);
        ShadowSmsManager.TextSmsParams first = sent();
        assertNotNull(first);
        assertNotNull(notifications().getActiveNotifications()[0]);
        // No result has come for the first message yet, so the service must hold back the next one
        // for the whole 3000 ms.
        Host.runFor(3000);
        assertNull("sent again before its result came", sent());

        first.getSentIntent().send(Activity.RESULT_OK);
        Host.runFor(3000);
        ShadowSmsManager.TextSmsParams second = sent();
        // The second message goes to another number, so a message that was reported sent is not
        // picked again.
        assertNotEquals(first.getDestinationAddress(), second.getDestinationAddress());
        second.getSentIntent().send(Activity.RESULT_OK);
        Host.runFor(3000);
        // Two confirmed sends reach limit_daily 2, so the third local message stays queued.
        assertNull("sent past the daily limit", sent());

        assertEquals(1, db.getDelayedCount());
        assertEquals(2, Host.prefs().getInt("all_send_count", 0));
        // The per-SIM counter key is "sim_counter" followed by the stored serial, here 8997601.
        assertEquals(2, Host.prefs().getInt("sim_counter8997601", 0));
    }

    @Test
    public void aSecondStartCountsEachSentMessageOnce() throws Exception {
        // A second start command, with startId 2, must not start a second sender. Only one send is
        // confirmed, so all_send_count must be 1.
        start().startCommand(0, 2);

        Host.runFor(5000);
        sent().getSentIntent().send(Activity.RESULT_OK);
        Host.runFor(3000);

        assertEquals(1, Host.prefs().getInt("all_send_count", 0));
    }

    @Test
    public void aNewDayResetsTheCounters() {
        // The last send day is set to yesterday, and both SIM counters are set to 2, which is the
        // daily limit. Without a reset, nothing would be sent.
        Host.prefs().edit().putLong("last_send_timex", StaticLib.getDayNumber() - 1)
                .putInt("sim_counter8997601", 2).putInt("sim_counter8997699", 2).commit();
        start();

        Host.runFor(5000);

        assertNotNull(sent());
        assertEquals(StaticLib.getDayNumber(), Host.prefs().getLong("last_send_timex", 0));
        // The current SIM's counter is set back to 0, while the other SIM's counter is removed.
        assertEquals(0, Host.prefs().getInt("sim_counter8997601", -1));
        assertFalse(Host.prefs().contains("sim_counter8997699"));
    }

    @Test
    public void serverModeSendsTheServerQueueAndFlagsItSent() throws Exception {
        // With limit_other 9131, the message that gets sent comes from the server queue rather
        // than the local one.
        Host.prefs().edit().putInt("limit_other", 9131).commit();
        db.addSmsSendList(Collections.singletonList(new SmsSendTable(41, "99110041", "Server message")));
        start();

        Host.runFor(5000);
        ShadowSmsManager.TextSmsParams sent = sent();
        assertEquals("99110041", sent.getDestinationAddress());
        assertEquals("Server message", sent.getText());
        sent.getSentIntent().send(Activity.RESULT_OK);
        // A zero-length run carries out the result handling without letting time pass.
        Host.runFor(0);

        // After the result, id 41 is in the sent-id list; the list as returned begins with 0.
        assertEquals("0,41", db.getSendedIDlist());
    }

    @Test
    public void followsTheSimThatTheSimButtonFinds() throws Exception {
        // The SIM found below is already at the daily limit of 2.
        Host.prefs().edit().putInt("sim_counter8997602", 2).commit();
        start();
        // The permission lets the app read the SIM serial from TelephonyManager.
        shadowOf(Host.context()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) Host.context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimSerialNumber("8997602");
        Activity main = Host.launch();

        // Clicking btn_sim stores the serial that TelephonyManager reports. The service then
        // counts against that SIM, which is full, so nothing is sent.
        main.findViewById(R.id.btn_sim).performClick();
        Host.runFor(5000);

        assertEquals("8997602", Host.prefs().getString("my_sim_serial", ""));
        assertNull("the new SIM has reached its daily limit", sent());
    }

    @Test
    public void stoppingCancelsTheNotificationAndTheTicks() {
        ServiceController<myService> service = start();
        Host.runFor(5000);
        // Clears the send from the first tick, so a send after destroy() would show up in sent().
        radio.clearLastSentTextMessageParams();

        service.destroy();
        // 30 seconds is long enough for several ticks to happen if the service had not stopped
        // them.
        Host.runFor(30000);

        assertEquals(0, notifications().getActiveNotifications().length);
        assertNull(sent());
    }

    private static ServiceController<myService> start() {
        // startCommand takes flags 0 and startId 1.
        return Robolectric.buildService(myService.class).create().startCommand(0, 1);
    }

    /** The last SMS that went to the radio since the last call. */
    private ShadowSmsManager.TextSmsParams sent() {
        ShadowSmsManager.TextSmsParams last = radio.getLastSentTextMessageParams();
        radio.clearLastSentTextMessageParams();
        return last;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
