package unnamed;

public class CommentHelper {
}
