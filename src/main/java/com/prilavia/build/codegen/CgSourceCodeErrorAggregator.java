package com.prilavia.build.codegen;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The errors found in one source file, each a message with the place it refers to.
 */
public final class CgSourceCodeErrorAggregator {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final URL url;
    private final List<String> errors = new ArrayList<String>();

    public CgSourceCodeErrorAggregator(final URL url) {
        this.url = url;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final synchronized void addError(final String message, final int line, final int column) {
        this.errors.add(new CgCodeSource(this.url, line, column) + ": " + message);
    }

    public final synchronized int getNumErrors() {
        return this.errors.size();
    }

    /**
     * One line per error.
     */
    @Override
    public final synchronized String toString() {
        return String.join(System.lineSeparator(), this.errors);
    }
}
