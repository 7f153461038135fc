/*
 * Checks SettActivity and TemplActivity under Robolectric. btn_save stores the limits and the
 * device id in the shared preferences. A limit below one blocks the whole save and shows the error
 * toast. Template rows from sms_list_view2 reach SmsCenterDB either when their EditText loses
 * focus or when save is pressed while a row is still being edited. editFirstRow focuses the first
 * row before typing, so the next focus change or the click is what has to store the text.
 */
package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import mn.btgt.smssender.database.SmsCenterDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SmsCenterDB db = new SmsCenterDB(Host.context());

    @Test
    public void savesTheLimitsAndTheDeviceId() {
        // The stored value must show in the form when the activity opens.
        Host.prefs().edit().putInt("limit_daily", 50).commit();
        Activity sett = Robolectric.buildActivity(SettActivity.class).setup().get();
        assertEquals("50", field(sett, R.id.txt_daily_limit).getText().toString());

        // In order: daily limit 40, hourly limit 5, limit_other 9131, and the device id.
        fill(sett, "40", "5", "9131", "9774d56d682e549c");
        sett.findViewById(R.id.btn_save).performClick();

        SharedPreferences prefs = Host.prefs();
        assertEquals(40, prefs.getInt("limit_daily", 0));
        assertEquals(5, prefs.getInt("limit_hourly", 0));
        assertEquals(9131, prefs.getInt("limit_other", 0));
        assertEquals("9774d56d682e549c", prefs.getString("device_android_id", ""));
        // fill sets no IMEI, yet the save stores a 15-character device_imei.
        assertEquals(15, prefs.getString("device_imei", "").length());
        // A successful save closes the activity.
        assertTrue(sett.isFinishing());
    }

    @Test
    public void refusesALimitBelowOne() {
        Activity sett = Robolectric.buildActivity(SettActivity.class).setup().get();

        // Only the hourly limit, 0, is below one, but that alone blocks the save: even daily 40 is
        // not stored and the activity stays open.
        fill(sett, "40", "0", "1", "7");
        sett.findViewById(R.id.btn_save).performClick();

        assertFalse(Host.prefs().contains("limit_daily"));
        assertFalse(sett.isFinishing());
        assertEquals(sett.getString(R.string.settings_saved_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsTemplateIsSavedWhenItsFieldLosesFocus() {
        Activity sett = Robolectric.buildActivity(SettActivity.class).setup().get();
        editFirstRow(sett, "STOP");
        // Moving focus to another field takes it away from the row, and that is what stores the
        // skip text.
        field(sett, R.id.txt_daily_limit).requestFocus();

        assertTrue(db.getSkippList().containsKey("STOP"));
    }

    @Test
    public void sendTemplateIsSavedWhenItsFieldLosesFocus() {
        Activity templ = Robolectric.buildActivity(TemplActivity.class).setup().get();
        editFirstRow(templ, "Your order is ready");
        ((ListView) templ.findViewById(R.id.sms_list_view2)).getChildAt(1).findViewById(R.id.txt_smsText).requestFocus();

        assertEquals("Your order is ready", db.getTemplateList(1, 0).get(0).getSmsdata());
    }

    @Test
    public void saveWritesTheTemplateStillBeingEdited() {
        Activity templ = Robolectric.buildActivity(TemplActivity.class).setup().get();
        // No focus change happens here, so only the save click can write the text still being
        // edited.
        editFirstRow(templ, "Your order is ready");
        templ.findViewById(R.id.btn_save).performClick();
        assertEquals("Your order is ready", db.getTemplateList(1, 0).get(0).getSmsdata());

        Activity sett = Robolectric.buildActivity(SettActivity.class).setup().get();
        editFirstRow(sett, "STOP");
        sett.findViewById(R.id.btn_save).performClick();
        assertTrue(db.getSkippList().containsKey("STOP"));
    }

    private static void editFirstRow(Activity activity, String text) {
        // getChildAt(0) is the first row on screen, which exists only because setup() has laid out
        // the list.
        EditText row = ((ListView) activity.findViewById(R.id.sms_list_view2)).getChildAt(0).findViewById(R.id.txt_smsText);
        // Focus comes before setText, so a later focus change or save sees a row whose editing has
        // ended.
        row.requestFocus();
        row.setText(text);
    }

    /**
     * The delay argument goes into the hourly limit field.
     */
    private static void fill(Activity sett, String daily, String delay, String other, String devId) {
        field(sett, R.id.txt_daily_limit).setText(daily);
        field(sett, R.id.txt_hourly_limit).setText(delay);
        field(sett, R.id.txt_others).setText(other);
        field(sett, R.id.txt_devId).setText(devId);
    }

    private static EditText field(Activity activity, int id) {
        // The generic findViewById is cast to EditText at the call site, so an id that belongs to
        // another view type throws ClassCastException.
        return activity.findViewById(id);
    }
}
