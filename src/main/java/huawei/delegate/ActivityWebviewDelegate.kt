/*
 * Callbacks an activity hosting a web page implements to handle logout, purchase, item-list, popup
 * and page-readiness events from that page.
 */
package huawei.delegate

import android.content.pm.PackageManager

interface ActivityWebviewDelegate {
    fun onLogout()
    fun onPayItem(itemId: String)
    @Throws(PackageManager.NameNotFoundException::class)
    fun onPrepareGetItemList()
    fun onOpenNativePopUp(info: String)
    fun onWebviewIsReady()

    fun onWebPageReadyWithApiVersion(apiVersion: String)
}
