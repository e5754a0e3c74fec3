/*
 * Callback for GenerateZipFile.zip, given true when the archive was fully written.
 */
package net.talvitec.sportstrackerexport.trial;

public interface GenerateZipFileListener {
	public void onFileZipped(boolean success);
}
