/*
 * Gson-mapped pair that binds the JSON keys "id" and "path" to resourceId and path; the
 * constructor sets both.
 */
package cn.obbetor.android.client.module.payment.data;

import com.google.gson.annotations.SerializedName;

public class ResourceRef {
  @SerializedName("id")
  public String resourceId;
  @SerializedName("path")
  public String path;


  public ResourceRef(String resourceId, String path) {
    this.resourceId = resourceId;
    this.path = path;
  }
}
