package unnamed;

public class PageExtraInfo {
}
