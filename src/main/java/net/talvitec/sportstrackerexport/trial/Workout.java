/*
 * Factory entry point: it picks GPXFile or TCXFile from the requested type, passes on the same
 * data, folder, app and listener, and writes the file at once through createFile.
 */
package net.talvitec.sportstrackerexport.trial;

import org.json.JSONObject;

public class Workout {
	
	public static void createWorkout(JSONObject data, WorkoutType fileType, String rootFolder, SportApp sport, WorkoutUpdateListener listener){
		SportFile workoutFile = null;
		switch (fileType) {
			case WorkoutTypeGPX:
				workoutFile = new GPXFile(data, rootFolder, sport, listener);
				break;
			case WorkoutTypeTCX:
				workoutFile = new TCXFile(data, rootFolder, sport, listener);
				break;
		}
		
		workoutFile.createFile();
	}
	
	public static enum WorkoutType{
		WorkoutTypeGPX, WorkoutTypeTCX
	}
}
