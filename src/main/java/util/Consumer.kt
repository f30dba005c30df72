/*
 * Single-method callback taking one untyped value, which implementations cast.
 */
package util

fun interface Consumer {
    fun accept(obj: Any?)
}
