package app.billing;

/**
 * Stateless; the shared instance is reused, and every event is ignored.
 */
public final class AboutEventHandler implements k2.c_2
{
	public static final AboutEventHandler instance = new AboutEventHandler();

	@Override
	public final void a(k2.b_2 event)
	{
		// No action needed.
	}
}
