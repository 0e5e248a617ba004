/*
 * Holds one record as a BaseModel: id, url, name, icon url, score, count, summary, timestamp and
 * package name. fromJsonArray builds one from a positional JSONArray, reading slots 0 to 6 in that
 * order. The timestamp and package name are left for their setters.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonRecordInfo extends BaseModel
{
    private long   recordId;

    private String url;

    private String name;

    private String iconUrl;

    private int    score;

    private int    count;

    private String summary;

    private long   timestamp;

    /** Package of the game the record stands for (the gift home page matches installed apps by it). */
    private String packageName;

    public String getName()
    {
        return name;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getSummary()
    {
        return summary;
    }

    public int getScore()
    {
        return score;
    }

    public int getCount()
    {
        return count;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setRecordId(long recordid)
    {
        this.recordId = recordid;
    }

    public String getUrl()
    {
        return url;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setIconUrl(String iconurl)
    {
        this.iconUrl = iconurl;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Slots 0, 4 and 5 are parsed as numbers, so a missing or non-numeric value there throws
     * NumberFormatException to the caller. The text slots fall back to optString's default. For
     * ["12","u","n","i","4","300","s"], the record gets id 12, score 4 and count 300. A null array
     * returns null.
     */
    public static final JsonRecordInfo fromJsonArray(JSONArray jso) throws NumberFormatException, JSONException
    {
        JsonRecordInfo result = null;
        if(jso==null)
        {
            return null;
        }
        else
        {
            result = new JsonRecordInfo();
            result.setRecordId(Long.parseLong(jso.optString(0)));
            result.setUrl(jso.optString(1));
            result.setName(jso.optString(2));
            result.setIconUrl(jso.optString(3));
            result.setScore(Integer.parseInt(jso.optString(4)));
            result.setCount(Integer.parseInt(jso.optString(5)));
            result.setSummary(jso.optString(6));
        }
        return result;
    }
}
