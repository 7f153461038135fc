/*
 * Robolectric tests that feed the app SMS_RECEIVED broadcasts built from hand-made GSM PDUs and
 * then read the database directly. A plain text must land in the received list that getAllSms
 * returns. A text starting with "t:" must become a row of the locations table instead. Each test
 * broadcasts first and then runs the main looper, so the receiver has finished before anything is
 * checked.
 */
package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;

import mn.btgt.smssender.database.SmsCenterDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    private final SmsCenterDB db = new SmsCenterDB(Host.context());

    @Test
    public void storesTheSmsAndTheMainScreenStartsTheService() throws Exception {
        Activity main = Host.launch();

        // Both PDUs go in one broadcast; the test expects them stored as two separate messages, in
        // the order sent.
        receive(pdu("99887766", "Hello there"), pdu("99887755", "Second"));

        JSONArray stored = db.getAllSms();
        assertEquals(2, stored.length());
        JSONObject first = stored.getJSONObject(0);
        assertEquals("99887766", first.getString("from"));
        assertEquals("Hello there", first.getString("sms"));
        Intent started = shadowOf(Host.context()).getNextStartedService();
        assertEquals(myService.class.getName(), started.getComponent().getClassName());
        assertTrue(((ToggleButton) main.findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void storesALocationMessageAsALocation() throws Exception {
        // The values after "t:" are each led by a T; the checks below expect time 100, latitude
        // 1.5, longitude 2.5, speed 3 and accuracy 4, and no entry in the received list.
        receive(pdu("99887766", "t:T100T1.5T2.5T3T4"));

        assertEquals(0, db.getAllSms().length());
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT time, lat, lng, speed, accuracy, number FROM locations", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(100, c.getLong(0));
            assertEquals(1.5, c.getDouble(1), 0);
            assertEquals(2.5, c.getDouble(2), 0);
            assertEquals(3, c.getFloat(3), 0);
            assertEquals(4, c.getFloat(4), 0);
            assertEquals("99887766", c.getString(5));
        }
    }

    /** The radio's SMS_RECEIVED broadcast. */
    private static void receive(byte[]... pdus) {
        Host.context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
        // runFor(0) drains the main looper so the broadcast reaches the receiver before the test
        // reads the database.
        Host.runFor(0);
    }

    /** A GSM SMS-DELIVER PDU in the default 7-bit alphabet (ASCII letters, digits, ':' and '.'). */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                       // no service centre address
        out.write(0x04);                    // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes.
        out.write(from.length());
        out.write(0x81);                    // number type: unknown, ISDN
        // Digits are packed two per byte, low digit first, and an odd count is padded with F;
        // "12345" becomes "12345F" and is written as 0x21, 0x43, 0xF5.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);                       // protocol id
        out.write(0);                       // coding: 7-bit default alphabet
        // A fixed seven-byte service-centre timestamp; no test checks its value.
        out.write(new byte[] {0x62, 0x21, 0x71, 0x41, 0x50, 0x00, 0x00}, 0, 7);
        // The length counts 7-bit characters (septets), not the packed bytes that follow.
        out.write(text.length());
        int bits = 0;
        int pending = 0;
        for (char c : text.toCharArray()) {
            // Each character is shifted in above the bits still pending, and every full byte is
            // written out. For "He": 'H' (0x48) leaves 7 bits pending. 'e' (0x65) shifted by 7
            // gives 0x32C8, so 0xC8 is written and 0x32 stays with 6 bits.
            pending |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                out.write(pending & 0xff);
                pending >>= 8;
            }
        }
        // The last character's leftover bits are flushed as a final, partly filled byte.
        if (bits > 0) {
            out.write(pending);
        }
        return out.toByteArray();
    }
}
