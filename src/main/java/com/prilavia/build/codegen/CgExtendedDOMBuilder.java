package com.prilavia.build.codegen;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML file into a DOM whose elements know where they start in the file, validating it
 * against a schema on the classpath.
 */
public final class CgExtendedDOMBuilder {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private static final String CODE_SOURCE_KEY = CgCodeSource.class.getName();

    private CgExtendedDOMBuilder() {
    }

    /**
     * Builds the DOM from SAX events. Every event ends where the next one starts, so the place
     * where the last event ended is where the next start tag begins.
     */
    private static final class DOMHandler extends DefaultHandler {
        private final URL url;
        private final Document doc;
        private final PrintStream out;
        private final CgSourceCodeErrorAggregator errors;
        private Locator locator;
        private Node current;
        private int line = 1;
        private int column = 1;

        DOMHandler(final URL url, final Document doc, final PrintStream out, final CgSourceCodeErrorAggregator errors) {
            this.url = url;
            this.doc = doc;
            this.out = out;
            this.errors = errors;
            this.current = doc;
        }

        /**
         * Text is reported once the '<' that ends it is read, one column past the next start tag.
         */
        private void mark(final int columnsPast) {
            this.line = this.locator.getLineNumber();
            this.column = this.locator.getColumnNumber() - columnsPast;
        }

        @Override
        public void setDocumentLocator(final Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
            final Element element = this.doc.createElement(qName);
            for (int i = 0; i < attributes.getLength(); i++) {
                element.setAttribute(attributes.getQName(i), attributes.getValue(i));
            }
            element.setUserData(CODE_SOURCE_KEY, new CgCodeSource(this.url, this.line, this.column), null);
            this.current.appendChild(element);
            this.current = element;
            mark(0);
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) {
            this.current = this.current.getParentNode();
            mark(0);
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) {
            this.current.appendChild(this.doc.createTextNode(new String(ch, start, length)));
            mark(1);
        }

        @Override
        public void ignorableWhitespace(final char[] ch, final int start, final int length) {
            mark(1);
        }

        /**
         * A schema violation: reported, and parsing goes on.
         */
        @Override
        public void error(final SAXParseException e) {
            report(this.out, this.url, e);
            this.errors.addError(e.getMessage(), e.getLineNumber(), e.getColumnNumber());
        }
    }

    private static CgCodeSource report(final PrintStream out, final URL url, final SAXParseException e) {
        final CgCodeSource codeSource = new CgCodeSource(url, e.getLineNumber(), e.getColumnNumber());
        out.println(codeSource + ": " + e.getMessage());
        return codeSource;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    /**
     * A null schema reads the file without validation. Schema violations are thrown together with
     * their aggregator, a file that is not well-formed with the place of the fault. The change
     * tracker is not read yet.
     */
    public static final Document readXML(final URL url, final String schema, final PrintStream out, final CgResourceChangeTracker changeTracker) throws ECgException {
        final CgSourceCodeErrorAggregator errors = new CgSourceCodeErrorAggregator(url);
        final Document doc;
        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            if (schema != null) {
                factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(CgExtendedDOMBuilder.class.getResource(schema)));
            }
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final InputStream in = url.openStream();
            try {
                factory.newSAXParser().parse(in, new DOMHandler(url, doc, out, errors), url.toString());
            } finally {
                in.close();
            }
        } catch (SAXParseException e) {
            throw new ECgException(e.getMessage(), e, report(out, url, e));
        } catch (SAXException | ParserConfigurationException | IOException e) {
            throw new ECgException("Failed to read '" + url + "' [" + e + "]", e);
        }

        if (errors.getNumErrors() > 0) {
            throw new ECgException("'" + url + "' does not match the schema '" + schema + "'", errors);
        }
        return doc;
    }

    /**
     * Where the element's start tag begins, or null for an element that was not read by readXML.
     */
    public static final CgCodeSource getCodeSource(final Element element) {
        return (CgCodeSource) element.getUserData(CODE_SOURCE_KEY);
    }
}
