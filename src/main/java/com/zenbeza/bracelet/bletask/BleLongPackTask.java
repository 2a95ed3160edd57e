/*
 * Overrides work so that this task is submitted to longTaskExecutorService instead of being run
 * directly; doWork itself does nothing.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class BleLongPackTask extends BleTask{

    public BleLongPackTask(Context context, BleCallBack bleCallBack) {
        super(context, bleCallBack);
    }

    @Override
    public void doWork() {
    }

    @Override
    public void work() {
        // The task is skipped entirely when there is no executor or when updateing is set.
        if (longTaskExecutorService == null || updateing) {
            return;
        }
        try {
            longTaskExecutorService.execute(this);
        } catch (RejectedExecutionException e) {
            longTaskExecutorService = Executors.newSingleThreadExecutor();
            longTaskExecutorService.execute(this);
        }
    }

}
