package com.prilavia.adm;

/**
 * Naming rules shared by the code generators.
 */
public final class AdmGenerator {

    private AdmGenerator() {
    }

    /**
     * "GetQuote" gives "getQuote".
     */
    public static final String toFirstLetterLowercase(final String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
