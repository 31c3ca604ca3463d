package ti.rta;

/**
 * Receives the debugger's target events, and the user's refresh settings, for one debug session.
 */
public interface IEventListener {

	public void onHalt();

	public void onRun();

	/**
	 * With auto refresh off, a halt reads nothing until refreshNow is called.
	 */
	public void setAutoRefreshEnabled(boolean state);

	public void refreshNow();
}
