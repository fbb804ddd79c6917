package ch.pelrivo.app.events;

/**
 * Posted when the stored credentials and web purchases are removed.
 */
public class UserLogoutEvent {
}
