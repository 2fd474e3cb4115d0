package app.billing;

/**
 * Stateless; the shared instance is reused, and every event is ignored.
 */
public final class BehaviorEventHandler implements k2.c_2
{
	public static final BehaviorEventHandler instance = new BehaviorEventHandler();

	@Override
	public final void a(k2.b_2 event)
	{
		// No action needed.
	}
}
