/*
 * Counts hits and misses per event tag in apiCountPrefs, which is reached unqualified because the
 * class implements AppGlobals. Each tag is stored as a "hits,misses" string, and the time of the
 * first increment goes under a reserved key. increment updates the counts, getAllRecords reads
 * them back as EventStat objects, and clearAll wipes both the counts and the start time.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.text.TextUtils;

import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EventStat implements AppGlobals {
	
	private static final String startTimeKey = "KEY_START_TIME";
	
	public String tag;
	/** 命中次数 */
	public int trueCount;
	/** 非命中次数 */
	public int falseCount;
	/** 请求的总次数 */
	public int total;
	
	public static void clearAll() {
		// Also removes the start time, so the next increment records a new one.
		apiCountPrefs.edit().clear().commit();
	}
	
	/**
	 * @param tag 事件的标识
	 * @param hit 是否命中
	 */
	public synchronized static void increment(String tag,boolean hit) {
		if(TextUtils.isEmpty(tag)){
			return ;
		}
		
		// Only the first increment after a clear sets the start time.
		if(!apiCountPrefs.contains(startTimeKey)) {
			apiCountPrefs.edit().putString(startTimeKey, TimeUtils.formatNow()).commit();
		}

		int trueCount = 0;
		int flaseCount = 0;
		// A tag seen for the first time starts from 0,0.
		if(apiCountPrefs.contains(tag)) {
			String countString = apiCountPrefs.getString(tag, ",");
			String[] array = countString.split(",");
			trueCount = Integer.parseInt(array[0]);
			flaseCount = Integer.parseInt(array[1]);
		}
		if(hit) {
			trueCount++;
		}
		else {
			flaseCount++;
		}

		// For example, a stored "3,1" with hit=false becomes "3,2"; the synchronized class lock
		// keeps two threads in increment from interleaving this read-modify-write.
		String joinCount = trueCount+","+flaseCount;
		apiCountPrefs.edit().putString(tag, joinCount).commit();
	}
	
	public static String getStartTime() {
		return apiCountPrefs.getString(startTimeKey, "");
	}
	
	/** 获得记录列表, 列表中的记录不会包含开始时间 */
	public static List<EventStat> getAllRecords() {
		List<EventStat> allApiInfos = new ArrayList<EventStat>();
		Set<String> keys = apiCountPrefs.getAll().keySet();
		for(String key : keys) {
			// The start-time key shares the store, so it is skipped here to keep the list to
			// counters only.
			if(startTimeKey.equals(key)) {
				continue;
			}
			
			if(!apiCountPrefs.contains(key)) {
				continue;
			}
			
			String countString = apiCountPrefs.getString(key, ",");
			String[] array = countString.split(",");
			int trueCount = Integer.parseInt(array[0]);
			int flaseCount = Integer.parseInt(array[1]);
			
			EventStat apiCount = new EventStat();
			apiCount.tag = key;
			apiCount.trueCount = trueCount;
			apiCount.falseCount = flaseCount;
			// total is derived, e.g. "3,2" gives 5.
			apiCount.total = trueCount + flaseCount;
			allApiInfos.add(apiCount);
		}
		return allApiInfos;
	}

}
