/*
 * An abstract base for a sports-service account: it holds the credentials, auth token, display
 * name, fetched workout IDs, export format and output folder. Subclasses supply the service's
 * URLs, login and workout listing. The Parcel constructor restores the fields in a fixed order
 * that a subclass's writeToParcel must mirror. createBaseDir turns the account and format into a
 * folder on external storage and records it as the sport folder.
 */
package net.talvitec.sportstrackerexport.trial;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public abstract class SportApp implements Parcelable{

	private String username;
	private String password;
	private String authToken;
	private String user;
	private ArrayList<String> workoutsIdsList;
	private String sportFolderName;
	private Workout.WorkoutType fileType;
	private static String ROOT_FOLDER_NAME = "Sports Tracker Export";

	
	public SportApp(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	public SportApp(Parcel in){
		setUsername(in.readString());
		setPassword(in.readString());
		setUser(in.readString());
		setAuthToken(in.readString());
		setSportFolderName(in.readString());
		try{
			// valueOf throws on an empty or unknown name, and that case is read as no file type.
			setFileType(Workout.WorkoutType.valueOf(in.readString()));
		} catch(IllegalArgumentException e){
			setFileType(null);
		}
		 // The list is read last, after the six strings, to match the write order.
		 setWorkoutsIdsList((ArrayList<String>) in.readSerializable());
	
   }
	
	/**
	 * Builds <external storage>/Sports Tracker Export/<sport directory>/<gpx or tcx>/<username>;
	 * for example, endomondo with TCX and user u1 gives .../Sports Tracker
	 * Export/endomondo/tcx/u1. The file type must be set beforehand, since a switch on a null enum
	 * throws. Returns true when the folder already exists or mkdirs creates it, and stores the
	 * path only in that case; storage that is not mounted, or a failed mkdirs, returns false.
	 */
	public boolean createBaseDir(){
        boolean success = false;
    	if (isExternalStorageWritable()){
    		String dataType="";
    		switch (getFileType()) {
			case WorkoutTypeGPX:
				dataType = "gpx";
				break;
			case WorkoutTypeTCX:
				dataType = "tcx";
				break;
			default:
				break;
			}
    		//Make root folder
    		String folderName = Environment.getExternalStorageDirectory()+"/"+ROOT_FOLDER_NAME+"/"+getSportDirectoryName()+"/"+dataType+"/"+username;
    		File folder = new File(folderName);
    		success = true;
    		if (!folder.exists()){
    			success = folder.mkdirs();
    		}
    		if (success){
    			setSportFolderName(folderName);
    		}
    	}
    	return success;
	}
	
	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/*
	 * Getters and Setters
	 */

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}
	
	//ABSTRACT METHODS
	
	public abstract String getWorkoutURL(String workoutId);
	
	public abstract String getBaseURL();
	
	public abstract String getSportDirectoryName();
	
	public abstract void login(SportAppListener loginResult);
	
	public abstract void getWorkoutsList(int maxWorkouts, final Workout.WorkoutType fileType, final WorkoutsListener listener);

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public ArrayList<String> getWorkoutsIdsList() {
		return workoutsIdsList;
	}

	public void setWorkoutsIdsList(ArrayList<String> workoutsList) {
		this.workoutsIdsList = workoutsList;
	}

	public String getSportFolderName() {
		return sportFolderName;
	}

	public void setSportFolderName(String sportFolderName) {
		this.sportFolderName = sportFolderName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Workout.WorkoutType getFileType() {
		return fileType;
	}

	public void setFileType(Workout.WorkoutType fileType) {
		this.fileType = fileType;
	}

}
