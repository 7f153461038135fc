/*
 * Robolectric tests of the two mass-send screens. Each test fills the numbers field, then either
 * presses send with its own text or taps a listed send template. It then reads sms_local directly
 * through queue(), sorted by number so the string compared is stable. It also checks the toast and
 * whether the screen finished, which it should only after something was queued.
 */
package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import mn.btgt.smssender.database.SmsCenterDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MassTest {

    private final SmsCenterDB db = new SmsCenterDB(Host.context());

    @Test
    public void queuesTheTextForEveryNumber() {
        Activity mass = Robolectric.buildActivity(MassActivity.class).setup().get();
        ((EditText) mass.findViewById(R.id.txt_numbers)).setText("99110001, 99110002\n99110003\n");
        ((EditText) mass.findViewById(R.id.txt_mass_text)).setText("Sale today");

        // The numbers are split on commas and new lines and trimmed; the trailing newline gives an
        // empty piece that is dropped, so 3 numbers are queued.
        mass.findViewById(R.id.btn_send).performClick();

        assertEquals("99110001:Sale today,99110002:Sale today,99110003:Sale today,", queue());
        // The toast carries the count of numbers queued.
        assertEquals("Queued for 3 numbers", ShadowToast.getTextOfLatestToast());
        assertTrue(mass.isFinishing());
    }

    @Test
    public void refusesAnEmptyText() {
        Activity mass = Robolectric.buildActivity(MassActivity.class).setup().get();
        ((EditText) mass.findViewById(R.id.txt_numbers)).setText("99110001");
        ((EditText) mass.findViewById(R.id.txt_mass_text)).setText("  ");

        // The text "  " is trimmed to empty, so nothing may be queued and the screen must stay
        // open.
        mass.findViewById(R.id.btn_send).performClick();

        assertEquals("", queue());
        assertEquals(mass.getString(R.string.mass_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(mass.isFinishing());
    }

    @Test
    public void queuesATappedSendTemplateForEveryNumber() {
        // Ids 1 to 3 are send templates (type 1) with id 2 left empty; id 4 is a main-screen
        // template (type 0) and must not be listed.
        db.updateTemplate(1, 1, "Template one");
        db.updateTemplate(2, 1, "");
        db.updateTemplate(3, 1, "Template three");
        db.updateTemplate(4, 0, "Main screen text");
        Activity mass2 = Robolectric.buildActivity(Mass2Activity.class).setup().get();
        ((EditText) mass2.findViewById(R.id.txt_numbers)).setText("99110001,99110002");
        ListView list = mass2.findViewById(R.id.mass_list);
        // Only the two non-empty send templates are listed.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is "Template three", because the empty id 2 is skipped and the list closes
        // up.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals("99110001:Template three,99110002:Template three,", queue());
        assertTrue(mass2.isFinishing());
    }

    /** The local queue, number:text in number order. */
    private String queue() {
        StringBuilder out = new StringBuilder();
        // Reads sms_local directly, ordered by tonumber, so the string compared does not depend on
        // insert order.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT tonumber, smsdata FROM sms_local ORDER BY tonumber", null)) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append(':').append(c.getString(1)).append(',');
            }
        }
        return out.toString();
    }
}
