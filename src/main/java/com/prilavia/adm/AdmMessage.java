package com.prilavia.adm;

/**
 * A message of a message model, named within the model's namespace.
 */
public final class AdmMessage {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final String namespace;
    private final String name;

    public AdmMessage(final String namespace, final String name) {
        this.namespace = namespace;
        this.name = name;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final String getNamespace() {
        return this.namespace;
    }

    public final String getFullName() {
        return this.namespace + "." + this.name;
    }
}
