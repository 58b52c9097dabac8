package unnamed;

/**
 * Posted when the privacy consent screen closes.
 */
public class PrivacyChangedEvent {
}
