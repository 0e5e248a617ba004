package unnamed;

public class ShareLinkInfo {
}
