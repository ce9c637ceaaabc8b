/*
 * Holds a service model: a name, a namespace, the message model its messages come from, and an
 * ordered set of operations. It also generates a Java client base class from that content.
 * AsmXMLParser builds it with an already parsed message model, resolves each operation's message
 * names through resolveMessage, and adds operations with addOperation. generateClasses then writes
 * AbstractClient.java under the output directory, with methods for each operation whose inbound
 * message lies in the message model's namespace. dump prints the same content as a text summary.
 */
package com.prilavia.asm;

import com.prilavia.adm.AdmFactory;
import com.prilavia.adm.AdmGenerator;
import com.prilavia.adm.AdmMessage;
import com.prilavia.adm.AdmModel;
import com.prilavia.trace.Tracer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public final class AsmModel extends AsmModelElement {

    // ----------------------------------
    // Kernel
    // ----------------------------------

    private final String name;
    /**
     * Required. It is the package of the generated class and, unless generating with absolute set
     * to true, also its directory path under the output directory.
     */
    private final String namespace;
    /**
     * Required. resolveMessage looks messages up here, and the generated constructors register the
     * factories it lists.
     */
    private final AdmModel messagesModel;
    /**
     * LinkedHashSet keeps insertion order, so generated methods and dump output follow the order
     * operations were added, which for parsed models is document order.
     */
    private final Set<AsmOperation> operations;
    /**
     * Optional; stays null when the model element carries no documentation.
     */
    private AsmDocumentation documentation;

    /**
     * name may be null. namespace and messagesModel are rejected when null, before anything is
     * logged or assigned.
     */
    public AsmModel(final String name, final String namespace, final AdmModel messagesModel) {
        if (namespace == null) {
            throw new IllegalArgumentException("model namespace cannot be null");
        }

        if (messagesModel == null) {
            throw new IllegalArgumentException("message model cannot be null");
        }

        if (tracer.debug) {
            tracer.log("ASM Model '" + namespace + "': Creating model (name='" + name + "', namespace='" + namespace + "'...", Tracer.Level.DEBUG);
        }

        this.name = name;
        this.namespace = namespace;
        this.messagesModel = messagesModel;

        this.operations = new LinkedHashSet<AsmOperation>();
    }

    // ----------------------------------
    // Implementation
    // ----------------------------------
    private final String forConfigurationProperty(final String propertyName) {
        return propertyName.replace("-", ".").replace("_", ".");
    }

    /**
     * Starts from baseDir's canonical path, adds one directory per dot-separated namespace
     * segment, then appends classname plus .java. E.g. baseDir /out, namespace a.b and classname
     * AbstractClient give /out/a/b/AbstractClient.java; a null namespace gives
     * /out/AbstractClient.java.
     */
    private final File resolveAbsoluteClassFile(File baseDir, String namespace, final String classname) throws Exception {
        StringBuilder sb = new StringBuilder(baseDir.getCanonicalPath());
        sb.append(File.separator);
        if (namespace != null) {
            StringTokenizer tokenizer = new StringTokenizer(namespace, ".");
            while (tokenizer.hasMoreTokens()) {
                sb.append(tokenizer.nextToken());
                sb.append(File.separator);
            }
        }
        sb.append(classname);
        sb.append(".java");
        return new File(sb.toString());
    }

    /**
     * Writes the source of an abstract class AbstractClient in this model's namespace, extending
     * com.prilavia.client.AbstractClient. Both constructors register a new instance of every
     * message-model factory with MessageViewFactoryRegistry, so either entry point sets up the
     * same factories. One constructor takes the instance id as a String, the other takes an int
     * converted with String.valueOf.
     */
    private final void generateAbstractClient(final PrintWriter writer) {
        writer.println("package " + getNamespace() + ";");
        writer.println("");
        writer.println("abstract public class AbstractClient extends com.prilavia.client.AbstractClient {");

        writer.println("    // ---- Constructors");
        writer.println("    protected AbstractClient(final String serviceName, final String clientName, final String clientInstanceId) {");
        writer.println("        super(serviceName, clientName, clientInstanceId);");

        for (AdmFactory factory : this.messagesModel.getFactories()) {
            writer.println("        com.prilavia.sma.MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new " + factory.getFullName() + "());");
        }

        writer.println("    }");
        writer.println("    protected AbstractClient(final String serviceName, final String clientName, final int clientInstanceId) {");
        writer.println("        super(serviceName, clientName, String.valueOf(clientInstanceId));");

        for (AdmFactory factory : this.messagesModel.getFactories()) {
            writer.println("        com.prilavia.sma.MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new " + factory.getFullName() + "());");
        }

        writer.println("    }");
        writer.println("    // ---- Constructors");
        writer.println("");

        writer.println("    // ---- Interface methods");
        for (AsmOperation operation : this.operations) {
            // Only operations whose inbound message has the message model's namespace get methods;
            // all others are skipped without notice.
            if (operation.getInMessage().getNamespace().equals(this.messagesModel.getNamespace())) {
                // Each operation yields three methods: a blocking call with an explicit timeout, a
                // blocking call using getResponseTimeout(), and an async send returning the
                // sendRequest result. For example, "GetQuote" yields getQuote and getQuoteAsync.
                // An operation without an out message has no response to wait for, and gets only
                // the async send.
                if (operation.getOutMessage() != null) {
                    writer.println("    public " + operation.getOutMessage().getFullName() + " "
                            + AdmGenerator.toFirstLetterLowercase(operation.getName()) + "(final " + operation.getInMessage().getFullName() + " request, final int timeout) {");
                    writer.println("        return waitForResponse(sendRequest(request, false), timeout);");
                    writer.println("    }");
                    writer.println("    public " + operation.getOutMessage().getFullName() + " "
                            + AdmGenerator.toFirstLetterLowercase(operation.getName()) + "(final " + operation.getInMessage().getFullName() + " request) {");
                    writer.println("        return " + AdmGenerator.toFirstLetterLowercase(operation.getName()) + "(request, getResponseTimeout());");
                    writer.println("    }");
                }
                writer.println("    public long " + AdmGenerator.toFirstLetterLowercase(operation.getName()) + "Async(final " + operation.getInMessage().getFullName() + " request) {");
                writer.println("        return sendRequest(request, true);");
                writer.println("    }");
            }

        }
        writer.println("    // ---- Interface methods");

        writer.println("}");
    }

    /**
     * With absolute set to true the file goes directly into outdir; otherwise it goes into the
     * namespace's directory path. A missing parent directory is created before the PrintWriter
     * opens the file.
     */
    private final void generateAbstractClient(File outdir, boolean absolute) throws Exception {
        final File file = resolveAbsoluteClassFile(outdir, (absolute ? null : getNamespace()), "AbstractClient");
        System.out.println("...'" + file.getAbsolutePath() + "'...");

        final File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(file);
            // The inner finally closes the writer even when generation throws. Failing to open the
            // file raises FileNotFoundException, an IOException, which is rethrown as
            // EAsmException naming the path.
            try {
                generateAbstractClient(writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new EAsmException("Failed to create application client file '" + file.getPath() + "' [" + e.toString() + "]");
        }
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final String getName() {
        return this.name;
    }

    public final String getNamespace() {
        return this.namespace;
    }

    public void setDocumentation(AsmDocumentation doc) {
        this.documentation = doc;
    }

    public AsmDocumentation getDocumentation() {
        return this.documentation;
    }

    public final AdmModel getMessagesModel() {
        return this.messagesModel;
    }

    /**
     * Returns the text after the last dot, or the whole string when there is no dot: a.b.Quote
     * gives Quote, and Quote stays Quote.
     */
    public final String nameFromFullName(String fullname) {
        int index = fullname.lastIndexOf(".");
        return (index == -1 ? fullname : fullname.substring(index + 1, fullname.length()));
    }

    /**
     * Returns the text before the last dot, or null when there is no dot: a.b.Quote gives a.b, and
     * Quote gives null.
     */
    public final String namespaceFromFullName(String fullname) {
        int index = fullname.lastIndexOf(".");
        return (index == -1 ? null : fullname.substring(0, index));
    }

    /**
     * Rejects null, then appends to the ordered operation set.
     */
    public final void addOperation(final AsmOperation operation) throws Exception {
        if (operation == null) {
            throw new IllegalArgumentException("operation cannot be null");
        }

        if (tracer.debug) {
            tracer.log("ASM Model '" + this.namespace + "': Adding operation '" + operation + "'", Tracer.Level.DEBUG);
        }

        this.operations.add(operation);
    }

    /**
     * Looks the short name up in the message model; a qualified name must also match the found
     * message's namespace. E.g. x.y.Quote finds message Quote only if its namespace is x.y, while
     * plain Quote accepts any namespace. The result is never null and holds zero or one message.
     */
    public final List<AdmMessage> resolveMessage(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }

        if (tracer.debug) {
            tracer.log("ASM Model '" + this.namespace + "': Resolving message '" + name + "'...", Tracer.Level.DEBUG);
        }

        List<AdmMessage> resolvedMessages = new ArrayList<AdmMessage>();
        // The namespace has to be split off before name is overwritten with its short form.
        String namespace = namespaceFromFullName(name);
        name = nameFromFullName(name);

        if (tracer.debug) {
            tracer.log("ASM Model '" + this.namespace + "': ...namespace=" + namespace + ", name=" + name, Tracer.Level.DEBUG);
        }

        AdmMessage message = this.messagesModel.getMessage(name);
        if (message != null && (namespace == null || namespace.equals(message.getNamespace()))) {
            if (tracer.debug) {
                tracer.log("ASM Model '" + this.namespace + "': ...found in generating service's message model", Tracer.Level.DEBUG);
            }
            resolvedMessages.add(message);
        }

        return resolvedMessages;
    }

    /**
     * Both directories are required; the AbstractClient source is written into classesdir.
     */
    public final void generateClasses(final File resourcesdir, final File classesdir, boolean absolute) throws Exception {
        if (classesdir == null) {
            throw new IllegalArgumentException("output directory for unmodifiable generated files cannot be null");
        }

        if (resourcesdir == null) {
            throw new IllegalArgumentException("unmodifiable resources directory cannot be null");
        }

        System.out.println("Generating class files to '" + classesdir.getAbsolutePath() + "' (absolute=" + absolute + ")...");
        generateAbstractClient(classesdir, absolute);
        System.out.println("");
    }

    /**
     * Prints a summary to stdout. An operation without an out message shows it as null.
     */
    public final void dump() {
        System.out.println(getNamespace() + " {");
        System.out.println("   Messages {");
        System.out.println("   ...model [type=" + this.messagesModel.getNamespace() + "]");
        System.out.println("   }");

        System.out.println("");
        System.out.println("   Operations {");
        Iterator<AsmOperation> operationIterator = operations.iterator();
        while (operationIterator.hasNext()) {
            AsmOperation operation = operationIterator.next();
            System.out.println("   ..." + operation.getName() + " {");
            System.out.println("   ......inMessage  [type=" + operation.getInMessage().getFullName() + "]");
            System.out.println("   ......outMessage [type=" + (operation.getOutMessage() != null ? operation.getOutMessage().getFullName() : "null") + "]");
            System.out.println("   ...}");
        }
        System.out.println("   }");

        System.out.println("");
        System.out.println("}");
        System.out.println("");
    }
}
