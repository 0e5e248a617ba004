package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The keyword lists the keyword requests fetched, by request key: DEFAULT_KEYWORDS (the rotating
 * hints of the search bar), SEARCH_HOT_KEYWORDS, TOP_KEYWORDS and SEARCH_SUGGEST_KEYWORDS (keyword
 * and url pairs). Listeners hear of every saved list.
 */
public class KeywordCache {
    /** Set once the cache exists; the keyword requests save directly only then. */
    static volatile KeywordCache instance;

    private final Map<String, List<HotKeyword>> lists = new ConcurrentHashMap<String, List<HotKeyword>>();
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    private KeywordCache(Context context) {
    }

    public static synchronized KeywordCache getInstance(Context context) {
        if (instance == null) {
            instance = new KeywordCache(context);
        }
        return instance;
    }

    public void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the list of the given request key and tells the listeners.
     */
    public void saveKeywords(String key, List<HotKeyword> keywords) {
        List<HotKeyword> copy = new ArrayList<HotKeyword>(keywords);
        lists.put(key, copy);
        for (Object listener : listeners) {
            if (listener instanceof OnKeywordChangedListener) {
                OnKeywordChangedListener changed = (OnKeywordChangedListener) listener;
                if ("DEFAULT_KEYWORDS".equals(key)) {
                    changed.onKeywordsReset();
                }
                changed.onKeywordsChanged(key, copy);
            }
            if (listener instanceof KeywordListener) {
                ((KeywordListener) listener).onDataChanged(key, copy);
            }
        }
    }

    private List<HotKeyword> get(String key) {
        List<HotKeyword> list = lists.get(key);
        return list == null ? new ArrayList<HotKeyword>() : new ArrayList<HotKeyword>(list);
    }

    /**
     * The search bar hints.
     */
    public List<HotKeyword> getKeywords() {
        return get("DEFAULT_KEYWORDS");
    }

    public List<HotKeyword> getHotKeywords() {
        return get("SEARCH_HOT_KEYWORDS");
    }

    /**
     * The top keywords as plain text.
     */
    public List<String> getTopKeywords() {
        List<String> words = new ArrayList<String>();
        for (HotKeyword keyword : get("TOP_KEYWORDS")) {
            words.add(keyword.getKeyword());
        }
        return words;
    }

    /**
     * Suggested keywords with their urls.
     */
    public Map<String, String> getSuggestKeywords() {
        Map<String, String> map = new ConcurrentHashMap<String, String>();
        for (HotKeyword keyword : get("SEARCH_SUGGEST_KEYWORDS")) {
            if (keyword.getKeyword() != null) {
                map.put(keyword.getKeyword(), keyword.getUrl() == null ? "" : keyword.getUrl());
            }
        }
        return map;
    }

    public interface OnKeywordChangedListener {
        void onKeywordsChanged(String key, List<HotKeyword> keywords);

        void onKeywordsReset();
    }

    public interface KeywordListener {
        void onDataChanged(String type, List<HotKeyword> list);
    }
}
