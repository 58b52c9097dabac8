package unnamed;

/**
 * A notice with a button: its label and type (1..4, by action and cancel button).
 */
public class ButtonContent extends NoticeContent {
    private String button1Name;
    private int buttonType;

    public ButtonContent(long id) {
        super(id);
    }

    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }
}
