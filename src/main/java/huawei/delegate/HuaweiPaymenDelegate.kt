/*
 * Callbacks through which billing code reports payment success, failure or cancellation, and
 * delivers the loaded item list.
 */
package huawei.delegate

import com.example.myapplication.ItemInfo

interface HuaweiPaymenDelegate {
    fun onUserPaySuccessful()
    fun onUserPayFailed()
    fun onUserCancelPayment()
    fun onGetItemList(itemList: List<ItemInfo>)
}
