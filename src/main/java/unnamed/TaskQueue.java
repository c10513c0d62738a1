package unnamed;

import java.util.Vector;

/**
 * Implementation of a simple dynamic queue to deal with file I/O jobs in a separate thread. 
 * Since it is started as its own thread, it is available now and ready to take on tasks.
 */
final class TaskQueue implements Runnable {
	
	private volatile boolean running = true; //initialized to true to avoid requiring this class to implement start/stop methods.
	private final Vector tasks = new Vector();

	TaskQueue() {
		// running is never cleared in this class, so the thread lives as long as the program.
		new Thread(this).start(); //very important to start a separate Thread, because we don't
			//want to block anything while doing File I/O.
	}

	final void enqueue(FileJob job) {
		tasks.addElement(job);
		
		//send message to Thread to resume...
		synchronized (this) {
			notify();
		}
	}
	
	//Consumer Thread 
	public final void run() {
		while (running) {
			//process all pending tasks
			while (tasks.size() > 0) {
				// Exceptions are swallowed so a failing job does not stop the queue.
				try {
					((FileJob) tasks.firstElement()).execute();
				} catch (Exception ignored) {		
				}
				// The job is removed only after it has run, so it stays at the head while
				// executing.
				tasks.removeElementAt(0); //this is equivalent to queue.pop()
			}
			
			//no more tasks in queue
			synchronized (this) {
				try {
					// Checked under the lock, so a job enqueued since the loop above is not missed.
					if (tasks.size() == 0)
						wait(); //we wait here for a new job...
				} catch (InterruptedException ignored) {
				}
			}
		}
	}
}
