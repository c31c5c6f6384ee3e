/*
 * Pins down CheckStringUtil's emptiness test across strings, collections, maps and arrays, and its
 * digit helpers getNum and isNum.
 */
package com.quaralia.check.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class CheckStringUtilTest {

    @Test
    public void emptinessFollowsTheRuntimeType() {
        assertTrue(CheckStringUtil.isEmpty(null));
        assertTrue(CheckStringUtil.isEmpty(""));
        assertTrue(CheckStringUtil.isEmpty(new ArrayList<String>()));
        assertTrue(CheckStringUtil.isEmpty(new HashMap<String, String>()));
        assertTrue(CheckStringUtil.isEmpty(new String[0]));

        // A blank string is not empty: nothing is trimmed.
        assertFalse(CheckStringUtil.isEmpty(" "));
        assertFalse(CheckStringUtil.isEmpty(Collections.singletonList("a")));
        assertFalse(CheckStringUtil.isEmpty(Collections.singletonMap("a", "b")));
        assertFalse(CheckStringUtil.isEmpty(new String[] {"a"}));
        // A value of another type, here a boxed 0, is not empty.
        assertFalse(CheckStringUtil.isEmpty(0));
        // Only the array length counts, not whether its elements are empty.
        assertTrue(CheckStringUtil.isNotEmpty(new String[] {""}));
    }

    @Test
    public void numbersAreAsciiDigitsOnly() {
        // getNum keeps only the digits: 9, 5, 1 and the 1 of sp1 give 9511.
        assertEquals("9511", CheckStringUtil.getNum("9.5.1-sp1"));
        assertEquals("", CheckStringUtil.getNum("abc"));
        assertTrue(CheckStringUtil.isNum("20210514"));
        // An empty string is not a number.
        assertFalse(CheckStringUtil.isNum(""));
        assertFalse(CheckStringUtil.isNum("9.5"));
        // Non-ASCII digits are rejected, so only 0 to 9 count.
        assertFalse(CheckStringUtil.isNum("١٢"));
    }
}
