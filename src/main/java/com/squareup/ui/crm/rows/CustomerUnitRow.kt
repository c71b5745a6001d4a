/*
 * Shows one customer as a list row: a name, an optional contact line, and either an initials
 * circle or a multi-select checkbox. The companion turns a Contact into a parcelable ViewData,
 * working out the name, a phone and/or email line, initials with a fallback, and a circle color.
 * setViewData then copies that data into the child views that init finds. The fields are non-null
 * vals set in init, so the inflated layout must contain every id looked up there.
 */
package com.squareup.ui.crm.rows

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.squareup.accessibility.AccessibilityScrubber
import com.squareup.crm.util.RolodexContactHelper
import com.squareup.crm.util.getCircleColor
import com.squareup.marin.widgets.MarinCheckBox
import com.squareup.phrase.Phrase
import com.squareup.protos.client.rolodex.Contact
import com.squareup.sdk.reader.api.R
import com.squareup.text.PhoneNumberHelper
import com.squareup.util.Res
import com.squareup.util.Strings
import com.squareup.util.Views
import java.util.Locale
import kotlinx.android.parcel.Parcelize

class CustomerUnitRow
@JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
  private val piiDisplayNameScrubber: AccessibilityScrubber
  private val piiContactLineScrubber: AccessibilityScrubber
  private val name: TextView
  private val contactInfo: TextView
  private val initialCircleView: InitialCircleView
  private val checkCircle: MarinCheckBox

  // Inflates the layout into this row, then looks up the children by id.
  init {
    inflate(context, R.layout.crm_v2_customer_unit_row, this)
    piiDisplayNameScrubber = Views.findById(this, R.id.crm_customer_display_name_pii_wrapper)
    piiContactLineScrubber = Views.findById(this, R.id.crm_customer_contact_line_pii_wrapper)
    name = Views.findById(this, R.id.crm_customer_display_name)
    contactInfo = Views.findById(this, R.id.crm_customer_contact_info)
    initialCircleView = Views.findById(this, R.id.crm_customer_initial_circle)
    checkCircle = Views.findById(this, R.id.crm_customer_check_circle)
  }

  fun setViewData(data: ViewData) {
    // The description uses a one-based position, so index 0 reads as 1. Both scrubber wrappers get
    // the same text.
    Phrase.from(this, R.string.crm_customer_name_row_content_description)
        .put("index", data.index + 1)
        .format()
        .let {
          piiDisplayNameScrubber.contentDescription = it
          piiContactLineScrubber.contentDescription = it
        }
    name.text = data.name
    contactInfo.text = data.contactInfo
    // The contact line and its scrubber wrapper are hidden together when contactInfo is null or
    // empty.
    Views.setVisibleOrGone(contactInfo, !Strings.isEmpty(data.contactInfo))
    Views.setVisibleOrGone(piiContactLineScrubber, !Strings.isEmpty(data.contactInfo))
    // Exactly one of the circle and the checkbox is visible, chosen by inMultiSelectMode. The
    // checked state is still set while the checkbox is hidden.
    Views.setVisibleOrGone(initialCircleView, !data.inMultiSelectMode)
    Views.setVisibleOrGone(checkCircle, data.inMultiSelectMode)
    checkCircle.isChecked = data.multiSelected
    initialCircleView.setText(data.initialCircleString, data.initialCircleItalic)
    initialCircleView.setBackgroundColor(data.circleColor)
  }

  @Parcelize
  data class ViewData(
    val name: String,
    val contactInfo: String?,
    val index: Int,
    val initialCircleString: String,
    val initialCircleItalic: Boolean,
    @ColorInt val circleColor: Int,
    val highlighted: Boolean,
    val inMultiSelectMode: Boolean,
    val multiSelected: Boolean
  ) : Parcelable

  companion object {
    /**
     * Builds ViewData with highlighted always false. The row's position and selection state come
     * from the caller.
     */
    @JvmStatic
    fun getViewDataFromContact(
      contact: Contact,
      index: Int,
      res: Res,
      phoneHelper: PhoneNumberHelper,
      locale: Locale,
      inMultiSelectMode: Boolean,
      multiSelected: Boolean
    ) = ViewData(
        RolodexContactHelper.getFullName(contact, res), getContactInfo(contact, res, phoneHelper), index,
        getInitialCircleValue(contact, res, locale), getInitialCircleIsItalic(contact, locale),
        getCircleColor(contact, res), false, inMultiSelectMode, multiSelected
    )

    /**
     * Returns null when there is no profile or both phone and email are empty. With only an email,
     * it returns the raw address. With only a phone, it returns the formatted number. With both,
     * it fills the combined format string with the formatted phone and the email.
     */
    private fun getContactInfo(
      contact: Contact,
      res: Res,
      phoneHelper: PhoneNumberHelper
    ): String? {
      var contactInfo: String? = null
      if (contact.profile != null &&
          (!Strings.isEmpty(contact.profile.phone_number) ||
              !Strings.isEmpty(contact.profile.email_address))
      ) {
        if (Strings.isEmpty(contact.profile.phone_number)) {
          contactInfo = contact.profile.email_address
        } else if (Strings.isEmpty(contact.profile.email_address)) {
          contactInfo = phoneHelper.format(contact.profile.phone_number)
        } else {
          contactInfo = Phrase.from(res.getString(R.string.customer_unit_contact_info_format))
              .put("phone", phoneHelper.format(contact.profile.phone_number)!!)
              .put("email", contact.profile.email_address)
              .format()
              .toString()
        }
      }
      return contactInfo
    }

    @JvmStatic
    fun getInitials(contact: Contact, locale: Locale): String {
      return firstLetter(RolodexContactHelper.getFirstName(contact), locale) +
          firstLetter(RolodexContactHelper.getLastName(contact), locale)
    }

    /**
     * Null or blank text gives an empty string, so a missing name adds nothing to the initials.
     */
    private fun firstLetter(text: String?, locale: Locale): String {
      return Strings.nullIfBlank(text)?.substring(0, 1)?.toUpperCase(locale) ?: ""
    }

    /** Returns the initials for our initial circle view. The default string appears instead when there are none. */
    private fun getInitialCircleValue(contact: Contact, res: Res, locale: Locale): String {
      return Strings.nullIfBlank(getInitials(contact, locale))
          ?: res.getString(R.string.crm_contact_default_display_initials)
    }

    /**
     * Italic exactly when the initials are blank, which is when getInitialCircleValue falls back
     * to the default string. Both rely on the same blank check.
     */
    private fun getInitialCircleIsItalic(contact: Contact, locale: Locale): Boolean {
      return getInitials(contact, locale).isBlank()
    }
  }
}
