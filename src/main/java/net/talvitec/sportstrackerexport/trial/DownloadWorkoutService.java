package net.talvitec.sportstrackerexport.trial;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import net.talvitec.sportstrackerexport.endomondo.Endomondo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles one intent at a time on a worker thread, so the blocking request is
 * allowed here.
 */
public class DownloadWorkoutService extends IntentService {

	public DownloadWorkoutService() {
		super("DownloadWorkoutService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		//Solo si las requests no esan canceladas, debo hacerlas
		if (!AppSingleton.getInstance().isRequestsCancelled()){
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String workoutUrl = (String)extras.get("url");
				//SportApp es el Object de cada deporte creado
				final SportApp sportApp = intent.getParcelableExtra("sportApp");
    			final Workout.WorkoutType fileType = sportApp.getFileType();
    			final String foldername = sportApp.getSportFolderName();
    			// Defaults to 0 when the extra is absent.
    			final int actualWorkoutCount = extras.getInt("iterator"); 
    			Endomondo.getWorkout(workoutUrl, new GetWorkoutListener() {
    				

    				@Override
    				public void onWorkoutRetrieved(JSONObject workout, boolean error) {
    					// Stays 0 when the workout has no points array, or could not be fetched.
    					int size = 0;
						try {
							//Obtengo el tamaño del workout con el array points
							if (!error) size = workout.getJSONArray("points").length();
						} catch (JSONException e) {
							e.printStackTrace();
						}
    					//Paso el tamaño y el actual paso a la activity para que actualice el progreso.
    					final Intent broadcastWorkout = new Intent();
						broadcastWorkout.setAction("net.talvitec.sportstrackerexport.NEW_WORKOUT");
						broadcastWorkout.putExtra("iterator", actualWorkoutCount);
						broadcastWorkout.putExtra("size", size);
						DownloadWorkoutService.this.sendBroadcast(broadcastWorkout);
						
						WorkoutUpdateListener updateListener = new WorkoutUpdateListener() {
							

							@Override
							public void onWorkoutUpdated(final int actualStep, final int totalSteps) {
								//Se mando un update.
								broadcastWorkout.setAction("net.talvitec.sportstrackerexport.STEP_UPDATE");
								broadcastWorkout.putExtra("iterator", actualWorkoutCount);
								broadcastWorkout.putExtra("actualStep", actualStep);
								broadcastWorkout.putExtra("totalSteps", totalSteps);
								DownloadWorkoutService.this.sendBroadcast(broadcastWorkout);
							}

							@Override
							public void onWorkoutEnded() {
								//Si el actual de los iterator es igual al tamaño, entonces la descarga es completa.
								if (actualWorkoutCount == sportApp.getWorkoutsIdsList().size()){
									//Avisa a la main activity que ya se finalizo la descarga.
									broadcastWorkout.setAction("net.talvitec.sportstrackerexport.WORKOUT_END");
									broadcastWorkout.putExtra("iterator", actualWorkoutCount);
									broadcastWorkout.putExtra("folderName", foldername);
									DownloadWorkoutService.this.sendBroadcast(broadcastWorkout);
								}
								
							}
						};
						// A workout that could not be fetched writes no file, but still ends the download if it is the last.
						if (error) {
							updateListener.onWorkoutEnded();
						} else {
							Workout.createWorkout(workout, fileType, foldername, sportApp, updateListener);
						}
    				}
    			});

			}
		}
	}
}
