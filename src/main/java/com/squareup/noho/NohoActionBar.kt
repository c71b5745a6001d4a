/*
 * NohoActionBar inflates a fixed set of child views once and then renders whichever Config is
 * assigned to its config property. Callers build a Config directly, with a Builder, or through
 * config { }, which copies the current value, edits it and assigns the result. Each assignment
 * runs updateConfig. That call rewrites the title, the up button, the edge width and the single
 * action slot, and then makes an accessibility announcement. Drawing is separate from
 * configuration: an EdgePainter built from styled attributes paints the bar's own edges in onDraw.
 * In dispatchDraw it then paints edges around the up button and the current action view.
 */
package com.squareup.noho

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.accessibility.Accessibility
import com.squareup.debounce.onClickDebounced
import com.squareup.noho.NohoActionBar.ActionConfig.ActionButtonConfig
import com.squareup.noho.NohoActionBar.ActionConfig.ActionIconConfig
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import com.squareup.util.VectorFriendly
import com.squareup.util.findById
import com.squareup.util.nullIfBlank
import com.squareup.util.setVisibleOrGone
import com.squareup.widgets.CheatSheet
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Action bar with an optional up button, a title, and an optional action button or action icon.
 *
 * It is configured through the immutable [NohoActionBar.Config], built with
 * [NohoActionBar.Config.Builder] or changed in place with [NohoActionBar.config].
 *
 * Every new configuration is announced for accessibility, preferring the title and
 * falling back to the up button's tooltip. The up button and the action icon show
 * their content description as a cheat sheet.
 */
public class NohoActionBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int = R.attr.nohoActionBarStyle
) : ConstraintLayout(
  VectorFriendly.ensureContext(context), attrs, defStyleAttr
) {
  /**
   * These are assigned by bindViews during init, so every later method can rely on them.
   */
  private lateinit var upButton: ImageView
  private lateinit var spacer: Space
  private lateinit var title: TextView
  private lateinit var actionButton: NohoButton
  private lateinit var actionIcon: ImageView
  /**
   * This is assigned in init from the theme's edge width and color. The optional edgeWidth in a
   * Config can override the width later.
   */
  private val edgePainter: EdgePainter

  /**
   * A property initializer writes the backing field without calling the setter. So the default
   * Config() is never pushed to the views, and they keep their layout state until the first
   * assignment. Every later assignment reapplies all fields, even ones that did not change.
   */
  public var config: Config = Config()
    set(value) {
      field = value
      updateConfig(value)
    }

  public data class Config(
    internal val leftBadge: Badge? = null,
    internal val title: TextModel<CharSequence>? = null,
    internal val centeredTitle: Boolean = false,
    internal val upButton: UpButtonConfig? = null,
    @Px internal val edgeWidth: Int? = null,
    internal val action: ActionConfig? = null
  ) {

    /**
     * All six fields are copied, so a builder made here changes only what its caller touches
     * before build.
     */
    public fun buildUpon(): Builder = Builder(leftBadge, title, centeredTitle, upButton, edgeWidth, action)

    /**
     * Mutable builder for [Config]. Use [build] to
     * return a new [Config] that matches your changes.
     */
    @Suppress("unused") public class Builder(
      private var leftBadge: Badge? = null,
      private var title: TextModel<CharSequence>?,
      private var centeredTitle: Boolean = false,
      private var upButton: UpButtonConfig? = null,
      @Px private var edgeWidth: Int? = null,
      private var action: ActionConfig? = null
    ) {

      // The primary constructor gives title no default, so this no-argument form supplies null for
      // it.
      public constructor() : this(title = null)

      public fun setTitle(title: TextModel<CharSequence>?): Builder = apply { this.title = title }
      // The badge is drawn only on the up button's icon. It has no visible effect while no up
      // button is configured.
      public fun setLeftBadge(badge: Badge) {
        leftBadge = badge
      }

      public fun hideLeftBadge() {
        leftBadge = null
      }

      public fun setUpButton(@DrawableRes iconRes: Int, tooltip: TextModel<CharSequence>, command: () -> Unit): Builder =
        apply { upButton = UpButtonConfig(iconRes, tooltip, command) }

      // The icon's tooltip resource is wrapped in a ResourceString, so it is resolved against the
      // view's context when applied.
      public fun setUpButton(icon: UpIcon, command: () -> Unit): Builder =
        apply { setUpButton(icon.iconRes, ResourceString(icon.tooltipRes), command) }

      public fun hideUpButton(): Builder = apply { upButton = null }
      public fun setEdgeWidth(@Px width: Int): Builder = apply {
        edgeWidth = width
      }

      // A negative countBadge means no badge, and the default of -1 is one such case. A value of 0
      // or more shows the number, so 3 is drawn as "3".
      public fun setActionIcon(
        @DrawableRes iconRes: Int,
        tooltip: TextModel<CharSequence>,
        isEnabled: Boolean = true,
        countBadge: Int = -1,
        command: () -> Unit
      ): Builder = apply {
        action = ActionIconConfig(iconRes, tooltip, isEnabled, countBadge, command)
      }

      public fun setActionButton(
        style: NohoActionButtonStyle,
        label: TextModel<CharSequence>,
        isEnabled: Boolean = true,
        command: () -> Unit
      ): Builder = apply {
        action = ActionButtonConfig(style, label, isEnabled, command)
      }

      public fun hideAction(): Builder = apply { action = null }

      public fun setTitleCentered(isTitleCentered: Boolean): Builder = apply {
        centeredTitle = isTitleCentered
      }

      /**
       * Constructs a new immutable [Config] based on the
       * configuration of this builder.
       */
      public fun build(): Config = Config(leftBadge, title, centeredTitle, upButton, edgeWidth, action)
    }
  }

  public data class UpButtonConfig(
    @DrawableRes public val iconRes: Int,
    public val tooltip: TextModel<CharSequence>,
    public val command: () -> Unit
  )

  public sealed class ActionConfig {

    public data class ActionIconConfig(
      @DrawableRes public val iconRes: Int,
      public val tooltip: TextModel<CharSequence>,
      public val isEnabled: Boolean,
      public val badgeCount: Int,
      public val command: () -> Unit
    ) : ActionConfig() {

      /** A count badge, or null when [badgeCount] is negative. */
      public val badge: Badge?
        get() = if (badgeCount >= 0) Badge(badgeCount.toString()) else null
    }

    public data class ActionButtonConfig(
      public val style: NohoActionButtonStyle,
      public val label: TextModel<CharSequence>,
      public val isEnabled: Boolean,
      public val command: () -> Unit
    ) : ActionConfig()
  }

  /**
   * The layout must be inflated before bindViews, because bindViews looks up the inflated children
   * by id.
   */
  init {
    inflate(this.context, R.layout.noho_action_bar_contents, this)
    bindViews()

    val styles = context.obtainStyledAttributes(
      attrs, R.styleable.NohoActionBar, defStyleAttr, R.style.Widget_Noho_TopBar
    )
    // The finally block recycles the TypedArray even if reading an attribute throws. Both reads
    // fall back to -1 when the attribute is absent.
    edgePainter = try {
      val width = styles.getDimensionPixelSize(R.styleable.NohoActionBar_sqEdgeWidth, -1)
      val color = styles.getColor(R.styleable.NohoActionBar_sqEdgeColor, -1)
      EdgePainter(this, width, color).apply { setEdges(8) }
    } finally {
      styles.recycle()
    }
  }

  /**
   * Children are drawn first, so these edges appear on top of them. An action button gets edges
   * only when its style's showsBottomEdge is true, while an action icon always gets them.
   */
  public override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)

    edgePainter.drawChildEdges(canvas, upButton)

    val actionView = when (val actionConfig = config.action) {
      is ActionButtonConfig -> if (actionConfig.style.showsBottomEdge) actionButton else null
      is ActionIconConfig -> actionIcon
      else -> null
    }
    if (actionView != null) {
      edgePainter.drawChildEdges(canvas, actionView)
    }
  }

  /**
   * The bar's own edges are painted before the view's own content; the children are drawn
   * afterwards in dispatchDraw.
   */
  override fun onDraw(canvas: Canvas) {
    edgePainter.drawEdges(canvas)
    super.onDraw(canvas)
  }

  /** Update the action bar with the values found inside a configuration instance. */
  private fun updateConfig(config: Config) {
    // A null title clears the text instead of keeping the old one.
    title.text = config.title?.evaluate(context)
    title.gravity = if (config.centeredTitle) {
      Gravity.CENTER
    } else {
      Gravity.START or Gravity.CENTER_VERTICAL
    }
    // The spacer is shown only for a start-aligned title.
    spacer.setVisibleOrGone(!config.centeredTitle)

    // Visibility is set before the let block. With no up button configured, the view is hidden,
    // but its previous image and click handler are left in place.
    upButton.setVisibleOrGone(config.upButton != null)
    config.upButton?.let { up ->
      if (up.iconRes == 0) throw IllegalArgumentException("A valid icon resource is required.")
      upButton.setImageAndBadge(up.iconRes, config.leftBadge)
      upButton.contentDescription = getTooltip(up)
      upButton.onClickDebounced { up.command() }
    }

    // With a null edgeWidth, the width from the theme or from an earlier Config stays in effect.
    config.edgeWidth?.let { edgePainter.setEdgeWidth(it) }

    // Both flags are read from the same action value, so at most one of the two views is visible.
    actionButton.setVisibleOrGone(config.action is ActionButtonConfig)
    actionIcon.setVisibleOrGone(config.action is ActionIconConfig)
    when (val action = config.action) {
      is ActionButtonConfig -> {
        actionButton.applyFrom(action.style)
        actionButton.text = action.label.evaluate(context)
        actionButton.onClickDebounced { action.command() }
        actionButton.isEnabled = action.isEnabled
      }

      is ActionIconConfig -> {
        actionIcon.setImageAndBadge(action.iconRes, action.badge)
        actionIcon.contentDescription = action.tooltip.evaluate(context)
        actionIcon.onClickDebounced { action.command() }
        actionIcon.isEnabled = action.isEnabled
      }

      else -> { /* No actions were provided. */
      }
    }

    // The announcement runs on every assignment, including one that repeats the same Config.
    announceForAccessibility(config)
  }

  private fun getTooltip(upConfig: UpButtonConfig?): CharSequence? = upConfig?.tooltip?.evaluate(context)

  /** Announces the title, or the up button's tooltip when the title is blank. */
  private fun announceForAccessibility(config: Config) {
    val title = config.title?.evaluate(context)

    // A null or blank title falls back to the up button's tooltip. If neither exists, nothing is
    // announced.
    val announcement = title.nullIfBlank() ?: getTooltip(config.upButton)
    announcement?.let {
      Accessibility.announceForAccessibility(this, it)
    }
  }

  private fun ImageView.setImageAndBadge(
    @DrawableRes iconRes: Int,
    badge: Badge?
  ) {
    // With a badge, the icon is wrapped in a NotificationDrawable styled by the badge type and
    // labelled with the badge text. Without one, the plain drawable is used.
    val drawable = if (badge != null) {
      NotificationDrawable(
        context, iconRes, badge.type.defStyleAttr, badge.type.defStyleRes
      ).apply {
        setText(badge.text)
      }
    } else {
      context.getCustomDrawable(iconRes)
    }

    setImageDrawable(drawable)
  }

  private fun bindViews() {
    upButton = findById(R.id.up_button)
    spacer = findViewById(R.id.spacer)
    title = findById(R.id.title)
    actionButton = findById(R.id.action_button)
    actionIcon = findById(R.id.action_icon)
    // Cheat sheets are set up once here. The content descriptions assigned later in updateConfig
    // supply their text.
    CheatSheet.setup(upButton)
    CheatSheet.setup(actionIcon)
  }

  /**
   * Applies [block] to a [Config.Builder] started from the current [config],
   * then sets the built [Config].
   */
  public fun config(block: Config.Builder.() -> Unit) {
    // The block's edits produce one new Config and one assignment, so updateConfig and the
    // announcement run exactly once.
    config = config.buildUpon().apply(block).build()
  }

  public companion object {
    public fun View.findActionBar(): NohoActionBar = NohoActionBar.findIn(this)

    /**
     * The bar is located by the id stable_action_bar, starting from the given view.
     */
    @JvmStatic public fun findIn(view: View): NohoActionBar = view.findById(R.id.stable_action_bar)
  }
}
