/*
 * Shared font state: a lock and, per request key, waiting consumers.
 */
package fontrequest

import util.Consumer

class FontResult(val code: Int)

object FontRequests {
    val LOCK = Any()

    val PENDING = HashMap<String, ArrayList<Consumer>>()
}
