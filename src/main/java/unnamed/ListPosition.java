package unnamed;

/**
 * Where a paged list stands, for TopListRequest: the end of the leading rows (-1 for none), the
 * rows filtered out so far and the banners added with the new rows.
 */
public interface ListPosition {
    int getPosEnd();

    int getFilterOldCount();

    int getNewBannerCount();
}
