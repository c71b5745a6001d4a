package com.squareup.address.workflow

import android.content.Context
import android.widget.ArrayAdapter
import com.squareup.sdk.reader.api.R
import com.squareup.server.address.PostalLocation

/**
 * This is a specialized [ArrayAdapter] that not only holds CityLocations, but always adds
 * an "Other" item at the end of the list. See: [OTHER_ID].
 *
 * Because a CityLocation has an implied City value, [CityLocation.toString] is just the city name.
 */
class PostalLocationAdapter(
  context: Context,
  locations: List<PostalLocation>
) : ArrayAdapter<PostalLocationAdapter.CityLocation>(context, R.layout.noho_spinner_item) {

  private val otherLocation = PostalLocation(context.getString(R.string.postal_other), "", false)

  init {
    setDropDownViewResource(R.layout.noho_simple_list_item)
    // The Other entry is appended after the caller's locations, so it is always the last item,
    // even when the list is empty.
    addAll((locations + otherLocation).map { CityLocation(it) })
  }

  override fun getItemId(position: Int): Long {
    // The Other entry reports OTHER_ID rather than its position; e.g. with two locations, position
    // 2 returns -1 and positions 0 and 1 return themselves.
    return if (getItem(position)?.location == otherLocation) OTHER_ID else position.toLong()
  }

  data class CityLocation(val location: PostalLocation) {
    override fun toString() = location.city
  }

  companion object {
    /**
     * We make this look like an ID, because callers should treat it as an ID. Specifically, it is
     * the ID of the "Other" item appended to this adapter.
     */
    const val OTHER_ID: Long = -1
  }
}
