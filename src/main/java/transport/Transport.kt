/*
 * Data classes, so targets with equal backend names act as the same map key.
 */
package transport

data class TransportTarget(val backendName: String)

data class TransportEvent(val name: String, val payload: String, val metadata: Map<String, String>)
