package unnamed;

/**
 * A pushed message of d_type 4 and its content.
 */
public class ReplaceMessage extends Message {
    private final ReplaceContent content;

    public ReplaceMessage(ReplaceContent content) {
        super(4);
        this.content = content;
    }

    public long getMessageId() {
        return content.id;
    }

    public ReplaceContent getContent() {
        return content;
    }
}
