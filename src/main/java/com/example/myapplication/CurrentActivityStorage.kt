/*
 * Holds one process-wide, mutable MainActivity reference, which is null until something assigns
 * it.
 */
package com.example.myapplication

object CurrentActivityStorage {
    var currentActivity: MainActivity? = null
}
