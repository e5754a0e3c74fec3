package net.talvitec.sportstrackerexport.trial;

import org.json.JSONObject;

public class Workout {
	
	/**
	 * Writes the file synchronously on the calling thread. The file name's extension comes from
	 * sport.getFileType(), not from fileType.
	 */
	public static void createWorkout(JSONObject data, WorkoutType fileType, String rootFoler, SportApp sport, WorkoutUpdateListener listener){
		SportFile workoutFile = null;
		switch (fileType) {
			case WorkoutTypeGPX:
				workoutFile = new GPXFile(data, rootFoler, sport, listener);
				break;
			case WorkoutTypeTCX:
				workoutFile = new TCXFile(data, rootFoler, sport, listener);
				break;
		}
		
		workoutFile.createFile();
	}
	
	public static enum WorkoutType{
		WorkoutTypeGPX, WorkoutTypeTCX
	}
}
