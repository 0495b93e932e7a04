/*
 * Integer rating constants; the values jump from 4 to 11.
 */
package cn.obbetor.android.client.shouqi.order;

public interface RatingLevel {

    int RATING_1 = 1;
    int RATING_2 = 2;
    int RATING_3 = 3;
    int RATING_4 = 4;

    int RATING_11 = 11;
    int RATING_12 = 12;
}
