/*
 * Plain data holder for one stored tracker, read from and written back to the device table. The
 * position fields keep the text taken from the latest reply: the tests show lat "-25.291265",
 * speed "0.00" and position_at set to the reply's whole time line. A decoded sentence stores
 * numbers in km/h instead. phone1 and phone2 are the numbers SmsFilter matches a sender against.
 * The password is joined to each grid command, as in "arm1234".
 */
package net.talvivik.gps_manager.entities;

/** A tracker of the user, row of the device table, with its last known position. */
public class Devices {

	private int id;
	private int device_type_id;
	private String name;
	private String password;
	private String phone1;
	/**
	 * May be an empty string when the device has only one number.
	 */
	private String phone2;
	private String lat;
	private String lon;
	private String speed;
	private String position_at;
	private String created_at;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDevice_type_id() {
		return device_type_id;
	}

	public void setDevice_type_id(int device_type_id) {
		this.device_type_id = device_type_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getPosition_at() {
		return position_at;
	}

	public void setPosition_at(String position_at) {
		this.position_at = position_at;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
