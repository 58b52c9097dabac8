package unnamed;

/**
 * Asks the virus popup screen to close.
 */
public class VirusDialogCloseEvent {
}
