package cn.sylato.util;

public class StringUtils {

    /**
     * @return true when str is one or more decimal digits, as a phone account is
     */
    public static boolean isDigital(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * @return true when str is null or holds only white space
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
