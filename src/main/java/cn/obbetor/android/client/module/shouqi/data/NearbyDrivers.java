/*
 * Holds the seconds until a nearby driver arrives and a list of driver positions, and formats the
 * seconds for display.
 */
package cn.obbetor.android.client.module.shouqi.data;

import java.io.Serializable;
import java.util.List;

public class NearbyDrivers implements Serializable {

    /**
     * 到达所需秒数
     */
    public int seconds;

    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public List<DriverLocation> drivers;

    public NearbyDrivers(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Returns null for zero or negative seconds. Minutes are floored, so 119 gives 1分钟 and 3725
     * gives 1小时2分钟.
     */
    public String formatDuration(){
        if (seconds <= 0){
            return null;
        }

        if (seconds < 60){
            return String.format("%d秒", seconds);
        }

        if (seconds < 3600){
            return String.format("%d分钟", seconds / 60);
        }else {
            int min = seconds / 60;
            return String.format("%d小时%d分钟", min / 60, min % 60);
        }
    }
}
