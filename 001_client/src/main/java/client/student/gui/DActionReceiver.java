package client.student.gui;

/** <p>Interface für die DItems um ihre Ereignisse an eine DItemHost-Instanz zu weiterzulegen</p>
 * 
 */

public interface  DActionReceiver {

	/** Die Quelle des Ereignisses ist nicht festgelegt
	 */
	public static final int SRC_UNDEFINED= 0;
	
	/** Das Ereignis resultiert von der Actionbar
	 */
	public static final int SRC_ACTIONBAR= 1;
	
	/** Das Ereignis resultiert von einem der Menüeinträge
	 */
	public static final int SRC_MENU= 2;
	
	/** Das Ereignis resultiert aus einem Titelinfobereich
	 */
	public static final int SRC_TITLEINFO= 3;

	/**
	 * source is one of the SRC_* constants; num and commando depend on the sender, e.g. the action
	 * bar passes a TYPE_* bit and null.
	 */
	public void actionPerformed(int source, int num, DItem that, String commando);
}
