package unnamed;

/**
 * A pushed message of d_type 3 and its content.
 */
public class TimedMessage extends Message {
    private final TimedContent content;

    public TimedMessage(TimedContent content) {
        super(3);
        this.content = content;
    }

    public long getMessageId() {
        return content.id;
    }

    public TimedContent getContent() {
        return content;
    }
}
