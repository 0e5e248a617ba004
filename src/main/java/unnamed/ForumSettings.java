package unnamed;

/**
 * What a forum allows a new post: whether images may be posted, their size limit and types, with
 * the user name and post id of the reply.
 */
public class ForumSettings {

    private int allowPostImage;
    private long imageSizeLimit;
    private String imageTypes;
    private String userName;
    private long postId;

    public void setAllowPostImage(int allowPostImage) {
        this.allowPostImage = allowPostImage;
    }

    /** The right to post images, as the forum sent it (ALLOWPOSTIMAGE). */
    public int getPicPrivilege() {
        return allowPostImage;
    }

    public long getImageSizeLimit() {
        return imageSizeLimit;
    }

    public void setImageSizeLimit(long imageSizeLimit) {
        this.imageSizeLimit = imageSizeLimit;
    }

    public String getImageTypes() {
        return imageTypes;
    }

    public void setImageTypes(String imageTypes) {
        this.imageTypes = imageTypes;
    }

    public String getUserName() {
        return userName;
    }

    public long getPostId() {
        return postId;
    }
}
