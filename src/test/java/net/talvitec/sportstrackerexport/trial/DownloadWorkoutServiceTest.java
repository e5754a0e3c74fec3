/*
 * Drives DownloadWorkoutService for one workout by calling onHandleIntent on a created service,
 * with TestServer serving WorkoutTest.WORKOUT, and records every broadcast through the receiver
 * registered in start. Each test changes the server reply or the shared cancel flag before
 * handleLastWorkout, then checks the written file and the broadcasts.
 */
package net.talvitec.sportstrackerexport.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talvitec.sportstrackerexport.endomondo.Endomondo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadWorkoutServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestServer server;
	// Robolectric hands receivers the Intent object that was sent, which the service reuses: each
	// delivery is counted, and the Intent shows what was set last.
	private final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void start() throws Exception {
		server = new TestServer(WorkoutTest.WORKOUT);
		IntentFilter filter = new IntentFilter("net.talvitec.sportstrackerexport.NEW_WORKOUT");
		filter.addAction("net.talvitec.sportstrackerexport.STEP_UPDATE");
		filter.addAction("net.talvitec.sportstrackerexport.WORKOUT_END");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void stop() {
		server.stop();
		// AppSingleton outlives a test, so the cancel flag one test sets is cleared here before
		// the next.
		AppSingleton.getInstance().setRequestsCancelled(false);
	}

	/**
	 * Asks for workout 2 of a two-id list with iterator 2, the case the tests expect to end the
	 * download with WORKOUT_END; the returned path is where the TCX file for the fixture's
	 * start_time should land.
	 */
	private File handleLastWorkout() {
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");
		endomondo.setAuthToken("abc-123");
		endomondo.setFileType(Workout.WorkoutType.WorkoutTypeTCX);
		endomondo.setSportFolderName(folder.getRoot().getPath());
		endomondo.setWorkoutsIdsList(new ArrayList<String>(Arrays.asList("1", "2")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadWorkoutService.class)
				.putExtra("url", endomondo.getWorkoutURL("2")).putExtra("sportApp", endomondo).putExtra("iterator", 2);
		Robolectric.buildService(DownloadWorkoutService.class, intent).create().get().onHandleIntent(intent);
		// Broadcasts sent by the service wait on the main looper, and idling it delivers them
		// before the checks; without this, received would stay empty.
		shadowOf(Looper.getMainLooper()).idle();
		return new File(folder.getRoot(), "20200102_102030.tcx");
	}

	@Test
	public void lastWorkoutIsWrittenAndEndsTheDownload() {
		assertTrue(handleLastWorkout().isFile());
		// NEW_WORKOUT, a STEP_UPDATE for each of the three points, WORKOUT_END.
		assertEquals(5, received.size());
		Intent last = received.get(4);
		assertEquals("net.talvitec.sportstrackerexport.WORKOUT_END", last.getAction());
		assertEquals(folder.getRoot().getPath(), last.getStringExtra("folderName"));
	}

	@Test
	public void failedLastWorkoutWritesNothingAndStillEndsTheDownload() {
		// An empty reply holds no workout, so nothing is written, yet the end of the download must
		// still be broadcast.
		server.body = "";

		assertFalse(handleLastWorkout().exists());
		// NEW_WORKOUT with size 0, then WORKOUT_END.
		assertEquals(2, received.size());
		assertEquals("net.talvitec.sportstrackerexport.WORKOUT_END", received.get(1).getAction());
	}

	@Test
	public void cancelledRequestsWriteAndSendNothing() {
		AppSingleton.getInstance().setRequestsCancelled(true);

		assertFalse(handleLastWorkout().exists());
		assertEquals(0, received.size());
	}
}
