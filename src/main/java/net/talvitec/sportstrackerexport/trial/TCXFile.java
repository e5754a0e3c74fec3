/*
 * Writes a workout as a Training Center XML document. The header gives the XML declaration and the
 * opening root element. The body adds one Activity holding one Lap with totals, calories and a
 * Track of Trackpoints, then closes the root. createFile joins both parts and passes the text to
 * writeFile, so every progress call from getTracks comes before onWorkoutEnded.
 */
package net.talvitec.sportstrackerexport.trial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCXFile extends SportFile {

	public TCXFile(JSONObject dataFile, String rootFolder, SportApp sport, WorkoutUpdateListener listener) {
		super(dataFile, rootFolder, sport, listener);
	}

	@Override
	public String getHeader() {
		String xmlVersion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		String tcxVersion = "<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\">\n";
		return xmlVersion + tcxVersion;
	}
	
	private String getBody(){
		// Id and the Lap StartTime both take the converted start_time.
		return "<Activities>\n<Activity Sport=\"" + getSportName() + "\">\n<Id>" + parseDate(getStartDate()) + "</Id>\n<Lap StartTime=\"" + parseDate(getStartDate()) +"\">\n<TotalTimeSeconds>" + getWorkoutTotalTimeSeconds() + "</TotalTimeSeconds><DistanceMeters>" + getTotalDistanceMeters() + "</DistanceMeters>\n<Calories>" + getCalories() + "</Calories>\n<Intensity>Active</Intensity>\n<TriggerMethod>Manual</TriggerMethod>\n" + getTracks() + "</Lap>\n</Activity>\n</Activities>\n</TrainingCenterDatabase>";
	}
	
	@Override
	public void createFile(){
        String tcxString = getHeader() + getBody();

		writeFile(tcxString);
	}
	
	private String getWorkoutTotalTimeSeconds(){
		String workoutTotalTime = "";
		try {
			// Duration is copied as text; if it is missing, the element is left empty.
			workoutTotalTime = getFileData().getString("duration");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return workoutTotalTime;
	}
	
	private String getTotalDistanceMeters(){
		// -1 marks a missing or unreadable distance. The value is in kilometres, so 1.5 gives
		// "1500.0", and the fallback is "0.0".
		double distanceKm = -1;
		try {
			distanceKm = getFileData().getDouble("distance");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String totalDistanceMeters;
		if(distanceKm >= 0){
			totalDistanceMeters = String.valueOf(distanceKm * 1000);
		} else {
			totalDistanceMeters = "0.0";
		}
		return totalDistanceMeters;
	}
	
	private String getCalories(){
		// Stays "0" if calories is missing.
		String calories = "0";
		try {
			calories = getFileData().getString("calories");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return calories;
	}
	
	/**
	 * Returns an empty string when points is missing or empty, so no Track element is written and
	 * the listener gets no progress calls.
	 */
	private String getTracks(){
		String tracks = "";
		JSONArray points = null;
		try {
			points = getFileData().getJSONArray("points");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(points != null && points.length() > 0){
			tracks += "<Track>\n";
			for(int i = 0; i < points.length(); i++){
				tracks += "<Trackpoint>\n";
				// Time, position and altitude are read in separate try blocks, so a point lacking
				// one field still gets the others.
				try {
					String date = points.getJSONObject(i).getString("time");
					tracks += "<Time>" + parseDate(date) + "</Time>\n";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					String latitude = points.getJSONObject(i).getString("lat");
					String longitude = points.getJSONObject(i).getString("lng");
					// Position is written only when both coordinates are non-empty.
					if (latitude.length() > 0 && longitude.length() > 0){
						tracks += "<Position>\n";
						tracks += "<LatitudeDegrees>" + latitude + "</LatitudeDegrees>\n";
						tracks += "<LongitudeDegrees>" + longitude + "</LongitudeDegrees>\n";
						tracks += "</Position>\n";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					String altitude = points.getJSONObject(i).getString("alt");
					if (altitude.length() > 0) tracks += "<AltitudeMeters>" + altitude + "</AltitudeMeters>\n";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tracks += "</Trackpoint>\n";
				// Reports progress after each point, from (1, n) up to (n, n).
				getListener().onWorkoutUpdated(i + 1, points.length());
			}
			tracks += "</Track>\n";
		}
		return tracks;
	}

}
