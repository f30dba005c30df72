/*
 * Holds a Flutter method-channel Result and nothing else.
 */
package channel

import io.flutter.plugin.common.MethodChannel

class ResultHandler(val result: MethodChannel.Result)
