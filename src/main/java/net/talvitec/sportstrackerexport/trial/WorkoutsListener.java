package net.talvitec.sportstrackerexport.trial;

import java.util.ArrayList;

public interface WorkoutsListener {
	/**
	 * Delivers the workout list as strings, along with the error flag.
	 */
	void onRetreiveWorkoutsList(ArrayList<String> workoutsList, boolean error);
}
