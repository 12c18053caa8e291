/*
 * Process-wide stack of open activities: add pushes, removeCurrent pops and finishes the newest,
 * removeAll finishes each in push order and empties the stack.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.app.Activity;

import java.util.Stack;

//Activity 栈管理
public class ActivityManager {
    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    //入栈
    public void add(Activity activity) {
        activityStack.add(activity);
    }

    //移除并关闭最后加入的 Activity
    public void removeCurrent() {
        // On an empty stack this does nothing instead of throwing EmptyStackException.
        if (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            activity.finish();
        }
    }

    //关闭并移除全部 Activity
    public void removeAll() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
