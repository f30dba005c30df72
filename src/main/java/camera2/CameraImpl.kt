/*
 * Keeps use cases by id in UseCaseAttachState; refresh rebuilds liveUseCases from that map, so the
 * set only shows changes made before the latest refresh.
 */
package camera2

import androidx.camera.core.impl.AttachInfo
import log.CameraLogger

class CameraImpl {
    var useCase: Any? = null
    val attachState = UseCaseAttachState()

    /** The ids of the use cases that are both attached and active. */
    var liveUseCases = emptySet<String>()
        private set

    fun debugLog(message: String, throwable: Throwable?) = CameraLogger.debug("CameraImpl", message, throwable)

    fun refresh() {
        liveUseCases = attachState.attachInfo.filterValues { it.attached && it.active }.keys
    }

    companion object {
        /**
         * Joins class name and hash code with no separator, so equal objects of one class share an
         * id.
         */
        fun useCaseId(useCase: Any) = useCase.javaClass.name + useCase.hashCode()
    }
}

class UseCaseAttachState {
    val attachInfo = LinkedHashMap<String, AttachInfo>()

    fun isAttached(id: String) = attachInfo[id]?.attached == true
}
