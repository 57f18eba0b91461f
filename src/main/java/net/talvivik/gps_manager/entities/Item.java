/*
 * Immutable cell of the command grid. CustomGridViewAdapter shows its image, title and background.
 * command holds the SMS text with the device password already in it, and a placeholder such as {0}
 * is filled with a padded number when the command is chosen.
 */
package net.talvivik.gps_manager.entities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** A cell of the command grid: its icon, title and background, and the command it sends. */
public class Item {

	private Bitmap image;
	private String title;
	private Drawable background;
	private String description;
	private String command;

	public Item(Bitmap image, String title, Drawable background, String description, String command) {
		this.image = image;
		this.title = title;
		this.background = background;
		this.description = description;
		this.command = command;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getBackground() {
		return background;
	}

	public String getDescription() {
		return description;
	}

	public String getCommand() {
		return command;
	}
}
