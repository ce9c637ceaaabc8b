/*
 * Checks that tracing while an AsmModel is created follows the system property nv.asm.trace only
 * after AsmConfig is flushed. Standard output is captured while the model is built and compared
 * with what is expected.
 */
package com.prilavia.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilavia.adm.AdmModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class AsmConfigTest {

    private static String traceOfNewModel() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        // Auto-flush sends each println into the buffer; the finally block restores standard
        // output even if construction throws.
        System.setOut(new PrintStream(out, true));
        try {
            new AsmModel("Service", "com.example", new AdmModel("com.example.messages", Collections.emptyList(), Collections.emptyMap()));
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @After
    public void clearTrace() {
        System.clearProperty("nv.asm.trace");
        AsmConfig.flushConfig();
    }

    @Test
    public void debugTraceFollowsThePropertyOnceFlushed() {
        // Clears any property and cached configuration left by other tests before the first
        // expectation.
        clearTrace();
        assertEquals("", traceOfNewModel());

        System.setProperty("nv.asm.trace", "debug");
        // The configuration read by the first call is still cached, so the new property has no
        // effect yet.
        assertEquals("the configuration is kept until flushed", "", traceOfNewModel());

        AsmConfig.flushConfig();
        assertTrue(traceOfNewModel().contains("ASM Model 'com.example': Creating model (name='Service'"));
    }
}
