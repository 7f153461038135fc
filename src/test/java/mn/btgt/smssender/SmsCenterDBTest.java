package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Collections;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsReciveTable;
import mn.btgt.smssender.database.SmsSendLocal;
import mn.btgt.smssender.database.SmsSendTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsCenterDBTest {

    private final SmsCenterDB db = new SmsCenterDB(Host.context());

    /** The fetch and the upload queue a server message only when its id is not stored yet. */
    @Test
    public void checkExistSmsFindsOnlyStoredIds() {
        db.addSmsSendList(Collections.singletonList(new SmsSendTable(101, "99112233", "Sent before")));
        db.smsSendFlag(101);
        db.clearSendedList();

        assertTrue(db.checkExistSms(101));
        assertFalse(db.checkExistSms(102));
    }

    /** Marking a message sent or received changes its status and keeps its number and text. */
    @Test
    public void flagsKeepTheMessage() {
        db.addSmsSendList(Collections.singletonList(new SmsSendTable(5, "99110005", "Server text")));
        db.addSmsSendLocal(Collections.singletonList(new SmsSendLocal("99110006", "Local text")));
        db.addSmsRecive(new SmsReciveTable("99110007", "Received text"));

        db.smsSendFlag(5);
        db.smsSendFlagLocal("99110006");
        db.smsReciveFlag(1);

        assertEquals("99110005|Server text|1", row("select tonumber, smsdata, status from sms_send"));
        assertEquals("99110006|Local text|1", row("select tonumber, smsdata, status from sms_local"));
        assertEquals("99110007|Received text|1", row("select fnumber, smsdata, status from sms_recive"));
    }

    /** Stored templates with ids up to one below mustBe get the template mustBe added. */
    @Test
    public void templateListIsPaddedUpToMustBe() {
        for (int id = 1; id <= 4; id++) {
            db.updateTemplate(id, 0, "Template " + id);
        }
        assertEquals(5, db.getTemplateList(0, 5).size());
        assertEquals(5, db.getTemplateList(0, 5).get(4).getId());
    }

    private String row(String query) {
        try (Cursor c = db.getReadableDatabase().rawQuery(query, null)) {
            c.moveToFirst();
            return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2);
        }
    }
}
