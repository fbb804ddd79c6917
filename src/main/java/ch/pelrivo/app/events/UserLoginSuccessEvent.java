/*
 * Carries the logged-in user's name, fixed when posted, to the event's subscribers.
 */
package ch.pelrivo.app.events;

/**
 * Posted when the server accepted the credentials and the web purchases are stored.
 */
public class UserLoginSuccessEvent {
    public final String userName;

    public UserLoginSuccessEvent(String userName) {
        this.userName = userName;
    }
}
