/*
 * Hosts a navigation host fragment whose graph is set at creation time, and links the action bar's
 * title and up arrow to it. onCreate sets the layout and title before building the controller, so
 * navController is assigned before any up-navigation callback reads it. An up press tries the
 * controller first, then the base class, and finally simulates a back press. The companion launch
 * method starts this activity from any other activity.
 */
package com.ralterel.advancewebmail.ui.moreapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import com.ralterel.advancewebmail.ui.R
import com.ralterel.advancewebmail.ui.base.K9Activity
import com.ralterel.advancewebmail.ui.base.extensions.findNavController

class MoreActivity : K9Activity() {

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.activity_more)
        setTitle(R.string.more_title)
        initializeNavController()
    }

    private fun initializeNavController() {
        navController = findNavController(R.id.nav_host_fragment)
        navController.setGraph(R.navigation.navigation_more, null)

        // With an empty set no destination counts as top level, so the action bar offers an up
        // arrow even on the start destination.
        val appBarConfiguration = AppBarConfiguration(emptySet())

        setupActionBarWithNavController(navController, appBarConfiguration)
    }

    // Support Navigation UI
    override fun onSupportNavigateUp(): Boolean {
        // Each fallback runs only when the one before it returns false, and the last always
        // returns true, so an up press is always reported as handled.
        return navController.navigateUp()
                || super.onSupportNavigateUp()
                || navigateUpBySimulatedBackButtonPress()
    }

    /**
     * Hands the up press to the back-press handling so that up still does something when
     * navigation can't go up.
     */
    private fun navigateUpBySimulatedBackButtonPress(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, MoreActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
