/*
 * Per-app usage record built for upload: the app code, accumulated usage time in milliseconds,
 * launch count, last launch time and the upload time as a string. The single constructor fills all
 * five at once, and a getter and setter pair exposes each field afterwards.
 */
package cn.obbetor.android.client.beans;

public class ThirdUpload {

    /**第三方app code**/
    private String code;
    /** 累计使用时长(毫秒) **/
    private long totalPeriod;
    /** 启动次数 **/
    private int count;
    /** 最后启动时间 **/
    private long lastOpen;
    /** 上报的时间**/
    private String uploadTime;

    /**
     * 上报的时间
     */
    public String getUploadTime() {
        return uploadTime;
    }

    /**
     * 上报的时间
     */
    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * 第三方app code
     */
    public String getCode() {
        return code;
    }

    /**
     * 设置第三方app code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Assigns all five fields directly with no checks; this is the only constructor, so every
     * instance must be given a value for each field up front.
     */
    public ThirdUpload(String code, long totalPeriod, int count, long lastOpen, String uploadTime) {
        this.code = code;
        this.totalPeriod = totalPeriod;
        this.count = count;
        this.lastOpen = lastOpen;
        this.uploadTime = uploadTime;
    }

    public long getTotalPeriod() {
        return totalPeriod;
    }

    public void setTotalPeriod(long totalPeriod) {
        this.totalPeriod = totalPeriod;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returned as the raw long the caller stored; this class does no unit conversion.
     */
    public long getLastOpen() {
        return lastOpen;
    }

    public void setLastOpen(long lastOpen) {
        this.lastOpen = lastOpen;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null code prints as code='null', while the numeric fields
        // print bare.
        return "ThirdUpload{" +
                "code='" + code + '\'' +
                ", totalPeriod=" + totalPeriod +
                ", count=" + count +
                ", lastOpen=" + lastOpen +
                ", uploadTime='" + uploadTime + '\'' +
                '}';
    }
}
