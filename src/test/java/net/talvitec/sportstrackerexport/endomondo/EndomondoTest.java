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

import net.talvitec.sportstrackerexport.trial.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndomondoTest {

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
