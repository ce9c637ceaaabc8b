package com.prilavia.trace;

/**
 * Prints trace messages to standard output when its level lets them through.
 */
public final class Tracer {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    public enum Level {
        OFF,
        DEBUG,
    };

    private final Level level;

    /**
     * True when the level lets DEBUG messages through; callers check it before building a message.
     */
    public final boolean debug;

    public Tracer(final Level level) {
        this.level = level;
        this.debug = (level == Level.DEBUG);
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final void log(final String message, final Level level) {
        if (level != Level.OFF && level.compareTo(this.level) <= 0) {
            System.out.println("[" + level + "] " + message);
        }
    }
}
