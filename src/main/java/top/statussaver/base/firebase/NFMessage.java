/*
 * Holds one push notification's content and the intent to open when it is tapped. It is created
 * once per incoming message, and a fetched or bundled icon bitmap is attached later through
 * setImage, just before display. Its id serves as both the notification id and the PendingIntent
 * request code.
 */
package top.statussaver.base.firebase;

import android.content.Intent;
import android.graphics.Bitmap;

import top.statussaver.base.R;

public class NFMessage {

    public int id;
    public int msgType;
    public String title;
    public String summary;
    public Intent intent;
    public Long fcmId = (long)-1;
    public Bitmap image = null;
    public String icon;
    public long createTime;
    public int smallIcon;

    /**
     * id is fcmId cast to int, which keeps the low 32 bits, and a negative result has its sign
     * flipped. For example, 1000 gives 1000, -5 gives 5, and 4294967297 gives 1. Different fcmIds
     * can therefore share an id and replace each other's notification.
     */
    public NFMessage(long fcmId, int msgType, Intent intent, String title, String summary, String icon) {
        id = (int) fcmId;
        if(id < 0) {
            id = -id;
        }
        this.fcmId = fcmId;
        this.msgType = msgType;
        this.intent = intent;
        this.title = title;
        this.icon = icon;
        this.summary = summary;
        this.createTime = System.currentTimeMillis();
        // Every message starts with the launcher mipmap as its small icon.
        this.smallIcon = R.mipmap.ic_launcher;

        // Types above 3 become 0, while negative types are kept. showByType only displays types 1
        // and 2.
        if(this.msgType > 3) {
            this.msgType = 0;
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public Long getFcmId() {
        return fcmId;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public Bitmap getImage() {
        return image;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFcmId(Long fcmId) {
        this.fcmId = fcmId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "NFMessage{" +
                "id=" + id +
                ", msgType=" + msgType +
                ", title='" + title + '\'' +
                ", intent='" + intent + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
