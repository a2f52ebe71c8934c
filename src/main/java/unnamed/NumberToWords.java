/*
 * Spells a long integer out in English words by splitting its decimal digits into groups of three
 * from the right. Each group is worded with the ONES and SCALES tables and prepended to the
 * result, and a sign word is added at the end. toWordsFromString validates and parses text before
 * delegating, and clamp is an independent bounds helper.
 */
package unnamed;

public class NumberToWords {
    public final static String ONES[] = {
            "zero", "one", "two", "three", "four", "five",
            "six", "seven", "eight", "nine", "ten", "eleven",
            "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen", "twenty", "thirty",
            "forty", "fifty", "sixty", "seventy", "eighty", "ninety"
    };

    public final static String SCALES[] = {
            "hundred", "thousand", "million", "billion", "trillion", "quadrillion"
    };

    public static String toWords(long number) {
        if (number == 0) return ONES[0];

        String source = String.valueOf(Math.abs(number));
        int digits = source.length();
        // This is the number of three-digit groups, rounding up. For example, 1234567 has 7
        // digits, which gives 7/3 = 2 plus 1 for the remainder, so 3 groups.
        int threes = digits / 3 + (digits % 3 == 0 ? 0 : 1);

        // Only six group positions have a scale word, so any value of 19 or more digits returns
        // "infinite". This includes Long.MIN_VALUE, whose Math.abs stays negative and whose string
        // with its minus sign is 20 characters.
        if (threes > SCALES.length) return "infinite";

        String seps[] = new String[threes];
        for (int i = 0; i < threes; i++) {
            int l = digits - (i * 3);
            // Group 0 is the rightmost. For "1234567" the groups are "567", "234" and "1", with
            // the last taking whatever digits remain.
            seps[i] = source.substring(Math.max(0, l - 3), l);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < threes; i++) {
            // Words are built from the lowest group upward and inserted at the front. A leading
            // comma check stops an all-zero group from adding a second separator. For example,
            // 1000001 becomes "one million, one".
            if (sb.length() > 0 && sb.charAt(0) != ',') {
                sb.insert(0, ", ");
            }

            StringBuilder sub = new StringBuilder();
            int val = Integer.valueOf(seps[i]);
            if (val >= 100) {
                sub.append(ONES[val / 100]).append(" ").append(SCALES[0]);
                val %= 100;
                if (val != 0) sub.append(" and ");
            }

            if (val > 0 && val <= 20) {
                sub.append(ONES[val]);
            } else if (val > 0) {
                // Values from 21 to 99 map their tens digit into ONES from index 20. For example,
                // 45 gives 20 + 25/10 = 22, which is "forty", and the remainder 5 gives
                // "forty-five".
                sub.append(ONES[20 + (val - 20) / 10]);
                val %= 10;
                if (val != 0) sub.append("-").append(ONES[val]);
            }

            // Group i takes SCALES[i], so groups 1 to 5 read thousand through quadrillion. Group 0
            // gets no scale, and SCALES[0] is used only for the hundreds digit.
            if (sub.length() > 0 && i > 0) {
                sub.append(" ").append(SCALES[i]);
            }

            sb.insert(0, sub);
        }

        if (number < 0) {
            sb.insert(0, " ");
            sb.insert(0, "negative");
        }

        return sb.toString();
    }

    public static String toWordsFromString(String number) {
        // Only an optional sign followed by digits is accepted, and anything else returns the
        // empty string. A digit string too large for a long makes parseLong throw
        // NumberFormatException.
        if (!number.matches("^(\\+|\\-)?\\d+$")) return "";

        long val = Long.parseLong(number);
        return toWords(val);
    }

    public static int clamp(int val, int min, int max) {
        if (val > max) {
            return max;
        }

        if (val < min) {
            return min;
        }

        return val;
    }
}
