package ch.pelrivo.app.interfaces;

/**
 * Marker shared by the app's classes.
 */
public interface Commons {
}
