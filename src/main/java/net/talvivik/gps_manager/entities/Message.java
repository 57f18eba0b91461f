/*
 * Plain data holder for one stored SMS of a device. device_id matches Devices.id and msg is the
 * joined text. created_at is the receive time that SmsFilter writes as yyyy-MM-dd HH:mm:ss. hour
 * is the text that ExpandableListAdapter shows above each message.
 */
package net.talvivik.gps_manager.entities;

/** An SMS received from a device, row of the message table. */
public class Message {

	private int id;
	private int device_id;
	private String msg;
	private String created_at;
	private String hour;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
