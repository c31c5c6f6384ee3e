/*
 * Writes a four-line log into a temporary folder, counts factor matches with
 * LogCheckService.readFileByLines starting from the map newLogCheckMap gives, and checks each
 * count against what the lines contain.
 */
package com.quaralia.check.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The problem factors counted in a log file, line by line.
 */
public class LogCheckServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachLineCountsOncePerFactorIgnoringCaseAndOncePerAlternativeFound() throws Exception {
        File log = folder.newFile("wrapper.20240101.log");
        // The first line holds the lock wait text twice in two cases; the second holds both
        // jvmexit alternatives.
        Files.write(log.toPath(), Arrays.asList("ERROR LOCK WAIT TIMEOUT EXCEEDED; lock wait timeout exceeded",
                "WARN JVM appears hung, then JVM exited unexpectedly", "INFO abandon connection, open 3",
                "INFO all well"), StandardCharsets.UTF_8);
        Map<String, String> factors = new HashMap<>();
        factors.put("lockwait", "Lock wait timeout exceeded");
        // Alternatives of one factor are separated by semicolons.
        factors.put("jvmexit", "JVM appears hung;JVM exited unexpectedly");
        factors.put("abandonConnect", "abandon connection");
        LogCheckService service = new LogCheckService();
        // resultset is not among these factors, so its expected 0 must come from the starting map.
        Map<String, Object> counts = service.readFileByLines(log, factors, service.newLogCheckMap());
        // One, although the line holds the text twice, in upper and lower case.
        assertEquals(1, counts.get("lockwait"));
        // Two, because both alternatives occur on the same line.
        assertEquals(2, counts.get("jvmexit"));
        assertEquals(1, counts.get("abandonConnect"));
        assertEquals(0, counts.get("resultset"));
    }
}
