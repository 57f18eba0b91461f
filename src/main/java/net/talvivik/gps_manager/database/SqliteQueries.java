/*
 * Data-access layer over MySQLiteHelper that writes and reads devices, device types, commands,
 * messages, help texts and the master password. Callers must call open() before any other method,
 * because db stays null until then, and call close() when done. Writes build ContentValues; reads
 * run raw SELECTs, walk the cursor and copy columns by position into entity objects. Every insert,
 * update and read method catches any exception and returns whatever it had built so far: an empty
 * or partial list, a default object, or an empty string. The three delete methods have no catch,
 * so their exceptions reach the caller.
 */
package net.talvivik.gps_manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.talvivik.gps_manager.entities.DeviceCommand;
import net.talvivik.gps_manager.entities.DeviceType;
import net.talvivik.gps_manager.entities.Devices;
import net.talvivik.gps_manager.entities.Help;
import net.talvivik.gps_manager.entities.Message;

public class SqliteQueries {
	
	// Database fields
	protected SQLiteDatabase db;
    /**
     * Owns the helper; db is obtained from it in open() and released through it in close().
     */
    private MySQLiteHelper dbHelper;
	
	//kontruktor klase
	public SqliteQueries(Context context) {
		// Only creates the helper; the database file is not opened or created until open() runs.
		dbHelper = new MySQLiteHelper(context);
	}
	
	//otvaranje baze
	 public void open() throws SQLException {
	        // The first call creates the file and runs onCreate or onUpgrade as needed; every
	        // later query goes through the db handle set here.
	        db = dbHelper.getWritableDatabase();
	 }

	 //zatvaranje baze
	 public void close() {
	        // Closes the helper's database, while db still refers to it, so open() must be called
	        // again before any further query.
	        dbHelper.close();
	 }
	 
	 //insert device type
	 public void insertDeviceType(String name, String description){
		 try{		
			 ContentValues values = new ContentValues();
		     values.put("name", name);
		     values.put("description", description);  		      
		     // insert returns the new row id or -1 on failure; the value is discarded, so callers
		     // get no feedback.
		     db.insert("device_type", null, values);			 
		 }catch(Exception err){}
	 }	 
	 
	 //insert device command
	 public void insertDeviceCommand(int device_type_id, String name, String description,String command, int icon, int order){
		 try{		
			 ContentValues values = new ContentValues();
			 values.put("device_type_id", device_type_id);
		     values.put("name", name);
		     values.put("description", description);
		     values.put("command", command);
		     values.put("button_image", icon);
		     values.put("display_order", order);
		     // display_order is the value getDeviceCommand sorts on, so commands with equal orders
		     // come back in no fixed order.
		     db.insert("device_command", null, values);				  
		 }catch(Exception err){}
	 }	 
	 	 
	 //insert help for cmd-s
	 public void insertCommandHelp(int device_type_id,String name, String description){
		 try{		
			 ContentValues values = new ContentValues();
			 values.put("device_type_id", device_type_id);
		     values.put("command_name", name);
		     values.put("description", description);
		     db.insert("help", null, values);			 
		 }catch(Exception err){}
	 }
	 
	 //spremaj novi uredjaj u bazu
	 public void insertDevice(int device_type_id,String name,String pass, String phone1, String phone2, 
			                  String lat, String lon, String speed, String position_at, String created_at){
		 try{		 
			 ContentValues values = new ContentValues();
			 values.put("device_type_id", device_type_id);
		     values.put("name", name);
		     values.put("password", pass);
		     values.put("phone1", phone1);
		     values.put("phone2", phone2);
		     values.put("lat", lat);
		     values.put("lon", lon);
		     values.put("speed", speed);
		     values.put("position_at", position_at);
		     values.put("created_at", created_at);
		     db.insert("device", null, values);					 
		 }catch(Exception err){}
	 }
	 
	 //update device fields
	 public void updateDevice(int id_device, int device_type_id,String name,String pass, String phone1, String phone2, 
             String lat, String lon, String speed, String position_at, String created_at){
		 try{
			 ContentValues values = new ContentValues();
			 values.put("device_type_id", device_type_id);
			 values.put("name", name);
			 values.put("password", pass);	 
			 values.put("phone1", phone1);
			 values.put("phone2", phone2);
			 // Position and time fields are written only when non-empty, so an edit with lat ""
			 // keeps the stored latitude, while type, name, password and phones are always
			 // overwritten. A null in any of these five throws on isEmpty, and the catch then
			 // skips the whole update.
			 if (!lat.isEmpty())
			   values.put("lat", lat);
			 if (!lon.isEmpty())
			   values.put("lon", lon);
			 if (!speed.isEmpty())
			    values.put("speed", speed);
	         if (!position_at.isEmpty())
	    	    values.put("position_at", position_at);
	 		 if (!created_at.isEmpty())
	 		    values.put("created_at", created_at);
	 		 // id is the primary key, so this changes at most one row; an unknown id changes
	 		 // nothing.
	 		 db.update("device", values, " id = "+id_device , null);
		 }catch(Exception err){}
	 }
	 
	 //insert message
	 public void insertMessage(int device_id, String msg, String phone, String created_at){
		 try{		
			 ContentValues values = new ContentValues();
			 values.put("device_id", device_id);
		     values.put("msg", msg);
		     values.put("phone", phone);
		     values.put("created_at", created_at);
		     db.insert("message", null, values);				 
		 }catch(Exception err){}
	 }
	 
	 //get all device types
	 public List<DeviceType> getDeviceType(){
		 List<DeviceType> typeList = new ArrayList<DeviceType>();
		 try{		 
			 int id;
			 String name,description;
			 Cursor myCursor = db.rawQuery("SELECT * FROM device_type", null); 
			 // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
			 // never runs and an empty list is returned; the read methods below use the same
			 // pattern.
			 myCursor.moveToFirst();
			 while(!myCursor.isAfterLast())
		     {
	      	    DeviceType deviceType = new DeviceType();
	      	    // Indexes follow the CREATE TABLE column order in MySQLiteHelper: 0 id, 1 name, 2
	      	    // description.
	      	    id = myCursor.getInt(0);
	      	    name = myCursor.getString(1);
	      	    description = myCursor.getString(2); 	     	    
	      	    deviceType.setId(id);
	      	    deviceType.setName(name);
	      	    deviceType.setDescription(description);
	      	    typeList.add(deviceType);
		      	myCursor.moveToNext();		 
		     }
	         myCursor.close();
		 }catch(Exception err){}
		 return typeList;
	 }
	 
	//get all commands for device
	 public List<DeviceCommand> getDeviceCommand(int gps_type){
		 List<DeviceCommand> commandList = new ArrayList<DeviceCommand>();
		 try{
			int id,device_type_id, button_image, order;		
			String name, description, command;
			// gps_type is matched against device_type_id, and rows come back by ascending
			// display_order, which is the order the caller receives them.
			Cursor myCursor = db.rawQuery("SELECT * FROM device_command where device_type_id = "+ gps_type + " order by display_order", null); 
			myCursor.moveToFirst();
			while(!myCursor.isAfterLast())
		    {
	      	    DeviceCommand deviceCommand = new DeviceCommand();
	      	    id = myCursor.getInt(0);
	      	    device_type_id = myCursor.getInt(1); 
	      	    name = myCursor.getString(2);
	      	    description = myCursor.getString(3); 
	      	    command = myCursor.getString(4); 
	      	    button_image = myCursor.getInt(5); 
	      	    order = myCursor.getInt(6); 
	      	    
	      	    deviceCommand.setId(id);
	      	    deviceCommand.setDevice_type_id(device_type_id);
	      	    deviceCommand.setName(name);
	      	    deviceCommand.setDescription(description);
	      	    deviceCommand.setCommand(command);
	      	    deviceCommand.setButton_image(button_image);
	      	    deviceCommand.setOrder(order);
	      	    commandList.add(deviceCommand);
		      	myCursor.moveToNext();		 
		    }
	        myCursor.close();
		 }catch(Exception err){}
		 return commandList;
	}
		 	 
	 //get all user added devices
	 public List<Devices> getDevices(){
		 List<Devices> deviceList = new ArrayList<Devices>();
		 try{		 
			int id,device_type_id;		
			String name,pass,phone1,phone2,lat,lon,speed,position_at,created_at;
			Cursor myCursor = db.rawQuery("SELECT * FROM device", null); 
			myCursor.moveToFirst();
			while(!myCursor.isAfterLast())
		    {
	      	    Devices device = new Devices();
	      	    id = myCursor.getInt(0);
	      	    device_type_id = myCursor.getInt(1); 
	      	    name = myCursor.getString(2);
	      	    pass = myCursor.getString(3); 
	      	    phone1 = myCursor.getString(4); 
	      	    phone2 = myCursor.getString(5); 
	      	    lat = myCursor.getString(6); 
	      	    lon = myCursor.getString(7); 
	      	    speed = myCursor.getString(8); 
	      	    position_at = myCursor.getString(9);
	      	    created_at = myCursor.getString(10); 	      	  
	      	    device.setId(id);
	      	    device.setDevice_type_id(device_type_id);
	      	    device.setName(name);
	      	    device.setPassword(pass);
	      	    device.setPhone1(phone1);
	      	    device.setPhone2(phone2);
	      	    device.setLat(lat);
	      	    device.setLon(lon);
	      	    device.setSpeed(speed);
	      	    device.setPosition_at(position_at);
	      	    device.setCreated_at(created_at);    
	      	    deviceList.add(device);
		      	myCursor.moveToNext();		 
		    }
	        myCursor.close();
		 }catch(Exception err){}
		 return deviceList;
	 }	
	 
	 //get device by id
	 public Devices getDevicesById(int id_device){
		 // When no row matches, the freshly built Devices is returned with none of its setters
		 // called, so callers get a default object rather than null.
		 Devices device = new Devices();
		 try{		 
			int id,device_type_id;		
			String name,pass,phone1,phone2,lat,lon,speed,position_at,created_at;
			Cursor myCursor = db.rawQuery("SELECT * FROM device where id = "+id_device, null); 
			if (myCursor.moveToFirst())
		    {
	      	    id = myCursor.getInt(0);
	      	    device_type_id = myCursor.getInt(1); 
	      	    name = myCursor.getString(2);
	      	    pass = myCursor.getString(3); 
	      	    phone1 = myCursor.getString(4); 
	      	    phone2 = myCursor.getString(5); 
	      	    lat = myCursor.getString(6); 
	      	    lon = myCursor.getString(7); 
	      	    speed = myCursor.getString(8); 
	      	    position_at = myCursor.getString(9);
	      	    created_at = myCursor.getString(10); 	      	  
	      	    device.setId(id);
	      	    device.setDevice_type_id(device_type_id);
	      	    device.setName(name);
	      	    device.setPassword(pass);
	      	    device.setPhone1(phone1);
	      	    device.setPhone2(phone2);
	      	    device.setLat(lat);
	      	    device.setLon(lon);
	      	    device.setSpeed(speed);
	      	    device.setPosition_at(position_at);
	      	    device.setCreated_at(created_at);    	      	    
		    }
	        myCursor.close();
		 }catch(Exception err){}
		 return device;
	 }
	 
	 //get date in which we have saved positions
	 public List<String> getAllPositionDates(int device_id){
		 List<String> msgList = new ArrayList<String>();
		 try{
			String date;
			// Collapses the messages into one row per calendar day, newest day first. strftime
			// yields NULL for a created_at value it cannot parse, so such messages end up in a
			// single NULL group.
			Cursor myCursor = db.rawQuery("SELECT strftime('%Y-%m-%d', created_at)  FROM message "+
					                      "where device_id = "+ device_id + " " +
					                      "group by strftime('%Y-%m-%d', created_at) order by created_at desc", null); 
			myCursor.moveToFirst();
			while(!myCursor.isAfterLast())
		    {
	      	    date = myCursor.getString(0);
	      	    msgList.add(date);	      	
		      	myCursor.moveToNext();		 
		    }
	        myCursor.close();
		 }catch(Exception err){}
		 return msgList;
	}
	  
	 //get messages by id
	public Message getMessagesById(Integer id_msg){
		Message msg = new Message();
		try{
			Cursor myCursor = db.rawQuery("SELECT * FROM message where id = "+ id_msg, null); 
			if(myCursor.moveToFirst())
			{
				int id,deviceid;
				String message,created_at;
				id = myCursor.getInt(0);
				deviceid = myCursor.getInt(1);			
				message = myCursor.getString(2); 
				// Column 4 is created_at; the phone column at index 3 is skipped, so the returned
				// Message has no phone set.
				created_at = myCursor.getString(4);			
				msg.setId(id);
				msg.setDevice_id(deviceid);
				msg.setMsg(message);
				msg.setCreated_at(created_at);
			}
   	        myCursor.close();
		}catch(Exception err){}
		return msg;
	}
	 
	//get messages by date 
	public List<Message> getMessagesByDate(String date, int device_id){
		List<Message> listMessages = new ArrayList<Message>();		
		try{
			// date is expected as YYYY-MM-DD; the two bound strings cover that whole day by text
			// comparison, which matches because stored timestamps use the same zero-padded layout.
			// The fifth column gives the time-of-day part for setHour.
			Cursor myCursor = db.rawQuery("SELECT id,device_id,msg,created_at,strftime('%H:%M:%S', created_at) FROM message "+
					                      "where device_id = "+device_id+" " +
					                      " and created_at between ? and ? order by created_at desc",
					                      new String[]{date+" 00:00:00", date+" 23:59:59"}); 
			myCursor.moveToFirst();
			while(!myCursor.isAfterLast())
			{
				Message msg = new Message();
				int id,deviceid;
				String message,created_at, hour;
				id = myCursor.getInt(0);
				deviceid = myCursor.getInt(1);			
				message = myCursor.getString(2); 
				created_at = myCursor.getString(3); 
				hour = myCursor.getString(4); 
				msg.setId(id);
				msg.setDevice_id(deviceid);
				msg.setMsg(message);
				msg.setCreated_at(created_at);
				msg.setHour(hour);
				listMessages.add(msg);
				myCursor.moveToNext();
			}
	        myCursor.close();
		}catch(Exception err){}
		return listMessages;
	}
	
	public String getMessageHour(int id){
		// Stays "" when no message has this id or its created_at cannot be parsed by strftime.
		String hour = "";	
		try{
			Cursor myCursor = db.rawQuery("SELECT strftime('%H:%M:%S', created_at)  FROM message where  id= "+id, null); 
			if(myCursor.moveToFirst())
			{
				hour = myCursor.getString(0); 
			}
			myCursor.close();
		}catch(Exception err){}
		return hour;
	}
	
	//get commands help
	public List<Help> getCommandsHelp(int device_type_id){
		List<Help> helpList = new ArrayList<Help>();		
		try{			 
			Cursor myCursor = db.rawQuery("SELECT * FROM help where device_type_id = "+device_type_id, null); 
			myCursor.moveToFirst();
			while(!myCursor.isAfterLast())
			{
			  	 Help help_cmd = new Help();
			  	 String name,description;
			  	 int id;
			  	 // Help columns are 0 id, 1 command_name, 2 description and 3 device_type_id; the
			  	 // row id is not read, and column 3 fills setDeviceTypeId.
			  	 name = myCursor.getString(1);
			  	 description = myCursor.getString(2); 
			  	 id = myCursor.getInt(3); 	     	    
			  	 help_cmd.setDeviceTypeId(id);
			  	 help_cmd.setName(name);
			  	 help_cmd.setDescription(description);
			  	 helpList.add(help_cmd);
			  	 myCursor.moveToNext();					
			}
		  	myCursor.close();			 
		}catch(Exception err){}			
		return helpList;
	}
	 
    //get master pass, if passwrod dont exist return empty string
	public String getMasterPass(){
		// Takes the first row SQLite returns; with an empty configuration table, the "" set here
		// is what callers receive.
		String pass = "";
		try{
			Cursor myCursor = db.rawQuery("SELECT *  FROM configuration", null);
			if(myCursor.moveToFirst())
				pass = myCursor.getString(1);
			myCursor.close();
		}catch(Exception err){}
		return pass;
	}
	 
	//delete device by id
	  public void deleteDeviceById(int id){
		// Removes only the device row; its messages stay until deleteAllMessages is called with
		// the same id.
		db.delete("device", "id"+" = "+id, null);
	  }
		 
	 //delete message by id
	public void deleteMessageById(int id){
	    db.delete("message", "id"+" = "+id, null);
	}
	  
	 //delete all messages by device id
	public void deleteAllMessages(int id){
	    // id here is the device id, so every message of that device is removed.
	    db.delete("message", "device_id"+" = "+id, null);
	}

    //insert master pass
  	public void insertMasterPass(String pass){
  		try{
  			ContentValues values = new ContentValues();
  			values.put("master_password", pass);			     
  			// Each call adds another row, while reads use the first row and updates target id 1,
  			// so this belongs to the first-time setup, with updateMasterPass used afterwards.
  			db.insert("configuration", null, values);			 
  		}catch(Exception err){}
  	}
  		
  	//update master pass
  	public void updateMasterPass(String pass){
  		try{
  			ContentValues values = new ContentValues();
  			values.put("master_password", pass);		  		    
  			// Targets id 1, the id AUTOINCREMENT gives the first row of an empty table. If no row
  			// exists yet, nothing is written and no error is raised.
  			db.update("configuration", values, " id = 1", null);		 
  		}catch(Exception err){}
  	}
}
