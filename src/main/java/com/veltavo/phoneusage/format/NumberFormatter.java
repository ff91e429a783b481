package com.veltavo.phoneusage.format;

public class NumberFormatter {
    /**
     * Truncates rather than rounds to decimals places and groups thousands with commas, e.g.
     * 1234.567 with 2 gives 1,234.56. The "0000" pads missing decimal digits.
     */
    public static String formatAmount(double amount, int decimals) {
        // Plain notation with a decimal point, also for values that Double.toString writes
        // as 9.5E-5 or 1.2345678E7.
        String text = String.format(java.util.Locale.US, "%.10f", Math.abs(amount)) + "0000";
        int decIndex = text.indexOf('.') + 1;
        int offset = decIndex + decimals;
        if (decimals == 0) offset--;
        text = text.substring(0, offset); 
        char[] chs = text.toCharArray();

        StringBuffer sb = new StringBuffer();
        boolean decimal = text.indexOf('.') < 0;
        for (int i = text.length() - 1, grouping = 0; i >= 0; i--) {
            char ch = chs[i];
            if (decimal) grouping++;
            if (ch == '.') decimal = true;
            if (grouping == 4) {
                sb.insert(0, ',');
                grouping = 1;
            }
            sb.insert(0, ch);
        }

        String sign = "";
        if (amount < 0) sign = "-";
        return sign + sb.toString();
    }

    public static String formatAmount(float amount, int decimals) {
        // A float widened to double carries binary digits (2.3f is 2.29999995...) that the
        // truncation would keep, so it goes through its shortest decimal form.
        return formatAmount(Double.parseDouble(Float.toString(amount)), decimals);
    }
}
