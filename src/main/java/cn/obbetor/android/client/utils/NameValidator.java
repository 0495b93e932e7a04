package cn.obbetor.android.client.utils;

import java.util.regex.Pattern;

/** A person's name: Chinese characters, letters, spaces and the middle dot only. */
public class NameValidator {

    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z·• ]+$");

    public static boolean isValid(String name) {
        return name != null && NAME.matcher(name.trim()).matches();
    }
}
