/*
 * Holds a nearby-driver estimate that is built through the constructor and formats it for display
 * as arrival text, a subsidy range or minimum, and a nearest distance. The subsidy and
 * nearest_distance strings may hold comma-separated numbers. getDisplaySubsidy and
 * getNearestDistance split them with Guava's Splitter, which trims pieces and drops empty ones,
 * while getCalculateSubsidy uses String.split. getArriveTimeTxt picks distance text when
 * isLongDistance is true and minute text otherwise. no_busy_num starts at 0 and changes only
 * through its setter.
 */
package cn.obbetor.android.client.model.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;

import com.google.common.base.Splitter;

import java.util.Iterator;

import org.json.JSONObject;

public class NearbyInfo {

    /**
     * Only 1 means long distance; isLongDistance tests for that value.
     */
    private int is_long_distance;//1为远距离

    private int minutes_to_arrive; //预计到达时间，单位为“分钟”

    private String subsidy;// 预计获得补助

    private String nearest_distance;//最短距离

    private int no_busy_num; //附近未接单出车司机数量

    private String common_warm_prompt = "";

    private JSONObject incService;


    /**
     * @param is_long_distance      是否是远距离： 1为远距离，非1则为否
     * @param minutes_to_arrive     预计到达时间，单位为“分钟”
     * @param subsidy               预计获得补助
     * @param nearest_distance      最短距离
     * @param common_warm_prompt    提示信息
     */
    public NearbyInfo(int is_long_distance, int minutes_to_arrive, String subsidy, String nearest_distance,
                      String common_warm_prompt, JSONObject incService) {
        this.is_long_distance = is_long_distance;
        this.minutes_to_arrive = minutes_to_arrive;
        this.subsidy = subsidy;
        this.nearest_distance = nearest_distance;
        // The idle-driver count is not a constructor argument; it stays 0 until setNo_busy_num is
        // called.
        this.no_busy_num = 0;
        this.common_warm_prompt = common_warm_prompt;
        this.incService = incService;
    }

    /**
     * Long distance wins over minutes: with is_long_distance 1 and nearest_distance "3.2,5" the
     * result is "3.2公里". Otherwise 7 minutes gives "7分钟", and zero or negative minutes give an
     * empty string.
     */
    public String getArriveTimeTxt() {
        if (isLongDistance()) {
            return String.format("%s公里", getNearestDistance());
        } else if (minutes_to_arrive > 0) {
            return String.format("%d分钟", minutes_to_arrive);
        } else {
            return "";
        }
    }

    /**
     * Returns the smallest comma-separated value, or the whole string parsed when there is no
     * comma; for example "8,5,12" gives 5. Any exception, including the one thrown for a null
     * subsidy, is printed and the method returns 0.
     */
    public double getCalculateSubsidy() {

        try {
            if (subsidy.contains(",")) {

                String[] subsidyNums = subsidy.split(",");
                double subsidyNow;
                double subsidyMin = 0;
                // The first piece seeds the minimum, so the loop below compares against a real
                // value rather than 0; starting from 0 would make any set of positive values
                // return 0.
                if (subsidyNums.length > 0 && !subsidyNums[0].contains(",")) {
                    subsidyMin = AppUtil.parseDouble(subsidyNums[0]);
                }

                for (String item : subsidyNums) {
                    if (!item.contains(",")) {
                        subsidyNow = AppUtil.parseDouble(item);
                        if (subsidyNow < subsidyMin) {
                            subsidyMin = subsidyNow;
                        }
                    }
                }
                return subsidyMin;
            } else {
                return AppUtil.parseDouble(subsidy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    public String getCommon_warm_prompt() {
        return common_warm_prompt;
    }

    /**
     * Reads only the first two non-empty trimmed pieces and orders them low to high by parsed
     * value: "12, 8" gives "8-12", and "5,9,3" gives "5-9" because the third piece is never read.
     * A single piece is returned as is, and no pieces give "". subsidy must not be null, because
     * Guava's Splitter rejects null input.
     */
    public String getDisplaySubsidy() {

        Iterable<String> subsides = Splitter.on(',').trimResults().omitEmptyStrings().split(subsidy);
        Iterator<String> iterator = subsides.iterator();

        String firstNum = null;
        while (iterator.hasNext()) {
            if (firstNum == null) {
                firstNum = iterator.next();
            } else {
                String nextNum = iterator.next();
                if (AppUtil.parseDouble(nextNum) > AppUtil.parseDouble(firstNum)) {
                    return firstNum + "-" + nextNum;
                } else {
                    return nextNum + "-" + firstNum;
                }
            }
        }
        if (firstNum == null) {
            return "";
        }
        return firstNum;
    }

    public JSONObject getIncService() {
        return incService;
    }

    public int getMinutesToArrive() {
        return minutes_to_arrive;
    }

    public String getNearestDistance() {

        // Returns the first non-empty trimmed piece, so " 3.2 ,5" gives "3.2". nearest_distance
        // must not be null.
        Iterable<String> subsides = Splitter.on(',').trimResults().omitEmptyStrings().split(nearest_distance);

        // Each call to iterator() starts a fresh split, so the next() below reads the first piece
        // again.
        if (subsides.iterator().hasNext()) {
            return subsides.iterator().next();
        } else {
            return "";
        }
    }

    public int getNo_busy_num() {

        return no_busy_num;
    }

    public boolean isLongDistance() {
        // Logs the raw flag on every call, including the calls made from getArriveTimeTxt and
        // isValid.
        Logger.d("estimate_param", "is_long_distance:" + is_long_distance);
        return is_long_distance == 1;
    }

    /**
     * Valid when there is a non-empty prompt or the long-distance flag is set; TextUtils.isEmpty
     * treats a null prompt as empty.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(common_warm_prompt) || isLongDistance());
    }

    public void setNo_busy_num(int no_busy_num) {
        this.no_busy_num = no_busy_num;
    }


}
