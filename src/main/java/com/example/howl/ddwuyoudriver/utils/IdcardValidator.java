/*
 * Checks resident ID numbers. A 15-character number must be all digits, with a region prefix from
 * 11 to 82 and a real 19yyMMdd birth date. An 18-character number must pass the same checks on its
 * first 17 digits and also needs a matching final check character.
 */
package com.example.howl.ddwuyoudriver.utils;

//居民身份证号校验（15 位和 18 位）
public class IdcardValidator {
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValidatedAllIdcard(String idcard) {
        // Any length other than 15 goes to the 18-character check, which rejects it; a null
        // argument throws.
        if (idcard.length() == 15) {
            return isValidate15Idcard(idcard);
        }
        return isValidate18Idcard(idcard);
    }

    private static boolean isValidate18Idcard(String idcard) {
        if (idcard.length() != 18) {
            return false;
        }
        String idcard17 = idcard.substring(0, 17);
        if (!idcard17.matches("\\d{17}")) {
            return false;
        }
        if (!isValidProvince(idcard17.substring(0, 2))) {
            return false;
        }
        if (!isValidDate(idcard17.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit is multiplied by its weight and summed; the sum mod 11 picks the check
            // character, e.g. a sum of 35 leaves 2, giving 'X'.
            sum += (idcard17.charAt(i) - '0') * WEIGHT[i];
        }
        char check = CHECK_CODES.charAt(sum % 11);
        // Upper-casing accepts a lower-case x as the final character.
        return Character.toUpperCase(idcard.charAt(17)) == check;
    }

    private static boolean isValidate15Idcard(String idcard) {
        if (!idcard.matches("\\d{15}")) {
            return false;
        }
        if (!isValidProvince(idcard.substring(0, 2))) {
            return false;
        }
        // A 15-character number carries a two-digit year, which is read as 19xx.
        return isValidDate("19" + idcard.substring(6, 12));
    }

    //省份代码 11 到 82
    private static boolean isValidProvince(String code) {
        int province = Integer.parseInt(code);
        return province >= 11 && province <= 82;
    }

    //yyyyMMdd 是否为真实日期
    private static boolean isValidDate(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        if (month < 1 || month > 12 || day < 1) {
            return false;
        }
        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // Gregorian leap rule: 1900 is not a leap year, so 19000229 fails; 2000 is, so 20000229
        // passes.
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        int max = (month == 2 && leap) ? 29 : days[month - 1];
        return day <= max;
    }
}
