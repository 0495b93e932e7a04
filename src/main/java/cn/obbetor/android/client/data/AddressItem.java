package cn.obbetor.android.client.data;

/** A row of an address suggestion list: a place name and its address. */
public class AddressItem {
    private String name;
    private String address;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
