/*
 * Checks GPRMCDecoder with fixed sentences: the hemisphere signs, knots converted to km/h, the UTC
 * time with fractional seconds dropped, and null when there is no sentence.
 */
package net.talvivik.gps_manager.Utilities;

import java.time.Instant;

import org.junit.Test;

import static org.junit.Assert.*;

public class GPRMCDecoderTest {

    @Test
    public void northAndEastArePositiveSouthAndWestNegative() throws Exception {
        // 4807.038 is 48 degrees and 7.038 minutes: 48 + 7.038 / 60 = 48.1173.
        Position north = GPRMCDecoder.decode("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A");
        assertEquals(48.1173, north.getLatitude(), 1e-9);
        assertEquals(11.516667, north.getLongitude(), 1e-6);
        // The "+RPS:" prefix is skipped. 37 + 51.65 / 60 = 37.860833, made negative for S.
        Position south = GPRMCDecoder.decode("+RPS:$GPRMC,081836,A,3751.65,S,14507.36,W,000.0,360.0,130998,011.3,E*62");
        assertEquals(-37.860833, south.getLatitude(), 1e-6);
        assertEquals(-145.122667, south.getLongitude(), 1e-6);
    }

    @Test
    public void knotsBecomeKmhAndTheTimeIsUtc() throws Exception {
        Position fix = GPRMCDecoder.decode("$GPRMC,123519.00,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A");
        // 22.4 knots × 1.852 = 41.4848 km/h. The ".00" seconds fraction is dropped before the time
        // is parsed as UTC.
        assertEquals(41.4848, fix.getSpeed(), 1e-9);
        assertEquals(Instant.parse("1994-03-23T12:35:19Z"), fix.getDeviceTime().toInstant());
    }

    @Test
    public void aTextWithoutTheSentenceGivesNull() throws Exception {
        assertNull(GPRMCDecoder.decode("lat:-25.291265 long:-57.536634 speed:0.00"));
    }
}
