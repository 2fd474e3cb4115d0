package events;

/**
 * Stand-in for the ads SDK's initialization status event: it carries nothing, since the
 * listeners only need to hear that initialization finished.
 */
public class Event {
}
