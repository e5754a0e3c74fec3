/*
 * Callback for a fetched workout: the JSON, or null with error set.
 */
package net.talvitec.sportstrackerexport.trial;

import org.json.JSONObject;

public interface GetWorkoutListener {
	public void onWorkoutRetrieved(JSONObject workout, boolean error);
}
