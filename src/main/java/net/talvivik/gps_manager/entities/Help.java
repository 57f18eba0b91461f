/*
 * Plain data holder for one help entry: deviceTypeId picks the device type, and name and
 * description hold its text. The first run stores seven entries for type 1, three for type 2 and
 * none for type 3.
 */
package net.talvivik.gps_manager.entities;

/** Help on a command of a device type, row of the help table. */
public class Help {

	private int deviceTypeId;
	private String name;
	private String description;

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public void setDeviceTypeId(int deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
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
