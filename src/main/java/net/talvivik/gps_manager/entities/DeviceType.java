/*
 * Plain data holder for one device type. Its id is the value that Devices, DeviceCommand and Help
 * carry as their device type id, and the first run seeds three types.
 */
package net.talvivik.gps_manager.entities;

/** A kind of tracker, row of the device_type table. */
public class DeviceType {

	private int id;
	private String name;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
