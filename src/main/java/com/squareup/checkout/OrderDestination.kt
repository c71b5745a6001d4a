package com.squareup.checkout

import com.squareup.protos.client.bills.Cart
import com.squareup.protos.client.bills.Itemization.FeatureDetails
import com.squareup.sdk.reader.api.R
import com.squareup.util.Res

class OrderDestination(
  destination: FeatureDetails.Seating.Destination,
  seats: List<Cart.FeatureDetails.Seating.Seat>
) {
  /**
   * A null destination type falls back to Config.None, the same as UNKNOWN.
   */
  val config: Config = destination.type?.let {
    // Looks up the seat matching a client id among the given seats.
    val seatProvider = { clientId: String ->
      seats.firstOrNull { seat -> seat.seat_id_pair?.client_id == clientId }
    }

    when (it) {
      FeatureDetails.Seating.Destination.Type.UNKNOWN -> Config.None
      FeatureDetails.Seating.Destination.Type.TABLE_SHARE -> Config.Shared
      FeatureDetails.Seating.Destination.Type.SEAT -> {
        // Ids with no matching seat are dropped. If several seats share an id, the first one wins.
        // For example, ids [a, b, c] with seats a and c give Seats([a, c]). The result can be
        // empty.
        val seats = destination.seat_id_pair.mapNotNull { seatProvider(it.client_id) }
        Config.Seats(seats)
      }
    }
  } ?: Config.None

  /**
   * Returns the seats associated with this destination config,
   * an empty list if no seats are specified or configured.
   */
  val seats: List<Cart.FeatureDetails.Seating.Seat>
    get() = when (config) {
      is Config.Seats -> config.seats
      else -> emptyList()
    }

  /**
   * Returns a rendered name for the seat or table
   * associated with this destination config.
   */
  fun description(res: Res): String? {
    return when (config) {
      // No-op.
      Config.None -> null

      // We don't have a specific seat name, but "Shared" is sensible to do display.
      Config.Shared -> res.getString(R.string.seating_table_shared)

      is Config.Seats -> {
        // Seats can be empty when no ids matched. Show nothing rather than an empty string.
        if (config.seats.isEmpty()) {
          null
        } else {
          // Uses the default ", " separator, so seats "1" and "2" render as "1, 2".
          config.seats.joinToString(transform = { seat -> seat.name })
        }
      }
    }
  }

  sealed class Config {
    object Shared : Config()

    // There may be one or multiple seats.
    data class Seats(val seats: List<Cart.FeatureDetails.Seating.Seat>) : Config()

    object None : Config()
  }

  companion object {
    @JvmStatic fun fromFeatureDetails(
      featureDetails: FeatureDetails?,
      seats: List<Cart.FeatureDetails.Seating.Seat>
    ): OrderDestination? {
      // Null when there are no feature details or no seating.
      return featureDetails?.seating?.let { OrderDestination(it.destination, seats) }
    }

    @JvmStatic fun seatsFromFeatureDetails(
      featureDetails: Cart.FeatureDetails?
    ): List<Cart.FeatureDetails.Seating.Seat> {
      return featureDetails?.seating?.seat ?: emptyList()
    }
  }
}
