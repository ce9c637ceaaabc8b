package com.prilavia.adm;

import java.util.List;
import java.util.Map;

/**
 * A message model: a namespace, its factories and its messages by name.
 */
public final class AdmModel {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final String namespace;
    private final List<AdmFactory> factories;
    private final Map<String, AdmMessage> messages;

    public AdmModel(final String namespace, final List<AdmFactory> factories, final Map<String, AdmMessage> messages) {
        this.namespace = namespace;
        this.factories = factories;
        this.messages = messages;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final String getNamespace() {
        return this.namespace;
    }

    public final List<AdmFactory> getFactories() {
        return this.factories;
    }

    /**
     * The message of that simple name, or null when the model has none.
     */
    public final AdmMessage getMessage(final String name) {
        return this.messages.get(name);
    }
}
