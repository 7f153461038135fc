/*
 * Robolectric tests of the main screen, driving it through its views and checking the shared
 * preferences, the database, the toasts and the shadowed SmsManager, ActivityManager and main
 * looper. Several tests seed preferences or queue rows before launching, because the screen reads
 * them when it opens. Sends are checked through the last message the shadowed SmsManager recorded,
 * and a sent report is simulated by firing that message's sent PendingIntent by hand.
 */
package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsReciveTable;
import mn.btgt.smssender.database.SmsSendLocal;
import mn.btgt.smssender.database.SmsSendTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SmsCenterDB db = new SmsCenterDB(Host.context());

    @Test
    public void opensWithTitleTemplatesDefaultLimitsAndWarning() throws Exception {
        Activity activity = Host.launch();

        assertEquals("SMS sender v1.0.1", activity.getTitle().toString());
        SharedPreferences prefs = Host.prefs();
        // With no stored limits, opening the screen must write the defaults: 50 a day, 3 an hour
        // and 1 for limit_other.
        assertEquals(50, prefs.getInt("limit_daily", 0));
        assertEquals(3, prefs.getInt("limit_hourly", 0));
        assertEquals(1, prefs.getInt("limit_other", 0));
        // The template list is expected to hold 100 rows from the start.
        assertEquals(100, ((ListView) activity.findViewById(R.id.sms_list_view)).getAdapter().getCount());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.warrning_info)));
    }

    @Test
    public void asksForThePhoneStateThatTheSimButtonReads() throws Exception {
        Activity activity = Host.launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void aClosedScreenLeavesNoSentReceiverNorRefreshLoop() {
        // A stored IMEI is set first, so this pass covers the registered path that also starts the
        // refresh.
        Host.prefs().edit().putString("device_imei", "356938035643809").commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate followed by a full destroy exercises two create/destroy cycles; after both, no
        // SMS_SENT receiver may remain registered.
        screen.recreate();
        screen.pause().stop().destroy();
        Host.runFor(2000);

        long sentReceivers = shadowOf(Host.context()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("SMS_SENT")).count();
        assertEquals(0, sentReceivers);
        // A zero next-task time means nothing is left on the main looper after 2 s, so no refresh
        // loop keeps rescheduling itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void storedLimitsAreKeptOnOpen() throws Exception {
        // Limits stored before launch must survive opening; only missing ones get defaults.
        Host.prefs().edit().putInt("limit_daily", 7).putInt("limit_hourly", 9).commit();
        Host.launch();
        assertEquals(7, Host.prefs().getInt("limit_daily", 0));
    }

    @Test
    public void templateRowSavesItsTextAndSendsToEachNumber() throws Exception {
        Activity activity = Host.launch();
        EditText to = activity.findViewById(R.id.txt_to);
        to.requestFocus();
        to.setText("99110001,99110002");
        // Row 0 is the first template row, whose text is stored as the first type-0 template.
        View row = ((ListView) activity.findViewById(R.id.sms_list_view)).getChildAt(0);
        EditText text = row.findViewById(R.id.txt_smsText);
        text.requestFocus();
        text.setText("Meeting at ten");
        row.findViewById(R.id.btn_smsSend).performClick();

        // The whole To field, commas included, is kept as last_number.
        assertEquals("99110001,99110002", Host.prefs().getString("last_number", ""));
        assertEquals("Meeting at ten", db.getTemplateList(0, 0).get(0).getSmsdata());
        // The toast names the first number, while the last message the radio recorded goes to the
        // second, so each number gets its own send, in order.
        assertTrue(ShadowToast.showedToast("Sent to 99110001 Text : Meeting at ten"));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("99110002", sent.getDestinationAddress());
        assertEquals("Meeting at ten", sent.getText());

        // Activity.RESULT_OK is -1, which is why the toast reads "message sent : -1".
        sent.getSentIntent().send(Activity.RESULT_OK);
        Host.runFor(0);
        assertEquals("message sent : -1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTemplateSendsNothing() throws Exception {
        // The last sent message is cleared first, so a message recorded by an earlier test cannot
        // make assertNull fail.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        Activity activity = Host.launch();
        ((EditText) activity.findViewById(R.id.txt_to)).setText("99110001");
        ((ListView) activity.findViewById(R.id.sms_list_view)).getChildAt(1).findViewById(R.id.btn_smsSend).performClick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void countersShowStoredCountsAndRegistration() throws Exception {
        Host.prefs().edit().putString("device_imei", "356938035643809").putString("my_sim_serial", "8997601")
                .putInt("all_send_count", 12).putInt("sim_counter8997601", 5).putInt("sim_counter", 40)
                .putBoolean("registered", true).commit();
        // Two local rows plus one server row give the 3 expected in txt_delay_count_all.
        db.addSmsSendLocal(Arrays.asList(new SmsSendLocal("99110001", "one"), new SmsSendLocal("99110002", "two")));
        db.addSmsSendList(Collections.singletonList(new SmsSendTable(7, "99110003", "three")));

        Activity activity = Host.launch();

        TextView imei = activity.findViewById(R.id.my_imei);
        assertEquals("356938035643809", imei.getText().toString());
        assertEquals("12", text(activity, R.id.txt_send_count_all));
        // The today counter comes from sim_counter plus the stored serial (sim_counter8997601 =
        // 5), not from the plain sim_counter of 40.
        assertEquals("5", text(activity, R.id.txt_send_count_today));
        assertEquals("3", text(activity, R.id.txt_delay_count_all));
        // With registered true, the IMEI is expected in colorGrean.
        assertEquals(activity.getColor(R.color.colorGrean), imei.getCurrentTextColor());
    }

    @Test
    public void toggleStartsAndStopsTheService() throws Exception {
        Activity activity = Host.launch();
        View toggle = activity.findViewById(R.id.toggleButton);

        toggle.performClick();
        Intent started = shadowOf(Host.context()).getNextStartedService();
        assertEquals(myService.class.getName(), started.getComponent().getClassName());

        // Android now lists the service as running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, myService.class);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));

        toggle.performClick();
        assertEquals(myService.class.getName(), shadowOf(Host.context()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void retrySetsTheSimCounterToTheLimitLessTheDelayed() throws Exception {
        Host.prefs().edit().putString("my_sim_serial", "8997601").putInt("limit_daily", 50).commit();
        db.addSmsSendLocal(Arrays.asList(new SmsSendLocal("99110001", "one"), new SmsSendLocal("99110002", "two")));
        Activity activity = Host.launch();

        activity.findViewById(R.id.btn_retry).performClick();

        // Retry sets the counter to the daily limit less the queued messages: 50 - 2 = 48.
        assertEquals(48, Host.prefs().getInt("sim_counter8997601", 0));
    }

    @Test
    public void clearEmptiesTheQueuesAfterYes() throws Exception {
        db.addSmsSendLocal(Collections.singletonList(new SmsSendLocal("99110001", "one")));
        db.addSmsSendList(Collections.singletonList(new SmsSendTable(7, "99110003", "three")));
        db.addSmsRecive(new SmsReciveTable("99110004", "four"));
        Activity activity = Host.launch();

        activity.findViewById(R.id.btn_clear).performClick();
        // The negative button must leave the queues alone; the count stays 2 (one local, one
        // server row).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.runFor(0);
        assertEquals(2, db.getDelayedCount());

        activity.findViewById(R.id.btn_clear).performClick();
        // The positive button must empty the local, server and received tables.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runFor(0);
        assertEquals(0, db.getDelayedCount());
        assertEquals(0, db.getSendSmsCountAll());
        assertEquals(0, db.getAllSms().length());
    }

    @Test
    public void buttonsOpenTheOtherScreens() throws Exception {
        Activity activity = Host.launch();
        int[] buttons = {R.id.btn_settings, R.id.btn_templates, R.id.btn_mass, R.id.btn_mass2};
        Class<?>[] screens = {SettActivity.class, TemplActivity.class, MassActivity.class, Mass2Activity.class};
        // Each button must start its matching screen, in the same order as the two arrays.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening the other screens must not finish the main screen.
        assertFalse(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
