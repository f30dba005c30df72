package fontrequest

import util.Consumer

/** The outcome of a font request; a negative [code] is a failure. */
class FontResult(val code: Int)

object FontRequests {
    val LOCK = Any()

    /** The listeners waiting for each request key, guarded by [LOCK]. */
    val PENDING = HashMap<String, ArrayList<Consumer>>()
}
