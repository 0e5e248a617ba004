package unnamed;

public class CollectionInfo {
}
