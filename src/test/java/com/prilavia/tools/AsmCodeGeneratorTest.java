/*
 * Runs AsmCodeGenerator on examples/quote-service.xml, both through main and through the generator
 * helper. The tests check the generated AbstractClient source, the exit status of main on failure,
 * the order of listener events, and that a faulty model fails with its file and place and writes
 * nothing. The helper sends every output into one folder with ABSOLUTE set, and the tests then
 * read AbstractClient.java at that folder's root. Runs through main read it under the package path
 * instead.
 */
package com.prilavia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prilavia.adm.EAdmException;
import com.prilavia.asm.AsmOperation;
import com.prilavia.asm.EAsmException;
import com.prilavia.tools.AsmCodeGenerator.CodeGenerateEventType;
import com.prilavia.tools.AsmCodeGenerator.CodegenListener;
import com.prilavia.tools.AsmCodeGenerator.GenerateParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsmCodeGeneratorTest {

    private static final File EXAMPLE = new File("examples/quote-service.xml");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Resources and classes go to the same folder, so a single listing of it shows everything
     * written.
     */
    private static AsmCodeGenerator generator(final File modelFile, final File outdir) {
        return new AsmCodeGenerator().setArgument(GenerateParameter.MODEL_FILE.toString(), modelFile)
                .setArgument(GenerateParameter.GENERATED_RESOURCES_DIR.toString(), outdir)
                .setArgument(GenerateParameter.GENERATED_CLASSES_DIR.toString(), outdir)
                .setArgument(GenerateParameter.ABSOLUTE.toString(), true);
    }

    @Test
    public void mainWritesTheClientBaseClassOfTheExample() throws Exception {
        final File outdir = this.tmp.newFolder();
        AsmCodeGenerator.main(new String[] {"-f", EXAMPLE.getPath(), "-o", outdir.getPath()});

        final String source = read(new File(outdir, "com/example/quote/AbstractClient.java"));
        assertTrue(source.startsWith("package com.example.quote;"));
        // Splitting on the escaped call gives one more part than there are matches, so three parts
        // mean exactly two registrations.
        assertEquals(2, source.split("registerMessageViewFactory\\(new com.example.quote.messages.QuoteMessageFactory\\(\\)\\);").length - 1);
        assertTrue(source.contains("public com.example.quote.messages.GetQuoteResponse getQuote(final com.example.quote.messages.GetQuoteRequest request, final int timeout) {"));
        assertTrue(source.contains("return getQuote(request, getResponseTimeout());"));
        assertTrue(source.contains("public long cancelOrderAsync(final com.example.quote.messages.CancelOrderRequest request) {"));
    }

    @Test
    public void mainExitsWithStatusOneWhenGenerationFails() throws Exception {
        // Runs main in a separate JVM with the same classpath, so its exit status can be read from
        // the process. Output is discarded, since only the status matters.
        final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                AsmCodeGenerator.class.getName(), "-f", "examples/none.xml", "-o", this.tmp.newFolder().getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(1, process.waitFor());
    }

    /**
     * An operation may have no out message: it gets only the async send.
     */
    @Test
    public void operationWithoutOutMessageGetsOnlyTheAsyncSend() throws Exception {
        final File outdir = this.tmp.newFolder();
        final CodegenListener[] listeners = {event -> {
            if (event.getEventType() == CodeGenerateEventType.MODEL_PARSED) {
                try {
                    // At MODEL_PARSED the listener adds an operation before any code is written.
                    // resolveMessage gives a list, and its first entry is used. Checked exceptions
                    // are wrapped because the lambda cannot throw them.
                    event.getModel().addOperation(new AsmOperation("Notify", event.getModel().resolveMessage("CancelOrderRequest").get(0), null, null, null));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }};
        generator(EXAMPLE, outdir).setArgument(GenerateParameter.CODEGEN_EVENT_LISTENERS.toString(), listeners).generate();

        final String source = read(new File(outdir, "AbstractClient.java"));
        assertTrue(source.contains("public long notifyAsync(final com.example.quote.messages.CancelOrderRequest request) {"));
        // No synchronous call is generated when there is no out message.
        assertFalse(source.contains(" notify(final"));
        // The class body is still closed after the extra operation.
        assertTrue(source.trim().endsWith("}"));
    }

    /**
     * Each faulty model stops generation with the place of the fault, and nothing is written.
     */
    @Test
    public void modelErrorsNameTheFileAndPlace() throws Exception {
        final String example = read(EXAMPLE);
        // In each row, the first text is replaced by the second, and every later entry must appear
        // in the error. Row 0 breaks the schema; rows 1 to 5 break model rules, reported at the
        // operation's or model's start tag; row 6 leaves the file not well-formed at its end; row
        // 7 names a missing messages model.
        final String[][] cases = {
            {"RESTPath=\"/orders\"", "bogus=\"1\"", "faulty0.xml (line 7, column 107): cvc-complex-type.3.2.2: Attribute 'bogus'"},
            {"name=\"PlaceOrder\"", "name=\"GetQuote\"", "duplicate operation name 'GetQuote'", "faulty1.xml (line 7, column 5)"},
            {"inMessage=\"PlaceOrderRequest\"", "inMessage=\"GetQuoteRequest\"", "duplicate operation inbound message", "faulty2.xml (line 7, column 5)"},
            {"inMessage=\"PlaceOrderRequest\"", "inMessage=\"Missing\"", "failed to resolve operation inbound message 'Missing'", "faulty3.xml (line 7, column 5)"},
            {"outMessage=\"PlaceOrderResponse\"", "outMessage=\"Missing\"", "failed to resolve operation outbound message 'Missing'", "faulty4.xml (line 7, column 5)"},
            {"RESTMethod=\"GET\"", "RESTMethod=\"PUT\"", "invalid operation RESTMethod 'PUT'", "faulty5.xml (line 4, column 5)"},
            {"</model>", "", "faulty6.xml (line 10, column 1)"},
            {"quote-messages.xml", "none.xml", "model file 'none.xml"},
        };
        final File dir = this.tmp.newFolder();
        // The faulty models sit in this folder and name quote-messages.xml, so a copy is needed
        // here for every row but the last.
        Files.copy(new File("examples/quote-messages.xml").toPath(), new File(dir, "quote-messages.xml").toPath());
        for (int i = 0; i < cases.length; i++) {
            final File modelFile = new File(dir, "faulty" + i + ".xml");
            // String.replace changes every occurrence of the text, not only the first.
            Files.write(modelFile.toPath(), example.replace(cases[i][0], cases[i][1]).getBytes("UTF-8"));
            final File outdir = this.tmp.newFolder();

            // toString is used so that the place and any aggregated errors are included in the
            // text checked.
            final String message = assertThrows(EAsmException.class, () -> generator(modelFile, outdir).generate()).toString();
            for (int j = 2; j < cases[i].length; j++) {
                assertTrue(message, message.contains(cases[i][j]));
            }
            // Even a fault found after parsing leaves the output folder empty.
            assertEquals(0, outdir.list().length);
        }
    }

    @Test
    public void listenersGetEventsAndTheirErrorsStopGeneration() throws Exception {
        final List<CodeGenerateEventType> events = new ArrayList<CodeGenerateEventType>();
        // A one-element array lets the listener see a failing event that is changed between runs.
        final CodeGenerateEventType[] failAt = {null};
        final CodegenListener[] listeners = {event -> {
            events.add(event.getEventType());
            if (event.getEventType() == failAt[0]) {
                // The line and column given here show up in the error as a place in the model
                // file, which the check at 1074 expects.
                event.getErrorAggregator().addError("listener refuses " + event.getModel().getName(), 2, 3);
            }
        }};

        generator(EXAMPLE, this.tmp.newFolder()).setArgument(GenerateParameter.CODEGEN_EVENT_LISTENERS.toString(), listeners).generate();
        // A run without failures gives exactly these three events, in this order.
        assertEquals(Arrays.asList(CodeGenerateEventType.START, CodeGenerateEventType.MODEL_PARSED, CodeGenerateEventType.END), events);

        failAt[0] = CodeGenerateEventType.MODEL_PARSED;
        final File parsedOut = this.tmp.newFolder();
        final String parsedError = assertThrows(EAsmException.class,
                () -> generator(EXAMPLE, parsedOut).setArgument(GenerateParameter.CODEGEN_EVENT_LISTENERS.toString(), listeners).generate()).toString();
        assertTrue(parsedError, parsedError.contains("quote-service.xml (line 2, column 3): listener refuses QuoteService"));
        // An error at MODEL_PARSED stops generation before the client class is written.
        assertFalse(new File(parsedOut, "AbstractClient.java").exists());

        failAt[0] = CodeGenerateEventType.END;
        final File endOut = this.tmp.newFolder();
        // An error at END is thrown as an EAdmException, yet the file written before it remains.
        assertThrows(EAdmException.class, () -> generator(EXAMPLE, endOut).setArgument(GenerateParameter.CODEGEN_EVENT_LISTENERS.toString(), listeners).generate());
        assertTrue(new File(endOut, "AbstractClient.java").exists());
    }
}
