/*
 * Holds the Application for the other tools and a list of live activities, filled by the lifecycle
 * callbacks that init registers. init must run before any tool reads app.
 */
package com.soltetec.qianliexianform.utils.tool

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's copy of AndroidUtilCode's Utils: keeps the Application for the other tools and tracks the
 * activities for [ActivityUtils].
 */
object Utils {
    /**
     * Reading before init throws UninitializedPropertyAccessException.
     */
    lateinit var app: Application
        private set
    internal val activities = mutableListOf<Activity>()

    fun init(app: Application) {
        this.app = app
        // Cleared so that a repeated init starts from an empty list.
        activities.clear()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Added in creation order, which gives ActivityUtils its oldest-first list.
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
