package com.solviro.reader.util;

import java.math.BigDecimal;

public class NumberUtils {

    /**
     * Values below 10000, including negatives, are returned as plain digits.
     */
    public static String getStringNumber(long num) {
        String stringNumber = "";
        if (num < 10000L) {
            stringNumber = String.valueOf(num);
        } else {
            // valueOf with scale 4 divides by 10000, and the result is then rounded half-up to one
            // decimal before the unit suffix is added. For example, 123456 becomes 12.3456 and
            // then 12.3, while 99999 rounds up to 10.0.
            BigDecimal bd = BigDecimal.valueOf(num, 4);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            stringNumber = bd + "\u4e07";
        }
        return stringNumber;
    }
}
