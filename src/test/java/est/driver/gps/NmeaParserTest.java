/*
 * Feeds NMEA0183 sentences one at a time into NmeaParser and collects what its listener receives.
 * The tests expect a fix only once both GGA and RMC of the same UTC second have arrived, in either
 * order. A void RMC with an empty GGA gives none.
 */
package est.driver.gps;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** NMEA0183 sentences through NmeaParser into fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NmeaParserTest {
    final List<GpsFix> fixes = new ArrayList<>();
    final NmeaParser parser = new NmeaParser();

    @Before
    public void setUp() {
        parser.setListener(new LocationCallback() {
            @Override
            public void onFix(GpsFix fix) {
                fixes.add(fix);
            }
        });
    }

    @Test
    public void ggaAndRmcOfOneSecondGiveOneFix() {
        // Sentences are accepted with or without a trailing \r\n.
        parser.parseSentence("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n");
        assertEquals(0, fixes.size()); // no speed yet
        // GSA carries no time and does not complete the pair.
        parser.parseSentence("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39");
        parser.parseSentence("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*6A\r\n");
        // The same RMC a second time adds no second fix.
        parser.parseSentence("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*6A");
        assertEquals(1, fixes.size());
        GpsFix f = fixes.get(0);
        // 4807.038 is 48° 07.038′: 48 + 7.038 / 60 = 48.1173; 01131.000 gives 11 + 31 / 60 =
        // 11.516667.
        assertEquals(48.1173, f.latitude, 1e-6);
        assertEquals(11.516667, f.longitude, 1e-6);
        // Accuracy is the GGA's HDOP of 0.9, taken as is.
        assertEquals(0.9f, f.accuracy, 1e-6);
        assertEquals(22.4 * 1.852, f.speed, 1e-3);
        // RMC time 123519 with date 230324 (DDMMYY), as UTC epoch milliseconds.
        assertEquals(1711197319000L, f.time);
    }

    @Test
    public void newSecondStartsOverAndVoidFixIsNotEmitted() {
        // Status V and GGA quality 0 with empty positions.
        parser.parseSentence("$GNRMC,123520,V,,,,,,,230324,,,N*7C");
        parser.parseSentence("$GNGGA,123520,,,,,0,00,,,M,,M,,*5E");
        assertEquals(0, fixes.size());
        // Southern/western hemisphere, RMC first, then GGA of the same second.
        parser.parseSentence("$GNRMC,123521,A,3351.000,S,15112.000,W,10.0,0.0,230324,,,A*00");
        parser.parseSentence("$GNGGA,123521,3351.000,S,15112.000,W,1,09,1.5,10.0,M,0.0,M,,*00");
        assertEquals(1, fixes.size());
        // S and W make the values negative: 33 + 51 / 60 = 33.85 and 151 + 12 / 60 = 151.2.
        assertEquals(-33.85, fixes.get(0).latitude, 1e-9);
        assertEquals(-151.2, fixes.get(0).longitude, 1e-9);
        assertEquals(1711197321000L, fixes.get(0).time);
    }
}
