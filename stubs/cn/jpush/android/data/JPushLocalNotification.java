// Stand-in for the JPush SDK's JPushLocalNotification.
package cn.jpush.android.data;

public class JPushLocalNotification {

    /** Which notification style to use; the stand-in has one. */
    private long builderId;
    private long notificationId;
    private String title;
    private String content;
    private String extras;

    /**
     * The id is stored and never read here, whereas JPush chooses the notification builder by it.
     */
    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
