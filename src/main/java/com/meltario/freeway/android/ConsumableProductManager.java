package com.meltario.freeway.android;

import android.content.Context;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.purchase.ConsumeListener;
import com.meltario.freeway.android.purchase.ConsumeResult;
import com.meltario.freeway.android.purchase.OperationListener;
import com.meltario.freeway.android.purchase.PurchaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//intended to consume app purchases
public class ConsumableProductManager implements Injector.Component, ConsumeListener, OperationListener {

    static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "ConsumeProductHandler");

    PreferenceHelper preferences;

    PurchaseHandler accountService;

    ScheduledFuture consumeTimer;
    private int consumeIntervalMinutes = 10;
    boolean consuming = false;

    //list of consumable ids to be stored locally until they are consumed
    List<String> pendingIds = new ArrayList<>();
    //list of ids that are being consumed currently
    List<String> consumingIds = new ArrayList<>();
    //list of ids queued for consumption, will move to pendingIds post consumption start/end
    private List<String> queuedIds = new ArrayList<>();
    private ScheduledThreadPoolExecutor executor;

    /**
     * Nothing is set up here; initialize() assigns the collaborators and the executor, so it must
     * run before any other method.
     */
    public ConsumableProductManager(Context ctx) {

    }

    /**
     * Needs accountService, so initialize() must have run first.
     */
    final void registerListeners() {


        accountService.addPurchaseListener(this);
        accountService.addInventoryListener(this);
        accountService.setup(AppContext.getContext(), new InAppInitCallback(this));
    }

    //queue product ids for consumption.
    public void queueProductId(String id) {
        //if consumption is in progress
        if (consuming) {
            //add to a temp pool
            if (!queuedIds.contains(id))
                queuedIds.add(id);
        } else {
            //keep adding to local pending ids
            if (!pendingIds.contains(id)) {
                pendingIds.add(id);
                saveConsumableIds(pendingIds);
            }

        }

    }


    /**
     * time is the initial delay in minutes. The task then repeats every consumeIntervalMinutes
     * (10) minutes on the single executor thread.
     */
    public void startConsumeTimer(int time) {

        Logger.info(tag,"startConsumeTimer with delay: " +time);
        consumeTimer = executor.scheduleAtFixedRate(new ConsumableProductsTask(this), time,
                consumeIntervalMinutes, TimeUnit.MINUTES);
    }

    /**
     * Perform actions after consumption of a purchase is complete.
     */
    @Override
    public void onConsumeResult(boolean success, String productId, ConsumeResult result) {

        // The consumed id is taken from the head of consumingIds, not from productId. Results must
        // arrive in the order consumeProduct was called, and the list must not be empty here.
        String consumedSkuId = consumingIds.get(0);

        if (success) {
            // Only a successful consume drops the id from pendingIds. A failed id stays pending
            // and is saved again when the run ends.
            if (pendingIds.contains(consumedSkuId)) {
                //remove item from list
                pendingIds.remove(consumedSkuId);
            }
        }

        //remove from consuming
        consumingIds.remove(0);
        //try to finish off all other items in list
        accountService.queryInventory();

    }

    /**
     * Stores the ids as one comma-separated string, e.g. [a, b, c] becomes "a,b,c". An empty list
     * stores "", which initialize() treats as nothing to consume.
     */
    private synchronized void saveConsumableIds(List<String> consumeIds) {

        //logic to save local list of ids to be consumed
        StringBuilder sb = new StringBuilder();
        // c counts the entries still to come, so only the last one (c == 0) is written without a
        // trailing comma.
        int c = consumeIds.size() - 1;
        for (String consumeId : consumeIds) {
            // Last element shouldn't have comma seperator
            if (c == 0) {
                sb.append(consumeId);
            } else {
                sb.append(consumeId).append(",");
            }
            c--;
        }
        preferences.storeString(PreferenceHelper.PrefKey.CONSUMABLE_PRODUCT_IDS, sb.toString(), true);
    }

    @Override
    public void onResult(boolean isSuccess, String xtoken) {


        // Consume the next id at the head; onConsumeResult removes each head as its result
        // arrives.
        if (consumingIds.size() > 0) {
            accountService.consumeProduct(consumingIds.get(0));
        } else {
            //no ids left to consume
            accountService.removePurchaseListener(this);
            accountService.removeInventoryListener(this);
            accountService.release();
            consuming = false;

            Logger.info(tag, "not able to consume ids: " + pendingIds.toString());

            //move to pending pool
            if (queuedIds.size() > 0) {
                //copy all items in secondary queue to main list
                for (String id : queuedIds) {
                    if (!pendingIds.contains(id))
                        pendingIds.add(id);
                }
                queuedIds.clear();
            }

            //even though no ids are being consumed, pendings and queued ids can have something if consume is not finished
            //for some ids
            saveConsumableIds(pendingIds);
        }
    }

    @Override
    public void initialize() {

        //if some items are still left pending, start consuming them
        preferences = Injector.get(PreferenceHelper.class);
        accountService = Injector.get(PurchaseHandler.class);
        // One thread, so scheduled consume tasks never run in parallel.
        executor = new ScheduledThreadPoolExecutor(1);

        String consumeIds = preferences.getStringValue(PreferenceHelper.PrefKey.CONSUMABLE_PRODUCT_IDS, true);
        // The timer starts with no delay only when ids were saved by an earlier session.
        if (!TextUtils.isEmpty(consumeIds))
            startConsumeTimer(0);
    }
}
