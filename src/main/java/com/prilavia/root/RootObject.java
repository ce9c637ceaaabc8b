package com.prilavia.root;

import com.prilavia.root.RootConfig.ObjectConfig;
import com.prilavia.trace.Tracer;

/**
 * Base of the configured objects: each gets a tracer whose level is the "trace" property of its
 * configuration ("off" or "debug"), off when the property is not set.
 */
public abstract class RootObject {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    protected final Tracer tracer;

    public RootObject(final ObjectConfig config) {
        this.tracer = new Tracer(Tracer.Level.valueOf(config.getString("trace", "off").toUpperCase()));
    }
}
