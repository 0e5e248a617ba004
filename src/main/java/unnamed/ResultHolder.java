package unnamed;

/**
 * The comment result under another name; see {@link CommentResult}.
 */
public class ResultHolder extends CommentResult {
}
