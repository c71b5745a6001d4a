/*
 * Hosts a navigation graph in the moreFragment container and keeps the action bar title in step
 * with each destination's label. The toolbar home button and the system back press both go through
 * onBackPressed. It hides the keyboard, pops one destination, and falls back to the default back
 * behaviour only when popBackStack finds nothing to pop.
 */
package com.evribex.view.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import com.evribex.R
import com.evribex.helper.UIHelper

class MoreActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate. onBackPressed reads it, so a back press before onCreate would hit an
     * uninitialized property.
     */
    lateinit var moreNavController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        moreNavController = Navigation.findNavController(this, R.id.moreFragment)
        moreNavController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
                // Uses the label from the navigation graph, so a destination without a label
                // clears the title.
                supportActionBar!!.title = destination.label
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        UIHelper.showHideKeyboard(this, false)
        if (!moreNavController.popBackStack()) {
            super.onBackPressed()
        }
    }
}
