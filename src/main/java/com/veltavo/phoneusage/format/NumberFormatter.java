package com.veltavo.phoneusage.format;

public class NumberFormatter {
    /**
     * Truncates rather than rounds to decimals places and groups thousands with commas, e.g.
     * 1234.567 with 2 gives 1,234.56. The "0000" pads missing decimal digits.
     */
    public static String formatAmount(double amount, int decimals) {
        String a_sval = "" + Math.abs(amount) + "0000";
        int decIndex = a_sval.indexOf('.') + 1;
        int offset = decIndex + decimals;
        if (decimals == 0) offset--;
        a_sval = a_sval.substring(0, offset); 
        char[] chs = a_sval.toCharArray();

        StringBuffer sb = new StringBuffer();
        boolean decimal = a_sval.indexOf('.') < 0;
        for (int i = a_sval.length() - 1, grouping = 0; i >= 0; i--) {
            char ch = chs[i];
            if (decimal) grouping++;
            if (ch == '.') decimal = true;
            if (grouping == 4) {
                sb.insert(0, ',');
                grouping = 0;
            }
            sb.insert(0, ch);
        }

        String sign = "";
        if (amount < 0) sign = "-";
        return sign + sb.toString();
    }
}
