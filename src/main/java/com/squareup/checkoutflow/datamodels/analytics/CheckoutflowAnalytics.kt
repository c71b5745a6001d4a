package com.squareup.checkoutflow.datamodels.analytics

import com.squareup.eventstream.v1.EventStream
import com.squareup.eventstream.v1.EventStreamEvent

/**
 * The private constructor keeps this class from being instantiated; it only groups the event types
 * below.
 */
abstract class CheckoutflowAnalytics private constructor() {

  enum class CheckoutActionEvent(val eventName: String) {
    CheckoutStarted("Started Payment"),
    CheckoutCanceled("Canceled Payment"),
    CheckoutFinished("Finished Payment");
  }

  // This is the payment type that is recorded in the logs.
  enum class AnalyticsTenderType(val tenderTypeToLog: String) {
    CardNotPresent("Card - CNP"),
  }

  // This is the API that is sending the request and is recorded in the logs.
  enum class ChosenApi(private val api: String) {
    Bills("Bills"),
    Orders("Orders");

    fun apiForLogging(): String = api
  }

  /**
   * Logs the action name with the tender type, and carries the API that sent the request as
   * chosen_api.
   */
  class CheckoutStatus(
    event: CheckoutActionEvent,
    tenderType: AnalyticsTenderType,
    chosenApi: ChosenApi
  ) : EventStreamEvent(event.eventName, tenderType.tenderTypeToLog) {
    private val chosen_api = chosenApi.apiForLogging()
  }

  /**
   * Always logs the same "Bills Selected" action; only routing_factors varies.
   */
  class BillRoutingDecision(routingFactors: String) : EventStreamEvent(EventStream.Name.ACTION, "Bills Selected") {
    private val routing_factors = routingFactors
  }
}
