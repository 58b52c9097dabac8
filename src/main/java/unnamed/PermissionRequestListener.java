package unnamed;

/**
 * Answers of the usage-access request view.
 */
public interface PermissionRequestListener {
    void onConfirm();

    void onCancel();

    void onDismiss();
}
