/*
 * Keeps one lazily created, process-wide instance that holds a flag saying whether workout
 * requests are cancelled; DownloadWorkoutService checks the flag before each fetch.
 */
package net.talvitec.sportstrackerexport.trial;

//SINGLETON
public class AppSingleton {
	private static AppSingleton mInstance= null;
	
	//Indica si las requests fueron canceladas
	private boolean requestsCancelled = false;
	private AppSingleton(){
	 }
	 
	 public static AppSingleton getInstance(){
	    if(mInstance == null)
	    {
	    	mInstance = new AppSingleton();
	    }
	    return mInstance;
	 }

	public boolean isRequestsCancelled() {
		return requestsCancelled;
	}

	public void setRequestsCancelled(boolean requestsCancelled) {
		this.requestsCancelled = requestsCancelled;
	}
	
	
}
