package net.talvitec.sportstrackerexport.trial;

import java.util.ArrayList;

public interface WorkoutsListener {
	/**
	 * Delivers the workout list as strings, along with the kmlEnabled flag.
	 */
	void onRetreiveWorkoutsList(ArrayList<String> workoutsList, boolean kmlEnabled);
}
