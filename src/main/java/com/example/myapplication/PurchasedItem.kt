/*
 * A mutable record of a purchase: numeric item id, order text and currency.
 */
package com.example.myapplication

class PurchasedItem
(var itemId :Long,
 var order :String,
 var currency :String)
