package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The code of a loaded page and the list counter its request left.
 */
public class DataResult {
    private final int resultCode;
    private final AtomicInteger counter;

    public DataResult(int resultCode, AtomicInteger counter) {
        this.resultCode = resultCode;
        this.counter = counter;
    }

    public int getResultCode() {
        return resultCode;
    }

    public AtomicInteger getCounter() {
        return counter;
    }

    /**
     * Same as {@link BaseRequest#isErrorCode}.
     */
    public static boolean isError(int code) {
        return BaseRequest.isErrorCode(code);
    }
}
