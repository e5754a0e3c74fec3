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

import net.talvitec.sportstrackerexport.trial.GetWorkoutListener;
import net.talvitec.sportstrackerexport.trial.SportAppListener;
import net.talvitec.sportstrackerexport.trial.TestServer;
import net.talvitec.sportstrackerexport.trial.Workout;
import net.talvitec.sportstrackerexport.trial.WorkoutsListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndomondoTest {

	private TestServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static boolean login(Endomondo endomondo) throws Exception {
		final BlockingQueue<Boolean> results = new ArrayBlockingQueue<Boolean>(1);
		endomondo.login(new SportAppListener() {
			@Override
			public void onLoginResult(Boolean result) {
				results.add(result);
			}
		});
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void loginKeepsDisplayNameAndToken() throws Exception {
		server = new TestServer("OK\nauthToken=abc-123\nmeasure=METRIC\ndisplayName=Anna Runner\n");
		Endomondo endomondo = new Endomondo("runner@example.com", "s3cret");

		assertTrue(login(endomondo));
		assertEquals("Anna Runner", endomondo.getUser());
		assertEquals("abc-123", endomondo.getAuthToken());
		assertEquals("/mobile/auth", server.path);
		assertTrue(server.query.contains("email=runner@example.com"));
		assertTrue(server.query.contains("password=s3cret"));
	}

	@Test
	public void loginRefusedReportsFalse() throws Exception {
		server = new TestServer("AUTH_FAILED\n");
		Endomondo endomondo = new Endomondo("runner@example.com", "wrong");

		assertFalse(login(endomondo));
		assertNull(endomondo.getAuthToken());
	}

	private final List<Object> answers = new ArrayList<Object>();

	private void getWorkoutsList(Endomondo endomondo) {
		endomondo.getWorkoutsList(5, Workout.WorkoutType.WorkoutTypeGPX, new WorkoutsListener() {
			@Override
			public void onRetreiveWorkoutsList(ArrayList<String> workoutsList, boolean kmlEnabled) {
				answers.add(workoutsList);
				answers.add(kmlEnabled);
			}
		});
	}

	@Test
	public void workoutsListKeepsIdsAndFileType() throws Exception {
		server = new TestServer("{\"data\":[{\"id\":\"101\"},{\"id\":\"102\"}]}");
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");
		endomondo.setAuthToken("abc-123");

		getWorkoutsList(endomondo);

		assertEquals("[[101, 102], false]", answers.toString());
		assertEquals(Arrays.asList("101", "102"), endomondo.getWorkoutsIdsList());
		assertEquals(Workout.WorkoutType.WorkoutTypeGPX, endomondo.getFileType());
		assertEquals("/mobile/api/workout/list", server.path);
		assertTrue(server.query.contains("maxResults=5"));
		assertTrue(server.query.contains("authToken=abc-123"));
	}

	@Test
	public void workoutsListWithoutDataReportsError() throws Exception {
		server = new TestServer("{\"error\":{\"type\":\"AUTH_FAILED\"}}");
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");

		getWorkoutsList(endomondo);

		assertEquals("[null, true]", answers.toString());
		assertNull(endomondo.getFileType());
	}

	private void getWorkout(String workoutId) {
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");
		endomondo.setAuthToken("abc-123");
		Endomondo.getWorkout(endomondo.getWorkoutURL(workoutId), new GetWorkoutListener() {
			@Override
			public void onWorkoutRetrieved(JSONObject workout, boolean error) {
				answers.add(workout == null ? null : workout.optString("id"));
				answers.add(error);
			}
		});
	}

	@Test
	public void getWorkoutHandsOnTheWorkout() throws Exception {
		server = new TestServer("{\"id\":\"101\",\"points\":[]}");

		getWorkout("101");

		assertEquals("[101, false]", answers.toString());
		assertEquals("/mobile/api/workout/get", server.path);
		assertTrue(server.query.contains("workoutId=101"));
	}

	@Test
	public void getWorkoutEmptyAnswerIsAnError() throws Exception {
		server = new TestServer("{}");

		getWorkout("999");

		assertEquals("[null, true]", answers.toString());
	}

	private static Endomondo roundTrip(Endomondo endomondo) {
		Parcel parcel = Parcel.obtain();
		endomondo.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Endomondo copy = Endomondo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void parcelKeepsEveryWrittenField() {
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");
		endomondo.setUser("Runner");
		endomondo.setAuthToken("token");
		endomondo.setSportFolderName("/sdcard/folder");
		endomondo.setFileType(Workout.WorkoutType.WorkoutTypeTCX);
		endomondo.setWorkoutsIdsList(new ArrayList<String>(Arrays.asList("1", "2")));

		Endomondo copy = roundTrip(endomondo);

		assertEquals("runner@example.com", copy.getUsername());
		assertEquals("secret", copy.getPassword());
		assertEquals("Runner", copy.getUser());
		assertEquals("token", copy.getAuthToken());
		assertEquals("/sdcard/folder", copy.getSportFolderName());
		assertEquals(Workout.WorkoutType.WorkoutTypeTCX, copy.getFileType());
		assertEquals(Arrays.asList("1", "2"), copy.getWorkoutsIdsList());
	}

	@Test
	public void parcelKeepsNullFileTypeNull() {
		assertNull(roundTrip(new Endomondo("runner@example.com", "secret")).getFileType());
	}

	@Test
	public void createBaseDirMakesAndKeepsTheExportFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");
		endomondo.setFileType(Workout.WorkoutType.WorkoutTypeGPX);

		assertTrue(endomondo.createBaseDir());
		File expected = new File(Environment.getExternalStorageDirectory(), "Sports Tracker Export/endomondo/gpx/runner@example.com");
		assertEquals(expected.getPath(), endomondo.getSportFolderName());
		assertTrue(expected.isDirectory());
		assertTrue(endomondo.createBaseDir());
	}

	@Test
	public void createBaseDirFailsWithoutStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");
		endomondo.setFileType(Workout.WorkoutType.WorkoutTypeTCX);

		assertFalse(endomondo.createBaseDir());
		assertNull(endomondo.getSportFolderName());
	}
}
