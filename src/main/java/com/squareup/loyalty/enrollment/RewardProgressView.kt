package com.squareup.loyalty.enrollment

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.squareup.register.widgets.Animations
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views
import kotlinx.android.parcel.Parcelize

/**
 * Renders reward progress: the number of points the customer accrued so far,
 * and how close they are to the first reward tier, as a ring with a points bubble.
 */
class RewardProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
  FrameLayout(context, attrs) {
  private val progressPaint: Paint
  private val circlePaint: Paint
  private val thickness: Float
  private var progress = 0f
  private val rectangle = RectF()
  private var animator: ValueAnimator? = null
  private val bubbleText: TextView
  private val bubbleBase: TextView
  private val starImage: ImageView

  init {
    inflate(context, R.layout.reward_progress_view, this)
    // FrameLayout skips onDraw by default, so without this the rings are never drawn.
    setWillNotDraw(false)

    thickness = resources.getDimension(R.dimen.reward_progress_thickness)

    bubbleBase = findViewById(R.id.loyalty_reward_progress_points_bubble_base)
    bubbleText = findViewById(R.id.loyalty_reward_progress_points_bubble_text)
    starImage = findViewById(R.id.loyalty_reward_progress_star)

    val attributes = context.obtainStyledAttributes(attrs, R.styleable.RewardProgressView)
    val circleColor = attributes.getColor(
        R.styleable.RewardProgressView_circleColor,
        resources.getColor(android.R.color.darker_gray)
    )
    val progressColor = attributes.getColor(
        R.styleable.RewardProgressView_progressColor,
        resources.getColor(android.R.color.black)
    )
    val backgroundColor = attributes.getColor(
        R.styleable.RewardProgressView_backgroundColor,
        resources.getColor(android.R.color.black)
    )
    // The TypedArray must be recycled once all colors are read, and only after the last getColor.
    attributes.recycle()

    circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    circlePaint.color = circleColor
    circlePaint.style = Paint.Style.STROKE
    circlePaint.strokeWidth = thickness

    progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    progressPaint.color = progressColor
    progressPaint.style = Paint.Style.STROKE
    progressPaint.strokeWidth = thickness

    bubbleBase.background = createBubbleDrawableBackground(
        fillColor = resources.getColor(R.color.bubble_base_fill),
        outlineColor = backgroundColor
    )
    bubbleText.background = createBubbleDrawableBackground(
        fillColor = progressColor,
        outlineColor = backgroundColor
    )
  }

  override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    // Size of this view: a square.
    val width = measuredWidth
    val height = measuredHeight
    // The view is made square from the smaller side, so the ring is a circle rather than an oval.
    val size = if (width < height) width else height
    setMeasuredDimension(size, size)

    // Rectangular area the progress ring will be drawn in.
    val bubbleRadius =
      resources.getDimension(R.dimen.reward_progress_bubble_text_size) *
          0.5f
    // The ring is inset by half the bubble text size on every side so the bubble stays inside the
    // view. For example, size 200 and radius 12 give a ring box from 12,12 to 188,188.
    rectangle[bubbleRadius, bubbleRadius, size - bubbleRadius] = size - bubbleRadius
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Draw the background ring.
    canvas.drawArc(rectangle, 0f, 360f, false, circlePaint)
    // Draw the progress ring.
    canvas.drawArc(
        rectangle,
        RING_START_DEGREES,
        360 * progress,
        false,
        progressPaint
    )
  }

  /**
   * This stays false when the target is 0 points, since progress never leaves 0.
   */
  val isAnimatingOrAnimated: Boolean
    get() = progress > 0

  fun startPointsAnimation(data: ViewData) {
    val animationDelay = 450
    val animator = this.animator
    // A running animator is cancelled first so two update listeners never fight over progress.
    animator?.cancel()
    this.animator = null

    // Same text for both the base and animated bubble.
    bubbleBase.text = data.pointsBubbleText
    bubbleText.text = data.pointsBubbleText

    // Fraction of the progress ring filled by the current points.
    val targetProgress = (data.currentPoints.toFloat() /
        data.pointsForFirstTier)
        .coerceAtLeast(0f).coerceAtMost(1f)

    // Pulse the whole view.
    val pulseAnimation = Animations.buildPulseAnimation(PULSE_SIZE_CHANGE, PULSE_DURATION.toInt())

    if (data.pointsForThisTransaction > 0) {
      // Animate up to the target points.
      val progressAnimator = ValueAnimator.ofFloat(progress, targetProgress)
      progressAnimator.duration = RING_ANIMATION_DURATION
      progressAnimator.addUpdateListener { valueAnimator ->
        progress = valueAnimator.animatedValue as Float
        invalidate()
      }
      progressAnimator.start()
      this.animator = progressAnimator
      // Pop in the animated bubble.
      Views.fadeIn(bubbleText, animationDelay, animationDelay)
      Views.fadeIn(starImage, animationDelay, animationDelay)

      // Pulse the ring after the animated bubble fades in.
      pulseAnimation.startOffset = animationDelay.toLong()
      startAnimation(pulseAnimation)
    } else {
      // Both bubbles are hidden whenever this transaction earned zero or negative points.
      Views.setGone(bubbleText)
      Views.setGone(bubbleBase)
      Views.fadeIn(starImage, animationDelay)

      // No points this transaction, just set the progress to filled amount.
      progress = targetProgress
      invalidate()
      // Pulse the entire view.
      startAnimation(pulseAnimation)
    }
  }

  private fun createBubbleDrawableBackground(
    @ColorInt fillColor: Int,
    @ColorInt outlineColor: Int
  ): GradientDrawable {
    val bubble = GradientDrawable()
    bubble.shape = GradientDrawable.RECTANGLE
    // The radius is the ring-size dimension, far larger than a bubble, so its ends round fully.
    bubble.cornerRadius = resources.getDimension(R.dimen.reward_progress_size)
    bubble.setColor(fillColor)
    // The outline uses the ring thickness, truncated to whole pixels, in the background color.
    bubble.setStroke(resources.getDimension(R.dimen.reward_progress_thickness).toInt(), outlineColor)
    return bubble
  }

  @Parcelize data class ViewData(
    val currentPoints: Int,
    val pointsForThisTransaction: Int,
    val pointsForFirstTier: Int,
    val pointsBubbleText: String
  ) : Parcelable
}

/** The ring starts at north, not the east axis that Canvas.drawArc starts from. */
private const val RING_START_DEGREES = 270f
private const val PULSE_SIZE_CHANGE = 0.2f
private const val PULSE_DURATION = 450L
/**
 * In milliseconds, the ring fill takes twice as long as the pulse.
 */
private const val RING_ANIMATION_DURATION = 900L
