/*
 * Talks to the Endomondo mobile API: it builds query-string URLs, sends them through Requests and
 * reports results to listener callbacks. login must run first, because it stores the auth token
 * that getBasicParameters puts into every later URL. getWorkoutsList fills the inherited workout
 * ID list and file type. Callers then build per-workout URLs with getWorkoutURL and fetch them
 * with the static getWorkout. As a Parcelable, the object carries these values between components,
 * and writeToParcel must keep the field order that SportApp's Parcel constructor reads.
 */
package net.talvitec.sportstrackerexport.endomondo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.talvitec.sportstrackerexport.trial.GetWorkoutListener;
import net.talvitec.sportstrackerexport.trial.RequestListener;
import net.talvitec.sportstrackerexport.trial.Requests;
import net.talvitec.sportstrackerexport.trial.SportApp;
import net.talvitec.sportstrackerexport.trial.SportAppListener;
import net.talvitec.sportstrackerexport.trial.Workout;
import net.talvitec.sportstrackerexport.trial.WorkoutsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Endomondo extends SportApp implements Parcelable{

	/**
	 * The property is read once, when the class loads, so every endpoint derived below is fixed
	 * from then on and setting it later has no effect.
	 */
	private static final String ENDOMONDO_BASE_URL = System.getProperty("endomondo.url", "https://api.mobile.endomondo.com/mobile/");
	private static final String ENDOMONDO_AUTH_URL = ENDOMONDO_BASE_URL + "auth";
	private static final String ENDOMONDO_WORKOUTS_LIST_URL = ENDOMONDO_BASE_URL + "api/workout/list";
	private static final String SUCCESS_LOGIN_PREFIX = "OK";
	private static final String ROOT_WORKOUTS_NAME = "data";
	private static final String ENDOMONDO_GET_WORKOUT = ENDOMONDO_BASE_URL + "api/workout/get";
	private static final String SPORT_DIRECTORY_NAME = "endomondo";
	
	private static final String OS_TYPE = "Android";
	private static final String OS_MODEL = "M";
	private static final String OS_VERSION = "2.2";
	public static final int NOTIFICATION_PROGRESS_ID = 1;
	public static final int NOTIFICATION_PROGRESS_ENDED = 2;
	private boolean requestsAreCancelled;
	/**
	 * Static, so all instances share it, and each call to the username/password constructor resets
	 * it to false.
	 */
	public static boolean notificationCancelled;
    private ArrayList<JSONObject> workouts;

    
    /**
     * Android uses this to rebuild an Endomondo from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Endomondo> CREATOR = new Creator<Endomondo>() {
 		 
 		@Override
 		public Endomondo createFromParcel(Parcel source) {
 			return new Endomondo(source);
 		}
 
 		@Override
 		public Endomondo[] newArray(int size) {
 			return new Endomondo[size];
 		}
 	};
	
	public Endomondo(String username, String password) {
		super(username, password);
		workouts = new ArrayList<JSONObject>();
		setRequestsAreCancelled(false);
		notificationCancelled = false;
	}
	
	/**
	 * SportApp restores the parcelled fields, but workouts is not in the parcel and stays null on
	 * an instance made here.
	 */
	public Endomondo(Parcel in){
		super(in);
	}
	
	@Override
	public void login(final SportAppListener loginResult){
		// performRequest blocks, so the login runs on its own thread, and loginResult is called on
		// that thread rather than the caller's.
		Thread loginThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Requests.performRequest(Requests.RequestMethod.RequestMethodGET, getLoginURL(), new RequestListener() {
					
					@Override
					public void onComplete(String response) {
						// Sign-in counts as successful only when the body begins with "OK", and a
						// failed request yields an empty body, which goes to the else branch.
						if(response.startsWith(SUCCESS_LOGIN_PREFIX)){
	                		//La respuesta trae los datos del usuario, uno por linea
	                		setUser(getUserNameFromResponse(response));
	                		setAuthToken(getTokenFromResponse(response));
	                		
	                		
	                		loginResult.onLoginResult(true);
	                	}else{
	                		loginResult.onLoginResult(false);
	                	}
					}
				});
			}
		});
		loginThread.start();
    }

	@Override
	public void getWorkoutsList(final int maxWorkouts, final Workout.WorkoutType fileType, final WorkoutsListener listener) {
		// Unlike login, this starts no thread, so the calling thread blocks until the listener has
		// run.
		Requests.performRequest(Requests.RequestMethod.RequestMethodGET, getWorkoutsListURL(maxWorkouts), new RequestListener() {
			
			@Override
			public void onComplete(String response) {
				ArrayList<String> workoutsList = new ArrayList<String>();
				// Requests passes an empty string, not null, when the call fails; that string
				// fails to parse and reaches the JSONException branch.
				if(response != null) {
					JSONObject jObject;
					try {
						jObject = new JSONObject(response);
                        JSONArray workouts = jObject.getJSONArray(ROOT_WORKOUTS_NAME);
						for (int i=0; i < workouts.length(); i++)
						{
							JSONObject currentWorkout = workouts.getJSONObject(i);
							String currentWorkoutId = currentWorkout.getString("id");
							workoutsList.add(currentWorkoutId);
						}
                        // The IDs and file type are stored before the listener runs, so the
                        // listener can read them back or parcel this object.
                        setWorkoutsIdsList(workoutsList);
                        setFileType(fileType);
                        listener.onRetreiveWorkoutsList(getWorkoutsIdsList(), false);
					} catch (JSONException e) {
						e.printStackTrace();
						// This reports whatever list was stored earlier, which is null if no list
						// was ever loaded.
						listener.onRetreiveWorkoutsList(getWorkoutsIdsList(), true);
					}
					
                } else {
                	listener.onRetreiveWorkoutsList(getWorkoutsIdsList(), true);
                }
			}
		});
	}
	
	public static String getOstype(){
		return OS_TYPE;
	}
	
	public static String getModel(){
		return OS_MODEL;
	}
	
	public static String getOsversion(){
		return OS_VERSION;
	}

	private String getLoginURL(){
		return ENDOMONDO_AUTH_URL + appendParams(getLoginParameters());
	}
	
	public boolean isRequestsAreCancelled() {
		return requestsAreCancelled;
	}

	public void setRequestsAreCancelled(boolean requestsAreCancelled) {
		this.requestsAreCancelled = requestsAreCancelled;
	}

	public boolean isNotificationCancelled() {
		return notificationCancelled;
	}

	private String getWorkoutsListURL(int maxWorkouts){
        Map<String,String> parameters = getBasicParameters();
		parameters.put("maxResults", String.valueOf(maxWorkouts));
		return ENDOMONDO_WORKOUTS_LIST_URL + appendParams(parameters);
	}
	
	public String getWorkoutURL(String workoutId){
		Map<String,String> parameters = getBasicParameters();
		parameters = addWorkoutFieldsParameters(parameters);
		parameters.put("workoutId", workoutId);
		return ENDOMONDO_GET_WORKOUT + appendParams(parameters);
	}
	
	@Override
	public String getSportDirectoryName() {
		return SPORT_DIRECTORY_NAME;
	}

	/**
	 * Each call returns a new mutable map, which callers extend with their own keys; the anonymous
	 * subclass holds a reference to this Endomondo.
	 */
	public Map<String, String> getBasicParameters() {
		return new HashMap<String, String>() {
			{
				put("authToken", getAuthToken());
				put("language", "EN");
				
			}
		};
	}
	
	private Map<String, String> addWorkoutFieldsParameters(Map<String, String> input){
		 input.put("fields","device,simple,basic,points,interval,motivation,hr_zones,weather,polyline_encoded_small,lcp_count,tagged_users,pictures,feed");
		return input;
	}

	/**
	 * UUID.randomUUID runs on every call, so each login sends a different deviceId.
	 */
	public Map<String, String> getLoginParameters() {
		return new HashMap<String, String>() {
			{
				put("email", getUsername());
				put("password", getPassword());
				put("country","US" );
				put("deviceId", UUID.randomUUID().toString());
				put("os", getOstype());
				put("appVersion", "7.1");
				put("appVariant", "M-Pro");
				put("osVersion", getOsversion());
				put("model", getModel());
				put("v", "2.4");
				put("action", "PAIR");
			}
		};
	}
	
	private String getTokenFromResponse(String response){
		// Takes the text after "authToken=" up to the next "measure" and removes newlines:
		// "OK\nauthToken=abc\nmeasure=x\n" gives "abc\n", then "abc".
		return response.split("authToken=")[1].split("measure")[0].replace("\n", "");
	}
	
	private String getUserNameFromResponse(String response){
		return response.split("displayName=")[1].split("measure")[0].replace("\n", "");
	}
	
	/**
	 * Keys are added as they are and values URL-encoded, with each pair followed by "&" before the
	 * last character is cut. {language=EN} gives "?language=EN&", then "?language=EN", and an
	 * empty map leaves "" once the lone "?" is cut. HashMap iteration order sets the order of the
	 * parameters.
	 */
	private String appendParams(Map<String, String> parameters){
		String newParameters = "?";
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			newParameters += entry.getKey() + "=" + encodeValue(entry.getValue()) + "&";
		}
		return removeLastChar(newParameters);
	}
	
	private String encodeValue(String value){
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	private String removeLastChar(String input){
		return input.substring(0, input.length()-1);
	}
	
	@Override
	public String getBaseURL() {
		return ENDOMONDO_BASE_URL;
	}
	
	public void setWorkouts(ArrayList<JSONObject> workouts) {
		this.workouts = workouts;
	}

	public ArrayList<JSONObject> getWorkouts() {
		return workouts;
	}
	
	/**
	 * Static, since it uses no instance state, and the caller passes a complete URL. An empty JSON
	 * object or a body that will not parse is reported as an error with a null workout.
	 */
	public static void getWorkout(String workoutUrl, final GetWorkoutListener listener) {
		Requests.performRequest(Requests.RequestMethod.RequestMethodGET, workoutUrl, new RequestListener() {

			@Override
			public void onComplete(String response) {
				JSONObject workoutJson;
				try {
					workoutJson = new JSONObject(response);
					if (workoutJson.length()>0) {
						listener.onWorkoutRetrieved(workoutJson, false);
					} else {
						listener.onWorkoutRetrieved(null, true);
					}
				} catch (JSONException e) {
					listener.onWorkoutRetrieved(null, true);
				}
			}
		});
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getUsername());
		dest.writeString(getPassword());
		dest.writeString(getUser());
		dest.writeString(getAuthToken());
		dest.writeString(getSportFolderName());
		// Must match the read order in SportApp(Parcel). A null file type is written as "", which
		// valueOf rejects on reading, so it comes back as null.
		dest.writeString(getFileType() != null? getFileType().name():"");
		dest.writeSerializable(getWorkoutsIdsList());
	}

}
