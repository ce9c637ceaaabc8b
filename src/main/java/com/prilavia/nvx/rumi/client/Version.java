package com.prilavia.nvx.rumi.client;

/**
 * Defines version information for the client driver.
 */
public class Version {
    
    /**
     * @return the name of the component. 
     */
    public final String getComponentName() {
        return "nvx-rumi-client";
    }
    
    /**
     * @return the major vrsion
     */
    public final int getMajorVersion() {
        return 4;
    }
    
    /**
     * @return the minor version
     */
    public final String getMinorVersion()
    {
        return "0";
    }
    
    /**
     * @return the build number
     */
    public final int getBuildNumber()
    {
        return 630;
    }
    
   /**
     * @return the composite release version major.minor
     */
    public final String getReleaseVersion() {
        // With major 4 and minor "0" this yields "4.0".
        return getMajorVersion() + "." + getMinorVersion();
    }
    
    /**
     * @return the full version major.minor.build where build is the build number.
     */
    public final String getFullVersion() {
        // Appends the build number to the release version, e.g. "4.0.630".
        return getReleaseVersion() + "." + getBuildNumber();
    }
    
    /**
     * @return a string representation of the version: name of the component followed
     * by the 'major.minor' version and the build number
     * For example: "name-of-component v1.0 (build 1024)"
     */
    public final String getComponentString() {
        // Produces for example "nvx-rumi-client v4.0 (build 630)".
        return getComponentName() + " v" + getReleaseVersion() + " (build " + getBuildNumber() + ")";
    }
    
    /**
     * Returns a shortened string representation of the version: name of the component followed
     * by the full release version. For example: name-of-component-1.0.0 
     */
    public final String getComponentStringShort() {
        return getComponentName() + "-" + getFullVersion();
    }
    
    /**
     * Constructs the Version.
     */
    public Version() {}
    
    /**
     * Constructs the Version and prints its version if called from main with -forbuild
     * it prints out release versions. You usually would not need to call this directly
     * but rather just access the version information using an instance.
     */ 
    public Version(String[] args) {
        // No arguments prints the component string. Exactly one argument equal to -forbuild,
        // ignoring case, prints key=value lines. Any other arguments throw.
        if (args.length == 0 || (args.length == 1 && 0 == args[0].compareToIgnoreCase("-forbuild")))
            if (args.length == 1) {
                // Prints for example build.version=4.0.630 and then build.releaseversion=4.0.
                System.out.println("build.version=" + getFullVersion());
                System.out.println("build.releaseversion=" + getReleaseVersion());
            } else {
                System.out.println(getComponentString());
            }
        else
            throw new RuntimeException("[Incorrect usage] Usage: Version [-forbuild]");  
    }

    /**
     * Entry point into version. Invokes the Version's constructor optionally
     * printing its version.
     * @param args no arguments prints out combine version, -forbuild prints
     * out values separately for build parameters
     */
    public static void main(String[] args) {
        new Version(args);
    }   
}
