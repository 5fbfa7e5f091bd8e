/*
 * Callbacks that receive the result of SDK initialisation, login success or failure with error
 * details, and game exit.
 */
package huawei.delegate

import org.json.JSONException

interface HuaweiLoginDelegate {
    fun onExitGame()
    fun onInitFinished(errCode: Int, errMsg: String)
    fun onLoginFailed(errCode: Int, errMsg: String)
    @Throws(JSONException::class)
    fun onLoginSuccessful(token: String)
}
