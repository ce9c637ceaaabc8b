/*
 * Checks what Version.main prints with no arguments and with -ForBuild, and that any other
 * argument throws.
 */
package com.prilavia.nvx.rumi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    private static String print(final String... args) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Version.main(args);
        } finally {
            System.setOut(stdout);
        }
        // Line separators are turned into "\n", so the expected strings hold on any platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void printsTheVersionOrTheBuildLines() {
        assertEquals("nvx-rumi-client v4.0 (build 630)\n", print());
        assertEquals("build.version=4.0.630\nbuild.releaseversion=4.0\n", print("-ForBuild"));
        assertThrows(RuntimeException.class, () -> print("-other"));
    }
}
