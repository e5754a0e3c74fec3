/*
 * Packs a list of files into one zip archive, naming each entry by the part of its path after the
 * last "/" so folders are flattened. zip copies each file in 2048-byte chunks, closes the archive
 * and only then reports true to the listener. Any exception reports false instead, including a
 * duplicate entry name from two files with the same base name.
 */
package net.talvitec.sportstrackerexport.trial;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GenerateZipFile {
	private static final int BUFFER = 2048;
	private String _files[];
	private String _zipFile;

	public GenerateZipFile(String[] files, String zipFile) {
		_files = files;
		_zipFile = zipFile;
	}

	public void zip(GenerateZipFileListener listener) {
		try (FileOutputStream dest = new FileOutputStream(_zipFile);
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest))) {

			byte data[] = new byte[BUFFER];

			for (int i = 0; i < _files.length; i++) {
				try (FileInputStream fi = new FileInputStream(_files[i]);
						BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
					ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
							.lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
				}
			}
			out.close();
			listener.onFileZipped(true);
		} catch (Exception e) {
			listener.onFileZipped(false);
		}
	}
}
