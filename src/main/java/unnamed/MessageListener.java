package unnamed;

/**
 * Message callback interface to receive status and error messages as well as begin/stop
 * events.
 *
 */
public interface MessageListener {
	/**
	 * A message about the communication operation with the VeloComputer.
	 *
	 * @param message Message text, intended for the user.
	 */
	void setStatus(String message);

	/**
	 * Communication session with the VeloComputer started.
	 *
	 */
	void onStart();

	/**
	 * Communication session with VeloComputer is completed.
	 */
	void onStop();
	
	/**
	 * A message to show to the user.
	 *
	 * @param message Message text.
	 */
	void showMessage(String message);
}
