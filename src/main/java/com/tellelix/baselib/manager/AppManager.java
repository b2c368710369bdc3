/*
 * Keeps one static list of live activities. BaseActivity adds each screen in onCreate and removes
 * it in onDestroy, so AppExit can finish whatever is still listed.
 */
package com.tellelix.baselib.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so they can all be finished at once.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    // Finishes every open screen; the process itself is left running.
    public void AppExit(Context context) {
        // Iterating over a copy keeps the loop valid even if finishing an activity leads to
        // removeActivity on the same list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
