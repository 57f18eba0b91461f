/*
 * Plain data holder for one command of a device type, filled from the device_command table.
 * device_type_id ties it to DeviceType.id. command is the SMS text, e.g. "+QPS;" for the first
 * command of type 3 in the tests.
 */
package net.talvivik.gps_manager.entities;

/** A command that a device type understands, row of the device_command table. */
public class DeviceCommand {

	private int id;
	/**
	 * Holds the same value as DeviceType.id of the type this command belongs to.
	 */
	private int device_type_id;
	private String name;
	private String description;
	private String command;
	private int button_image;
	private int order;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getButton_image() {
		return button_image;
	}

	public void setButton_image(int button_image) {
		this.button_image = button_image;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
