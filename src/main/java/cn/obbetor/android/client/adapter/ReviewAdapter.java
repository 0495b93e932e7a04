/*
 * Shows a list of evaluations, each row with a star rating parsed from the level string, the
 * comment text with tabs, carriage returns and line feeds removed, and the insert time cut at its
 * first space. Rows are reused through a ViewHolder held in the view's tag.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.EvaluateInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: ReviewAdapter
 * @Description: 评价列表的ListView适配器
 */
public class ReviewAdapter extends BaseAdapter {

	private List<EvaluateInfo> list;

	private  LayoutInflater mInflater;

	public ReviewAdapter(Context context,List<EvaluateInfo> list){
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if(convertView == null){
			convertView = mInflater.inflate(R.layout.review_list_item, null);
			vh = new ViewHolder();
			vh.driver_rating = (RatingBar)convertView.findViewById(R.id.driver_rating);
			vh.text_review_content = (TextView)convertView.findViewById(R.id.text_review_content);
			vh.text_review_date = (TextView)convertView.findViewById(R.id.text_review_date);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}

		// Float.parseFloat throws on a null or non-numeric level, and nothing here catches it.
		vh.driver_rating.setRating(Float.parseFloat(list.get(position).getLevel()));

		// 过滤回车，tab，换行符
		String comment = list.get(position).getComments();
		// Each tab, CR or LF is removed, not turned into a space, so "a\r\nb" becomes "ab".
		Pattern p = Pattern.compile("\t|\r|\n");
		Matcher m = p.matcher(comment);
		String dest = m.replaceAll("");

		vh.text_review_content.setText(dest);

		String dt = list.get(position).getInsert_time();
		if(!TextUtils.isEmpty(dt)){
			// Keeps the first i characters of dt, where i is the first space in the trimmed text;
			// for a date, a space and a time with no leading blanks, only the date part stays.
			// Text with no space, or empty text, is shown unchanged.
			int i = dt.trim().indexOf(" ");
			if(i > 0){
				dt = dt.substring(0, i);
			}
		}
		vh.text_review_date.setText(dt);

		return convertView;
	}

	private static class ViewHolder{
		RatingBar driver_rating;
		TextView text_review_content;
		TextView text_review_date;
	}

}
