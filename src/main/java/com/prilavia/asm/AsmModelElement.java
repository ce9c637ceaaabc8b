/*
 * Adds to AsmObject a settable CgCodeSource, which AsmXMLParser fills with the location of the
 * model text each object came from.
 */
package com.prilavia.asm;

import com.prilavia.build.codegen.CgCodeSource;

public class AsmModelElement extends AsmObject {

    private CgCodeSource codeSource;

    public final CgCodeSource getCodeSource() {
        return this.codeSource;
    }

    public void setCodeSource(CgCodeSource codeSource) {
        this.codeSource = codeSource;
    }
}
