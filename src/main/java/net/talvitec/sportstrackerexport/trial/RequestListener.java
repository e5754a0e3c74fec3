/*
 * Callback that receives the body text from Requests.performRequest, which is empty on failure.
 */
package net.talvitec.sportstrackerexport.trial;

public interface RequestListener {
	public void onComplete(String response);
}
