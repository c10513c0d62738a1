package unnamed;

import java.util.Enumeration;

/**
 * An asynchronous writer, consuming requests on the queue. 
 */
final class WriteLoop implements Runnable {
	private final DataSender sender;
	
	/**
	 * Only called when this writer is created and initialized with the I/O requests queue
	 * @param sender whose Queue to consume
	 */
	WriteLoop(DataSender sender, DataSender unused) {
		this.sender = sender;
	}
	
	/**
	 * Main method, consumer Thread
	 */
	public final void run() {
		// loop runs during liveness of parent sender
		while(!DataSender.isClosed(sender)) {
			// Critical Section, to ensure I/O requests are not overwritten
			synchronized(DataSender.getQueue(sender)) {
				// write one queued request, if there is any: the oldest, the one with the lowest id
				Enumeration bytesToWrite = DataSender.getQueue(sender).keys();
				if (bytesToWrite.hasMoreElements()) {
					Integer counter = (Integer) bytesToWrite.nextElement();
					while (bytesToWrite.hasMoreElements()) {
						Integer next = (Integer) bytesToWrite.nextElement();
						if (next.intValue() < counter.intValue())
							counter = next;
					}
					byte[] bytes = (byte[]) DataSender.getQueue(sender).get(counter);
					try {
						DataSender.write(sender, DataSender.getOutput(sender), bytes); //write main data
						// A request is removed only after a successful write. On failure it stays
						// queued and is tried again on the next pass.
						DataSender.getQueue(sender).remove(counter); //remove this data from queue after being written
					} catch (Exception e) {
						//do something to handle the disconnection
						sender.reportFailure();
					}
				}
				// Consumer Thread sleeps if the queue is empty, to give
				// the producer a chance to enqueue an I/O request.
				if (DataSender.getQueue(sender).isEmpty()) {
					try {
						// wait is called on the monitor held above. Producers must notify on this
						// same queue object to wake it.
						DataSender.getQueue(sender).wait();
					} catch (InterruptedException ie) {}
				}
			}
		}
	}
}
