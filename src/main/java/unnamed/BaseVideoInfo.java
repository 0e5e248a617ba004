package unnamed;

public class BaseVideoInfo {
}
