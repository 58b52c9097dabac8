package unnamed;

/**
 * Posted when every image of a pushed message has been downloaded.
 */
public class MessageReadyEvent {
    public final long messageId;

    public MessageReadyEvent(long messageId) {
        this.messageId = messageId;
    }
}
