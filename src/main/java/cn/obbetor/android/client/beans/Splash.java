/*
 * Describes a splash screen: image address, duration and start and end texts. The duration getter
 * limits what callers see, and equals compares objects through that limited value.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

public class Splash implements Serializable {
	/**
	 * Must stay unchanged for previously serialized splash settings to read back.
	 */
	private static final long serialVersionUID = 8797792841366198174L;
	
	private static final int MAX_DURATION = 2;
	private String splash_image_url;
	private int splash_duration;
	private String start_at;
	private String end_at;
	
	public String getSplashImageUrl() {
		return splash_image_url;
	}
	public void setSplashImageUrl(String splash_image_url) {
		this.splash_image_url = splash_image_url;
	}
	public int getSplashDuration() {
		// Values from 1 to 2 pass through unchanged, and anything else falls back to MAX_DURATION.
		// For example, 1 gives 1, while 0, -3 and 5 all give 2.
		return (splash_duration > 0 && splash_duration <= 2) ? splash_duration : MAX_DURATION;
	}
	public void setSplashDuration(int splash_duration) {
		this.splash_duration = splash_duration;
	}
	public String getStartAt() {
		return start_at;
	}
	public void setStartAt(String start_at) {
		this.start_at = start_at;
	}
	public String getEndAt() {
		return end_at;
	}
	public void setEndAt(String end_at) {
		this.end_at = end_at;
	}
	
	@Override
	public boolean equals(Object o) {
	    // Stays false for null and for non-Splash objects, whose failed cast is caught below.
	    boolean result = false;
	    if (o != null) {
	        try {
	            // Because of the clamped getter, splashes whose stored durations are 0 and 5
	            // compare equal when their other fields match.
	            Splash sp = (Splash)o;
	            // Both objects' durations are read through the clamping getter.
	            if ((splash_image_url == null ? sp.getSplashImageUrl() == null : splash_image_url.equals(sp.getSplashImageUrl())) &&
	                    getSplashDuration() == sp.getSplashDuration() &&
	                    (start_at == null ? sp.getStartAt() == null : start_at.equals(sp.getStartAt())) &&
	                    (end_at == null ? sp.getEndAt() == null : end_at.equals(sp.getEndAt()))) {
	                result = true;
	            }
	        } catch (ClassCastException e) {}
	    }
	    return result;
	}	
}
