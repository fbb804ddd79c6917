package ch.pelrivo.app.events;

/**
 * Posted when the store reports a completed purchase.
 */
public class ProductsPurchasedEvent {
}
