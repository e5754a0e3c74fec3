package net.talvitec.sportstrackerexport.trial;

public interface WorkoutUpdateListener {
	/**
	 * actualStep counts the points done so far, from 1 up to totalSteps.
	 */
	void onWorkoutUpdated(int actualStep, int totalSteps);
	/**
	 * Sent after the write attempt, whether or not it succeeded.
	 */
	void onWorkoutEnded();
}
