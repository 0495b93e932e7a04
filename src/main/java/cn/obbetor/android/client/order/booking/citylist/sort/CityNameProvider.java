package cn.obbetor.android.client.order.booking.citylist.sort;

/** An entry of the city list, sorted by the pinyin of its Chinese name. */
public interface CityNameProvider {
    String chinese();
}
