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

    // ISO 3166 country letters and their numbers, for the country codes the server keeps
    private static final String[] ISO_LETTERS = {"CN", "US", "GB", "DE", "FR", "JP"};
    private static final int[] ISO_NUMBERS = {156, 840, 826, 276, 250, 392};

    /**
     * @return the ISO 3166 number of a location given as letters ("CN") or as a number, 0 when unknown
     */
    public static int getCurrentLocaltionISOCountryCodeNumber(String location) {
        if (isEmpty(location)) {
            return 0;
        }
        if (isDigital(location.trim())) {
            return Integer.parseInt(location.trim());
        }
        for (int i = 0; i < ISO_LETTERS.length; i++) {
            if (ISO_LETTERS[i].equalsIgnoreCase(location.trim())) {
                return ISO_NUMBERS[i];
            }
        }
        return 0;
    }

    /**
     * @return the ISO 3166 letters of a country number, "" when unknown
     */
    public static String getCurrentLocaltionISOCountryCodeString(int code) {
        for (int i = 0; i < ISO_NUMBERS.length; i++) {
            if (ISO_NUMBERS[i] == code) {
                return ISO_LETTERS[i];
            }
        }
        return "";
    }

    /**
     * @return str without its line breaks and tabs
     */
    public static String replaceNewLine(String str) {
        return str == null ? null : str.replaceAll("[\\r\\n\\t]", "");
    }
}
