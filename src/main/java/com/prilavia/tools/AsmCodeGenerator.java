/*
 * Drives code generation from an ASM model file, either from the command line through main or from
 * code through chained setArgument calls followed by generate. Arguments are held in a
 * per-instance CgBuildParameters object built from the declarations in CODEGEN_PARAMS, and
 * generate reads them back, parses the model with AsmXMLParser and has the model write generated
 * resources and classes. Listeners passed as CODEGEN_EVENT_LISTENERS are notified at START,
 * MODEL_PARSED and END and may add errors to a shared aggregator, which stops the run with an
 * exception. The constructor checks that every declared parameter is sorted into either the
 * include or the exclude name set.
 */
package com.prilavia.tools;

import com.prilavia.adm.EAdmException;
import com.prilavia.asm.AsmModel;
import com.prilavia.asm.AsmXMLParser;
import com.prilavia.asm.EAsmException;
import com.prilavia.build.codegen.CgBuildParameters;
import com.prilavia.build.codegen.CgSourceCodeErrorAggregator;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class AsmCodeGenerator {

    /**
     * Names of the code generation parameters; toString of each constant is the key used in
     * CODEGEN_PARAMS, setArgument and every getValue lookup.
     */
    public enum GenerateParameter {
        MODEL_FILE, 
        MODELS_DIR,
        GENERATED_RESOURCES_DIR,
        GENERATED_CLASSES_DIR,
        ABSOLUTE,
        NAMESPACE,
        CODEGEN_EVENT_LISTENERS,
    }

    /**
     * Parameter names whose values inputOptionsToParseInfo reports; NAMESPACE appears twice, but
     * the TreeSet keeps each name once, so the set holds six names.
     */
    private static final Set<String> INPUT_PARAMS_PARSE_INFO_INCLUDE = new TreeSet<String>( Arrays.asList(new String[]{
        GenerateParameter.MODEL_FILE.toString(), 
        GenerateParameter.MODELS_DIR.toString(), 
        GenerateParameter.GENERATED_RESOURCES_DIR.toString(),
        GenerateParameter.GENERATED_CLASSES_DIR.toString(),
        GenerateParameter.NAMESPACE.toString(),
        GenerateParameter.ABSOLUTE.toString(),
        GenerateParameter.NAMESPACE.toString(),
        }));
    
    /**
     * Parameter names left out of inputOptionsToParseInfo; together with the include set it must
     * cover every declared parameter, or the constructor throws.
     */
    private final Set<String> INPUT_PARAMS_PARSE_INFO_EXCLUDE = new TreeSet<String>( Arrays.asList(new String[]{
        GenerateParameter.CODEGEN_EVENT_LISTENERS.toString(),
        }));
    
    /**
     * Each generator gets its own parameters object, so arguments set on one instance are held
     * apart from those set on another.
     */
    private final CgBuildParameters parameters = CgBuildParameters.newInstance().adoptParameters(CODEGEN_PARAMS, null);
    
    public AsmCodeGenerator() {
        // every declared parameter must be either included or excluded
        Set<String> includeExcludeUnion = new TreeSet<String>( INPUT_PARAMS_PARSE_INFO_INCLUDE );
        includeExcludeUnion.addAll(INPUT_PARAMS_PARSE_INFO_EXCLUDE);
        // With seven declared parameters, six included and one excluded, the sets match; declaring
        // a new parameter in CODEGEN_PARAMS without adding its name to one of the two sets makes
        // every construction fail here.
        if ( !includeExcludeUnion.equals(parameters.getParameters().keySet())){
            throw new IllegalStateException("Incremental build include and exclude list of codegen input params does not add up "+
            Arrays.toString(parameters.getParameters().keySet().toArray()) + "/"+ Arrays.toString(INPUT_PARAMS_PARSE_INFO_INCLUDE.toArray()) + "/" + Arrays.toString(INPUT_PARAMS_PARSE_INFO_EXCLUDE.toArray()));
        }
    }
    
    /**
     * Exits the JVM with status 1 after printing, so callers never continue past it, even when
     * help was asked for.
     */
    private final static void printUsage() {
        System.err.println("Usage AsmCodeGenerator [{-f, --file} the model file] ");
        System.err.println("                       [{-m, --modelsdir} models directory for the project]");
        System.err.println("                       [{-e, --generatedresourcesdir} base resources directory for generated resources unmodifiable by he user]");
        System.err.println("                       [{-o, --generatedclassesdir} base out directory for the generated files unmodifiable by the user]");
        System.err.println("                       [{-a, --absolute} generate all files in output directory (instead of a namespace based directory structure relative to output directory)]");
        System.err.println("                       [{-n, --namespace} namespace of model parsed from the input file (overrides namespace in model file if supplied)");
        System.err.println("                       [{-h, --help} print this help string]");
        System.exit(1);
    }
    
    /**
     * Builds a map from each included parameter name to its value rendered as a string, passing
     * "null" to getValueAsString for that rendering; excluded parameters such as the listener
     * array never appear.
     */
    private final Map<String,String> inputOptionsToParseInfo()
    {
        HashMap<String,String> retVal = new HashMap<String, String>();
        
        for(Map.Entry<String, CgBuildParameters.AdmParameter> entry : parameters.getParameters().entrySet())
        {
            if ( INPUT_PARAMS_PARSE_INFO_INCLUDE.contains(entry.getKey()))
            {
                retVal.put(entry.getKey(), entry.getValue().getValueAsString("null"));
            }
        }
        return retVal;
    }
    
    /**
     * Callback for code generation progress; see fireCodeGenerateEvent for when it is called.
     */
    public static interface CodegenListener
    {
        public void codeGenerateEvent(CodeGenerateEvent event);
    }
    
    public enum CodeGenerateEventType {START, MODEL_PARSED, END };
    
    /**
     * Inner class, so events can only be created by an enclosing generator instance through the
     * private constructor.
     */
    public class CodeGenerateEvent
    {
        private CodeGenerateEventType eventType;
        private AsmModel model;
        private CgSourceCodeErrorAggregator errorAggregator;
        
        private CodeGenerateEvent(final CodeGenerateEventType eventType, final AsmModel model, final CgSourceCodeErrorAggregator errorAggregator)
        {
            this.eventType = eventType;
            // MODEL_PARSED and END must carry both a model and an aggregator; for START both stay
            // null even if non-null values are passed.
            if (eventType == CodeGenerateEventType.MODEL_PARSED || eventType == CodeGenerateEventType.END) {
                if (model == null) {
                        throw new IllegalArgumentException("'model' cannot be null for event MODEL_PARSED");
                }
                this.model = model;
                
                if (errorAggregator == null) {
                    throw new IllegalArgumentException("'errorAggregator' cannot be null for event MODEL_PARSED");
                }
                this.errorAggregator = errorAggregator;
            }
        }
 
        public final CodeGenerateEventType getEventType() {
                return eventType;
        }

        public final AsmModel getModel() {
                return model;
        }

        public final CgSourceCodeErrorAggregator getErrorAggregator() {
                return errorAggregator;
        }

    }
    
    /**
     * Each listener receives its own new event object; an exception thrown by a listener
     * propagates out of generate and stops the run.
     */
    private final void fireCodeGenerateEvent(CodeGenerateEventType eventType, AsmModel model, CgSourceCodeErrorAggregator errorAggregator)  {
        CodegenListener[] codegenListeners = (CodegenListener[]) parameters.getValue(GenerateParameter.CODEGEN_EVENT_LISTENERS.toString());
        // The declared default for this parameter is an empty array, in which case the loop simply
        // does nothing.
        if (codegenListeners != null) {
            for (CodegenListener listener : codegenListeners) {
                listener.codeGenerateEvent(new CodeGenerateEvent(eventType, model, errorAggregator));
            }
        }
    }
    
    /**
     * Returns this so calls can be chained, as main does before calling generate.
     */
    public AsmCodeGenerator setArgument(String name, Object value) {
        parameters.newArgument(name, value);
        return this;
    }
    
    public void generate() throws Exception {
        File modelFile = (File)parameters.getValue(GenerateParameter.MODEL_FILE.toString());
        File modelsDir = (File)parameters.getValue(GenerateParameter.MODELS_DIR.toString());
        File generatedResourcesDir = (File)parameters.getValue(GenerateParameter.GENERATED_RESOURCES_DIR.toString());
        File generatedClassesDir = (File)parameters.getValue(GenerateParameter.GENERATED_CLASSES_DIR.toString());

        // Unboxing here throws NullPointerException if ABSOLUTE has no value, so it must be set
        // before generate; main always sets it.
        boolean absolute = (Boolean)parameters.getValue(GenerateParameter.ABSOLUTE.toString());        
        String namespace = (String)parameters.getValue(GenerateParameter.NAMESPACE.toString());
        
        
        // Only the model file is checked here; modelsDir and namespace may be null, as main passes
        // them when the options are absent.
        if (modelFile == null) {
            throw new IllegalArgumentException("model file cannot be null");
        }
        
        URL modelUrl;
        try {
            modelUrl = modelFile.toURI().toURL();
        } catch (MalformedURLException ex) {
            throw new EAdmException("Error opening model: " + modelFile + " " + ex.getMessage(), ex);
        }
        // One aggregator, tied to the model file's URL, is shared by the MODEL_PARSED and END
        // events so listeners can report errors against the model source.
        CgSourceCodeErrorAggregator externalAggregator = new CgSourceCodeErrorAggregator(modelUrl);
        // START fires before parsing, so listeners hear of the run even if AsmXMLParser.parse
        // throws.
        fireCodeGenerateEvent(CodeGenerateEventType.START, null,null);
        AsmModel model = AsmXMLParser.parse(modelFile, modelsDir, namespace, null);

        fireCodeGenerateEvent(CodeGenerateEventType.MODEL_PARSED, model, externalAggregator);
        // Errors reported by listeners at MODEL_PARSED stop the run before any files are
        // generated.
        if (externalAggregator.getNumErrors() > 0) {
            throw new EAsmException("External listener errors", externalAggregator);
        } 
        model.dump();
        model.generateClasses(generatedResourcesDir, generatedClassesDir, absolute);
        fireCodeGenerateEvent(CodeGenerateEventType.END, model,externalAggregator);
        // The count is cumulative, but any earlier errors already threw above, so a non-zero count
        // here means END listeners added errors after the classes were written.
        if (externalAggregator.getNumErrors() > 0) {
            throw new EAdmException("External listener errors", externalAggregator);
        }
    }
    
    /**
     * The accepted types include String, and main passes strings, while generate casts the values
     * to File and Boolean; the converters set on those parameters are what let those casts hold.
     * The listener parameter accepts only an array, defaults to an empty one and carries a
     * "hidden" entry in its additional data.
     */
    public static final CgBuildParameters CODEGEN_PARAMS = CgBuildParameters.newInstance()
            .newParameter(GenerateParameter.MODEL_FILE.toString(), "The input file.", new Class<?>[] {File.class, String.class}, true, null).setStringToFileConverter().getParent()
            .newParameter(GenerateParameter.MODELS_DIR.toString(), "Models directory for the project.", new Class<?>[] {File.class, String.class}, false, null).setStringToFileConverter().getParent()
            .newParameter(GenerateParameter.GENERATED_RESOURCES_DIR.toString(), "Base directory for generated resource files.", new Class<?>[] {File.class, String.class}, true, null).setStringToFileConverter().getParent()
            .newParameter(GenerateParameter.GENERATED_CLASSES_DIR.toString(), "Base directory for the generated classes files.", new Class<?>[] {File.class, String.class}, true, null).setStringToFileConverter().getParent()
            .newParameter(GenerateParameter.ABSOLUTE.toString(), "Generate all files in output directory (instead of a namespace based directory structure relative to output directory).", new Class<?>[] {Boolean.class, String.class}, true, null).setStringToBooleanConverter().getParent()
            .newParameter(GenerateParameter.NAMESPACE.toString(), "Namespace of model parsed from the input file (overrides namespace in model file if supplied).", new Class<?>[] {String.class}, false, null).getParent()
            .newParameter(GenerateParameter.CODEGEN_EVENT_LISTENERS.toString(), "Listeners to code generation events.", new Class<?>[] {CodegenListener[].class}, false, new CodegenListener[0]).putAdditionalData("hidden", "This parameter is for internal use").getParent();
    
    /**
     * Parses command-line options into generator arguments and runs generate; any Throwable not
     * handled inside is printed and ends the process with status 1.
     */
    public static void main(String args[]) {
        try {
            CmdLineParser parser = new CmdLineParser();
            CmdLineParser.Option modelfileOption = parser.addStringOption('f', "file");
            CmdLineParser.Option modelsdirOption = parser.addStringOption('m', "modelsdir");
            CmdLineParser.Option generatedresourcesdirOption = parser.addStringOption('e', "generatedresourcesdir");
            CmdLineParser.Option generatedclassesdirOption = parser.addStringOption('o', "generatedclassesdir");
            CmdLineParser.Option namespaceOption = parser.addStringOption('n', "namespace");
            CmdLineParser.Option absoluteOption = parser.addBooleanOption('a', "absolute");
            // The incremental flag is parsed and read below but never passed to the generator.
            CmdLineParser.Option incrementalOption = parser.addBooleanOption('i', "incremental");
            CmdLineParser.Option helpOption = parser.addBooleanOption('h', "help");
            
            // Parse the  parameters 
            try {
                parser.parse(args);

                // check the significant arguments
                if ((Boolean) parser.getOptionValue(helpOption, false)) {
                    printUsage();
                }
                else {
                    String modelfilename = (String) parser.getOptionValue(modelfileOption, null);
                    String modelsdirname = (String) parser.getOptionValue(modelsdirOption, null);
                    // The resources directory defaults to "./", while the model file and classes
                    // directory have no default and are checked below.
                    String generatedresourcesdirname = (String) parser.getOptionValue(generatedresourcesdirOption, "./");
                    String generatedclassesdirname = (String) parser.getOptionValue(generatedclassesdirOption, null);
                    String namespace = (String) parser.getOptionValue(namespaceOption, null);                    
                    boolean absolute = (Boolean) parser.getOptionValue(absoluteOption, false);
                    boolean incremental = (Boolean) parser.getOptionValue(incrementalOption, false);
                    
                    // Both the model file and the classes directory are required; for example, "-f
                    // model.xml" alone prints the message and the usage, then exits with status 1.
                    if ((modelfilename != null) && (generatedclassesdirname != null)) {
                        
                        AsmCodeGenerator generator = new AsmCodeGenerator();
                        generator.setArgument(GenerateParameter.MODEL_FILE.toString(), modelfilename)
                            .setArgument(GenerateParameter.MODELS_DIR.toString(), modelsdirname)
                            .setArgument(GenerateParameter.GENERATED_RESOURCES_DIR.toString(), generatedresourcesdirname)
                            .setArgument(GenerateParameter.GENERATED_CLASSES_DIR.toString(), generatedclassesdirname)
                            .setArgument(GenerateParameter.NAMESPACE.toString(), namespace)
                            .setArgument(GenerateParameter.ABSOLUTE.toString(), absolute);
                        generator.generate();
                        
                    } else {
                        System.err.println("Input file and both output directories need to be specified");
                        printUsage();
                    }
                }
            }
            catch (CmdLineParser.OptionException e) {
                System.err.println(e.getMessage());
                printUsage();
            }

        }
        catch (Throwable e) {
            e.printStackTrace();
            System.err.println("Parse error: [" + e.toString() + "]");
            System.exit(1);
        }
    }
}
