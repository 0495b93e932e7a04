/*
 * Loads the user's stored invoice details and submits an invoice request, both as POST calls
 * through AsynTaskManager. getInvoiceInfo turns the "data" object of a code-0 reply into an
 * InvoiceInfo. saveInvoiceInfo reads the same fields back under prefixed keys, for example
 * "telephone" becomes "invoice_telephone" and "contact" becomes "invoice_contact". A null or
 * non-JSON reply reaches the callback as code -1 with the check_network message.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发票的网络数据处理
 * 
 */
public class NetInvoice {
	/**
	 * 获得发票的原始信息
	 * @param token         
	 * @param callback 		回调: code，InvoiceInfo信息，消息
	 */
	public static void getInvoiceInfo(String token, final Action3<Integer, InvoiceInfo, String> callback) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("method", "c.my.invoice");
		hashtable.put("token", token);
		
		AsynTaskManager.execute(hashtable, AsynTaskManager.POST, new AsynTaskListener() {
			
			@Override
			public void onTaskFinish(Object data) {
				
				int code = -1;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				InvoiceInfo invoiceInfo = null;
				if(data != null){
					try{
						JSONObject jobj = new JSONObject(data.toString());
						code = jobj.optInt("code");
						msg = jobj.optString("message");
						 // An InvoiceInfo is built only for code 0; any other code passes null to
						 // the callback.
						 if(code == 0){
							 invoiceInfo = new InvoiceInfo();
							 
							 JSONObject voiceInfo = jobj.optJSONObject("data");
							 invoiceInfo.setPhone(voiceInfo.optString("telephone"));
							 invoiceInfo.setAddress(voiceInfo.optString("address"));
							 invoiceInfo.setTitle(voiceInfo.optString("title"));
							 invoiceInfo.setName(voiceInfo.optString("contact"));
							 
							 // amount and minamount are read as ints and are 0 when absent.
							 invoiceInfo.setClientAmount(voiceInfo.optInt("amount"));
							 invoiceInfo.setMinamount(voiceInfo.optInt("minamount"));
						 }

					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
				if(callback != null){
					callback.run(code, invoiceInfo, msg);
				}
			}
		});
	}
	
	
	/**
	 * 将发票的信息提交服务器
	 * @param amount
	 * @param clientRemark
	 * @param info 需要保存的東西
	 * @param callback 回调: code，消息
	 */
	public static void saveInvoiceInfo(String token,int amount, String clientRemark, InvoiceInfo info,String type,String payType,String wealth, final Action2<Integer, String> callback) {
		// info must be non-null because its getters run while the table is built. Hashtable also
		// throws on any null string argument. amount is sent as its decimal text, so 150 becomes
		// "150".
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("method", "c.my.invoicesave");
		hashtable.put("token", token);
		hashtable.put("invoice_title", info.getTitle());
		hashtable.put("invoice_telephone", info.getPhone());
		hashtable.put("invoice_contact", info.getName());
		hashtable.put("invoice_address", info.getAddress());
		hashtable.put("client_amount", String.valueOf(amount));
		hashtable.put("client_remark", clientRemark);
		hashtable.put("type", type);
		hashtable.put("pay_type", payType);
		hashtable.put("wealth", wealth);
		
		AsynTaskManager.execute(hashtable, AsynTaskManager.POST, new AsynTaskListener() {

			@Override
			public void onTaskFinish(Object data) {
				int code = -1;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				
				if(data != null){
					try{
						JSONObject jobj = new JSONObject(data.toString());
						code = jobj.optInt("code");
						msg = jobj.optString("message");
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
				if(callback != null){
					callback.run(code, msg);
				}
			}
		});
	}
}
