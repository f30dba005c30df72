package strictmode

/** A fragment strict-mode policy violation. */
open class Violation(message: String?) : RuntimeException(message)
