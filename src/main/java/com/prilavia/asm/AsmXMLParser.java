/*
 * Reads an XML service model file into an AsmModel. parse first constructs a parser, whose
 * constructor loads the document and captures the first messages element and every operation
 * element. It then locates and parses the referenced message model, builds the AsmModel with it,
 * attaches documentation and a source location, and last runs parseOperations, which resolves each
 * operation's messages against that model. resolveModelFile finds referenced files by trying
 * locations in a fixed order that ends at the classpath. Failures inside parse reach the caller as
 * EAsmException.
 */
package com.prilavia.asm;

import com.prilavia.adm.AdmMessage;
import com.prilavia.adm.AdmModel;
import com.prilavia.adm.AdmXMLParser;
import com.prilavia.adm.EAdmException;
import com.prilavia.build.codegen.CgCodeSource;
import com.prilavia.build.codegen.CgExtendedDOMBuilder;
import com.prilavia.build.codegen.CgResourceChangeTracker;
import com.prilavia.build.codegen.ECgException;
import com.prilavia.util.UtlFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

final public class AsmXMLParser extends AsmObject {

    // ----------------------------------
    // Kernel
    // ----------------------------------

    private final File modelFile;
    /**
     * May be null. When set, it is searched for relative references before the referencing file's
     * own directory.
     */
    private final File modelsDir;
    private final Document doc;
    /**
     * First messages element in the document; parse reads its modelFile attribute.
     */
    private final Element messagesElement;
    /**
     * All operation elements at any depth, in document order.
     */
    private final NodeList operationElements;

    /**
     * Private: only parse creates parsers, and it uses each one for a single file.
     */
    private AsmXMLParser(final File modelFile, final File modelsDir, final CgResourceChangeTracker parseContext) throws Exception {
        this.modelFile = modelFile;
        this.modelsDir = modelsDir;

        URL modelUrl;
        try {
            modelUrl = modelFile.toURI().toURL();
        } catch (MalformedURLException ex) {
            throw new EAsmException("Error opening model: " + modelFile + " " + ex.getMessage(), ex);
        }

        try {
            // Reads the file through CgExtendedDOMBuilder with the schema resource /x-asml.xsd,
            // printing to standard output. parseContext is passed through and may be null when
            // called from the deprecated overload.
            this.doc = CgExtendedDOMBuilder.readXML(modelUrl, "/x-asml.xsd", System.out, parseContext);
        } catch (ECgException ex) {
            if (ex.getCodeSource() != null) {
                throw new EAsmException(ex.getMessage(), ex, ex.getCodeSource());
            }
            if (ex.getAggregatedErrors() != null) {
                throw new EAsmException(ex.getMessage(), ex, ex.getAggregatedErrors());
            }
            throw new RuntimeException(ex.getMessage(), ex);
        }

        final NodeList messagesElements = this.doc.getElementsByTagName("messages");
        this.messagesElement = (Element) messagesElements.item(0);

        this.operationElements = this.doc.getElementsByTagName("operation");
    }

    // ----------------------------------
    // Implementation
    // ----------------------------------
    private final static File resolveModelFile(AsmXMLParser parser, File thisModelFile, File modelsDir, final String referencedModelFilename, final String referencingElementName) throws IOException {
        if (referencedModelFilename == null || referencedModelFilename.trim().length() == 0) {
            throw new IllegalArgumentException("referenced model file name (in the '" + referencingElementName + "' element) cannot be null or empty");
        }

        File file = new File(referencedModelFilename);
        if (file.isAbsolute()) {
            return file;
        }

        if (modelsDir != null) {
            file = new File(modelsDir + File.separator + referencedModelFilename);
            if (file.exists()) {
                return file;
            }
        }

        if (thisModelFile != null) {
            file = new File(thisModelFile.getAbsoluteFile().getParentFile().getCanonicalPath() + File.separator + referencedModelFilename).getCanonicalFile();
            if (file.exists()) {
                return file;
            }
        }

        final URL url = parser.getClass().getResource("/" + referencedModelFilename);
        if (url != null) {
            InputStream is = url.openStream();
            try {
                return UtlFile.copyToTempFile(is);
            } finally {
                try {
                    // A failure to close the stream is ignored so it cannot replace the returned
                    // temporary file or an exception already thrown by the copy.
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        throw new FileNotFoundException("model file '" + referencedModelFilename + " could not be located");
    }

    /**
     * Combines the element's doc attribute with its documentation child. The result is null when
     * neither is present.
     */
    private final AsmDocumentation parseElementDocumentation(final Element element, final String modelType) throws EAdmException {
        Node briefDoc = element.getAttributes().getNamedItem("doc");

        String brief = null;
        if (briefDoc != null) {
            brief = briefDoc.getNodeValue();
        }

        final NodeList documentation = element.getElementsByTagName("documentation");

        // getElementsByTagName also matches nested elements, so only the first match in document
        // order counts, and only if it is a direct child of this element.
        if (documentation.getLength() > 0 && documentation.item(0).getParentNode() == element) {
            AsmDocumentation doc = new AsmDocumentation(modelType);
            doc.setBrief(brief);
            Element docElement = (Element) documentation.item(0);

            // A brief attribute on the documentation element overrides the doc attribute.
            if (docElement.hasAttribute("brief")) {
                doc.setBrief(docElement.getAttribute("brief"));
            }

            // The full text comes from the first child node; getWholeText joins it with logically
            // adjacent text nodes.
            if (docElement.getChildNodes().getLength() > 0) {
                Text text = (Text) docElement.getChildNodes().item(0);
                doc.setFull(text.getWholeText());
            }

            doc.setCodeSource(CgExtendedDOMBuilder.getCodeSource(docElement));

            return doc;
        }

        // Without a direct documentation child, a doc attribute alone yields brief-only
        // documentation located at the element itself.
        if (brief != null) {
            AsmDocumentation doc = new AsmDocumentation(modelType);
            doc.setBrief(briefDoc.getTextContent());
            doc.setCodeSource(CgExtendedDOMBuilder.getCodeSource(element));
            return doc;
        }

        return null;
    }

    /**
     * For each operation element in document order, it enforces unique names and unique inbound
     * message names within this file. It resolves inMessage and outMessage through
     * model.resolveMessage, reads RESTPath and RESTMethod, parses documentation, and adds the
     * operation with its element location. The first failure aborts with an EAsmException pointing
     * at that element.
     */
    private final void parseOperations(final AsmModel model) throws Exception {
        final Set<String> operationNames = new HashSet<String>();
        final Set<String> inMessageNames = new HashSet<String>();

        for (int i = 0; i < this.operationElements.getLength(); i++) {
            Element operationElement = (Element) this.operationElements.item(i);

            final String name = operationElement.getAttributes().getNamedItem("name").getNodeValue();
            // Names are compared as exact strings, before any message is resolved.
            if (operationNames.contains(name)) {
                throw new EAsmException("duplicate operation name '" + name + "'", CgExtendedDOMBuilder.getCodeSource(operationElement));
            }
            operationNames.add(name);

            final String inMessageName = operationElement.getAttributes().getNamedItem("inMessage").getNodeValue();
            // Each inbound message name may serve only one operation in the file.
            if (inMessageNames.contains(inMessageName)) {
                throw new EAsmException("duplicate operation inbound message '" + inMessageName + "'", CgExtendedDOMBuilder.getCodeSource(operationElement));
            }
            inMessageNames.add(inMessageName);

            final List<AdmMessage> resolvedInMessages = model.resolveMessage(inMessageName);

            if (resolvedInMessages == null || resolvedInMessages.size() == 0) {
                throw new EAsmException("failed to resolve operation inbound message '" + inMessageName + "'", CgExtendedDOMBuilder.getCodeSource(operationElement));
            } else if (resolvedInMessages.size() > 1) {
                final StringBuilder sb = new StringBuilder();
                sb.append("ambiguous operation inbound message '" + inMessageName + "'").append("\n");
                for (AdmMessage message : resolvedInMessages) {
                    sb.append("...").append(message.getFullName());
                }
                throw new EAsmException(sb.toString(), CgExtendedDOMBuilder.getCodeSource(operationElement));
            }

            final String outMessageName = operationElement.getAttributes().getNamedItem("outMessage").getNodeValue();

            final List<AdmMessage> resolvedOutMessages = model.resolveMessage(outMessageName);

            if (resolvedOutMessages == null || resolvedOutMessages.size() == 0) {
                throw new EAsmException("failed to resolve operation outbound message '" + outMessageName + "'", CgExtendedDOMBuilder.getCodeSource(operationElement));
            } else if (resolvedOutMessages.size() > 1) {
                final StringBuilder sb = new StringBuilder();
                sb.append("ambiguous operation outbound message '" + outMessageName + "'").append("\n");
                for (AdmMessage message : resolvedOutMessages) {
                    sb.append("...").append(message.getFullName());
                }
                throw new EAsmException(sb.toString(), CgExtendedDOMBuilder.getCodeSource(operationElement));
            }

            // RESTPath is optional and stays null when the attribute is absent.
            final String restPath = (operationElement.getAttributes().getNamedItem("RESTPath") != null ? operationElement.getAttributes().getNamedItem("RESTPath").getNodeValue() : null);
            // RESTMethod defaults to POST. The value must match an enum constant exactly, "GET" or
            // "POST", otherwise it is refused with the element's source location.
            final String restMethod = (operationElement.getAttributes().getNamedItem("RESTMethod") != null ? operationElement.getAttributes().getNamedItem("RESTMethod").getNodeValue() : "POST");
            final AsmOperation.RestMethod resolvedRestMethod;
            try {
                resolvedRestMethod = AsmOperation.RestMethod.valueOf(restMethod);
            } catch (IllegalArgumentException e) {
                throw new EAsmException("invalid operation RESTMethod '" + restMethod + "'", e, CgExtendedDOMBuilder.getCodeSource(operationElement));
            }

            final AsmDocumentation documentation = parseElementDocumentation(operationElement, "Operation");

            // Each list holds exactly one message at this point, so get(0) picks the resolved
            // message.
            AsmOperation operation = new AsmOperation(name, resolvedInMessages.get(0), (resolvedOutMessages != null ? resolvedOutMessages.get(0) : null), restPath, resolvedRestMethod,
                    documentation);

            // Records the operation element's location on the operation.
            operation.setCodeSource(CgExtendedDOMBuilder.getCodeSource(operationElement));

            model.addOperation(operation);
        }
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    @Deprecated
    public static final AsmModel parse(File modelFile, File modelsDir, String namespace) throws EAsmException {
        return parse(modelFile, modelsDir, namespace, null);
    }

    /**
     * A non-null namespace overrides the model element's namespace attribute; modelsDir and
     * parseContext may be null. The null model file check is outside the try, so it surfaces as
     * IllegalArgumentException rather than EAsmException.
     */
    public static final AsmModel parse(final File modelFile, final File modelsDir, String namespace, final CgResourceChangeTracker parseContext) throws EAsmException {
        if (modelFile == null) {
            throw new IllegalArgumentException("model file cannot be null");
        }

        try {
            final AsmXMLParser parser = new AsmXMLParser(modelFile, modelsDir, parseContext);

            // Name, namespace and documentation all come from the first model element.
            final Node nameAttr = parser.doc.getElementsByTagName("model").item(0).getAttributes().getNamedItem("name");
            final Node nsAttr = parser.doc.getElementsByTagName("model").item(0).getAttributes().getNamedItem("namespace");
            final Node messagesModelFileAttr = parser.messagesElement.getAttributes().getNamedItem("modelFile");
            // The message model must be parsed before the AsmModel is built, because the
            // constructor rejects a null message model and resolveMessage searches it.
            final AdmModel messagesModel = AdmXMLParser.parse(AsmXMLParser.resolveModelFile(parser, modelFile, modelsDir, messagesModelFileAttr.getNodeValue(), "messages"), modelsDir, null);

            final String resolvedNamespace = (namespace != null ? namespace : nsAttr.getNodeValue());
            final AsmModel model = new AsmModel(nameAttr.getNodeValue(), resolvedNamespace, messagesModel);

            model.setDocumentation(parser.parseElementDocumentation((Element) parser.doc.getElementsByTagName("model").item(0), "Model"));

            URL modelUrl;
            try {
                modelUrl = modelFile.toURI().toURL();
            } catch (MalformedURLException ex) {
                throw new EAsmException("Error opening model: " + modelFile + " " + ex.getMessage(), ex);
            }
            model.setCodeSource(new CgCodeSource(modelUrl, 1, 1));

            parser.parseOperations(model);
            return model;
        } catch (final Exception e) {
            e.printStackTrace();
            if (e instanceof EAsmException) {
                throw (EAsmException) e;
            }
            throw new EAsmException(e);
        }
    }

    /**
     * Parses with no models directory, no namespace override and no change tracker.
     */
    public static final AsmModel parse(File modelFile) throws EAsmException {
        return parse(modelFile, null, null);
    }
}
