package com.example.myapplication

/**
 * 游戏相关信息
 */
object GameData {
    /**
     * 是否退出游戏
     */
    var isExit = false

    /**
     * 本地存储用户数据的键
     */
    @JvmField
    var LOCAL_DATA_KEY: String = "3dtankileidianUserData"

    /**
     * 本地存储 leidian 用户id 的键
     */
    @JvmField
    var LOCAL_DATA_KEY_LEIDIAN_USER_ID: String = "leidianUserId"

    /**
     * 是否接受软件许可协议
     */
    @JvmField
    var LOCAL_DATA_KEY_IS_ACCEPT_LICENSE: String = "3dtankileidianIsAcceptLicense"

    /**
     * 客户端登录 unionId
     */
    @JvmField
    var unioId = ""

    /**
     * 游戏登录服务器地址
     */
    @JvmField
    var LOGIN_SERVER_URL: String = "https://open-api.game-portal.example"

    /**
     * 游戏商店服务器地址
     */
    @JvmField
    var SHOP_SERVER_URL: String = "https://open-api.shop-backend.example"
}
