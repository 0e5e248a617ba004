package unnamed;

/**
 * Reading the codes that requests return.
 */
public class ResponseCodes {

    /**
     * Same as {@link BaseRequest#isErrorCode}.
     */
    public static boolean isError(int code) {
        return BaseRequest.isErrorCode(code);
    }
}
