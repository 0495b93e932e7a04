package com.jk.ad.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /** The items of a that b lacks. */
    public static List<String> diff(List<String> a, List<String> b) {
        List<String> result = new ArrayList<>();
        for (String s : a) {
            if (!b.contains(s)) result.add(s);
        }
        return result;
    }

    /** The items of a that b has too, in a's order. */
    public static List<String> intersect(List<String> a, List<String> b) {
        List<String> result = new ArrayList<>();
        for (String s : a) {
            if (b.contains(s)) result.add(s);
        }
        return result;
    }
}
