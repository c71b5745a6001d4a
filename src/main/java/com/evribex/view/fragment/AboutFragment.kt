/*
 * Shows legal and library-license buttons, the app version and the web services URL, wiring every
 * click in onViewCreated. The privacy and terms buttons fire ACTION_VIEW intents, the libraries
 * button opens SimpleWebviewActivity, and the URL label forwards to MoreHelper. isLoggedIn is set
 * in onCreateView from the host activity's type, and it decides whether the URL label reacts to
 * taps. The back handling and the action bar setup cast the host activity, so they assume it is a
 * BaseActivity and an AppCompatActivity respectively.
 */
package com.evribex.view.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evribex.CanvasConstants
import com.evribex.OptionButton
import com.evribex.R
import com.evribex.helper.BaseActivityHelper
import com.evribex.helper.MoreHelper
import com.evribex.utils.AppConfiguration
import com.evribex.utils.CanvasMetrics
import com.evribex.view.activity.BaseActivity
import com.evribex.view.activity.SimpleWebviewActivity

/**
 * This fragment is responsible for displaying a couple of option buttons that point to several different URLs.
 */

class AboutFragment : BaseActivityFragment(), IBaseActivityFragment {
    private var TAG: String? = AboutFragment::class.simpleName
    private var isLoggedIn = false
    private val PRIVACY_POLICY_URL = "https://www.vendor.example/privacy_policy"
    private val TERMS_OF_SERVICE_URL = "https://www.vendor.example/terms_of_use"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // True only when the host is a BaseActivity. onCreateView runs before onViewCreated, so
        // the flag is ready when the URL label is enabled or disabled.
        isLoggedIn = activity is BaseActivity
        return inflater.inflate(R.layout.about_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateActionBar()
        requireView().findViewById<OptionButton>(R.id.privacyPolicyButton).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            // ACTION_VIEW hands the link to whichever installed app handles web URLs.
            i.data = Uri.parse(PRIVACY_POLICY_URL)
            startActivity(i)
        }
        requireView().findViewById<OptionButton>(R.id.termsOfServiceButton).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(TERMS_OF_SERVICE_URL)
            startActivity(i)
        }
        requireView().findViewById<OptionButton>(R.id.librariesInfoButton).setOnClickListener {
            val licensesIntent = Intent(context, SimpleWebviewActivity::class.java)
            startActivity(licensesIntent)
        }
        (requireView().findViewById<View>(R.id.version) as TextView).text = String.format(
                resources.getString(R.string.version_info), CanvasConstants.getVersionNumber())
        // On the demo server, tapping the version label throws on purpose and crashes the app. On
        // other servers the label gets no click listener.
        if (CanvasMetrics.isDemoServer()) {
            requireView().findViewById<TextView>(R.id.version).setOnClickListener {
                throw java.lang.RuntimeException("Test Crash")
            }
        }
        (requireView().findViewById<View>(R.id.webURL) as TextView).text = AppConfiguration.getWebServicesUrl()
        (requireView().findViewById<View>(R.id.webURL) as TextView).isEnabled = !isLoggedIn
        (requireView().findViewById<View>(R.id.webURL) as TextView).setOnClickListener { webUrlOnClick() }
    }

    private fun webUrlOnClick() {
        MoreHelper.webUrlOnClick((activity as Activity?), (requireView().findViewById<View>(R.id.webURL) as TextView))
    }

    /**
     * Casts to BaseActivity, so this fails if the fragment is hosted by any other activity.
     */
    override fun onBackPressed() {
        (activity as BaseActivity).moreNavController.popBackStack()
    }

    override fun updateActionBar() {
        BaseActivityHelper.setBackActionBar(activity as AppCompatActivity, R.string.about_evribex)
        BaseActivityHelper.hideContextMenu(activity as AppCompatActivity?)
    }

    /**
     * Names the event that identifies this screen being displayed.
     */
    override fun getDisplayedEvent(): String {
        return "AboutEvriBex_Displayed"
    }
}
