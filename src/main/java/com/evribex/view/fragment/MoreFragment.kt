package com.evribex.view.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.evribex.CanvasConstants
import com.evribex.OptionButton
import com.evribex.R
import com.evribex.helper.BaseActivityHelper
import com.evribex.helper.DataStoreHelper
import com.evribex.helper.EvriBexDialogHelper
import com.evribex.helper.LocaleHelper
import com.evribex.helper.MoreHelper
import com.evribex.helper.UIHelper
import com.evribex.model.AppEnvironment
import com.evribex.utils.AppConfiguration
import com.evribex.utils.CanvasMetrics
import com.evribex.utils.CanvasUtils
import com.evribex.utils.Logger
import com.evribex.view.activity.BaseActivity
import com.evribex.view.activity.ContactSupportActivity
import com.evribex.view.activity.LoginActivity
import com.evribex.view.activity.MoreActivity

class MoreFragment : BaseActivityFragment(), IBaseActivityFragment {
    private var isLoggedIn : Boolean = false
    private var TAG: String? = MoreFragment::class.simpleName
    private var contactSupportInput = ""

    /**
     * Passed to clearUserData to record why the data was cleared.
     */
    private val MANUAL_CLEAR_DATA_REASON = "Manual clear data - Settings screen"

    /**
     * isLoggedIn is taken from the host type here and must be set before onViewCreated uses it to
     * pick which buttons to show.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // if the activity is base activity user is already loggedIn
        isLoggedIn = activity is BaseActivity
        // inflate the view
        val moreFragment = inflater.inflate(R.layout.more_fragment, null)
        // finally return the inflated view
        return moreFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the handoff status button is hidden by default
        requireView().findViewById<OptionButton>(R.id.handoffStatusButton).visibility= View.GONE
        //When logged in, hide the clear data button; otherwise hide the log out and feedback buttons.
        if (isLoggedIn) {
            // if the user is already loggedIn then we will hide the clear data
            requireView().findViewById<OptionButton>(R.id.clearDataButton).visibility = View.GONE
            if (AppConfiguration.getWorkflowHistoryEnabled()) {
                requireView().findViewById<OptionButton>(R.id.handoffStatusButton).visibility = View.VISIBLE
                requireView().findViewById<OptionButton>(R.id.handoffStatusButton).setOnClickListener { launchWorkflowStatus() }
            }
        } else {
            // if user is not loggedIn the we will hide the logout button and feedback button
            requireView().findViewById<OptionButton>(R.id.logoutButton).visibility = View.GONE
            requireView().findViewById<OptionButton>(R.id.provideFeedbackButton).visibility = View.GONE
        }
        requireView().findViewById<OptionButton>(R.id.settingsButton).setOnClickListener {
            settingsOnClick()
        }
        requireView().findViewById<OptionButton>(R.id.contactSupportButton).setOnClickListener{
            contactSupportOnClick(activity!!)
        }
        requireView().findViewById<OptionButton>(R.id.aboutButton).setOnClickListener{
            launchAboutFragment()
        }
        // The listener is set even when the button is hidden. It can only fire when logged in,
        // which is what makes the BaseActivity cast in provideFeedbackOnClick hold.
        requireView().findViewById<OptionButton>(R.id.provideFeedbackButton).setOnClickListener{
            provideFeedbackOnClick()
        }
        requireView().findViewById<OptionButton>(R.id.clearDataButton).setOnClickListener{
            clearDataOnClick(activity!!)
        }
        requireView().findViewById<OptionButton>(R.id.logoutButton).setOnClickListener{
            logoutOnClick(activity!!)
        }
        initBottomVersionUrl()
        updateActionBar()
    }

    /**
     * The button is only wired when the host is a BaseActivity, and this check keeps any other
     * host from navigating.
     */
    private fun launchWorkflowStatus() {
        if(activity is BaseActivity) {
            (activity as BaseActivity).moreNavController.navigate(R.id.action_more_to_workflow)
        }
    }

    // redirect to the settings page from more menu
    private fun settingsOnClick() {
        // do check for baseactivity
        when(activity){
            is BaseActivity -> {
                (activity as BaseActivity).moreNavController.navigate(
                    R.id.action_more_fragment_to_settings_fragment)
            }
            is MoreActivity -> {
                (activity as MoreActivity).moreNavController.navigate(R.id.action_more_fragment_to_settings_fragment)
            }
        }
    }

    // redirect to the about fragment
    private fun launchAboutFragment() {
        // If current activity is baseActivity, launch AboutFragment from baseActivity, else launch from More Activity.
        when (activity) {
            is BaseActivity -> {
                (activity as BaseActivity).moreNavController.navigate(R.id.action_more_to_about)
            }
            is MoreActivity -> {
                (activity as MoreActivity).moreNavController.navigate(R.id.action_more_to_about)
            }
        }
    }

    /**
     * Request 123 with RESULT_OK must carry an intent with "comments" and "email" extras, since
     * data is dereferenced with !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            123 -> {
                if (resultCode == Activity.RESULT_OK) {
                    MoreHelper.sendSupportInfo(activity!!, context!!, data!!.getStringExtra("comments"), data.getStringExtra("email"))
                }
            }
            // For request 8, a cancel reopens Contact Support, and an OK deletes the log files and
            // resets contactSupportInput.
            8 -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    contactSupportOnClick(activity!!)
                }
                if(resultCode == Activity.RESULT_OK) {
                    Logger.deleteFiles()
                    contactSupportInput = ""
                }
            }
        }
    }

    private fun provideFeedbackOnClick() {
        (activity as BaseActivity).moreNavController.navigate(R.id.action_more_to_feedback)
    }

    private fun initBottomVersionUrl() {
        //get this information from the constants file
        val version = requireView().findViewById<TextView>(R.id.version)
        // The template gets the version number as its argument. For example, "Version %s" with
        // "4.1" gives "Version 4.1".
        val template = resources.getString(R.string.version_info)
        val versionString = String.format(template, CanvasConstants.getVersionNumber())
        version.text = versionString
        // Returning true consumes the long press, so no short click follows. The test log is only
        // sent on a demo server.
        requireView().findViewById<TextView>(R.id.version).setOnLongClickListener {
            run {
                //If we're in a demo environment, send a test error log.
                if (CanvasMetrics.isDemoServer()) Logger.logTestErrorLog()
                return@setOnLongClickListener true
            }
        }
        val webUrl = requireView().findViewById<TextView>(R.id.webURL)
        webUrl.text = AppConfiguration.getWebServicesUrl()
        // we will only enable it if user is not loggedIn
        requireView().findViewById<TextView>(R.id.webURL).isEnabled = !isLoggedIn
       // The listener is always attached, but a disabled TextView does not deliver clicks, so it
       // only acts while not logged in or after data is cleared.
       requireView().findViewById<TextView>(R.id.webURL).setOnClickListener{
           MoreHelper.webUrlOnClick(activity as Activity?, requireView().findViewById<TextView>(R.id.webURL))
       }
    }

    /**
     * Reachable only when not logged in, because clearDataButton is hidden otherwise.
     */
    private fun clearDataOnClick(context: Context) {
        // Runs only on the positive button. Cancel, back and outside touch dismiss without
        // clearing. Re-enabling webURL and version restores the logged-out state of this screen.
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            // user selected Yes, proceed with clearing data
            DataStoreHelper.clearUserData(MANUAL_CLEAR_DATA_REASON)

            // Enable the webURL field again
            requireView().findViewById<TextView>(R.id.webURL).isEnabled = true

            // Enable the version field again
            requireView().findViewById<TextView>(R.id.version).isEnabled = true

            Toast.makeText(context, resources.getString(R.string.data_cleared), Toast.LENGTH_SHORT).show()
        }

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.clear_data_title))
        builder.setMessage(Html.fromHtml(context.resources.getString(R.string.clear_data_message)))
            .setPositiveButton(Html.fromHtml(context.resources.getString(R.string.clear_data_button)), dialogClickListener)
            .setNegativeButton(context.resources.getString(R.string.cancel), null)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
    }

    override fun onBackPressed() {
        (activity as BaseActivity).moreNavController.popBackStack(R.id.moreFragment, false)
    }

    /**
     * A BaseActivity host gets the default bar, a MoreActivity host gets a back bar, and any other
     * host gets neither. The context menu is hidden for all of them.
     */
    override fun updateActionBar() {
        if (activity is BaseActivity) {
            BaseActivityHelper.setDefaultActionBar(activity as AppCompatActivity, R.string.more_header)
        } else if (activity is MoreActivity) {
            BaseActivityHelper.setBackActionBar(activity as AppCompatActivity, R.string.more_header)
        }
        // hide contextMenu
        BaseActivityHelper.hideContextMenu(activity as AppCompatActivity)
    }

    /**
     * The Contact Support dialog buttons send the same event name when it closes.
     */
    override fun getDisplayedEvent(): String {
        return "More_Displayed"
    }

    companion object {

        var TAG_NAME: String? = MoreFragment::class.simpleName

        /**
         * This method shows the "Contact Support" dialog if the user clicks the
         * "Contact Support" button
         */
        fun contactSupportOnClick(activity: FragmentActivity) {
            // The username pre-fills the email field on both the tablet and phone paths and may be
            // empty.
            val usernameString = AppConfiguration.getUsername()
            //Base the method of displaying support on whether the device is a phone or a tablet
            if (UIHelper.isTablet(activity)) {
                //Build the dialog
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val dialogLayout = inflater.inflate(R.layout.support, null)
                //Implement the dialog row data
                val emailRow = dialogLayout.findViewById<View>(R.id.email)
                val commentsRow = dialogLayout.findViewById<View>(R.id.comment)
                //Hide the error on both of the rows
                val contactSupportErrorColon = emailRow.findViewById<View>(R.id.error)
                contactSupportErrorColon.visibility = View.GONE
                val commentsError = commentsRow.findViewById<View>(R.id.error)
                commentsError.visibility = View.GONE
                //Get the input fields and their labels
                val emailEdit = emailRow.findViewById<EditText>(R.id.field)
                val commentsEdit = commentsRow.findViewById<EditText>(R.id.field)
                val emailLabel = emailRow.findViewById<TextView>(R.id.label)
                val commentsLabel = commentsRow.findViewById<TextView>(R.id.label)
                //Set the appropriate inputType on the appropriate Views
                commentsEdit.setLines(3)
                emailEdit.setLines(1)
                emailEdit.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                commentsEdit.gravity = Gravity.TOP
                //Assign text to the field labels in the dialog
                emailLabel.text = activity.resources.getString(R.string.contact_support_email)
                commentsLabel.text = activity.resources.getString(R.string.contact_support_comments)

                //Populate the email field with the username
                emailEdit.setText(usernameString)
                // When the username pre-fills the email, focus moves to comments, which is the
                // only field left to type.
                if (emailEdit.text.toString().isNotEmpty()) {
                    commentsEdit.setText("")
                    commentsEdit.requestFocus()
                }

                //Build the dialog object
                val builder = AlertDialog.Builder(activity)
                //Define the 'Submit' button listener
                builder.setPositiveButton(activity.resources.getString(R.string.contact_support_send)) { dialog, which ->
                    val email = emailEdit.text.toString().trim { it <= ' ' }
                    //Check for null email
                    if (email.isEmpty()) {
                        // Checks run in order: empty email, invalid email, empty comments. The
                        // first failure shows its message and returns without sending.
                        EvriBexDialogHelper.showMessage(
                            activity,
                            activity.resources.getString(R.string.contact_support_email_required_title),
                            activity.resources.getString(R.string.contact_support_email_required_message),
                            activity.resources.getString(R.string.ok),
                            null
                        )
                        return@setPositiveButton
                    }
                    //Check for valid email
                    if (!CanvasUtils.validateEmailAddress(email)) {
                        EvriBexDialogHelper.showMessage(
                            activity,
                            activity.resources.getString(R.string.contact_support_invalid_email_title),
                            activity.resources.getString(R.string.contact_support_invalid_email_message),
                            activity.resources.getString(R.string.ok),
                            null
                        )
                        return@setPositiveButton
                    }
                    //Check for null comments
                    val comments = commentsEdit.text.toString().trim { it <= ' ' }
                    if (comments.isEmpty()) {
                        EvriBexDialogHelper.showMessage(
                            activity,
                            activity.resources.getString(R.string.contact_support_comments_required_title),
                            activity.resources.getString(R.string.contact_support_comments_required_message),
                            activity.resources.getString(R.string.ok),
                            null
                        )
                        // On a demo server, an empty comment also writes a test error log tagged
                        // with TAG_NAME.
                        if (CanvasMetrics.isDemoServer()) Logger.logError("Error log for testing auto-logs...", TAG_NAME)
                        return@setPositiveButton
                    }
                    //If all is good, send the support info.
                    MoreHelper.sendSupportInfo(activity, activity, comments, email)
                    //Send analytics Support page displayed event
                    CanvasMetrics.sendEvent("More_Displayed")
                }
                //Define the 'Cancel' button listener
                builder.setNegativeButton(activity.resources.getString(R.string.cancel)) { dialog, which ->
                    //Send analytics Support page displayed event
                    CanvasMetrics.sendEvent("More_Displayed")
                }

                //Create the dialog
                val alertDialog = builder.create()
                //Release the orientation lock when the dialog is dismissed
                alertDialog.setOnDismissListener { activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
                //Assign a custom view to the dialog displayed.
                alertDialog.setView(dialogLayout)
                //Assign title
                alertDialog.setTitle(activity.resources.getString(R.string.contact_support))
                // Outside touch or back closes the dialog, and the dismiss listener still releases
                // the orientation lock.
                alertDialog.setCanceledOnTouchOutside(true)
                alertDialog.setCancelable(true)
                //Disply the dialog
                alertDialog.show()
                //Send analytics
                CanvasMetrics.sendEvent("ContactSupport_Displayed")
                //Lock the current orientation
                activity.requestedOrientation = 14
            } else {
                //We are on a phone device, so we will display the Contact Support screen
                val bundle = Bundle()
                // These keys match the "email" and "comments" extras read back in onActivityResult
                // for request 123.
                bundle.putString("email", usernameString)
                bundle.putString("comments", "")
                // Inside a nav host, the support screen is a destination. Otherwise it opens as
                // its own activity.
                if (activity is BaseActivity) {
                    (activity as BaseActivity).moreNavController.navigate(R.id.action_more_to_contact_support, bundle)
                } else if (activity is MoreActivity) {
                    (activity as MoreActivity).moreNavController.navigate(R.id.action_more_to_contact_support, bundle)
                } else {
                    // Fallback for hosts without moreNavController.
                    val contactSupportIntent = Intent(activity, ContactSupportActivity::class.java)
                    contactSupportIntent.putExtras(bundle)
                    activity.startActivity(contactSupportIntent)
                }
            }
        }

        /**
         * Logging out happens only from the positive button. Cancel or dismissal just closes the
         * dialog after the click event is recorded.
         */
        fun logoutOnClick(activity: FragmentActivity) {
            //Register the click event for analytics
            CanvasMetrics.sendEvent("LogOut_Clicked")
            //Set up listeners to handle Yes or No clicks
            val builder = AlertDialog.Builder(activity)
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which -> logout(activity) }
            //Set up the dialog and alert
            builder.setMessage(activity.resources.getString(R.string.log_out_message))
                .setPositiveButton(activity.resources.getString(R.string.log_out), dialogClickListener)
                .setNegativeButton(activity.resources.getString(R.string.cancel), null)
            //Actually display the dialog
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
        }

        /**
         * Folder, locale and config are reset and saved before LoginActivity starts and this
         * activity finishes.
         */
        fun logout(activity: FragmentActivity) {
            //Register the submit click event
            CanvasMetrics.sendEvent("LogOut_Submitted")
            //On logout, set the current folder name back to empty.
            AppEnvironment.getInstance().currentFolderName = ""
            // Reset the application Locale to default
            LocaleHelper.resetLocaleToDefault(activity)
            // Save the config file
            AppConfiguration.saveConfigNoReload()
            // The result code must be set before finish() for the caller to receive it.
            activity.setResult(303)
            val returnIntent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(returnIntent)
            activity.finish()
            // Called right after finish() so the exit uses slide_out; 0 means no enter animation.
            activity.overridePendingTransition(0, R.anim.slide_out)
        }
    }
}
