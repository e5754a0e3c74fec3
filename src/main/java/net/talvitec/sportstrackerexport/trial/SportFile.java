/*
 * Base for workout exporters: it holds one workout's JSON data, the output folder, the app object
 * and a progress listener, and offers helpers that read fields from that JSON. A subclass builds
 * the whole document in createFile and hands the text to writeFile. writeFile names the file from
 * start_time, writes it into the root folder and then calls onWorkoutEnded. Each field reader
 * prints a JSONException's stack trace and falls back to a default instead of throwing.
 */
package net.talvitec.sportstrackerexport.trial;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SportFile {
	/**
	 * Indexed by the numeric sport field of the JSON, so each name's position is its code; index 0
	 * is Running.
	 */
	private static final String[] sportType = {"Running", "Cycling, transport", "Cycling, sport", "Mountain biking",
			"Skating", "Roller skiing", "Skiing, cross country", "Skiing, downhill", "Snowboarding", "Kayaking",
			"Kite surfing", "Rowing", "Sailing", "Windsurfing", "Fitness walking", "Golfing", "Hiking", "Orienteering",
			"Walking", "Riding", "Swimming", "Indoor cycling", "Other", "Aerobics", "Badminton", "Baseball",
			"Basketball", "Boxing", "Climbing stairs", "Cricket", "Elliptical training", "Dancing", "Fencing",
			"Football, American", "Football, rugby", "Football, soccer", "Handball", "Hockey", "Pilates", "Polo",
			"Scuba diving", "Squash", "Table tennis", "Tennis", "Volleyball, beach", "Volleyball, indoor",
			"Weight training", "Yoga", "Martial arts", "Gymnastics", "Step counter", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"Circuit Training", "Treadmill running", "Skateboarding", "Surfing", "Snowshoeing", "Wheelchair",
			"Climbing", "Treadmill walking"};

	private JSONObject fileData;
	private String rootFolder;
	private SportApp sportApp;
	private WorkoutUpdateListener listener;
	
	public SportFile(JSONObject data, String rootFolder, SportApp sportApp, WorkoutUpdateListener listener){
		this.fileData = data;
		this.rootFolder = rootFolder;
		this.sportApp = sportApp;
		this.listener = listener;
	}
	
	public String getRootFolder(){
		return this.rootFolder;
	}
	
	public JSONObject getFileData(){
		return this.fileData;
	}
	
	public SportApp getSportApp(){
		return this.sportApp;
	}
	
	public WorkoutUpdateListener getListener(){
		return this.listener;
	}
	
	public void setSportApp(SportApp sportApp){
		this.sportApp = sportApp;
	}
	
	public abstract String getHeader();
	public abstract void createFile();
	
	
	public static String[] getSporttype() {
		return sportType;
	}
	
	/**
	 * Writes the content into getRootFolder() under getFileName(), then tells the listener the
	 * workout ended.
	 */
	protected void writeFile(String content){
		File outputFile = new File(getRootFolder(), getFileName());

		try {
			Writer writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs after the try block, so the listener hears of the end even when writing threw an
		// IOException.
		getListener().onWorkoutEnded();
	}
	
	protected String getSportName(){
		// If sport is missing or not a number, the tag stays 0 and the first name is returned.
		int sportTag = 0;
		try {
			sportTag = getFileData().getInt("sport");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getSporttype()[sportTag];
	}
	
	protected String getStartDate(){
		String date = "";
		try {
			date = getFileData().getString("start_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Joins the part before the first space, a T, the part after it and a Z. Text after a second
	 * space is dropped, and a string with no space gives an empty result.
	 */
	public String parseDate(String date){
		String newDate = "";
		String[] splittedDate = date.split(" ");
		if(splittedDate.length > 1){
			newDate = splittedDate[0] + "T" + splittedDate[1] + "Z";
		}
		return newDate;
	}
	
	/**
	 * Builds the name from start_time by dropping dashes and colons, so a value shaped A-B-C D:E:F
	 * gives ABC_DEF plus the extension. An empty or missing start_time gives an empty name with no
	 * extension.
	 */
	public String getFileName() {
		String filename = "";
		try {
			String fullDate = this.getFileData().getString("start_time");
			if (fullDate.length() > 0){
				String format[] = fullDate.split(" ");
				if (format.length > 1) {
					String date = format[0];
					String time = format[1];

					String[] dateFormatted = date.split("-");
					String[] timeFormatted = time.split(":");
					int i;
					// The underscore is added only when the date part held at least one dash.
					if(dateFormatted.length > 1){
						for (i = 0; i < dateFormatted.length; i++){
							filename += dateFormatted[i];
						}
						filename += "_";
					}

					if (timeFormatted.length > 1) {
						for (i = 0; i < timeFormatted.length; i++){
							filename += timeFormatted[i];
						}
					}
				}

				// The extension follows the app's file type, not the subclass that writes the
				// file.
				filename += this.getSportApp().getFileType() == Workout.WorkoutType.WorkoutTypeGPX ? ".gpx" : ".tcx";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return filename;
	}

}
