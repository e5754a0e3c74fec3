/*
 * Callback for SportApp.login, given true when sign-in succeeded.
 */
package net.talvitec.sportstrackerexport.trial;

public interface SportAppListener {

	void onLoginResult(Boolean result);

}
