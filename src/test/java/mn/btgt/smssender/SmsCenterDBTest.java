package mn.btgt.smssender;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import mn.btgt.smssender.database.SmsCenterDB;
import mn.btgt.smssender.database.SmsSendTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsCenterDBTest {

    /** The fetch and the upload queue a server message only when its id is not stored yet. */
    @Test
    public void checkExistSmsFindsOnlyStoredIds() {
        SmsCenterDB db = new SmsCenterDB(Host.context());
        db.addSmsSendList(Collections.singletonList(new SmsSendTable(101, "99112233", "Sent before")));
        db.smsSendFlag(101);
        db.clearSendedList();

        assertTrue(db.checkExistSms(101));
        assertFalse(db.checkExistSms(102));
    }
}
