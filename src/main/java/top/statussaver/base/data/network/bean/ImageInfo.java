/*
 * Gson-mapped image metadata: a file name, two url strings under the keys url and urlFile, and
 * integer width and height. Fields are public with plain getters and setters and no defaults, so a
 * missing key stays null. That includes the boxed width and height, which need a null check before
 * unboxing.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class ImageInfo {
  @SerializedName("fileName")
  public String fileName;

  @SerializedName("height")
  public Integer height;

  @SerializedName("url")
  public String url;

  @SerializedName("urlFile")
  public String urlFile;

  @SerializedName("width")
  public Integer width;

  public String getFileName() {
    return this.fileName;
  }

  public Integer getHeight() {
    return this.height;
  }

  public String getUrl() {
    return this.url;
  }

  public String getUrlFile() {
    return this.urlFile;
  }

  public Integer getWidth() {
    return this.width;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUrlFile(String urlFile) {
    this.urlFile = urlFile;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }
}
