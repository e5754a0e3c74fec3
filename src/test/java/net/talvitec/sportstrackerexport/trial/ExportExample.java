/*
 * Runs every step on the test thread and waits where the app would be called back. Login is
 * awaited on a queue, the listing's ids are read right after getWorkoutsList returns, and each id
 * becomes one startCommand on a single service controller. The receiver's only state is the ended
 * flag, which the wait loop polls while idling the main looper. Once the loop stops, the folder's
 * files are zipped to the path in the zip property.
 */
package net.talvitec.sportstrackerexport.trial;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.talvitec.sportstrackerexport.endomondo.Endomondo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The whole export as the app runs it, with Robolectric as the device: log in, list the workouts,
 * make the folder, hand each workout to DownloadWorkoutService, wait for the end and zip the files.
 * Not one of the tests; start the stand-in server first (see README), then run
 *
 * mvn -B test -Dtest=ExportExample -Dendomondo.url=http://localhost:8089/mobile/
 *     -Demail=runner@example.com -Dpassword=secret -Dtype=GPX -Dzip=target/workouts.zip
 */
@RunWith(RobolectricTestRunner.class)
public class ExportExample {

	/**
	 * Set by the receiver, which runs on the test thread whenever the wait loop idles the main
	 * looper.
	 */
	private boolean ended;

	@Test
	public void export() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		final Endomondo endomondo = new Endomondo(System.getProperty("email"), System.getProperty("password"));

		final BlockingQueue<Boolean> login = new ArrayBlockingQueue<Boolean>(1);
		endomondo.login(login::add);
		// Boolean.TRUE.equals treats a timeout, where poll gives null, as a refusal instead of
		// throwing on unboxing.
		if (!Boolean.TRUE.equals(login.poll(30, TimeUnit.SECONDS))) {
			System.out.println("Login refused for " + endomondo.getUsername());
			return;
		}
		System.out.println("Logged in as " + endomondo.getUser());

		// The type property, GPX by default, is appended to the WorkoutType prefix to name the
		// enum constant, so TCX works too and any other value makes valueOf throw.
		Workout.WorkoutType type = Workout.WorkoutType.valueOf("WorkoutType" + System.getProperty("type", "GPX"));
		endomondo.getWorkoutsList(Integer.getInteger("max", 100), type, (workouts, error) -> System.out.println("Workouts: " + workouts + (error ? " (error)" : "")));
		ArrayList<String> ids = endomondo.getWorkoutsIdsList();
		// No ids were kept from the listing, so there is nothing to download.
		if (ids == null) {
			return;
		}
		System.out.println("Export folder made: " + endomondo.createBaseDir() + ", " + endomondo.getSportFolderName());

		IntentFilter filter = new IntentFilter("net.talvitec.sportstrackerexport.NEW_WORKOUT");
		filter.addAction("net.talvitec.sportstrackerexport.STEP_UPDATE");
		filter.addAction("net.talvitec.sportstrackerexport.WORKOUT_END");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				System.out.println("Received " + intent.getAction() + ", workout " + intent.getIntExtra("iterator", 0));
				ended |= "net.talvitec.sportstrackerexport.WORKOUT_END".equals(intent.getAction());
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);

		ServiceController<DownloadWorkoutService> service = Robolectric.buildService(DownloadWorkoutService.class).create();
		// iterator counts from one, so the last id carries ids.size(), the value
		// DownloadWorkoutServiceTest uses for the end of the download; i also serves as the start
		// id.
		for (int i = 1; i <= ids.size(); i++) {
			Intent intent = new Intent(context, DownloadWorkoutService.class);
			intent.putExtra("url", endomondo.getWorkoutURL(ids.get(i - 1)));
			intent.putExtra("sportApp", endomondo);
			intent.putExtra("iterator", i);
			service.withIntent(intent).startCommand(0, i);
		}
		long deadline = System.currentTimeMillis() + 60000;
		// An empty list starts no service and so never sends WORKOUT_END; this condition skips the
		// wait instead of spending the whole minute.
		while (!ended && !ids.isEmpty() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println(ended ? "Download ended" : "Download did not end");

		File[] files = new File(endomondo.getSportFolderName()).listFiles();
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getPath();
		}
		final String zip = System.getProperty("zip", "target/workouts.zip");
		new GenerateZipFile(paths, zip).zip(zipped -> System.out.println("Zipped " + paths.length + " files: " + zipped + ", " + zip));
	}
}
