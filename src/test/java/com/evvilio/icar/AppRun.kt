/*
 * Launches the app's launcher activity through the shared test setup and prints the text of every
 * visible TextView in view-tree order.
 */
package com.evvilio.icar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test

/**
 * Not a test: `mvn -q test -Dtest=AppRun` starts the stand-in server and the app from its manifest's
 * launcher activity under Robolectric, and prints what the first screen shows.
 */
class AppRun : AppTest() {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent names the launcher activity; !! ends the run if the manifest declares
        // none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = launch(type, intent)
        println("stand-in server: ${server.baseUrl()}")
        println("application: ${context.javaClass.name}, first screen: ${type.name}")
        print(screen.window.decorView)
    }

    private fun print(view: View) {
        // A hidden view and its whole subtree are skipped, because isShown is false for any child
        // of a hidden parent.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        // Depth-first, so the texts print in the order of the view tree.
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
