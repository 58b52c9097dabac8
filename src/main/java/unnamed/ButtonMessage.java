/*
 * Wraps a ButtonContent as a message of type 2. Its id is read from that content, and optional
 * scene type and parameter strings are stored alongside.
 */
package unnamed;

/**
 * A pushed message of d_type 2 and its content.
 */
public class ButtonMessage extends Message {
    private final ButtonContent content;
    private String sceneType;
    private String sceneParam;

    public ButtonMessage(ButtonContent content) {
        super(2);
        this.content = content;
    }

    /**
     * There is no separate id field, so the message id always matches the content's id.
     */
    public long getMessageId() {
        return content.id;
    }

    public ButtonContent getContent() {
        return content;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setSceneParam(String sceneParam) {
        this.sceneParam = sceneParam;
    }
}
