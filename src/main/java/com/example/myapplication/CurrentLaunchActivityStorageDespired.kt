/*
 * Holds one process-wide, mutable LaunchActivity reference, which is null until something assigns
 * it.
 */
package com.example.myapplication

object CurrentLaunchActivityStorageDespired {
    var currentActivity: LaunchActivity? = null
}
