package com.squareup.container

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.squareup.util.Objects
import com.squareup.util.Strings
import kotlin.Unit
import shadow.com.squareup.workflow.Orientation
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.SoftInputMode
import shadow.com.squareup.workflow.legacy.Screen

/**
 * Superclass for tree keys for all workflow screens, whatever kind of screen they are themselves.
 * See [LayeredScreen] for details.
 *
 * @param runnerServiceName which [WorkflowRunner] service is maintaining this subtree.
 * @param screenKey the [Screen.Key] this tree represents.
 * @param _snapshot state of this tree.
 * @param props data from the parent tree passed in on each rendering.
 * @param hint presentation hint from the [LayeredScreen]'s rendering.
 * @param isPersistent true iff the screens in this tree should be tracked across process death.
 *
 * @throws  IllegalArgumentException if [isPersistent] is true, but [props] is neither [Unit] nor
 * [Parcelable].
 */
abstract class WorkflowTreeKey protected constructor(
  /** See [LayeredScreen].  */
  @JvmField val runnerServiceName: String,
  key: ContainerTreeKey?,
  @JvmField val screenKey: Screen.Key<*, *>,
  internal var _snapshot: Snapshot,
  props: Any,
  val hint: ScreenHint,
  private val isPersistent: Boolean
) : ContainerTreeKey(), LocksOrientation, HasSoftInputModeForPhone, MaybePersistent, Parcelable {

  /**
   * Orientation and soft input mode are copied from the hint once, at construction.
   */
  final override val orientationForPhone: Orientation = hint.phoneOrientation
  final override val orientationForTablet: Orientation = hint.tabletOrientation
  final override val softInputMode: SoftInputMode = hint.phoneSoftInputMode

  val analyticsName = hint.analyticsName

  /**
   * A missing key becomes the NoParent sentinel so the error is raised lazily in getParentKey, not
   * here.
   */
  private val parent: ContainerTreeKey = key ?: NoParent

  val snapshot: Snapshot
    get() = _snapshot

  /**
   * May be assigned to verify that all our [WorkflowTreeKey]s are persistent.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  var _props: Any = props
    set(value: Any) {
      enforcePersistence(value)
      field = value
    }

  init {
    // The property initializer writes the backing field directly and skips the setter, so the
    // constructor value is checked here.
    enforcePersistence(_props)
  }

  val props: Any
    get() = _props

  final override fun isPersistent() = isPersistent

  private fun enforcePersistence(value: Any?) {
    // Non-persistent keys accept any props. Unit is allowed because it carries no state to save.
    if (value !is Parcelable && value !is Unit && isPersistent)
      throw IllegalArgumentException("Persistent keys must have props of type Unit or Parcelable," +
          "but $this received $value. To opt out of persistence, use LayeredScreen.withPersistence(false) in your rendering.")
    // Persistent Parcelable props are also checked with ParcelableTester.
    if (isPersistent && value is Parcelable) ParcelableTester.assertParcelable(value)
  }

  /**
   * Will throw if the scoping workflows are not established quite right...call this
   * lazily and as late as possible, and let the error bubble up as far as you can.
   */
  override fun getParentKey(): ContainerTreeKey {
    if (parent === NoParent) {
      throw IllegalStateException(
          "No parent key set for screenKey $screenKey." +
              " Register ${PosWorkflowRunner::class.java.simpleName} below the root scope."
      )
    } else {
      return parent
    }
  }

  /**
   * Implemented by subclasses to re-parent a `WorkflowTreeKey`.
   */
  @Deprecated("Don't play crafty scoping games. RF-1301")
  abstract fun reparent(newParent: ContainerTreeKey): WorkflowTreeKey

  override fun getName(): String {
    val child = "${Objects.getHumanClassName(this)}-${parent.name}/${screenKey.typeName}"
    val value = screenKey.value
    // An empty key value omits the suffix, e.g. "Foo-Parent/Type" versus "Foo-Parent/Type(abc)".
    return if ((value as CharSequence).isEmpty()) child
    else "$child($value)"
  }

  override fun toString(): String {
    val value = Strings.stripSquarePackage(screenKey.toString())
    return "${Objects.getHumanClassName(this)}/$value"
  }

  override fun doWriteToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    // Saving a non-persistent key throws instead of writing partial state.
    if (!isPersistent)
      throw IllegalStateException("LayeredScreen must be marked as persistent in order to save.")

    if (props !is Parcelable && props !is Unit)
      throw IllegalStateException("Props must be Parcelable or Unit in order to save.")

    super.doWriteToParcel(parcel, flags)
    parcel.writeString(runnerServiceName)
    // Goes through parentKey, so it throws if no parent was set. The parent must be Parcelable.
    parcel.writeParcelable(parentKey as Parcelable, flags)
    parcel.writeString(screenKey.typeName)
    parcel.writeString(screenKey.value)
    parcel.writeByteArray(snapshot.bytes().toByteArray())
    // Unit props are written as null.
    parcel.writeParcelable(props as? Parcelable, flags)
    parcel.writeParcelable(hint, flags)
  }

  companion object {
    /**
     * Called by subclasses to create the object needed by their [Parcelable.Creator], eg:
     *
     * ```
     * @JvmField
     * @Suppress("unused")
     * val CREATOR: Creator<ResolvedTreeKey> = creator(
     *   ::ResolvedTreeKey
     * )
     * ```
     *
     * Because the generated field creation is done eagerly, you should make your block very short.
     */
    @JvmStatic
    protected inline fun <reified T : WorkflowTreeKey> creator(
        constructorReference: (
            String,
            ContainerTreeKey?,
            Screen.Key<*, *>,
            Snapshot,
            Any,
            ScreenHint,
            Boolean
        ) -> T
    ): Parcelable.Creator<T> = pathCreator(constructorReference)
  }
}
