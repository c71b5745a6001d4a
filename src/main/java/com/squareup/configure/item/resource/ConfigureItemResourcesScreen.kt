/*
 * Defines a card screen for picking a resource for one item in the configure-item flow. It carries
 * appointment info, item index, itemization id, service duration and the currently selected
 * resource. The screen is written to a Parcel field by field and rebuilt by CREATOR, which reads
 * the same values in the same order; its Dagger subcomponent serves the resource selection view.
 */
package com.squareup.configure.item.resource

import android.os.Parcel
import android.os.Parcelable
import com.squareup.configure.item.ConfigureItemScope
import com.squareup.configure.item.InConfigureItemScope
import com.squareup.container.ContainerTreeKey.PathCreator
import com.squareup.container.LayoutScreen
import com.squareup.container.layer.CardScreen
import com.squareup.dagger.SingleIn
import com.squareup.resource.selection.AppointmentInfo
import com.squareup.sdk.reader.api.R
import com.squareup.ui.WithComponent
import dagger.Subcomponent

@CardScreen @WithComponent(ConfigureItemResourcesScreen.Component::class)
class ConfigureItemResourcesScreen(
  parent: ConfigureItemScope,
  val appointmentInfo: AppointmentInfo,
  val itemIndex: Int,
  val itemizationId: String,
  val serviceDuration: Long,
  val selectedResource: String?
) : InConfigureItemScope(parent), LayoutScreen {
  /**
   * Fields go after the base data in a fixed order that CREATOR reads back exactly, so adding a
   * field means changing both places together.
   */
  override fun doWriteToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    super.doWriteToParcel(parcel, flags)
    parcel.writeParcelable(parentKey, flags)
    parcel.writeParcelable(appointmentInfo, flags)
    parcel.writeInt(itemIndex)
    parcel.writeString(itemizationId)
    parcel.writeLong(serviceDuration)
    parcel.writeString(selectedResource)
  }

  /**
   * Dependencies in this subcomponent live only as long as this screen.
   */
  @SingleIn(ConfigureItemResourcesScreen::class)
  @Subcomponent
  interface Component : ResourceSelectionView.Component

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ConfigureItemResourcesScreen> = PathCreator.fromParcel { source ->
      ConfigureItemResourcesScreen(
          parent = source.readParcelable(ConfigureItemScope::class.java.classLoader)!!,
          appointmentInfo = source.readParcelable(AppointmentInfo::class.java.classLoader)!!,
          itemIndex = source.readInt(),
          itemizationId = source.readString()!!,
          serviceDuration = source.readLong(),
          selectedResource = source.readString()
      )
    }
  }

  override fun screenLayout(): Int = R.layout.configure_item_resources_view
}
