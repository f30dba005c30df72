/*
 * A RuntimeException whose message, possibly null, describes a strict-mode violation.
 */
package strictmode

open class Violation(message: String?) : RuntimeException(message)
