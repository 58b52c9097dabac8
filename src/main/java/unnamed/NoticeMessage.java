package unnamed;

/**
 * A pushed message of d_type 1 and its content.
 */
public class NoticeMessage extends Message {
    private final NoticeContent content;

    public NoticeMessage(NoticeContent content) {
        super(1);
        this.content = content;
    }

    public long getMessageId() {
        return content.id;
    }

    public NoticeContent getContent() {
        return content;
    }
}
