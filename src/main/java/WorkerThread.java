abstract class WorkerThread implements Runnable {
	
	//Maintain a reference to the thread that runs this object
	protected Thread thread = null;
	
	//Keep track of paused status
	protected boolean paused = false;
	//Set when the main loop is to stop
	protected boolean stopped = true;
	
	//Sets up and starts the thread
	public void start() {
		//Switch stop and pause state to defaults
		stopped = false;
		// Resets flags before the new thread starts so it never reads a stale stop request.
		paused = false;
		//Create and start thread
		thread = new Thread(this);
		thread.start();
	}
	
	//Pause thread
	public void pause() {
		paused = true;
	}
	
	//Query paused status
	public boolean isPaused() {
		return paused;
	}
	
	public void resume() {
		paused = false;
	}
	
	public void stop() {
		// Takes effect only when run() next tests the flag, after the current frame and sleep.
		stopped = true; //causes main loop to terminate
	}
	
	//Thread's main loop (defined by concrete subclass)
	public abstract void run();
}
