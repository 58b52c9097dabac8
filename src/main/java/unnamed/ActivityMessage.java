package unnamed;

/**
 * A pushed message of d_type 5 and its content.
 */
public class ActivityMessage extends Message {
    private final ActivityContent content;

    public ActivityMessage(ActivityContent content) {
        super(5);
        this.content = content;
    }

    public long getMessageId() {
        return content.id;
    }

    public ActivityContent getContent() {
        return content;
    }
}
