/*
 * Holds what GPRMCDecoder produces: latitude and longitude in signed decimal degrees with south
 * and west negative, speed already in km/h, and the fix time parsed as UTC; it has getters only.
 */
package net.talvivik.gps_manager.Utilities;

import java.util.Date;

/** A position fix decoded from a tracker's reply: degrees, km/h and the device's clock. */
public class Position {

	private double latitude;
	private double longitude;
	private double speed;
	private Date deviceTime;

	public Position(double latitude, double longitude, double speed, Date deviceTime) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.deviceTime = deviceTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getSpeed() {
		return speed;
	}

	public Date getDeviceTime() {
		return deviceTime;
	}
}
