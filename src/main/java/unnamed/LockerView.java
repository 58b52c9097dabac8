package unnamed;

/**
 * What the lock screen and its password panels have in common.
 */
public interface LockerView {
    void setOnLockerChangeListener(LockerChangeListener lockerChangeListener);

    void setVisible(int viewId, int visible);

    void showPasswordError(boolean show);

    void setPasswordInput(String password);
}
