/*
 * Checks FileCompareService.compareAll on two short line lists, each made by splitting a
 * comma-joined string, by rendering every reported line as type:old>new and comparing the joined
 * text.
 */
package com.quaralia.check.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The line diff of two properties files that the standard comparison reports.
 */
public class FileCompareServiceTest {

    /**
     * Each comma-separated piece is one line, so "a=1,b=2" stands for a two-line file; an absent
     * side must come back as empty text, since a null would print as null.
     */
    private static String diff(String original, String revised) {
        return FileCompareService.compareAll(Arrays.asList(original.split(",")), Arrays.asList(revised.split(",")))
                .stream().map(mo -> mo.getType() + ":" + mo.getOldText() + ">" + mo.getNewText())
                .collect(Collectors.joining(" "));
    }

    @Test
    public void aChangeOfSpacesOnlyIsNoChangeAChangedValueIs() {
        // Expects a=1 against a = 1 as EQUAL with both texts kept as written, and b=2 against b=5
        // as CHANGE.
        assertEquals("EQUAL:a=1>a = 1 CHANGE:b=2>b=5", diff("a=1,b=2", "a = 1,b=5"));
    }

    @Test
    public void aMovedLineIsNoInsertOrDeleteEvenWhenItsSpacesDiffer() {
        // a=1 moves from first to second place, so its old slot is POSCHANGEBEFORE without new
        // text and its new slot POSCHANGEAFTER without old text; c=3 exists only in the revised
        // list, hence INSERT.
        assertEquals("POSCHANGEBEFORE:a=1> EQUAL:b=2>b=2 POSCHANGEAFTER:>a = 1 INSERT:>c=3",
                diff("a=1,b=2", "b=2,a = 1,c=3"));
    }
}
