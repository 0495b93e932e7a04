/*
 * Holds six int settings for long-distance pricing, set either field by field after the
 * no-argument constructor or all at once through the six-argument one, and prints them as
 * name:value pairs for logging.
 */
package cn.obbetor.android.client.beans;

public class DefineLongInstance {
	
	public int flag = 0;
	public int max_fee;
	public int per_kilometer_price;
	public int per_kilometer_time;
	public int reach_time;
	public int start_kilometer;
	
	/**
	 * Leaves every field at 0, the same value flag is given explicitly.
	 */
	public DefineLongInstance() {
		
	}
	
	public DefineLongInstance(int flag, int max_fee, int per_kilometer_price,
			int per_kilometer_time, int reach_time, int start_kilometer) {
		this.flag = flag;
		this.max_fee = max_fee;
		this.per_kilometer_price = per_kilometer_price;
		this.per_kilometer_time = per_kilometer_time;
		this.reach_time = reach_time;
		this.start_kilometer = start_kilometer;
	}
	
	@Override
	public String toString() {
		return "flag:"+flag+", max_fee:"+max_fee+", per_kilometer_price:"+per_kilometer_price
				+", per_kilometer_time:"+per_kilometer_time+", reach_time:"+reach_time
				+", start_kilometer:"+start_kilometer;
	}
}
