package unnamed;

/**
 * File path forms: the trash scanner compares paths in this form.
 */
public class PathUtils {

    /** With '/' separators and no trailing '/'. */
    public static String normalize(String path) {
        String result = path.replace('\\', '/');
        while (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
