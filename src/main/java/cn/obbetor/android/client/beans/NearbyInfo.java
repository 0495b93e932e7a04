/*
 * Holds nearby-driver details for display: a warm prompt, long-distance flag, arrival minutes,
 * subsidy and nearest distance. The subsidy and distance strings are comma-separated lists that
 * the getters reduce. getSubsidy turns them into a low-high range, and getNearestDistance takes
 * the first item.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import com.google.common.base.Splitter;

import java.util.Iterator;

public class NearbyInfo {

	private String warm_prompt;//温馨提示
	private int is_long_distance;//是否长途代驾//
	private int minutes_to_arrive;//预达时间//
	private String subsidy;//补贴//
	private String nearest_distance;//最近代驾距离//

	private int no_busy_num;
	private String common_warm_prompt = "";

	public NearbyInfo(String warm_prompt, int is_long_distance, int minutes_to_arrive,
			String subsidy, String nearest_distance, String common_warm_prompt) {
		super();
		this.warm_prompt = warm_prompt;
		this.is_long_distance = is_long_distance;
		this.minutes_to_arrive = minutes_to_arrive;
		this.subsidy = subsidy;
		this.nearest_distance = nearest_distance;
		// no_busy_num has no constructor argument and stays 0 until setNo_busy_num is called.
		this.no_busy_num = 0;
		this.common_warm_prompt = common_warm_prompt;
	}
	
	public boolean isLongDistance()
	{
		return is_long_distance == 1;
	}
	
	public int getMinutesToArrive()
	{		
		return minutes_to_arrive;
	}

	//是否有效
	public boolean isValid() {
		// A non-empty common prompt makes the info valid on its own; with an empty one, only
		// is_long_distance == 1 does.
		if(TextUtils.isEmpty(common_warm_prompt)){
			if(isLongDistance()){
				return true;
			}else {
				return false;
			}
		}
		return true;
	}

	// 取前两项组成 "小-大" 区间，只有一项时直接返回该项
	public String getSubsidy()
	{
		String temp = null;

		// subsidy must be non-null, since Splitter.split rejects null. Example: "20, 10" yields
		// temp "20" and max "10", and since 10 < 20 the result is "10-20".
		Iterable<String> iterable = Splitter.on(',').trimResults().omitEmptyStrings().split(subsidy);
		for (Iterator<String> iterator = iterable.iterator(); iterator.hasNext(); )
		{
			if(temp == null){
				temp = iterator.next();
				continue;
			}

			String max = iterator.next();
			// Items are compared as numbers when both parse, otherwise as strings, and any third or
			// later item is never read.
			if(compareSubsidy(max, temp) > 0){
				return temp + "-" + max;
			}else{
				return max + "-" + temp;
			}
		}
		return temp == null ? "" : temp;

	}

	private static int compareSubsidy(String a, String b)
	{
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	public String getNearestDistance()
	{
		Iterable<String> iterable = Splitter.on(',').trimResults().omitEmptyStrings().split(nearest_distance);
		// Each iterator() call starts over, so next() returns the first non-empty trimmed item: "
		// , 3km,5km" gives "3km".
		return iterable.iterator().hasNext() ? iterable.iterator().next() : "";
	}

	public int getNo_busy_num() {
		return no_busy_num;
	}

	public void setNo_busy_num(int no_busy_num) {
		this.no_busy_num = no_busy_num;
	}

	public String getCommon_warm_prompt() {
		return common_warm_prompt;
	}

	public void setCommon_warm_prompt(String common_warm_prompt) {
		this.common_warm_prompt = common_warm_prompt;
	}
	
}
