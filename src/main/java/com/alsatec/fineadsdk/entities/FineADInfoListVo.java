/*
 * Gson writes each field under its @SerializedName key, so the JSON keys stay fixed if the Java
 * fields are renamed. DataStatusSaver.postADInfoList sends this object as the request body.
 */
package com.alsatec.fineadsdk.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A batch of ad events as posted to the server.
 */
public class FineADInfoListVo {

    @SerializedName("adInfos")
    public List<FineADInfoVo> adInfos;

    @SerializedName("userId")
    public String userId;

    @SerializedName("area")
    public String area;

    public FineADInfoListVo(List<FineADInfoVo> adInfos, String userId, String area) {
        this.adInfos = adInfos;
        this.userId = userId;
        this.area = area;
    }
}
