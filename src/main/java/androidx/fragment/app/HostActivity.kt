/*
 * Turns the activity's six lifecycle callbacks into Event moves on its HostLifecycle, so anything
 * observing lifecycle hears each one.
 */
package androidx.fragment.app

import android.app.Activity
import android.os.Bundle
import lifecycle.Event
import lifecycle.HostLifecycle

/** The host: an activity whose callbacks move its [lifecycle]. */
open class HostActivity : Activity() {
    val lifecycle = HostLifecycle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.move(Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycle.move(Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycle.move(Event.ON_RESUME)
    }

    /**
     * Pause, stop and destroy notify observers before calling super, the reverse of create, start
     * and resume, so observers act before the platform's teardown step.
     */
    override fun onPause() {
        lifecycle.move(Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycle.move(Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycle.move(Event.ON_DESTROY)
        super.onDestroy()
    }
}
