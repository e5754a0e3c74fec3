/*
 * Tests GenerateZipFile through its listener, whose answers the zip helper collects in order: two
 * files into one archive give a single true answer and two entries named by file name alone, and a
 * missing input file gives false.
 */
package net.talvitec.sportstrackerexport.trial;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateZipFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<Boolean> answers = new ArrayList<Boolean>();

	/**
	 * Each call writes an archive at zipFile and adds one entry to answers per listener call, so
	 * the expected strings also count the calls.
	 */
	private void zip(String[] files, File zipFile) {
		new GenerateZipFile(files, zipFile.getPath()).zip(new GenerateZipFileListener() {
			@Override
			public void onFileZipped(boolean success) {
				answers.add(success);
			}
		});
	}

	@Test
	public void zipsEachFileUnderItsName() throws Exception {
		File first = folder.newFile("a.gpx");
		Files.write(first.toPath(), "first".getBytes("UTF-8"));
		File second = folder.newFile("b.gpx");
		Files.write(second.toPath(), "second".getBytes("UTF-8"));
		File zipFile = new File(folder.getRoot(), "workouts.zip");

		zip(new String[] { first.getPath(), second.getPath() }, zipFile);

		assertEquals("[true]", answers.toString());
		ZipFile zip = new ZipFile(zipFile);
		// The entry is looked up by bare name, so the archive must not keep the temporary folder's
		// path.
		ZipEntry entry = zip.getEntry("b.gpx");
		assertEquals("second", new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
		assertEquals(2, zip.size());
		zip.close();
	}

	@Test
	public void missingFileAnswersFalse() throws Exception {
		zip(new String[] { new File(folder.getRoot(), "none.gpx").getPath() }, new File(folder.getRoot(), "workouts.zip"));

		assertEquals("[false]", answers.toString());
	}
}
