/*
 * Checks the Endomondo client against TestServer: each test sets server.body to the reply it
 * wants, makes the call, then checks what the client kept and the path and query the server
 * recorded. The server is made before and stopped after every test because it binds the fixed port
 * of the endomondo.url property. The list and workout checks read the answers right after the
 * call, so they rely on those callbacks having run by the time the call returns; only login is
 * waited for.
 */
package net.talvitec.sportstrackerexport.endomondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Parcel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.talvitec.sportstrackerexport.trial.TestServer;
import net.talvitec.sportstrackerexport.trial.Workout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndomondoTest {

	private TestServer server;
	private final Endomondo endomondo = new Endomondo("runner@example.com", "s3cret");
	private final List<Object> answers = new ArrayList<Object>();

	@Before
	public void startServer() throws Exception {
		server = new TestServer("");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The queue holds the one login answer; if none comes within ten seconds poll gives null, and
	 * unboxing that to boolean throws, so a missing callback fails the test instead of passing as
	 * false.
	 */
	private boolean login(String answer) throws Exception {
		server.body = answer;
		final BlockingQueue<Boolean> results = new ArrayBlockingQueue<Boolean>(1);
		endomondo.login(results::add);
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void loginKeepsDisplayNameAndTokenOrReportsFalse() throws Exception {
		// From the OK reply's key=value lines the client must keep authToken and displayName,
		// while the later AUTH_FAILED reply must give false.
		assertTrue(login("OK\nauthToken=abc-123\nmeasure=METRIC\ndisplayName=Anna Runner\n"));
		assertEquals("Anna Runner", endomondo.getUser());
		assertEquals("abc-123", endomondo.getAuthToken());
		assertEquals("/mobile/auth", server.path);
		assertTrue(server.query.contains("email=runner@example.com"));
		assertTrue(server.query.contains("password=s3cret"));

		assertFalse(login("AUTH_FAILED\n"));
	}

	@Test
	public void workoutsListKeepsIdsAndFileTypeOrReportsError() {
		// Both calls share one callback shape, so answers records them in order: the error object
		// yields a null list with error true, and the data array yields its ids in order with
		// error false.
		server.body = "{\"error\":{\"type\":\"AUTH_FAILED\"}}";
		endomondo.getWorkoutsList(5, Workout.WorkoutType.WorkoutTypeGPX, (list, error) -> answers.add(list + " " + error));
		server.body = "{\"data\":[{\"id\":\"101\"},{\"id\":\"102\"}]}";
		endomondo.getWorkoutsList(5, Workout.WorkoutType.WorkoutTypeGPX, (list, error) -> answers.add(list + " " + error));

		assertEquals("[null true, [101, 102] false]", answers.toString());
		assertEquals(Arrays.asList("101", "102"), endomondo.getWorkoutsIdsList());
		assertEquals(Workout.WorkoutType.WorkoutTypeGPX, endomondo.getFileType());
		assertEquals("/mobile/api/workout/list", server.path);
		assertTrue(server.query.contains("maxResults=5"));
	}

	@Test
	public void getWorkoutHandsOnTheWorkoutOrReportsError() {
		server.body = "{\"id\":\"101\",\"points\":[]}";
		// getWorkout is static and takes only the URL from getWorkoutURL, which must carry the id
		// as workoutId; an empty object reply must give a null workout with error true.
		Endomondo.getWorkout(endomondo.getWorkoutURL("101"), (workout, error) -> answers.add(workout.optString("id") + " " + error));
		assertEquals("/mobile/api/workout/get", server.path);
		assertTrue(server.query.contains("workoutId=101"));
		server.body = "{}";
		Endomondo.getWorkout(endomondo.getWorkoutURL("999"), (workout, error) -> answers.add(workout + " " + error));

		assertEquals("[101 false, null true]", answers.toString());
	}

	private static Endomondo roundTrip(Endomondo endomondo) {
		Parcel parcel = Parcel.obtain();
		endomondo.writeToParcel(parcel, 0);
		// The parcel must be rewound to position zero before reading, or createFromParcel would
		// start after the written data.
		parcel.setDataPosition(0);
		Endomondo copy = Endomondo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void parcelKeepsEveryWrittenFieldAndANullFileType() {
		assertNull(roundTrip(endomondo).getFileType());

		endomondo.setUser("Runner");
		endomondo.setAuthToken("token");
		endomondo.setSportFolderName("/sdcard/folder");
		endomondo.setFileType(Workout.WorkoutType.WorkoutTypeTCX);
		endomondo.setWorkoutsIdsList(new ArrayList<String>(Arrays.asList("1", "2")));
		Endomondo copy = roundTrip(endomondo);

		assertEquals("runner@example.com", copy.getUsername());
		assertEquals("s3cret", copy.getPassword());
		assertEquals("Runner", copy.getUser());
		assertEquals("token", copy.getAuthToken());
		assertEquals("/sdcard/folder", copy.getSportFolderName());
		assertEquals(Workout.WorkoutType.WorkoutTypeTCX, copy.getFileType());
		assertEquals(Arrays.asList("1", "2"), copy.getWorkoutsIdsList());
	}

	@Test
	public void createBaseDirMakesAndKeepsTheExportFolderOnlyOnMountedStorage() {
		endomondo.setFileType(Workout.WorkoutType.WorkoutTypeGPX);
		// With storage removed, createBaseDir must answer false and leave the folder name unset;
		// once mounted it builds the folder from the file type in lower case and the email, and a
		// second call on the existing folder still answers true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(endomondo.createBaseDir());
		assertNull(endomondo.getSportFolderName());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(endomondo.createBaseDir());
		File expected = new File(Environment.getExternalStorageDirectory(), "Sports Tracker Export/endomondo/gpx/runner@example.com");
		assertEquals(expected.getPath(), endomondo.getSportFolderName());
		assertTrue(expected.isDirectory());
		assertTrue(endomondo.createBaseDir());
	}
}
