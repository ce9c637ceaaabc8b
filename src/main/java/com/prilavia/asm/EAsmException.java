/*
 * Error type for asm model parsing and generation, a subtype of ECgException. Its constructors
 * pass straight to the superclass and differ only in what they carry: a message, a cause, a
 * CgCodeSource locating the problem in model text, or a CgSourceCodeErrorAggregator, such as the
 * one AsmXMLParser passes on from CgExtendedDOMBuilder failures.
 */
package com.prilavia.asm;

import com.prilavia.build.codegen.CgCodeSource;
import com.prilavia.build.codegen.CgSourceCodeErrorAggregator;
import com.prilavia.build.codegen.ECgException;

public class EAsmException extends ECgException {

    private static final long serialVersionUID = 1L;

    public EAsmException(Throwable cause) {
        super(cause);
    }

    public EAsmException(String message) {
        super(message);
    }

    public EAsmException(String message, CgCodeSource codeSource) {
        super(message, codeSource);
    }

    public EAsmException(String message, Throwable cause) {
        super(message, cause);
    }

    public EAsmException(String message, Throwable cause, CgCodeSource codeSource) {
        super(message, cause, codeSource);
    }

    public EAsmException(String message, CgSourceCodeErrorAggregator aggregatedErrors) {
        super(message, aggregatedErrors);
    }

    public EAsmException(String message, Throwable cause, CgSourceCodeErrorAggregator aggregatedErrors) {
        super(message, cause, aggregatedErrors);
    }
}
