package unnamed;

/**
 * The package name under which comments of a subject (not an app) are requested: the subject id
 * as text, so the app comment requests serve subjects too.
 */
public class PackageNameHelper {

    public static String forSubject(long subjectId) {
        return String.valueOf(subjectId);
    }
}
