/*
 * Adds a lookup of a navigation controller through the fragment manager instead of the view tree.
 */
package com.ralterel.advancewebmail.ui.base.extensions

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** The NavController of the NavHostFragment with this id; works in onCreate. */
fun FragmentActivity.findNavController(@IdRes navHostFragmentId: Int): NavController {
    // The cast throws if the id finds no fragment, or finds a fragment that is not a
    // NavHostFragment.
    return (supportFragmentManager.findFragmentById(navHostFragmentId) as NavHostFragment).navController
}
