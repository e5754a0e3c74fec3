/*
 * Writes the WORKOUT fixture with Workout.createWorkout in both formats into a temporary folder
 * and parses the result as XML. The fixture's three points cover a full point, one with empty
 * position and altitude, and one with only an empty altitude; DownloadWorkoutServiceTest serves
 * the same string. Every run must report progress for all three points before the end call,
 * whatever the format keeps.
 */
package net.talvitec.sportstrackerexport.trial;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.talvitec.sportstrackerexport.endomondo.Endomondo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkoutTest {

	static final String WORKOUT = "{\"sport\":2,\"start_time\":\"2020-01-02 10:20:30 UTC\",\"duration\":600,\"distance\":2.5,\"calories\":120,\"points\":["
			+ "{\"time\":\"2020-01-02 10:20:30 UTC\",\"lat\":\"60.1\",\"lng\":\"24.9\",\"alt\":\"12\"},"
			+ "{\"time\":\"2020-01-02 10:25:30 UTC\",\"lat\":\"\",\"lng\":\"\",\"alt\":\"\"},"
			+ "{\"time\":\"2020-01-02 10:30:30 UTC\",\"lat\":\"60.2\",\"lng\":\"25.0\",\"alt\":\"\"}]}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<String> calls = new ArrayList<String>();

	/**
	 * The listener records calls as step/total strings, and since the middle point still counts,
	 * the same sequence is expected for TCX and GPX. The file is then read back from the name the
	 * start time gives.
	 */
	private String write(Workout.WorkoutType type) throws Exception {
		Endomondo endomondo = new Endomondo("runner@example.com", "secret");
		endomondo.setFileType(type);
		Workout.createWorkout(new JSONObject(WORKOUT), type, folder.getRoot().getPath(), endomondo, new WorkoutUpdateListener() {
			@Override
			public void onWorkoutUpdated(int actualStep, int totalSteps) {
				calls.add(actualStep + "/" + totalSteps);
			}

			@Override
			public void onWorkoutEnded() {
				calls.add("ended");
			}
		});
		assertEquals("[1/3, 2/3, 3/3, ended]", calls.toString());
		String extension = type == Workout.WorkoutType.WorkoutTypeGPX ? "gpx" : "tcx";
		return new String(Files.readAllBytes(new File(folder.getRoot(), "20200102_102030." + extension).toPath()), "UTF-8");
	}

	@Test
	public void writesTcxWithEveryPointAndPositionsWhereKnown() throws Exception {
		String tcx = write(Workout.WorkoutType.WorkoutTypeTCX);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(tcx.getBytes("UTF-8")));
		// Sport code 2 must map to this Activity attribute; TCX keeps all three trackpoints but
		// gives a Position only to the two with coordinates.
		assertEquals("Cycling, sport", ((Element) doc.getElementsByTagName("Activity").item(0)).getAttribute("Sport"));
		assertEquals(3, doc.getElementsByTagName("Trackpoint").getLength());
		assertEquals(2, doc.getElementsByTagName("Position").getLength());
	}

	@Test
	public void writesGpxTrackPointsOnlyForPositions() throws Exception {
		String gpx = write(Workout.WorkoutType.WorkoutTypeGPX);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getNamespaceURI, which otherwise returns null.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(gpx.getBytes("UTF-8")));
		Element root = doc.getDocumentElement();
		assertEquals("http://www.topografix.com/GPX/1/1", root.getNamespaceURI());
		assertEquals("1.1", root.getAttribute("version"));
		// creator comes from the sport app's directory name, here endomondo; the first time
		// element is the metadata time taken from start_time.
		assertEquals("endomondo", root.getAttribute("creator"));
		assertEquals("2020-01-02T10:20:30Z", doc.getElementsByTagName("time").item(0).getTextContent());
		assertEquals(2, doc.getElementsByTagName("trkpt").getLength());
		Element first = (Element) doc.getElementsByTagName("trkpt").item(0);
		assertEquals("60.1", first.getAttribute("lat"));
		assertEquals("12", first.getElementsByTagName("ele").item(0).getTextContent());
		Element last = (Element) doc.getElementsByTagName("trkpt").item(1);
		// The last point's empty alt gives no ele element, yet its time is still written.
		assertEquals(0, last.getElementsByTagName("ele").getLength());
		assertEquals("2020-01-02T10:30:30Z", last.getElementsByTagName("time").item(0).getTextContent());
	}
}
