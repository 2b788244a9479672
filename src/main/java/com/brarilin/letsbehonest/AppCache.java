package com.brarilin.letsbehonest;

import com.brarilin.letsbehonest.data.Histories;
import com.brarilin.letsbehonest.data.History;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the user's game histories and of each game's history by game id. Filled
 * from background tasks and read on the main thread, so access is synchronized.
 */
public class AppCache {

    private static AppCache instance;

    private Histories mHistories;
    private final Map<Integer, History> mHistoryItems = new HashMap<Integer, History>();

    private AppCache() {
    }

    public static synchronized AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    public synchronized boolean hasHistories() {
        return mHistories != null;
    }

    public synchronized Histories getHistories() {
        return mHistories;
    }

    public synchronized void cacheHistories(Histories histories) {
        mHistories = histories;
    }

    public synchronized boolean hasHistoryItem(int gameId) {
        return mHistoryItems.containsKey(gameId);
    }

    public synchronized History getHistoryItem(int gameId) {
        return mHistoryItems.get(gameId);
    }

    public synchronized void cacheHistoryItem(History history) {
        mHistoryItems.put(history.getId(), history);
    }
}
