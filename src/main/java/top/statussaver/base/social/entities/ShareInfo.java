/*
 * A mutable holder filled through setters. Every field keeps its Java default (null, false or 0)
 * until it is set.
 */
package top.statussaver.base.social.entities;

/**
 * What one share sends: the link, the text before it, an image (a URL, a file path or an
 * "android.resource://" id), the file name the image is saved under, whether the app's APK goes
 * with it, and the share type (1 sends the link as given).
 */
public class ShareInfo {

    private String url;

    private String content;

    private String imageUrl;

    private String saveImageUrl;

    /**
     * False unless set, so the APK is left out by default.
     */
    private boolean shareApk;

    /**
     * The default 0 is not type 1, so a ShareInfo whose type is never set does not send the link
     * as given.
     */
    private int shareType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSaveImageUrl() {
        return saveImageUrl;
    }

    public void setSaveImageUrl(String saveImageUrl) {
        this.saveImageUrl = saveImageUrl;
    }

    public boolean isShareApk() {
        return shareApk;
    }

    public void setShareApk(boolean shareApk) {
        this.shareApk = shareApk;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
