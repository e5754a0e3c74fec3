package net.talvitec.sportstrackerexport.trial;

public interface WorkoutUpdateListener {
	/**
	 * i counts the points done so far, from 1 up to numberOfPoints.
	 */
	void onWorkoutUpdated(int i, int numberOfPoints);
	/**
	 * Sent after the write attempt, whether or not it succeeded.
	 */
	void onWorkoutEnded();
}
