package com.brarilin.letsbehonest.activities;

import com.brarilin.letsbehonest.LBHApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The application bus as one activity sees it: objects registered here are registered on the
 * bus only while the activity is resumed (between resumed() and paused()).
 */
public class ScopedBus {

    private final Set<Object> mObjects = new HashSet<Object>();
    private boolean mActive;

    public void register(Object object) {
        mObjects.add(object);
        if (mActive) {
            LBHApplication.TEMP_BUS.register(object);
        }
    }

    public void unregister(Object object) {
        if (mObjects.remove(object) && mActive) {
            LBHApplication.TEMP_BUS.unregister(object);
        }
    }

    public void post(Object event) {
        LBHApplication.TEMP_BUS.post(event);
    }

    public void resumed() {
        mActive = true;
        for (Object object : mObjects) {
            LBHApplication.TEMP_BUS.register(object);
        }
    }

    public void paused() {
        mActive = false;
        for (Object object : mObjects) {
            LBHApplication.TEMP_BUS.unregister(object);
        }
    }
}
