/*
 * Checks NumberFormatter.formatAmount. It cuts to the given number of decimals without rounding,
 * groups thousands with commas and never switches to exponent notation.
 */
package com.veltavo.phoneusage.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatterTest {

    @Test
    public void truncatesAndGroupsThousands() {
        // 1234.567 with two decimals gives .56, not .57, and -1234.9 with none gives -1,234, so
        // the digits are cut, not rounded.
        assertEquals("1,234.56", NumberFormatter.formatAmount(1234.567, 2));
        assertEquals("-1,234", NumberFormatter.formatAmount(-1234.9, 0));
    }

    @Test
    public void floatsKeepTheirDecimalDigits() {
        // Floats must print as written (2.3, 0.7), not as the longer digits they have once widened
        // to double.
        assertEquals("2.3", NumberFormatter.formatAmount(2.3f, 1));
        assertEquals("0.7", NumberFormatter.formatAmount(0.7f, 1));
    }

    @Test
    public void smallAndLargeValuesAreWrittenPlain() {
        // 100/1048576 is about 0.0000954; it must print as "0.0", and twelve million must print in
        // full, with no exponent either way.
        assertEquals("0.0", NumberFormatter.formatAmount(100 / 1048576f, 1));
        assertEquals("12,345,678.0", NumberFormatter.formatAmount(12345678.0, 1));
    }
}
