/*
 * Mutable record of figures for one code: a total period, a count, a last-open value and an upload
 * time string. Every field has a getter and setter, and toString prints all five. There is no
 * no-arg constructor, so each instance starts from the full constructor.
 */
package cn.obbetor.android.client.model.beans;

public class ThirdUpload {

    private String code;
    private long totalPeriod;
    private int count;
    private long lastOpen;
    private String uploadTime;

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stores the arguments as given with no checks, so a null code or uploadTime and zero or
     * negative numbers pass through unchanged.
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

    public long getLastOpen() {
        return lastOpen;
    }

    public void setLastOpen(long lastOpen) {
        this.lastOpen = lastOpen;
    }


    @Override
    public String toString() {
        return "ThirdUpload{" +
                "code='" + code + '\'' +
                ", totalPeriod=" + totalPeriod +
                ", count=" + count +
                ", lastOpen=" + lastOpen +
                ", uploadTime='" + uploadTime + '\'' +
                '}';
    }
}
