/*
 * Tells whether os.name starts with linux, ignoring case; an unset property gives false.
 */
package utils.ostools;

public class OS {

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
    }
}
