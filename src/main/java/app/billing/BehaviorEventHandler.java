/*
 * Provides one shared events.Listener instance whose onEvent ignores every event it receives.
 */
package app.billing;

public final class BehaviorEventHandler implements events.Listener
{
	public static final BehaviorEventHandler instance = new BehaviorEventHandler();

	@Override
	public final void onEvent(events.Event event)
	{
		// No action needed.
	}
}
