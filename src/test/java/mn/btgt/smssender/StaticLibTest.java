package mn.btgt.smssender;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.TimeZone;

import mn.btgt.smssender.library.StaticLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers that the receipt SMS, the server's check code and the daily counters rest on. */
@RunWith(RobolectricTestRunner.class)
public class StaticLibTest {

    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void formatNumberTakesWholeNumbersAndCommaDecimalLocales() {
        assertEquals("1,500", StaticLib.formatNumber(1500));
        Locale.setDefault(new Locale("ru", "RU"));
        assertEquals("1500,5", StaticLib.formatNumber(1500.5));
    }

    @Test
    public void md5HashKeepsLeadingZeros() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StaticLib.MD5_Hash("a"));
    }

    /** At any hour one of these two zones has another date than UTC. */
    @Test
    public void dayNumberFollowsTheLocalDate() {
        for (String id : new String[] {"Pacific/Kiritimati", "Pacific/Pago_Pago"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            assertEquals(id, LocalDate.now(ZoneId.of(id)).toEpochDay(), StaticLib.getDayNumber());
        }
    }
}
