package cn.obbetor.android.client.beans;

/** One time range of the price table: start and end time ("HH:mm") and its price. */
public class PriceMapItemData {
    private String startTime;
    private String endTime;
    private int price;

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
}
