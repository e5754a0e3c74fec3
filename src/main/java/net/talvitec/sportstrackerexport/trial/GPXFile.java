/*
 * Turns a workout's JSON into a GPX 1.1 document and writes it with the inherited writeFile.
 * createFile joins getHeader, which opens the gpx root with the sport app's directory name as
 * creator, to getBody, which adds the metadata time, the track name and one segment built by
 * getTrackPoints. The start date, sport name, point data and date formatting all come from
 * SportFile, and so does the listener that gets one progress call per point.
 */
package net.talvitec.sportstrackerexport.trial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPXFile extends SportFile {

	public GPXFile(JSONObject dataFile, String rootFolder, SportApp sport, WorkoutUpdateListener listener) {
		super(dataFile, rootFolder, sport, listener);
	}

	@Override
	public String getHeader() {
		String xmlVersion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		String gpxVersion = "<gpx version=\"1.1\" creator=\"" + getSportApp().getSportDirectoryName() + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n";
		return xmlVersion + gpxVersion;
	}
	
	private String getBody(){
		// The closing gpx tag here matches the root opened in getHeader, so the body is only
		// well-formed after that header.
		return "<metadata>\n<time>" + parseDate(getStartDate()) + "</time>\n</metadata>\n<trk>\n<name>" + getSportName() + "</name>\n<trkseg>\n" + getTrackPoints() + "</trkseg>\n</trk>\n</gpx>";
	}
	
	@Override
	public void createFile(){
		String gpxString = getHeader() + getBody();

		writeFile(gpxString);
	}
	
	/**
	 * GPX requires lat and lon, so a point without both gets no trkpt, but still counts in the
	 * progress calls. Altitude and time are read separately, so a bad field drops only its own
	 * element.
	 */
	private String getTrackPoints(){
		String trackPoints = "";
		JSONArray points = null;
		try {
			// A workout without a points array leaves points null, so the segment stays empty and
			// the listener gets no calls at all.
			points = getFileData().getJSONArray("points");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(points != null){
			for(int i = 0; i < points.length(); i++){
				try {
					JSONObject point = points.getJSONObject(i);
					String latitude = point.getString("lat");
					String longitude = point.getString("lng");
					if (latitude.length() > 0 && longitude.length() > 0){
						trackPoints += "<trkpt lat=\"" + latitude + "\" lon=\"" + longitude + "\">\n";
						try {
							String altitude = point.getString("alt");
							if (altitude.length() > 0) trackPoints += "<ele>" + altitude + "</ele>\n";
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							trackPoints += "<time>" + parseDate(point.getString("time")) + "</time>\n";
						} catch (JSONException e) {
							e.printStackTrace();
						}
						trackPoints += "</trkpt>\n";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getListener().onWorkoutUpdated(i + 1, points.length());
			}
		}
		return trackPoints;
	}

}
