/*
 * Gson response model that adds the JSON data array, as bounsList, to the fields of MsgResponse;
 * it stays null when the key is absent.
 */
package cn.obbetor.android.client.module.park.data;

import cn.obbetor.android.client.module.park.data.response.BounsInfo;
import cn.obbetor.android.client.module.park.data.response.MsgResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParkBounsList extends MsgResponse {

	@SerializedName("data")
	public List<BounsInfo> bounsList = null;

}
