package androidx.fragment.app

import android.app.SharedElementCallback
import android.graphics.Rect
import android.view.View

class Fragment(val enterTransitionCallback: SharedElementCallback?)

/** An operation on fragment [c], with the effects still running for it. */
class I0_2(val c: Fragment) {
    val runningEffects = ArrayList<f_2>()

    fun c(effect: f_2) {
        runningEffects.remove(effect)
    }
}

class EffectInfo(val a: I0_2)

class f_2(val c: EffectInfo)

/** A transition's state: [o] is pop, [n] the shared elements by name. */
class n_2(val o: Boolean, val n: Map<String, View>)

class D0_2 {
    companion object {
        /** Puts [view]'s bounds on screen into [rect]. */
        fun g(view: View, rect: Rect) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
