/*
 * Runs in-game purchases through the Leidian SDK, backed by an HTTP shop server. getItemsInfo
 * fetches the product list for this app's version code, caches it in itemInfoList and hands it to
 * the delegate. pay then looks up the cached entry, asks the server for an order and opens the SDK
 * charge view with that order. getUserData fetches the player profile and registers it with the
 * SDK through enterGame. All three requests use OkHttp's enqueue, so parsing and every delegate
 * callback run on OkHttp's background thread rather than the caller's.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.example.myapplication.GameData
import com.example.myapplication.ItemInfo
import com.ld.sdk.LdGameInfo
import com.ld.sdk.LdPayInfo
import com.ld.sdk.LdSdkManger
import com.ld.sdk.account.api.PayCallback
import huawei.delegate.HuaweiPaymenDelegate
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class LeidianBillingManagerImpl(private val mContext: Context) {
    /**
     * Stays null until the first getItemsInfo response parses. Each later response replaces it
     * with a new list built from the server's data array.
     */
    private var itemInfoList: MutableList<ItemInfo>? = null
    companion object {
        var HONOR_LOG_TAG: String = "honorSDK"
    }
    /**
     * Receives payment outcomes and the item list. Every call goes through ?., so nothing is
     * reported while it is null.
     */
    private var mdelegate: HuaweiPaymenDelegate? = null

    fun setDelegate(huaweiPaymenDelegate: HuaweiPaymenDelegate) {
        this.mdelegate = huaweiPaymenDelegate
    }

    private var mItemid = ""

    /**
     * mItemId is compared with the pItemId of each cached ItemInfo. mUnionId is sent as the uid
     * query parameter.
     */
    fun pay(mItemId: String, mUnionId: String) {
        val stringBuffer = StringBuffer()
        val packageInfo: PackageInfo =
            mContext.packageManager.getPackageInfo(mContext.packageName, 0)
        val versionCode = packageInfo.versionCode

        // 根据 pItemid 查找对应的 itemid
        val itemid = itemInfoList!!.find { it.pItemId == mItemId }?.itemId?.toString() ?: ""

        // tank_id carries the matched item's itemId, and is sent empty when no item matches.
        // Calling pay before getItemsInfo has filled itemInfoList makes the !! above throw.
        stringBuffer
            .append(GameData.SHOP_SERVER_URL + "/tank-ldmnq-mobile/api/generate-order?uid=")
            .append(mUnionId)
            .append("&tank_id=")
            .append(itemid)
            .append("&version_code=")
            .append(versionCode)
        val client = OkHttpClient()
        val call = client.newCall(
            Request.Builder()
                .get()
                .url(stringBuffer.toString())
                .build()
        )
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read once as a string. If data, product or any required field is
                // missing, a JSONException is thrown, caught below and reported as a failed
                // payment.
                val responseData = response.body!!.string()
                try {
                    val jsonObject = JSONObject(responseData)
                    val data = jsonObject.getJSONObject("data")
                    val product = data.getJSONObject("product")
                    Log.d("", "")
                    val ldPayInfo = LdPayInfo()
                    ldPayInfo.orderId = data.getString("orderId")
                    // money is read as an integer and multiplied by 100, so a product with money 6
                    // reaches the SDK as amount "600".
                    ldPayInfo.amount = (product.getInt("money") * 100).toString()
                    ldPayInfo.productId = product.getString("tankId")
                    ldPayInfo.productDesc = product.getString("name")
                    ldPayInfo.productName = product.getString("name")
                    ldPayInfo.roleId = ""
                    ldPayInfo.roleName = ""
                    ldPayInfo.serverId = ""
                    ldPayInfo.serverName = ""


                    // mContext is cast to Activity here, so the manager must be constructed with
                    // an Activity for the charge view to open. Each SDK result maps one-to-one
                    // onto a delegate call.
                    LdSdkManger.getInstance().showChargeView(mContext as Activity?,
                        ldPayInfo,
                        object : PayCallback {
                            override fun paySuccess(uid: String, orderId: String, time: String) {

                                mdelegate?.onUserPaySuccessful()
                            }

                            override fun payFail(desc: String) {
                                mdelegate?.onUserPayFailed()
                            }

                            override fun payCancel() {
                                mdelegate?.onUserCancelPayment()
                            }
                        })
                } catch (e: JSONException) {
                    mdelegate?.onUserPayFailed()
                }
            }

        })
    }

    /**
     * Builds the profile request from the ldmnq channel, this app's version code and uid. On a
     * good response it reports the player to the SDK, with uid as the role id.
     */
    fun getUserData(uid: String) {
        val client = OkHttpClient()
        val packageInfo: PackageInfo =
            mContext.packageManager.getPackageInfo(mContext.packageName, 0)
        val versionCode = packageInfo.versionCode

        val stringBuffer = StringBuffer()
        stringBuffer
            .append(GameData.SHOP_SERVER_URL + "/tank-ldmnq-mobile/api/getUserInfo?channel="+"ldmnq"+"&version_code="+versionCode+"&useruid="+uid)

        val call = client.newCall(
            Request.Builder()
                .get()
                .url(stringBuffer.toString())
                .build()
        )
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("", "")
            }

            override fun onResponse(call: Call, response: Response) {
                val responseBody = response.body!!

                val resultStr = responseBody.string()

                try {
                    val json = JSONObject(resultStr)
                    // Continues only when errCode equals the integer 0. Any other value ends the
                    // callback without calling enterGame, and a missing errCode throws and is
                    // caught below.
                    if(json.get("errCode") != 0) {
                        return
                    }
                    // data is read as a string and then parsed again into an object before
                    // userinfo is taken from it.
                    var data = json.getString("data")
                    var datajson = JSONObject(data)
                    val userinfo = datajson.getJSONObject("userinfo")
                    userinfo?.get("account")
                    val nick = userinfo?.get("nickname")
                    val experience = userinfo?.get("experience")
                    userinfo?.get("isVip")
                    // 在这里使用解析后的数据
                    Log.d("", "")
                    // Server id and name are fixed to "leidian". Nickname and experience fill the
                    // role name and level through toString, and the remaining fields are
                    // constants.
                    val gameInfo = LdGameInfo()
                    gameInfo.serverId = "leidian"
                    gameInfo.serverName = "leidian"
                    gameInfo.roleId = uid
                    gameInfo.roleType = ""
                    gameInfo.roleName= nick.toString()
                    gameInfo.level= experience.toString()
                    gameInfo.money= "0"
                    gameInfo.partyName = ""
                    gameInfo.vipLevel = 0
                    gameInfo.powerNum = 0

                    LdSdkManger.getInstance().enterGame(mContext, gameInfo)  { errCode, msg ->
                        Log.d("", "")
                    }
                } catch (e : JSONException) {
                    // A parse error only prints the stack trace, and the SDK is not told about the
                    // player.
                    e.printStackTrace()
                }
                Log.d("", "")
            }
        })
    }

    /**
     * The declared NameNotFoundException comes from getPackageInfo on the app's own package.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getItemsInfo() {

        val client = OkHttpClient()
        val packageInfo: PackageInfo =
            mContext.packageManager.getPackageInfo(mContext.packageName, 0)
        val versionCode = packageInfo.versionCode

        val stringBuffer = StringBuffer()
        stringBuffer
            .append(GameData.SHOP_SERVER_URL + "/mgr/tank-mobile/get-product-list?channel="+"ldmnq"+"&version_code="+versionCode)

        val call = client.newCall(
            Request.Builder()
                .get()
                .url(stringBuffer.toString())
                .build()
        )
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("", "")
            }

            override fun onResponse(call: Call, response: Response) {
                val responseBody = response.body!!

                val resultStr = responseBody.string()
                try {
                    val jsonObject = JSONObject(resultStr)
                    // The old list is dropped before parsing. If a later entry fails to parse, the
                    // list keeps only the entries added before it and onGetItemList is not called.
                    itemInfoList = mutableListOf()

                    val dataArray: JSONArray = jsonObject.getJSONArray("data")
                    val length = dataArray.length()

                    for (i in 0 until length) {
                        val dataObject = dataArray.getJSONObject(i)

                        val money = dataObject.getString("money")
                        val channelId = dataObject.getString("channelId")
                        val tankId = dataObject.getLong("tankId")
                        // money arrives as a decimal string and is converted to millionths of a
                        // unit; for example, "6.5" becomes 6500000.
                        val priceInMicros = (money.toDouble() * 1000000).toLong()
                        // channelId, tankId and the converted price go into ItemInfo together with
                        // the "元" currency label. pay later finds items through this cached list.
                        val item = ItemInfo(channelId, tankId, priceInMicros, "元")
                        itemInfoList!!.add(item)
                    }
                    Log.d("", "itemInfoList = $itemInfoList")
                    // The delegate receives the same mutable list that pay reads from, not a copy.
                    mdelegate?.onGetItemList(itemInfoList!!)
                    Log.d("", "")
                } catch (e : JSONException) {
                    e.printStackTrace()
                }
                Log.d("", "")
            }
        })
    }
}
