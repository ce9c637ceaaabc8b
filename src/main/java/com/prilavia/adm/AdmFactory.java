package com.prilavia.adm;

/**
 * A factory of a message model, the class that makes its messages.
 */
public final class AdmFactory {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final String fullName;

    public AdmFactory(final String namespace, final String name) {
        this.fullName = namespace + "." + name;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final String getFullName() {
        return this.fullName;
    }
}
