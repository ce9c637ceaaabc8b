/*
 * Checks a copy of the generator's parameter declarations: the copy has the same names, String
 * arguments are converted to File and Boolean, values stay on the copy, and undeclared names and
 * values of the wrong class are refused.
 */
package com.prilavia.build.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.prilavia.tools.AsmCodeGenerator;
import com.prilavia.tools.AsmCodeGenerator.GenerateParameter;

import java.io.File;

import org.junit.Test;

public class CgBuildParametersTest {

    @Test
    public void argumentsAreCheckedConvertedAndKeptPerInstance() {
        final CgBuildParameters parameters = CgBuildParameters.newInstance().adoptParameters(AsmCodeGenerator.CODEGEN_PARAMS, null);
        assertEquals(AsmCodeGenerator.CODEGEN_PARAMS.getParameters().keySet(), parameters.getParameters().keySet());

        parameters.newArgument(GenerateParameter.MODEL_FILE.toString(), "model.xml").newArgument(GenerateParameter.ABSOLUTE.toString(), "true");
        assertEquals(new File("model.xml"), parameters.getValue(GenerateParameter.MODEL_FILE.toString()));
        assertEquals(Boolean.TRUE, parameters.getValue(GenerateParameter.ABSOLUTE.toString()));
        assertEquals("model.xml", parameters.getParameters().get(GenerateParameter.MODEL_FILE.toString()).getValueAsString("null"));
        // Adoption copies declarations only, so the shared CODEGEN_PARAMS still has no value for
        // the model file.
        assertNull(AsmCodeGenerator.CODEGEN_PARAMS.getValue(GenerateParameter.MODEL_FILE.toString()));
        // No listener argument was set, so this reads the default, an empty array.
        assertEquals(0, ((Object[]) parameters.getValue(GenerateParameter.CODEGEN_EVENT_LISTENERS.toString())).length);

        assertThrows(IllegalArgumentException.class, () -> parameters.newArgument("UNDECLARED", "x"));
        // Expects File not to be among the classes NAMESPACE accepts.
        assertThrows(IllegalArgumentException.class, () -> parameters.newArgument(GenerateParameter.NAMESPACE.toString(), new File("x")));
    }
}
