/*
 * Describes how a legacy screen should be shown (view type, orientation for phone and tablet,
 * master flags, soft input mode, spot and analytics name) and carries that description through a
 * Parcel. Callers build layout hints through the secondary constructor or dialog hints through
 * forDialog, since the full constructor is private. writeToParcel and CREATOR must write and read
 * the same fields in the same order.
 */
package shadow.com.squareup.workflow

import android.os.Parcel
import android.os.Parcelable

import com.squareup.container.spot.Spot
import com.squareup.container.spot.Spots

import shadow.com.squareup.workflow.Orientation.UNLOCKED
import shadow.com.squareup.workflow.SoftInputMode.RESIZE
import shadow.com.squareup.workflow.WorkflowViewFactory.ViewType
import shadow.com.squareup.workflow.WorkflowViewFactory.ViewType.LAYOUT

/**
 * Holds various pieces of information about how a legacy [Screen] should be displayed.
 */
public class ScreenHint private constructor(
  public val viewType: WorkflowViewFactory.ViewType,
  public val phoneOrientation: Orientation,
  public val tabletOrientation: Orientation,
  public val isMaster: Boolean,
  public val section: Class<*>?,
  public val phoneSoftInputMode: SoftInputMode,
  public val spot: Spot?,
  public val hideStatusBar: Boolean,
  public val hideMaster: Boolean,
  public val analyticsName: String
) : Parcelable {

  /**
   * Always sets the view type to LAYOUT; every other field has a default, so ScreenHint() gives an
   * unlocked, resizing, non-master layout hint.
   */
  public constructor(
    phoneOrientation: Orientation = UNLOCKED,
    tabletOrientation: Orientation = UNLOCKED,
    isMaster: Boolean = false,
    section: Class<*>? = null,
    phoneSoftInputMode: SoftInputMode = RESIZE,
    spot: Spot? = null,
    hideStatusBar: Boolean = false,
    hideMaster: Boolean = false,
    analyticsName: String = ""
  ) : this(
      LAYOUT,
      phoneOrientation,
      tabletOrientation,
      isMaster,
      section,
      phoneSoftInputMode,
      spot,
      hideStatusBar,
      hideMaster,
      analyticsName
  )

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    // Enums are written as ordinals and booleans as 1 or 0; createFromParcel reads them back in
    // exactly this order, so reordering these writes or the enum constants breaks reading.
    parcel.run {
      writeInt(viewType.ordinal)
      writeInt(phoneOrientation.ordinal)
      writeInt(tabletOrientation.ordinal)
      writeInt(if (isMaster) 1 else 0)
      writeSerializable(section)
      writeInt(phoneSoftInputMode.ordinal)
      writeParcelable(spot, flags)
      writeInt(if (hideStatusBar) 1 else 0)
      writeInt(if (hideMaster) 1 else 0)
      writeString(analyticsName)
    }
  }

  override fun describeContents() = 0

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<ScreenHint> = object : Parcelable.Creator<ScreenHint> {
      override fun createFromParcel(parcel: Parcel): ScreenHint {
        // Reads in the order writeToParcel wrote; for example, a first int of 1 selects
        // ViewType.values()[1], and any boolean int other than 1 reads as false.
        return ScreenHint(
            viewType = ViewType.values()[parcel.readInt()],
            phoneOrientation = Orientation.values()[parcel.readInt()],
            tabletOrientation = Orientation.values()[parcel.readInt()],
            isMaster = parcel.readInt() == 1,
            section = parcel.readSerializable() as Class<*>?,
            phoneSoftInputMode = SoftInputMode.values()[parcel.readInt()],
            spot = parcel.readParcelable(ScreenHint::class.java.classLoader),
            hideStatusBar = parcel.readInt() == 1,
            hideMaster = parcel.readInt() == 1,
            analyticsName = parcel.readString()!!
        )
      }

      override fun newArray(size: Int): Array<ScreenHint?> = arrayOfNulls(size)
    }

    /**
     * Unlike the public constructor, uses the DIALOG view type, UNSPECIFIED soft input mode and
     * Spots.HERE.
     */
    @JvmStatic public fun forDialog(): ScreenHint {
      return ScreenHint(
          viewType = ViewType.DIALOG,
          phoneOrientation = UNLOCKED,
          tabletOrientation = UNLOCKED,
          isMaster = false,
          section = null,
          phoneSoftInputMode = SoftInputMode.UNSPECIFIED,
          spot = Spots.HERE,
          hideStatusBar = false,
          hideMaster = false,
          analyticsName = ""
      )
    }
  }
}
