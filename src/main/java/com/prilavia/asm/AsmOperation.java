/*
 * Describes one service operation: its name, a required inbound message, an optional outbound
 * message, an optional REST path and method, and optional documentation. Every field is final, and
 * the only mutable part is the code source inherited from AsmModelElement. AsmXMLParser builds
 * these objects, and AsmModel uses their messages to generate client methods.
 */
package com.prilavia.asm;

import com.prilavia.adm.AdmMessage;

import java.util.Set;

public final class AsmOperation extends AsmModelElement {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final String name;
    private final AdmMessage inMessage;
    private final AdmMessage outMessage;
    private final String restPath;
    private final RestMethod restMethod;
    private final AsmDocumentation documentation;

    /**
     * The HTTP methods an operation may declare. AsmXMLParser maps the RESTMethod attribute onto
     * these constants by exact name.
     */
    public enum RestMethod {
        GET,
        POST,
    };

    /**
     * Only inMessage is checked. name, outMessage, restPath, restMethod and documentation may all
     * be null.
     */
    public AsmOperation(String name, AdmMessage inMessage, AdmMessage outMessage, String restPath, RestMethod restMethod, AsmDocumentation documentation) {
        if (inMessage == null) {
            throw new IllegalArgumentException("in message cannot be null");
        }

        this.name = name;
        this.inMessage = inMessage;
        this.outMessage = outMessage;
        this.restPath = restPath;
        this.restMethod = restMethod;
        this.documentation = documentation;
    }

    /**
     * Same as the full constructor, with no documentation.
     */
    public AsmOperation(String name, AdmMessage inMessage, AdmMessage outMessage, String restPath, RestMethod restMethod) {
        this(name, inMessage, outMessage, restPath, restMethod, null);
    }

    public AsmOperation(String name, AdmMessage inMessage, AdmMessage outMessage, Set<AdmMessage> eventMessages) {
        this(name, inMessage, outMessage, null, null);
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final String getName() {
        return this.name;
    }

    public AsmDocumentation getDocumentation() {
        return this.documentation;
    }

    public final AdmMessage getInMessage() {
        return this.inMessage;
    }

    public final AdmMessage getOutMessage() {
        return this.outMessage;
    }

    public final String getRESTPath() {
        return this.restPath;
    }

    public final RestMethod getRESTMethod() {
        return this.restMethod;
    }

    @Override
    public final String toString() {
        // Relies on the constructor's null check when it reads inMessage's full name. A missing
        // out message prints as null, and the REST method and documentation are left out.
        return "[name=" + this.name + ", in=" + this.inMessage.getFullName() + ", out=" + (outMessage != null ? outMessage.getFullName() : "null") + ", RESTPath="
                + this.restPath + "]";
    }
}
