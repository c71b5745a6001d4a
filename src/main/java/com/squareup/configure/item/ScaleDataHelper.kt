/*
 * Turns hardware scale events into display events and checks whether a stable weight reading fits
 * an item's quantity unit. The connected-scale list is switch-mapped to the first scale's event
 * stream, each scale event is mapped to a display event, and scale units are converted to
 * measurement units. The JvmName makes Java callers see these functions as static methods of
 * ScaleDataHelper.
 */
@file:JvmName("ScaleDataHelper")

package com.squareup.configure.item

import com.squareup.configure.item.ScaleDisplayEvent.StableReading
import com.squareup.orders.model.Order
import com.squareup.protos.connect.v2.common.MeasurementUnit
import com.squareup.protos.connect.v2.common.MeasurementUnit.Weight
import com.squareup.quantity.ItemQuantities
import com.squareup.scales.ScaleEvent
import com.squareup.scales.ScaleTracker
import com.squareup.scales.Status.DECODING_ERROR
import com.squareup.scales.UnitOfMeasurement
import com.squareup.scales.UnitOfMeasurement.G
import com.squareup.scales.UnitOfMeasurement.KG
import com.squareup.scales.UnitOfMeasurement.LB
import com.squareup.scales.UnitOfMeasurement.MG
import com.squareup.scales.UnitOfMeasurement.OZ
import io.reactivex.Observable
import java.math.BigDecimal
import java.math.BigDecimal.valueOf

fun ScaleTracker.firstConnectedScaleEvents(): Observable<ScaleDisplayEvent> {
  // switchMap drops the old scale's subscription whenever the connected list changes, so readings
  // from a disconnected scale stop arriving.
  return connectedScales
      .switchMap { scales ->
        // Only the readings of the first connected scale are shown.
        val hardwareScale = scales.firstOrNull()
        // An empty list emits a single NoScaleConnected event.
        if (hardwareScale == null) {
          Observable.just<ScaleDisplayEvent>(ScaleDisplayEvent.NoScaleConnected)
        } else {
          hardwareScale.events.map(ScaleEvent::toDisplayEvent)
        }
      }
}

fun ScaleEvent.toDisplayEvent(): ScaleDisplayEvent =
  when (this) {
    is ScaleEvent.StableReadingEvent ->
      ScaleDisplayEvent.StableReading(
          hardwareScale = hardwareScale,
          measurementUnit = unitOfMeasurement.toMeasurementUnit(),
          decimalPlaces = numberOfDecimalPlaces,
          weight = weightAsBigDecimal()
      )
    is ScaleEvent.UnstableReadingEvent -> ScaleDisplayEvent.UnstableReading(hardwareScale)
    is ScaleEvent.NoReadingEvent -> when (status) {
      // Only DECODING_ERROR counts as a reading error; every other no-reading status is reported
      // as a device error.
      DECODING_ERROR -> ScaleDisplayEvent.ReadingError(hardwareScale)
      else -> ScaleDisplayEvent.DeviceError(hardwareScale)
    }
  }

fun UnitOfMeasurement.toMeasurementUnit(): MeasurementUnit = when (this) {
  G -> ItemQuantities.toUnit(Weight.METRIC_GRAM)
  MG -> ItemQuantities.toUnit(Weight.METRIC_MILLIGRAM)
  OZ -> ItemQuantities.toUnit(Weight.IMPERIAL_WEIGHT_OUNCE)
  LB -> ItemQuantities.toUnit(Weight.IMPERIAL_POUND)
  KG -> ItemQuantities.toUnit(Weight.METRIC_KILOGRAM)
}

private fun ScaleEvent.StableReadingEvent.weightAsBigDecimal(): BigDecimal = valueOf(weight)

/**
 * False when the item has no quantity unit; otherwise only the weight units are compared, so
 * differing units never match even if convertible.
 */
fun StableReading.isCompatibleWith(quantityUnit: Order.QuantityUnit?): Boolean =
  quantityUnit != null &&
      quantityUnit.measurement_unit.weight_unit == measurementUnit.weight_unit
