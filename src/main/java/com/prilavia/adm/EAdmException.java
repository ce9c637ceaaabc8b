package com.prilavia.adm;

import com.prilavia.build.codegen.CgSourceCodeErrorAggregator;
import com.prilavia.build.codegen.ECgException;

/**
 * Error raised while reading or generating from a message model.
 */
public class EAdmException extends ECgException {

    private static final long serialVersionUID = 1L;

    public EAdmException(String message, Throwable cause) {
        super(message, cause);
    }

    public EAdmException(String message, CgSourceCodeErrorAggregator aggregatedErrors) {
        super(message, aggregatedErrors);
    }
}
