package com.prilavia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class UtlFile {

    private UtlFile() {
    }

    /**
     * Copies the stream into a new temporary file, deleted when the JVM exits.
     */
    public static final File copyToTempFile(final InputStream is) throws IOException {
        final File file = File.createTempFile("utl", ".tmp");
        file.deleteOnExit();
        Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }
}
