package events;

/**
 * Stand-in for the ads SDK's initialization-complete listener.
 */
public interface Listener {
    void onEvent(Event event);
}
