package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic entry with a name, subtitle and launch items. extras starts as an empty list with capacity
 * 5.
 */
public class TopicInfo extends LaunchItemInfo {

    private String topicName;

    private String subtitle;

    private List<LaunchInfo> items;

    private List<Object> extras = new ArrayList<Object>(5);

    public void setItems(List<LaunchInfo> items) {
        this.items = items;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setName(String name) {
        this.topicName = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** The topic's text: its subtitle, which a common launch of the topic carries as content. */
    public String getContentText() {
        return subtitle;
    }

}
