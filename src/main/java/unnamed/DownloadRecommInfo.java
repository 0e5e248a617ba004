/*
 * Keeps the apps recommended on the download page and pages through them four at a time as a
 * wrapping window. windowStart and windowEnd mark the current slice. nextWindow advances them, and
 * getWindowItems copies that slice, wrapping to the head of the list when the slice runs past the
 * end.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载页推荐
 */
public class DownloadRecommInfo
{

    private long        recommId;

    private String      packageName;

    private String[]    tips;

    private List<AppInfo> apps;

    /**
     * Fixed slice width shared by nextWindow, getWindowItems and getPageIndex.
     */
    private final int   pageSize = 4;

    private int         windowStart;

    private int         windowEnd;

    /** Total the last recommend page reported. */
    private int         total;

    public DownloadRecommInfo()
    {
        apps = new ArrayList<AppInfo>();
        windowStart = 0;
        windowEnd = windowStart + pageSize;
    }

    public long getRecommId()
    {
        return recommId;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getTip(int index)
    {
        if (tips == null || index < 0 || index >= tips.length)
        {
            return null;
        }
        return tips[index];
    }

    public String[] getTips()
    {
        return tips;
    }

    public List<AppInfo> getApps()
    {
        return apps;
    }

    public void setRecommId(long aid)
    {
        recommId = aid;
    }

    public void setPackageName(String pkgName)
    {
        packageName = pkgName;
    }

    public void setTips(String[] tips)
    {
        this.tips = tips;
    }

    @Override
    public String toString()
    {
        return "DownloadRecommInfo [aid=" + recommId + ", pkgName=" + packageName + ", tips=" + tips + "]";
    }

    /**
     * With 6 apps, the window 0-4 moves to 4-8, which still starts inside the list. The next call
     * gives 8-12, whose start is past the end, so it wraps to 2-6. An empty list resets both
     * bounds to 0 and returns false; otherwise the method returns true.
     */
    public boolean nextWindow()
    {
        boolean result = true;
        if (apps.size() == 0)
        {
            windowStart = windowEnd = 0;
            result = false;
        } else
        {
            windowStart = windowEnd;
            windowEnd = windowStart + pageSize;
            if (windowStart >= apps.size())
            {
                windowStart = windowStart % apps.size();
                windowEnd = windowStart + pageSize;
            }
        }
        return result;
    }

    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    /**
     * Page number of the current start: start 4 gives page 1, and after a wrap to start 2 it gives
     * 0.
     */
    public int getPageIndex()
    {
        return windowStart / pageSize;
    }

    public List<AppInfo> getWindowItems()
    {
        List<AppInfo> result = null;
        // An empty apps list gives null, not an empty list.
        if (apps.size() == 0)
        {
            result = null;
        } else
        {
            result = new ArrayList<AppInfo>();
            try
            {
                // With 6 apps and window 4-8, the else branch copies items 4 and 5, then 8 % 6 = 2
                // items from the head, 0 and 1. With 2 apps and window 0-4, it copies items 0 and
                // 1 only, since 4 % 2 = 0.
                if (windowEnd <= apps.size())
                {
                    for (int i = windowStart; i < windowEnd; i++)
                    {
                        result.add(apps.get(i));
                    }
                } else
                {
                    for (int i = windowStart; i < apps.size(); i++)
                    {
                        result.add(apps.get(i));
                    }
                    int tail = windowEnd % apps.size();
                    for (int i = 0; i < tail; i++)
                    {
                        result.add(apps.get(i));
                    }
                }
            } catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        return result;
    }

}
