// Stand-in for the JPush SDK (not served): a notification as the receiver gets it.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    /**
     * JPush's NotificationMessage has more fields than these four, such as notificationId, which
     * this stub lacks.
     */
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    /** The extras the sender attached, as JSON text. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', title='" + notificationTitle + "', content='"
                + notificationContent + "', extras='" + notificationExtras + "'}";
    }
}
