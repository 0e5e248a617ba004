package unnamed;

import java.util.List;

public class SearchVideoGroup {
    private int selectedIndex;
    private List<SearchVideo> videos;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public List<SearchVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<SearchVideo> videos) {
        this.videos = videos;
    }
}
