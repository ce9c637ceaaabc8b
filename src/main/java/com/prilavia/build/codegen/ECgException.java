/*
 * Exception for code generation that can carry one place in a source file, or the aggregator of
 * all errors found in that file. Every public constructor delegates to the private one and fills
 * the parts it does not take with null. toString adds whichever parts are present after the usual
 * class name and message.
 */
package com.prilavia.build.codegen;

/**
 * Error raised by code generation. It may carry the place in the source file it refers to, or all
 * the errors found in that file; toString names them after the message.
 */
public class ECgException extends Exception {

    private static final long serialVersionUID = 1L;

    private final CgCodeSource codeSource;
    private final CgSourceCodeErrorAggregator aggregatedErrors;

    private ECgException(final String message, final Throwable cause, final CgCodeSource codeSource, final CgSourceCodeErrorAggregator aggregatedErrors) {
        super(message, cause);
        this.codeSource = codeSource;
        this.aggregatedErrors = aggregatedErrors;
    }

    public ECgException(Throwable cause) {
        // String.valueOf makes the message the cause's toString, or "null" for a null cause.
        this(String.valueOf(cause), cause, null, null);
    }

    public ECgException(String message) {
        this(message, null, null, null);
    }

    public ECgException(String message, CgCodeSource codeSource) {
        this(message, null, codeSource, null);
    }

    public ECgException(String message, Throwable cause) {
        this(message, cause, null, null);
    }

    public ECgException(String message, Throwable cause, CgCodeSource codeSource) {
        this(message, cause, codeSource, null);
    }

    public ECgException(String message, CgSourceCodeErrorAggregator aggregatedErrors) {
        this(message, null, null, aggregatedErrors);
    }

    public ECgException(String message, Throwable cause, CgSourceCodeErrorAggregator aggregatedErrors) {
        this(message, cause, null, aggregatedErrors);
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final CgCodeSource getCodeSource() {
        return this.codeSource;
    }

    public final CgSourceCodeErrorAggregator getAggregatedErrors() {
        return this.aggregatedErrors;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        if (this.codeSource != null) {
            sb.append(" at ").append(this.codeSource);
        }
        // The aggregator prints one error per line, so the output is the message line followed by
        // one line for each error.
        if (this.aggregatedErrors != null) {
            sb.append(System.lineSeparator()).append(this.aggregatedErrors);
        }
        return sb.toString();
    }
}
