/*
 * Lists account transactions, adding a balance row at the top unless the user is flagged as a VIP
 * additional card holder. That flag is read from UserSession once, in the constructor, and drives
 * both the row count and whether position 0 becomes the balance row. Transaction rows reuse a
 * ViewHolder; the balance row is inflated fresh each time with no tag, which is how the reuse
 * check tells the two layouts apart. refreshTransList swaps in a new list and redraws.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.Utils;

import java.util.List;

public class TransactionAdapter extends BaseAdapter {
	
	private List<TransactionInfo> mTransList;
	
	private LayoutInflater mInflater;
	
	/**
	 * Captured at construction; later changes to the session user are not seen until a new adapter
	 * is made.
	 */
	private Boolean isVipAddtionalCard;
	
	public TransactionAdapter(Context context, List<TransactionInfo> transList) {
		mTransList = transList;
		mInflater = LayoutInflater.from(context);
		isVipAddtionalCard = UserSession.getUserInfo().getIsAddtionalCard();
		UserSession.getUserInfo().getIsVip();
	}

	@Override
	public int getCount() {

		// Without the card flag the count is one higher for the balance row: three transactions
		// give four rows.
		return  isVipAddtionalCard?
				mTransList.size():(mTransList.size() + 1);
	}

	@Override
	public Object getItem(int pos) {
		// Only a VIP who is not a master card holder reads the list at pos directly; every other
		// user reads pos - 1, skipping the balance row, so position 1 maps to the first
		// transaction.
		if(UserSession.getUserInfo().getIsVip() && !UserSession.getUserInfo().getIsMasterCard()){
			return mTransList.get(pos);
		}else{
			return mTransList.get(pos - 1);
		}
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parentView) {
		
		// The balance row is inflated on every call, with convertView ignored, so it never carries
		// a tag.
		if(0 == pos && !isVipAddtionalCard){
			// 普通用户，第一行显示余额
			convertView = mInflater.inflate(R.layout.item_trans_list_balance, null);
			// An empty or null balance is shown as 0, with the currency sign joined in front by
			// Utils.linkString.
			TextView tvBalance = (TextView) convertView.findViewById(R.id.tv_balance);
			// 设置余额
			tvBalance.setText(Utils.linkString("￥", 
					TextUtils.isEmpty(UserSession.getUserInfo().getBalance())? "0" : UserSession.getUserInfo().getBalance()));/*检查空值*/
		}else{
			ViewHolder viewHolder = null;
			// A recycled view with no tag is a balance row, so it is inflated anew rather than
			// cast to a ViewHolder.
			if(null == convertView || (null != convertView && null == convertView.getTag())){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_trans_list, null);
				// 交易类型
				viewHolder.transType = (TextView) convertView.findViewById(R.id.trans_type);
				// 交易日期
				viewHolder.transDate = (TextView) convertView.findViewById(R.id.trans_date);
				// 交易描述
				viewHolder.description = (TextView) convertView.findViewById(R.id.trans_description);
				// 交易账户
				viewHolder.account = (TextView) convertView.findViewById(R.id.trans_account);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row is cleared before binding. A binding failure, such as a null amount, is only
			// printed: the fields set before it stay, and none keeps another transaction's text.
			viewHolder.transType.setText("");
			viewHolder.transDate.setText("");
			viewHolder.description.setText("");
			viewHolder.account.setText("");
			try {
				// getItem supplies the transaction, already shifted past the balance row where one
				// is shown.
				bindData(viewHolder, (TransactionInfo)getItem(pos));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	private void bindData(ViewHolder viewHolder, TransactionInfo item){
		
		viewHolder.transType.setText(item.getTransType());
		viewHolder.transDate.setText(Utils.subDatetimeStrToMinute(item.getCreateTime()));
		viewHolder.description.setText(item.getDescription());
		setTransAccount(viewHolder.account, item);
	}
	
	/**
	 * A null transaction leaves the field as getView cleared it.
	 */
	private void setTransAccount(TextView textView, TransactionInfo transInfo){
		if(null != transInfo){
			// A leading minus picks orange and is moved in front of the currency sign: "-12.5"
			// shows as "-￥12.5", while "12.5" shows green as "+￥12.5". A null amount throws here
			// and getView's catch prints it.
			if(transInfo.getAmount().startsWith("-")){
				// 交易账户-,金额显色，并删除负号
				textView.setTextColor(0xFFFF6600);
				textView.setText(Utils.linkString("-", "￥", transInfo.getAmount().substring(1)));
			}else{
				textView.setTextColor(0xFF339900);
				textView.setText(Utils.linkString("+", "￥", transInfo.getAmount()));
			}
		}
	}
	
	/**
	 * Replaces the list reference and calls notifyDataSetChanged so the list view redraws; whether
	 * a balance row appears is unchanged, since the flag is not re-read.
	 */
	public void refreshTransList(List<TransactionInfo> transList){
		mTransList = transList;
		this.notifyDataSetChanged();
	}
	
	public List<TransactionInfo> getTransactionList(){
		return mTransList;
	}
	
	class ViewHolder{
		TextView transType;
		TextView transDate;
		TextView description;
		TextView account;
	}
}
