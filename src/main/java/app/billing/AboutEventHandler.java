/*
 * Provides one shared events.Listener instance whose onEvent ignores every event it receives.
 */
package app.billing;

public final class AboutEventHandler implements events.Listener
{
	public static final AboutEventHandler instance = new AboutEventHandler();

	@Override
	public final void onEvent(events.Event event)
	{
		// No action needed.
	}
}
