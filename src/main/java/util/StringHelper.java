package util;

public final class StringHelper {
    private StringHelper() {
    }

    /** Joins the two strings; a null one is written as "null". */
    public static String concat(String first, String second) {
        return first + second;
    }
}
