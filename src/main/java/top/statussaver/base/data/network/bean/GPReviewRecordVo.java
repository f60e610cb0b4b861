/*
 * Gson-serialised record pairing an int action with a task id and an image url. The constructor
 * sets all three and there are no setters. The url is written under the JSON key image, not
 * imageUrl.
 */
package top.statussaver.base.data.network.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class GPReviewRecordVo {
    @SerializedName("action")
    private int action = 0;

    @SerializedName("image")
    private String imageUrl = "";

    @SerializedName("taskId")
    private String taskId = "";

    public GPReviewRecordVo(int actionValue, String taskIdValue, String imageUrlValue) {
        taskId = taskIdValue;
        imageUrl = imageUrlValue;
        action = actionValue;
    }

    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The printed label is RewardVideoVo, so logs show that name for instances of this class.
        sb.append("RewardVideoVo {action='");
        sb.append(action);
        sb.append(", taskId='");
        sb.append(taskId);
        sb.append(", imageUrl=");
        sb.append(imageUrl);
        sb.append("}");
        return sb.toString();
    }
}
