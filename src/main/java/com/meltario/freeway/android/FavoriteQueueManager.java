/*
 * Sends favorite and unfavorite requests one content item at a time. The singleton listens on
 * FavoriteAppsManager's state bus. enqueue sends the first item, each finished request removes its
 * item and sends the next through handleResult, and an empty queue tells CatalogManager the
 * catalog is available. A list that arrives while work is active goes to pendingQueue and starts a
 * repeating SwapQueueTask timer. A registered callback learns the outcome for the one app id set
 * with setPendingId.
 */
package com.meltario.freeway.android;

import app.binding.Injector;
import app.binding.Observables.ValueObserver;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;
import com.meltario.freeway.android.FavoriteAppsManager.FavoriteRequest;
import com.meltario.freeway.android.FavoriteAppsManager.FavoriteState;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.CatalogData.Content;

import java.util.List;
import java.util.Timer;

public class FavoriteQueueManager {

    private static final String LOG_TAG = LogFormatter.formatMessage(LogModule.SPON_LIB, FavoriteQueueManager.class.getName());

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static FavoriteQueueManager instance = null;
    /**
     * App id whose result the callback waits for; 0 means no caller is waiting.
     */
    private int                             pendingId = 0;
    Timer                                   timer;

    private FavoriteCallback callback;
    private ValueObserver<FavoriteRequest>  favoriteListener = new FavoriteEventListener(this);
    private FavoriteAppsManager             favoriteService;
    private CatalogManager                  catalogManager;

    /**
     * Set by enqueue when queue is already in use; nothing in this class reads it.
     */
    List<CatalogData.Content>    pendingQueue;
    /**
     * Items still to send, with the head being the one in flight. enqueue stores the caller's list
     * itself, so removals here change that list.
     */
    List<CatalogData.Content>    queue;


    public interface FavoriteCallback {
        void onFavoriteResult(boolean isFavorite);
    }

    public static FavoriteQueueManager getInstance() {
        if (instance == null) {
            instance = new FavoriteQueueManager();
        }
        return instance;
    }

    private FavoriteQueueManager() {
        favoriteService = Injector.get(FavoriteAppsManager.class);
        // Registering here means results arrive through FavoriteEventListener for the whole life
        // of the singleton.
        favoriteService.stateBus.addObserver2(favoriteListener);
        catalogManager = Injector.get(CatalogManager.class);
    }

    public void setCallback(FavoriteCallback callback) {
        this.callback = callback;
    }

    public void setPendingId(int appId) {
        this.pendingId = appId;
    }

    /**
     * The first call takes the list as queue and sends its head at once. Later calls replace
     * pendingQueue only when the request is not urgent or no caller is waiting, so an urgent list
     * arriving while pendingId is nonzero is dropped. A timer starts only if none exists.
     */
    public void enqueue(List<Content> items, boolean urgentRequest) {
        if (queue == null) {
            queue = items;
            processQueue();
        } else {
            if (urgentRequest == false || (urgentRequest && pendingId == 0)) {
                pendingQueue = items;
                if (timer == null) {
                    scheduleTimer();
                }
            }
        }

    }

    /**
     * Sends only the head item, and the next goes out when handleResult hears back. An empty list
     * notifies CatalogManager instead.
     */
    final void processQueue() {
        int listCount = queue.size();
        Logger.info(LOG_TAG ,"inside favorunfav queue. size = = " +listCount);
        if (listCount > 0) {
            if (listCount > 0) {
                Content content = queue.get(0);
                sendRequest(content);
            }
        } else {
            Logger.info(LOG_TAG ,"called update catalog");
            catalogManager.notifyAvailable();
        }

    }

    /**
     * IN_PROGESS updates are ignored, so only finished requests move the queue on. Successes set
     * the item's included flag and drop it, while failures drop it unchanged. isFavorite is the
     * state the app ends in: UNFAV_FAIL leaves it favorited, so true. The callback fires for the
     * pending id, which then resets to 0.
     */
    void handleResult(FavoriteRequest request) {
        if (request != null && FavoriteState.IN_PROGESS != request.getState()) {
            boolean isFavorite = true;
            if (request.getState() == FavoriteState.FAV_SUCCESS) {
                markFavorite(request.getFavoriteId(), true);
            } else if (request.getState() == FavoriteState.UNFAV_SUCCESS) {
                isFavorite = false;
                markFavorite(request.getFavoriteId(), false);
            } else if (request.getState() == FavoriteState.FAV_FAIL) {
                isFavorite = false;
                removeFromQueue(request.getFavoriteId());
            } else if (request.getState() == FavoriteState.UNFAV_FAIL) {
                isFavorite = true;
                removeFromQueue(request.getFavoriteId());
            } else {
                isFavorite = false;
            }
            if (pendingId == request.getFavoriteId() && callback != null) {
                Logger.error(LOG_TAG,"fav or unfav list size = " + queue.size());
                pendingId = 0;
                callback.onFavoriteResult(isFavorite);
            }
            processQueue();
        }
    }

    /**
     * Only the first item with a matching id is changed and removed, and the break stops the loop
     * before it reads past the shortened list.
     */
    private void markFavorite(int appId, boolean isFavorite) {
        int listCount = queue.size();
        Logger.info(LOG_TAG , "set fav or unfav and remove appid from list = " + appId);
        if (listCount > 0) {
            for (int index = 0; index < listCount; index++) {
                if (appId == queue.get(index).getId()) {
                    queue.get(index).setIncluded(isFavorite);
                    queue.remove(index);
                    break;
                }
            }
        }
    }

    private void removeFromQueue(int appId) {
        int listCount = queue.size();
        Logger.info(LOG_TAG , "remove appid from list = " + appId);
        if (listCount > 0) {
            for (int index = 0; index < listCount; index++) {
                if (appId == queue.get(index).getId()) {
                    queue.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * An included item is unfavorited and any other is favorited, so each send flips the item's
     * current state.
     */
    private void sendRequest(Content content) {
        Logger.info(LOG_TAG ,"send app id = "+content.getId()+" for fav or unfav");
        if (content.isIncluded()) {
            favoriteService.unfavorite(content);
        } else {
            favoriteService.favorite(content);
        }
    }

    /**
     * Replaces any existing timer, then runs SwapQueueTask at once and every 300 ms on the timer's
     * own thread.
     */
    private void scheduleTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new SwapQueueTask(this), 0, 300);
    }

    /**
     * After this, results still move the queue on, but no one is notified.
     */
    public void clearCallback() {
        callback = null;
    }
}
