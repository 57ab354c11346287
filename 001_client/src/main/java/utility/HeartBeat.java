package utility;

/**
 * A daemon thread that runs a fixed number of registered actions at a regular
 * interval until it is killed.
 */
public class HeartBeat extends Thread {
	/**
	 * The version of the HeartBeat class.
	 */
	public static final String VERSION = "2.0.0001";

	/**
	 * Contains the runnables to be executed regularly.
	 */
	Runnable actions[];

	/**
	 * Contains the number of runnables present in the actions array.
	 */
	int numactions;

	/**
	 * Contains the maximum number of actions
	 */
	int maxactions;

	/**
	 * The heartbeat-frequency in miliseconds.
	 */
	int frequency;

	/**
	 * A boolean telling the heartbeat whether it should terminate.
	 */
	public boolean kill = false;

	/**
	 * Creates and starts a heartbeat with room for four actions.
	 */
	public HeartBeat(int frequency) {
		this(frequency, 4);
	}

	/**
	 * The second argument is the capacity of the action array. The numactions field starts at zero
	 * and grows only through addAction.
	 */
	public HeartBeat(int frequency, int numactions) {
		super("Heartbeat");
		setDaemon(true);
		actions = new Runnable[numactions];
		maxactions = numactions;
		this.frequency = frequency;
		// The thread starts before the constructor returns, so it may already be running while
		// actions are still being added.
		start();
	}

	public void run() {
		while (!kill) {
			for (int i = 0; i < numactions; i++) {
				if (actions[i] != null)
					actions[i].run();
			}
			try {
				sleep(frequency);
			} catch (Exception _ignore) {
			}
		}
	}

	public boolean addAction(Runnable action) {
		// The array never grows, so further actions are refused once maxactions is reached.
		if (numactions >= maxactions)
			return false;
		actions[numactions++] = action;
		return true;
	}

	/**
	 * Removes an action from the Heartbeat.
	 * @param action
	 *            the action to remove; later actions move up one place
	 */
	public void removeAction(Runnable action) {
		// After the first match is cleared, each later entry is copied one slot earlier, so
		// registration order is kept without gaps.
		boolean move = false;
		for (int i = 0; i < numactions; i++) {
			if (move)
				actions[i - 1] = actions[i];
			if (actions[i] == action) {
				actions[i] = null;
				move = true;
			}
		}
		if (move)
			numactions--;
	}

}
