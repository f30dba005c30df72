/*
 * Bundles texture id, preview size, torch state and camera count.
 */
package scanresult

class ScannerStartInfo(val textureId: Long, val width: Int, val height: Int, val torchState: Int, val cameraCount: Int)
