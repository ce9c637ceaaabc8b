package com.prilavia.build.codegen;

import java.net.URL;

/**
 * A place in a source file: the file's URL, a line and a column, both counted from 1.
 */
public final class CgCodeSource {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final URL url;
    private final int line;
    private final int column;

    public CgCodeSource(final URL url, final int line, final int column) {
        this.url = url;
        this.line = line;
        this.column = column;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    @Override
    public final String toString() {
        return this.url + " (line " + this.line + ", column " + this.column + ")";
    }
}
