/*
 * Declares a single callback, onLoadNewUrl, which takes no arguments and returns nothing.
 */
package huawei.delegate

interface ProtocolWebviewDelegate {
    fun onLoadNewUrl()
}
