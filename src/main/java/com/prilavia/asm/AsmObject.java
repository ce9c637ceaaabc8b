/*
 * Base for asm objects; each instance is constructed with AsmConfig.getConfig()'s configuration.
 */
package com.prilavia.asm;

import com.prilavia.root.RootObject;

public abstract class AsmObject extends RootObject {

    // ----------------------------------
    // Kernel
    // ----------------------------------

    public AsmObject() {
        super(AsmConfig.getConfig());
    }
}
