/*
 * Runs the buyer-facing loyalty step after a sale as a stateful workflow, one screen per state. It
 * first waits for a loyalty event and then shows an enrollment entry screen, a zero-point
 * enrollment screen, the enrolled status screen, or exits. Worker outputs and screen callbacks
 * become actions that move the state. Submitting from EnrollmentEntry goes to Accumulating, and
 * that worker's result leads to EnrolledStatus. A timer restarted per state emits Exit. State is
 * saved through snapshotState and read back from a Parcel in initialState. Screen strings are
 * resolved through the buyer locale override's resources.
 */
package com.squareup.loyalty.enrollment

import android.os.Parcel
import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.container.toSnapshot
import com.squareup.loyalty.AccumulateLoyaltyStatusResult
import com.squareup.loyalty.AccumulateLoyaltyStatusResult.ShowRewardProgress
import com.squareup.loyalty.LoyaltyAnalytics
import com.squareup.loyalty.LoyaltyEventPublisher
import com.squareup.loyalty.LoyaltyRulesFormatter
import com.squareup.loyalty.LoyaltySendStatusSmsPublisher
import com.squareup.loyalty.LoyaltyServiceHelper
import com.squareup.loyalty.LoyaltySettings
import com.squareup.loyalty.MaybeLoyaltyEvent
import com.squareup.loyalty.MaybeLoyaltyEvent.CompletedLoyaltyEvent
import com.squareup.loyalty.MaybeLoyaltyEvent.LoyaltyEvent
import com.squareup.loyalty.MaybeLoyaltyEvent.NonLoyaltyEvent
import com.squareup.loyalty.MissedLoyaltyEnqueuer
import com.squareup.loyalty.PointsTermsFormatter
import com.squareup.loyalty.enrollment.LoyaltyEnrolledStatusScreen.AvailableRewardTiers
import com.squareup.loyalty.enrollment.LoyaltyEnrolledStatusScreen.CashAppBanner
import com.squareup.loyalty.enrollment.LoyaltyEnrolledStatusScreen.LoyaltyEnrolledStatusScreenData
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentEntryScreen.LoyaltyEnrollmentEntryScreenData
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.DeclinedLoyalty
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.EnrolledStatus
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.EnrollmentEntry
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.ShowingZeroPointsEnrollment
import com.squareup.loyalty.enrollment.LoyaltyNoThanksScreen.LoyaltyNoThanksScreenData
import com.squareup.loyalty.enrollment.LoyaltyZeroPointEnrollmentScreen.LoyaltyZeroPointEnrollmentScreenData
import com.squareup.loyalty.enrollment.WaitingForLoyaltyScreen.WaitingForLoyaltyScreenData
import com.squareup.merchantimages.MerchantImageWorkflow
import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.sdk.reader.api.R
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature
import com.squareup.text.PhoneNumberHelper
import com.squareup.thread.Main
import com.squareup.ui.resources.PhraseModel
import com.squareup.ui.resources.TextModel
import com.squareup.util.Clock
import com.squareup.util.Strings
import io.reactivex.Scheduler
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.renderChild
import shadow.com.squareup.workflow.text.renderEditText

/**
 * Implements InnerLoyaltyEnrollmentWorkflow. Its injected collaborators supply settings,
 * formatting, analytics, the event stream and the accumulate call that the states below draw on.
 */
internal class RealInnerLoyaltyEnrollmentWorkflow @Inject constructor(
  private val buyerLocaleOverride: BuyerLocaleOverride,
  private val clock: Clock,
  private val features: Features,
  private val loyaltyAnalytics: LoyaltyAnalytics,
  private val loyaltyEventPublisher: LoyaltyEventPublisher,
  private val loyaltyRulesFormatter: LoyaltyRulesFormatter,
  private val loyaltySendStatusSmsPublisher: LoyaltySendStatusSmsPublisher,
  private val loyaltyServiceHelper: LoyaltyServiceHelper,
  private val loyaltySettings: LoyaltySettings,
  @Main private val mainScheduler: Scheduler,
  private val merchantImageWorkflow: MerchantImageWorkflow,
  private val missedLoyaltyEnqueuer: MissedLoyaltyEnqueuer,
  private val phoneNumberHelper: PhoneNumberHelper,
  private val pointsTermsFormatter: PointsTermsFormatter
) : StatefulWorkflow<LoyaltyEnrollmentProps, LoyaltyEnrollmentState, LoyaltyEnrollmentOutput, LoyaltyEnrollmentScreen>(),
    InnerLoyaltyEnrollmentWorkflow {

  /**
   * Rebuilds the state from a saved snapshot, or starts in WaitingForLoyaltyEvent when the
   * snapshot is null or holds no bytes.
   */
  override fun initialState(
    props: LoyaltyEnrollmentProps,
    snapshot: Snapshot?
  ): LoyaltyEnrollmentState {
    // Restores the parceled state when the snapshot holds any bytes.
    return snapshot?.run {
      // An empty snapshot yields null here, so the elvis fallback below picks
      // WaitingForLoyaltyEvent instead of trying to unparcel nothing.
      bytes().takeIf { it.size > 0 }?.let { bytes ->
        val parcel = Parcel.obtain()
        val byteArray = bytes.toByteArray()
        parcel.unmarshall(byteArray, 0, byteArray.size)
        // unmarshall leaves the read position at the end of the data, so it must be rewound before
        // reading or readParcelable would start past the saved state.
        parcel.setDataPosition(0)
        // The bytes are read back as whichever LoyaltyEnrollmentState was saved, and the !! throws
        // if the parcel holds null.
        val restored = parcel.readParcelable<LoyaltyEnrollmentState>(
            Snapshot::class.java.classLoader
        )!!
        // The parcel is recycled only after the state has been read out of it, since it returns to
        // Android's pool.
        parcel.recycle()
        restored
      }
    } ?: LoyaltyEnrollmentState.WaitingForLoyaltyEvent
  }

  override fun render(
    props: LoyaltyEnrollmentProps,
    state: LoyaltyEnrollmentState,
    context: RenderContext<LoyaltyEnrollmentState, in LoyaltyEnrollmentOutput>
  ): LoyaltyEnrollmentScreen {
    val image = context.renderChild(merchantImageWorkflow)

    // Any state can time out and exit. Because the worker key embeds the state's string form, a
    // state whose string differs from the previous one gets a new timer and a fresh countdown. A
    // state with the same string keeps the timer already running.
    context.runningWorker(
        Worker.timer(loyaltySettings.loyaltyScreenTimeoutMillis),
        "timer$state"
    ) {
      action { setOutput(LoyaltyEnrollmentOutput.Exit) }
    }

    return when (state) {
      is LoyaltyEnrollmentState.WaitingForLoyaltyEvent -> {
        // Keyed by the props' string, so props with a different string replace this worker, while
        // re-renders with equal props keep listening.
        context.runningWorker(
            LoyaltyEventWorker(mainScheduler, loyaltySettings, loyaltyEventPublisher, props),
            props.toString()
        ) {
          // Each event the worker emits is mapped to the next state by handleLoyaltyEvent.
          handleLoyaltyEvent(props, it)
        }
        createWaitingForLoyaltyScreen(props, context, image)
      }

      is LoyaltyEnrollmentState.EnrollmentEntry ->
        createScreen(state, props, context, image)

      is LoyaltyEnrollmentState.ShowingZeroPointsEnrollment ->
        createScreen(state, props, context, image)

      is LoyaltyEnrollmentState.EnrolledStatus ->
        createScreen(state, props, context, image)

      is LoyaltyEnrollmentState.Accumulating -> {
        // Performs the accumulate call for the event and phone number held in this state. The key
        // is the state's string, so the call is not restarted on re-render.
        context.runningWorker(
            LoyaltyAccumulateStatusWorker(
                state,
                mainScheduler,
                loyaltyServiceHelper,
                loyaltyRulesFormatter
            ),
            state.toString()
        ) { result ->
          handleAccumulateResult(result)
        }
        // While the accumulate call is pending, the same loading screen used for
        // WaitingForLoyaltyEvent is shown.
        createWaitingForLoyaltyScreen(props, context, image)
      }

      // Reached only when the buyer skips the entry screen. This screen's only callback emits
      // Exit.
      DeclinedLoyalty -> {
        val res = buyerLocaleOverride.buyerRes
        LoyaltyNoThanksScreen(
            LoyaltyNoThanksScreenData(
                backgroundTheme = props.backgroundTheme,
                receiptSentText = props.receiptSentToDestination.receiptSent(),
                headerText = res.getString(R.string.loyalty_enrollment_new_sale_action),
                noThanksMessageText = res.getString(R.string.loyalty_no_thanks_all_done)
            ),
            image
        ) {
          context.actionSink.send(action { setOutput(LoyaltyEnrollmentOutput.Exit) })
        }
      }
    }
  }

  /**
   * Builds the loading screen shared by WaitingForLoyaltyEvent and Accumulating. Dismissing it
   * emits Exit in either state.
   */
  private fun createWaitingForLoyaltyScreen(
    props: LoyaltyEnrollmentProps,
    context: RenderContext<LoyaltyEnrollmentState, in LoyaltyEnrollmentOutput>,
    image: WorkflowMerchantImage
  ): WaitingForLoyaltyScreen {
    return WaitingForLoyaltyScreen(WaitingForLoyaltyScreenData(
        backgroundTheme = props.backgroundTheme,
        receiptSentText = props.receiptSentToDestination.receiptSent(),
        headerText = buyerLocaleOverride.buyerRes.getString(R.string.loyalty_enrollment_new_sale_action),
        loadingText = buyerLocaleOverride.buyerRes.getString(R.string.loyalty_loading_message)
    ), image
    ) {
      context.actionSink.send(action { setOutput(LoyaltyEnrollmentOutput.Exit) })
    }
  }

  /** Create a state screen for the [EnrollmentEntry] state. */
  private fun createScreen(
    state: EnrollmentEntry,
    props: LoyaltyEnrollmentProps,
    context: RenderContext<LoyaltyEnrollmentState, in LoyaltyEnrollmentOutput>,
    image: WorkflowMerchantImage
  ): LoyaltyEnrollmentEntryScreen {
    val res = buyerLocaleOverride.buyerRes

    return LoyaltyEnrollmentEntryScreen(
        data = LoyaltyEnrollmentEntryScreenData(
            backgroundTheme = props.backgroundTheme,
            merchantName = loyaltySettings.merchantName,
            merchantProfileImageUrl = loyaltySettings.merchantProfileImageUrl,
            titleText = if (state.loyaltyEvent.pointsEarnedInTransaction > 0) {
              pointsTermsFormatter.points(
                  state.loyaltyEvent.pointsEarnedInTransaction,
                  R.string.loyalty_enrollment_screen_title,
                  res,
                  buyerLocaleOverride.buyerLocale
              )
            } else if (props.zeroPointEnrollmentAsSeparateScreen) {
              pointsTermsFormatter.plural(R.string.loyalty_enrollment_screen_title_zero_points, res)
            } else {
              res.getString(R.string.loyalty_zero_point_enrollment_subtitle)
            },
            programDetailText = loyaltyRulesFormatter.loyaltyProgramRequirements(res)!!,
            legalText = loyaltyRulesFormatter.legalText(res),
            headerText = res.getString(R.string.loyalty_enrollment_new_sale_action),
            signUpActionText = res.getString(R.string.loyalty_enrollment_button_sign_up),
            noThanksActionText = res.getString(R.string.loyalty_enrollment_button_no_thanks),
            editTextLabel = res.getString(R.string.loyalty_enrollment_phone_number_label),
            editTextHint = res.getString(R.string.loyalty_enrollment_phone_number_hint),
            prefilled = state.isPhoneTextFromPrefill,
            showKeyboard = state.isPhoneTextFromPrefill || phoneNumberHelper.isValid(state.phoneText),
            receiptSentText = props.receiptSentToDestination.receiptSent()
        ),
        merchantImageRendering = image,
        phoneNumberRendering = context.renderEditText(
            state.phoneText,
            "phone"
        ) { phoneText ->
          action {
            // Each keystroke rebuilds the state with the prefill flag cleared. It keeps the
            // original event and creation time, so elapsed time still counts from the first
            // display.
            nextState = EnrollmentEntry(
                state.loyaltyEvent, phoneText, false, state.screenCreationTimeMillis
            )
          }
        },
        onSkip = {
          context.actionSink.send(action { nextState = DeclinedLoyalty })
        },
        onSubmit = {
          context.actionSink.send(action {
            // Submitting moves to Accumulating with whatever text is present. No validity check is
            // made at this point.
            nextState = LoyaltyEnrollmentState.Accumulating(state.loyaltyEvent, state.phoneText)
          })
        },
        onEditPhone = { phone ->
          context.actionSink.send(action {
            // Replacing the number from the screen follows the same rule as typing: the prefill
            // flag is cleared and the creation time is kept.
            nextState = EnrollmentEntry(
                state.loyaltyEvent, phone, false, state.screenCreationTimeMillis
            )
          })
        }
    )
  }

  /**
   * Measures seconds since the entry screen was first built. For example, a creation time of
   * 10_000 ms and a clock at 12_500 ms gives 2.5, because dividing by 1000.0 keeps the fraction.
   */
  internal fun getElapsedTimeSeconds(state: EnrollmentEntry): Double {
    return ((clock.currentTimeMillis - state.screenCreationTimeMillis) / 1000.0)
  }

  /** Create a state screen for the [ShowingZeroPointsEnrollment] state. */
  private fun createScreen(
    state: ShowingZeroPointsEnrollment,
    props: LoyaltyEnrollmentProps,
    context: RenderContext<LoyaltyEnrollmentState, in LoyaltyEnrollmentOutput>,
    image: WorkflowMerchantImage
  ): LoyaltyZeroPointEnrollmentScreen {
    val res = buyerLocaleOverride.buyerRes

    // Skipping here exits directly rather than going through DeclinedLoyalty. Joining goes to the
    // entry screen via showEnrollmentAction.
    return LoyaltyZeroPointEnrollmentScreen(
        data = LoyaltyZeroPointEnrollmentScreenData(
            backgroundTheme = props.backgroundTheme,
            title = res.getString(R.string.loyalty_zero_point_enrollment_title),
            description = res.getString(R.string.loyalty_zero_point_enrollment_subtitle),
            loyaltyProgramDetails = loyaltyRulesFormatter.loyaltyProgramRequirements(res)!!,
            rewardTiers = loyaltySettings.rewardTiers()!!.map { rewardTier ->
              LoyaltyZeroPointEnrollmentScreen.RewardTierDescription(
                  points = pointsTermsFormatter.pointsWithSuffix(
                      rewardTier.points,
                      res,
                      buyerLocaleOverride.buyerLocale
                  ),
                  name = rewardTier.name ?: ""
              )
            },
            joinActionText = PhraseModel(R.string.loyalty_zero_point_enrollment_join_action)
                .with("program_name", loyaltyProgramName()),
            receiptSentText = props.receiptSentToDestination.receiptSent(),
            headerText = res.getString(R.string.loyalty_enrollment_new_sale_action)
        ),
        merchantImageRendering = image,
        onSkip = {
          context.actionSink.send(action { setOutput(LoyaltyEnrollmentOutput.Exit) })
        },
        onSubmit = {
          context.actionSink.send(showEnrollmentAction(props, state.loyaltyEvent))
        }
    )
  }

  /** Create a state screen for the [EnrolledStatus] state. */
  private fun createScreen(
    enrolledStatus: EnrolledStatus,
    props: LoyaltyEnrollmentProps,
    context: RenderContext<LoyaltyEnrollmentState, in LoyaltyEnrollmentOutput>,
    image: WorkflowMerchantImage
  ): LoyaltyEnrolledStatusScreen {
    val res = buyerLocaleOverride.buyerRes
    // When the total balance is unknown, progress starts from the points earned this visit. For
    // example, a null currentPoints with 3 earned shows 3.
    val rewardProgressData = RewardProgressView.ViewData(
        currentPoints =
        enrolledStatus.currentPoints ?: enrolledStatus.pointsEarned,
        pointsEarnedThisVisit = enrolledStatus.pointsEarned,
        pointsForFirstTier = pointsForFirstTier(),
        pointsDetailText = pointsTermsFormatter.points(
            enrolledStatus.pointsEarned,
            R.string.loyalty_enrolled_status_plus_points,
            res,
            buyerLocaleOverride.buyerLocale
        )
    )

    return LoyaltyEnrolledStatusScreen(
        data = LoyaltyEnrolledStatusScreenData(
            backgroundTheme = props.backgroundTheme,
            rewardProgressData = rewardProgressData,
            merchantName = loyaltySettings.merchantName,
            merchantProfileImageUrl = loyaltySettings.merchantProfileImageUrl,
            pointsTotalText = enrolledStatus.currentPoints.enrolledStatusPointsTotal(),
            pointsEarnedText = enrolledStatus.pointsEarned.enrolledStatusPointsEarned(false),
            maybeAlternativePointsText = enrolledStatus.pointsEarned.enrolledStatusPointsEarned(
                shortVersion = true
            ),
            availableRewardsTitle = createListOfAvailableRewardTiers(enrolledStatus.currentPoints),
            cashAppBanner = cashAppBannerState,
            sendMyStatusState = enrolledStatus.sendMyStatusState,
            receiptSentText = props.receiptSentToDestination.receiptSent(),
            headerText = res.getString(R.string.loyalty_enrollment_new_sale_action)
        ),
        merchantImageRendering = image,
        onSkip = {
          context.actionSink.send(action { setOutput(LoyaltyEnrollmentOutput.Exit) })
        },
        onViewRewards = {
          context.actionSink.send(action { nextState = enrolledStatus })
        },
        onSubmitPhone = {
          context.actionSink.send(action {
            // Keeps both point counts but hides send-my-status once the buyer has submitted, so
            // the prompt is not offered again.
            nextState = EnrolledStatus(
                enrolledStatus.pointsEarned,
                enrolledStatus.currentPoints,
                LoyaltyEnrolledStatusScreen.SendMyStatusState.Hidden
            )
          })
        }
    )
  }

  /**
   * Formats a known total with the points-total string and maps an unknown total to null.
   */
  private fun Int?.enrolledStatusPointsTotal(): String? {
    return if (this != null) {
      pointsTermsFormatter.points(
          this,
          R.string.loyalty_enrolled_status_points_total,
          buyerLocaleOverride.buyerRes,
          buyerLocaleOverride.buyerLocale
      )
    } else {
      null
    }
  }

  /**
   * Positive counts use the long or short earned-points string. For zero or fewer points, the long
   * form on a spend-based program explains the spend reason. Every other case uses the
   * item-or-visit reason. For example, 0 points with shortVersion true always gets the
   * item-or-visit text.
   */
  private fun Int.enrolledStatusPointsEarned(shortVersion: Boolean): String {
    return if (this > 0) {
      pointsTermsFormatter.points(
          this,
          if (shortVersion) {
            R.string.loyalty_enrolled_status_points_subtitle_earned_points_shorter
          } else {
            R.string.loyalty_enrolled_status_points_subtitle_earned_points
          },
          buyerLocaleOverride.buyerRes,
          buyerLocaleOverride.buyerLocale
      )
    } else {
      if (isSpendBasedProgram() && !shortVersion) {
        pointsTermsFormatter.plural(
            R.string.loyalty_zero_point_reason_spend_based,
            buyerLocaleOverride.buyerRes
        )
      } else {
        pointsTermsFormatter.plural(
            R.string.loyalty_zero_point_reason_item_or_visit_based,
            buyerLocaleOverride.buyerRes
        )
      }
    }
  }

  /** Lists the reward tiers the current points already reach, headed by a title row. */
  private fun createListOfAvailableRewardTiers(
    currentPoints: Int?
  ): List<AvailableRewardTiers> {
    // False whenever currentPoints is null. Otherwise true if any tier costs no more than the
    // balance. With 120 points and tiers of 100 and 200, this is true and the list becomes Title
    // plus the 100 tier.
    val hasAvailableRewards = currentPoints?.let {
      loyaltySettings.rewardTiers()!!.any { currentPoints.toLong() >= it.points }
    } ?: false
    return if (hasAvailableRewards) {
      // The !! below cannot throw, since this branch is reached only when currentPoints was
      // non-null above.
      listOf(
          AvailableRewardTiers.Title
      ) + loyaltySettings.rewardTiers()!!
          .filter { currentPoints!!.toLong() >= it.points }
          .map {
            AvailableRewardTiers.RewardTier(
                points = pointsTermsFormatter.pointsWithSuffix(
                    it.points,
                    buyerLocaleOverride.buyerRes,
                    buyerLocaleOverride.buyerLocale
                ),
                name = it.name ?: ""
            )
          }
    } else {
      listOf()
    }
  }

  /**
   * Maps each worker output to the next step. A plain loyalty event leads to enrollment. A
   * completed event goes straight to the status screen. A non-loyalty event exits.
   */
  private fun handleLoyaltyEvent(
    props: LoyaltyEnrollmentProps,
    event: MaybeLoyaltyEvent
  ): WorkflowAction<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput> =
    when (event) {
      is LoyaltyEvent -> {
        // With zero points and the flag off, the buyer gets the entry screen, whose title then
        // falls back to the zero-point subtitle.
        if (event.pointsEarnedInTransaction == 0 && props.zeroPointEnrollmentAsSeparateScreen) {
          action { nextState = ShowingZeroPointsEnrollment(event) }
        } else {
          showEnrollmentAction(props, event)
        }
      }
      is CompletedLoyaltyEvent -> action {
        loyaltyAnalytics.logViewStatusProgressReward(event.loyaltyEventUsedForAccumulate)
        nextState = EnrolledStatus(
            event.loyaltyEventUsedForAccumulate.pointsEarnedInTransaction,
            event.loyaltyEventUsedForAccumulate.pointsEarnedTotal,
            LoyaltyEnrolledStatusScreen.SendMyStatusState.Enabled(event.phoneToken)
        )
      }
      is NonLoyaltyEvent -> action { setOutput(LoyaltyEnrollmentOutput.Exit) }
    }

  /**
   * Shared by the waiting state and the zero-point screen's join button. Both log the enroll view
   * and then open the entry screen.
   */
  private fun showEnrollmentAction(
    props: LoyaltyEnrollmentProps,
    event: LoyaltyEvent
  ): WorkflowAction<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput> = action {
    loyaltyAnalytics.logViewEnroll(event)

    // A blank or missing prefilled phone counts as no prefill. For example, "  " gives empty text
    // with isPrefill false.
    val maybePrefilledPhone = props.prefilledPhone?.phone?.let { Strings.nullIfBlank(it) }
    val isPrefill = maybePrefilledPhone != null
    // This creation time is carried through later edits and is what getElapsedTimeSeconds measures
    // from.
    val currentTimeMillis = clock.currentTimeMillis
    this.nextState =
      LoyaltyEnrollmentState.EnrollmentEntry(event, maybePrefilledPhone ?: "", isPrefill, currentTimeMillis)
  }

  /**
   * Turns the accumulate call's result into the status screen state and logs the progress view.
   */
  private fun handleAccumulateResult(
    result: AccumulateLoyaltyStatusResult
  ): WorkflowAction<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput> = action {
    val phoneToken = result.phoneToken
    // A null or blank phone token hides send-my-status instead of enabling it with an unusable
    // token.
    val sendMyStatusState = if (phoneToken.isNullOrBlank()) {
      LoyaltyEnrolledStatusScreen.SendMyStatusState.Hidden
    } else {
      LoyaltyEnrolledStatusScreen.SendMyStatusState.Enabled(phoneToken)
    }
    // Only a ShowRewardProgress result supplies a total. For other results the total stays null,
    // so the status screen omits it and progress falls back to points earned.
    val pointsEarnedTotal = if (result is ShowRewardProgress) {
      result.loyaltyEvent.pointsEarnedTotal
    } else {
      null
    }
    loyaltyAnalytics.logViewStatusProgressReward(result.loyaltyEvent)

    this.nextState = EnrolledStatus(
        pointsEarned = result.loyaltyEvent.pointsEarnedInTransaction,
        currentPoints = pointsEarnedTotal,
        sendMyStatusState = sendMyStatusState
    )
  }

  /**
   * Returns the cheapest tier's points as an Int. The outer !! throws if there are no tiers.
   */
  private fun pointsForFirstTier() = loyaltySettings.rewardTiers()!!.minBy { rewardTier ->
    rewardTier.points
  }!!.points.toInt()

  private fun loyaltyProgramName(): TextModel<CharSequence> {
    return PhraseModel(R.string.loyalty_enrollment_program_name)
        .with("merchant_name", loyaltySettings.merchantName)
  }

  /**
   * A program counts as spend-based when the accrual rules carry spend-rate rules. The !! requires
   * accrual rules to be present.
   */
  private fun isSpendBasedProgram() =
    loyaltySettings.accrualRules()!!.spend_rate_rules != null

  /**
   * Evaluated on every access, so the feature flag is reread each time the status screen renders.
   */
  private val cashAppBannerState: CashAppBanner
    get() {
      return if (features.isEnabled(Feature.LOYALTY_CASH_INTEGRATION)) {
        CashAppBanner.Showing(
            pointsTermsFormatter.plural(
                R.string.loyalty_enrolled_cash_banner_text,
                buyerLocaleOverride.buyerRes
            )
        )
      } else {
        CashAppBanner.Hidden
      }
    }

  /**
   * Writes the state that initialState later reads back from the Parcel.
   */
  override fun snapshotState(state: LoyaltyEnrollmentState): Snapshot {
    return state.toSnapshot()
  }

  /**
   * A null destination gives null, so no receipt line is shown. Otherwise the destination fills
   * the phrase, which is evaluated in the buyer's locale context.
   */
  private fun String?.receiptSent(): String? {
    return this?.let {
      PhraseModel(R.string.loyalty_enrollment_receipt_sent_to)
          .with("destination", this)
          .evaluate(buyerLocaleOverride.localeContext)
          .toString()
    }
  }
}
