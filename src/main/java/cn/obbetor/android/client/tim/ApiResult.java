/*
 * Gson-mapped result envelope whose isSuccess is true only when status equals 1, with info
 * carrying the message.
 */
package cn.obbetor.android.client.tim;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResult implements Serializable {

  /**
   * 　status为1代表接口返回成功，其他则失败
   */
  @SerializedName("status") public int status;

  /**
   * 错误码对应说明
   */
  @SerializedName("info") public String info;


  public boolean isSuccess() {
    return status == 1;
  }
}
