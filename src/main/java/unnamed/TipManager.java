/*
 * Picks a random tip with probability proportional to its weight. Each added tip takes the next
 * range (start, end] on a line whose total length is the sum of all weights. getRandomTip draws a
 * number from 1 to that total and returns the tip whose range contains it. loadTips fills the list
 * from the cached JSON of a TipsRequest and then sends the request with the cached timestamp. The
 * class is a process-wide singleton.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.plugin.framework.BySDKLibInvoke;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示管理器
 * 
 */
public class TipManager {

    private static TipManager instance;

    private Context context;
    private List<TipItem> tips = new ArrayList<TipItem>();
    private Random random = new Random();// 随机数生成器
    /**
     * Sum of all added weights. When it is 0, getRandomTip returns null.
     */
    private int totalWeight = 0;//权重之和
    private int lastWeight = 0;//最后一个权重区间的右方

    private TipManager(Context context) {
        this.context = context;
    }

    public synchronized static TipManager getInstance(Context context) {
        if (instance == null) {
            instance = new TipManager(context);
        }
        return instance;
    }

    /**
     * Ranges are laid end to end: weights 2 and 3 give (0,2] and (2,5]. A weight of 0 gives an
     * empty range that is never picked. The list is never cleared, so adding the same tip again
     * increases its share.
     */
    public void addTip(int num, String content, int weight) {
        synchronized (tips) {
            totalWeight += weight;// 权重之和
            TipItem tip = new TipItem();// 封装信息
            tip.setId(num);
            tip.setStart(lastWeight);// 权重区间的左方
            tip.setEnd(tip.getStart() + weight);// 权重区间的右方
            tip.setContent(content);// 提示语内容
            tips.add(tip);
            lastWeight = tip.getEnd();// 最新的一个权重右方
        }
    }

    @BySDKLibInvoke
    public String getRandomTip() {
        if (totalWeight == 0) {
            return null;
        }
        // With the ranges (0,2] and (2,5], a draw of 3 falls in the second range, so the second
        // tip is returned with probability 3/5.
        int value = random.nextInt(totalWeight) + 1;// 随机生成一个权重值，范围 1..totalWeight
        for (int i = 0; i < tips.size(); i++) {
            TipItem tip = tips.get(i);
            if (value > tip.getStart() && value <= tip.getEnd()) {
                return tip.getContent();
            }
        }
        return null;
    }

    /**
     * The cache is expected as {"DATA":[[id, content, weight], ...], "TIMESTAMP":n}. If parsing
     * fails, the tips read up to that point are kept and the timestamp stays 0. The request is
     * sent whether or not a cache existed. Calling this method again adds the cached tips a second
     * time.
     */
    public void loadTips() {
        TipsRequest request = new TipsRequest(context);
        CacheCleaner2 cache = new CacheCleaner2(context, request.getKey());
        long lastTimestamp = 0;
        if (cache.hasCache()) {
            String data = cache.getContent();
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject obj = new JSONObject(data);
                    JSONArray arr = obj.getJSONArray("DATA");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONArray tArr = arr.getJSONArray(i);
                        int tid = tArr.optInt(0);
                        String content = tArr.optString(1);
                        int weight = tArr.optInt(2);
                        addTip(tid, content, weight);
                    }
                    lastTimestamp = obj.optLong("TIMESTAMP");
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }
        request.setParams(new Object[]{Long.valueOf(lastTimestamp)});
        request.send();
    }

}
