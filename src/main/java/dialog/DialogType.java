package dialog;

/**
 * The kinds of dialog DialogHelper shows.
 */
public enum DialogType {
    PROGRESS, ALERT, FAILED, SUCCESS, STANDARD, IOS
}
