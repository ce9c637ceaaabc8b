/*
 * Gives the asm package its configuration, keyed by the package name nv.asm: getConfig fetches it
 * with the inherited getObjectConfig, and flushConfig passes the same key to flushObjectConfig.
 */
package com.prilavia.asm;

import com.prilavia.root.RootConfig;

public abstract class AsmConfig extends RootConfig {

    // ----------------------------------
    // Constants
    // ----------------------------------
    public static final String PACKAGE_NAME = "nv.asm";

    // ----------------------------------
    // Configuration
    // ----------------------------------

    public static ObjectConfig getConfig() {
        return getObjectConfig(PACKAGE_NAME);
    }

    public static void flushConfig() {
        flushObjectConfig(PACKAGE_NAME);
    }
}
