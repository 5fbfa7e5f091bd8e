/*
 * Holds two item ids, a price in micros and a currency; only pItemId is read-only.
 */
package com.example.myapplication

class ItemInfo(
    val pItemId: String,
    var itemId: Long,
    var priceInMicros: Long,
    var currency: String
)
