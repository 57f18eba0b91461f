/*
 * Turns the first $GPRMC sentence found anywhere in a reply into a Position. decode cuts the text
 * at the sentence, splits it on commas and reads each field by its position. degrees converts each
 * coordinate from degrees-and-minutes to signed decimal degrees. The date and time fields are
 * parsed together as one UTC timestamp.
 */
package net.talvivik.gps_manager.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the NMEA sentence $GPRMC,hhmmss.ss,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddmmyy,... that
 * the FENIX tracker puts in its replies.
 */
public class GPRMCDecoder {

	private static final double KMH_PER_KNOT = 1.852;

	// Returns null when the text holds no $GPRMC sentence; a broken sentence throws.
	public static Position decode(String text) throws ParseException {
		int start = text.indexOf("$GPRMC,");
		if (start < 0)
			return null;
		// Fields by index: 1 time, 3 and 4 latitude and hemisphere, 5 and 6 longitude and
		// hemisphere, 7 speed in knots, 9 date. A sentence with fewer fields throws an index
		// exception, not a ParseException.
		String[] field = text.substring(start).split(",");
		double latitude = degrees(field[3], field[4].equals("S"));
		double longitude = degrees(field[5], field[6].equals("W"));
		// An empty speed field reads as 0; otherwise knots are converted, e.g. 22.4 × 1.852 =
		// 41.4848 km/h.
		double speed = field[7].isEmpty() ? 0 : Double.parseDouble(field[7]) * KMH_PER_KNOT;
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Only the first six characters of the time are kept, so "123519.00" becomes "123519" and
		// fractional seconds are dropped. The date goes first to match the pattern.
		return new Position(latitude, longitude, speed, format.parse(field[9] + field[1].substring(0, 6)));
	}

	// "ddmm.mmmm" or "dddmm.mmmm": the two digits before the point start the minutes.
	private static double degrees(String value, boolean negative) {
		// Example: "4807.038" has its point at index 4, so the minutes start at 2: 48 + 7.038 / 60
		// = 48.1173. "01131.000" gives 11 + 31 / 60 = 11.516667.
		int minutes = value.indexOf('.') - 2;
		double degrees = Double.parseDouble(value.substring(0, minutes)) + Double.parseDouble(value.substring(minutes)) / 60;
		// Only the exact letters S and W, checked by decode, make the value negative.
		return negative ? -degrees : degrees;
	}
}
