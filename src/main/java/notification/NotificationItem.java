/*
 * Plain holder for one notification's icon link, id, message and timestamp, filled through setters
 * and read through getters.
 */
package notification;

/**
 * One notification of the user.
 */
public class NotificationItem {

    /**
     * Each field starts as an empty string, so a getter returns null only after its setter was
     * given null.
     */
    private String iconUrl = "";
    private String id = "";
    private String message = "";
    private String timestamp = "";

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
