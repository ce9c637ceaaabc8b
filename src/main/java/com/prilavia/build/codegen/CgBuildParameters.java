/*
 * Keeps named build parameters in declaration order. A parameter is declared through newParameter
 * and optionally given a converter or extra data through the chained AdmParameter setters.
 * newArgument then sets a value, after checking it against the accepted classes and converting
 * String values. getValue returns the set value, else the default. adoptParameters copies
 * declarations from another instance, so several instances can share one set of declarations while
 * each keeps its own values.
 */
package com.prilavia.build.codegen;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Named build parameters: each is declared with the classes of value it accepts and a default,
 * then given a value as an argument.
 */
public final class CgBuildParameters {

    // ----------------------------------
    // Kernel
    // ----------------------------------
    private final Map<String, AdmParameter> parameters = new LinkedHashMap<String, AdmParameter>();

    /**
     * Instances come only from newInstance.
     */
    private CgBuildParameters() {
    }

    /**
     * One declared parameter and the value set for it. A converter, when set, turns a String value
     * into the parameter's own type.
     */
    public final class AdmParameter {
        private final String name;
        private final String description;
        private final Class<?>[] acceptedClasses;
        private final boolean required;
        private final Object defaultValue;
        private final Map<String, String> additionalData = new HashMap<String, String>();
        /**
         * While null, newArgument stores values exactly as given.
         */
        private Function<String, Object> converter;
        /**
         * Null means no argument is set, so getValue falls back to the default.
         */
        private Object value;

        private AdmParameter(final String name, final String description, final Class<?>[] acceptedClasses, final boolean required, final Object defaultValue) {
            this.name = name;
            this.description = description;
            this.acceptedClasses = acceptedClasses;
            this.required = required;
            this.defaultValue = defaultValue;
        }

        /**
         * With this converter, the argument "model.xml" is stored as new File("model.xml").
         */
        public final AdmParameter setStringToFileConverter() {
            this.converter = File::new;
            return this;
        }

        public final AdmParameter setStringToBooleanConverter() {
            // Boolean.valueOf gives TRUE only for "true" in any case, so an argument such as "yes"
            // is stored as FALSE.
            this.converter = Boolean::valueOf;
            return this;
        }

        public final AdmParameter putAdditionalData(final String key, final String data) {
            this.additionalData.put(key, data);
            return this;
        }

        public final CgBuildParameters getParent() {
            return CgBuildParameters.this;
        }

        /**
         * Goes through getValue, so the default applies; defaultString is returned only when both
         * the value and the default are null.
         */
        public final String getValueAsString(final String defaultString) {
            final Object current = getParent().getValue(this.name);
            return (current != null ? current.toString() : defaultString);
        }
    }

    /**
     * Throws for a name that was never declared, so newArgument and getValue fail fast instead of
     * returning null.
     */
    private final AdmParameter getParameter(final String name) {
        final AdmParameter parameter = this.parameters.get(name);
        if (parameter == null) {
            throw new IllegalArgumentException("parameter '" + name + "' is not declared");
        }
        return parameter;
    }

    // ----------------------------------
    // Interface
    // ----------------------------------
    public static final CgBuildParameters newInstance() {
        return new CgBuildParameters();
    }

    public final AdmParameter newParameter(final String name, final String description, final Class<?>[] acceptedClasses, final boolean required, final Object defaultValue) {
        final AdmParameter parameter = new AdmParameter(name, description, acceptedClasses, required, defaultValue);
        // A second declaration of the same name replaces the first, and any value set on it is
        // lost.
        this.parameters.put(name, parameter);
        return parameter;
    }

    /**
     * Declares here the parameters of other that names holds, all of them when names is null,
     * without their values.
     */
    public final CgBuildParameters adoptParameters(final CgBuildParameters other, final Set<String> names) {
        for (AdmParameter parameter : other.parameters.values()) {
            if (names == null || names.contains(parameter.name)) {
                // The constructor takes neither the converter nor the extra data, so both are
                // copied afterwards. The value is not copied, so the adopted parameter starts from
                // its default. The extra data goes into the adopted parameter's own map, while the
                // converter function itself is shared.
                final AdmParameter adopted = newParameter(parameter.name, parameter.description, parameter.acceptedClasses, parameter.required, parameter.defaultValue);
                adopted.converter = parameter.converter;
                adopted.additionalData.putAll(parameter.additionalData);
            }
        }
        return this;
    }

    public final Map<String, AdmParameter> getParameters() {
        return this.parameters;
    }

    /**
     * A null value clears the argument, so the default applies again.
     */
    public final CgBuildParameters newArgument(final String name, final Object value) {
        final AdmParameter parameter = getParameter(name);
        if (value == null) {
            parameter.value = null;
            return this;
        }
        // The first matching class wins. The String check below does not depend on which class
        // matched, so the order of accepted classes never changes the stored value.
        for (Class<?> acceptedClass : parameter.acceptedClasses) {
            if (acceptedClass.isInstance(value)) {
                // Only String values are converted; a Boolean passed directly to a parameter that
                // accepts Boolean is stored as is.
                parameter.value = (value instanceof String && parameter.converter != null ? parameter.converter.apply((String) value) : value);
                return this;
            }
        }
        // The earlier value is left unchanged when the new one is refused.
        throw new IllegalArgumentException("parameter '" + name + "' does not accept a value of " + value.getClass().getName());
    }

    /**
     * The value set for the parameter, else its default.
     */
    public final Object getValue(final String name) {
        final AdmParameter parameter = getParameter(name);
        // A parameter with no value and a null default gives null.
        return (parameter.value != null ? parameter.value : parameter.defaultValue);
    }
}
