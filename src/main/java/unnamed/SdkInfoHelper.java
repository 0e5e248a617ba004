package unnamed;

public class SdkInfoHelper {
}
