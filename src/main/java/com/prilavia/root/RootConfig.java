package com.prilavia.root;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Configuration by package key, such as "nv.asm": the system properties named "<key>.<name>",
 * read on the first lookup of the key and kept until the key is flushed.
 */
public abstract class RootConfig {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private static final Map<String, ObjectConfig> configs = new HashMap<String, ObjectConfig>();

    /**
     * The properties under one package key, as they were when the key was read.
     */
    public static final class ObjectConfig {

        private final Properties properties = new Properties();

        private ObjectConfig(final String key) {
            final String prefix = key + ".";
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith(prefix)) {
                    this.properties.setProperty(name.substring(prefix.length()), System.getProperty(name));
                }
            }
        }

        /**
         * "trace" under the key "nv.asm" gives the property "nv.asm.trace".
         */
        public final String getString(final String name, final String defaultValue) {
            return this.properties.getProperty(name, defaultValue);
        }
    }

    // ----------------------------------
    // Configuration
    // ----------------------------------
    public static synchronized ObjectConfig getObjectConfig(final String key) {
        return configs.computeIfAbsent(key, ObjectConfig::new);
    }

    /**
     * The next lookup of the key reads the system properties again.
     */
    public static synchronized void flushObjectConfig(final String key) {
        configs.remove(key);
    }
}
