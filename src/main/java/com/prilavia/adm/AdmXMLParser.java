/*
 * Reads a message model file into an AdmModel. The DOM builder reads the file without a schema,
 * and the root element's namespace attribute becomes the namespace of every factory and message
 * built from the factory and message elements. Factories keep document order in a list, while
 * messages are keyed by simple name. The parse context is only passed on to the DOM builder.
 */
package com.prilavia.adm;

import com.prilavia.build.codegen.CgExtendedDOMBuilder;
import com.prilavia.build.codegen.CgResourceChangeTracker;
import com.prilavia.build.codegen.ECgException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a message model file:
 * <pre>
 * &lt;model namespace="com.example.messages"&gt;
 *     &lt;factory name="MessageFactory"/&gt;
 *     &lt;message name="Request"/&gt;
 * &lt;/model&gt;
 * </pre>
 */
public final class AdmXMLParser {

    private AdmXMLParser() {
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    /**
     * The plain message model refers to no other model, so the models directory is not read.
     */
    public static final AdmModel parse(final File modelFile, final File modelsDir, final CgResourceChangeTracker parseContext) throws ECgException, IOException {
        // A null schema means the file is only checked for being well-formed, and that fault is
        // thrown as an ECgException with its place.
        final Document doc = CgExtendedDOMBuilder.readXML(modelFile.toURI().toURL(), null, System.out, parseContext);
        final String namespace = doc.getDocumentElement().getAttribute("namespace");

        final List<AdmFactory> factories = new ArrayList<AdmFactory>();
        // getElementsByTagName searches the whole document in document order, at any depth, not
        // only the root's children.
        final NodeList factoryElements = doc.getElementsByTagName("factory");
        for (int i = 0; i < factoryElements.getLength(); i++) {
            factories.add(new AdmFactory(namespace, ((Element) factoryElements.item(i)).getAttribute("name")));
        }

        // With a repeated name, the later element replaces the earlier message, but the key keeps
        // its first position in iteration order.
        final Map<String, AdmMessage> messages = new LinkedHashMap<String, AdmMessage>();
        final NodeList messageElements = doc.getElementsByTagName("message");
        for (int i = 0; i < messageElements.getLength(); i++) {
            final String name = ((Element) messageElements.item(i)).getAttribute("name");
            messages.put(name, new AdmMessage(namespace, name));
        }

        return new AdmModel(namespace, factories, messages);
    }
}
