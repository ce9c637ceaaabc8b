package com.prilavia.asm;

/**
 * The documentation of a model part: a brief text and a full one. The model type names the kind of
 * part it documents, such as "Model" or "Operation".
 */
public final class AsmDocumentation extends AsmModelElement {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final String modelType;
    private String brief;
    private String full;

    public AsmDocumentation(final String modelType) {
        this.modelType = modelType;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public final String getModelType() {
        return this.modelType;
    }

    public final String getBrief() {
        return this.brief;
    }

    public final void setBrief(final String brief) {
        this.brief = brief;
    }

    public final String getFull() {
        return this.full;
    }

    public final void setFull(final String full) {
        this.full = full;
    }
}
