package unnamed;

/**
 * Posted once the privacy policy is agreed.
 */
public class PrivacyAgreedEvent {
}
