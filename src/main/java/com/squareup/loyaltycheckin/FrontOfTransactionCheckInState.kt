package com.squareup.loyaltycheckin

import com.squareup.protos.client.rolodex.Contact

/**
 * Models the UI screen we're on when checking a customer in.
 */
sealed class FrontOfTransactionCheckInState {
  /**
   * A phone number is being entered.
   * [previouslyEnteredPhoneNumber] contains any number entered before,
   * but we haven't done a server lookup yet.
   */
  data class EnteringPhone(val previouslyEnteredPhoneNumber: String? = null):
    FrontOfTransactionCheckInState()

  /**
   * We're currently using the phone number in [phoneNumber] to query the
   * server to check if this customer exists in the server-side rolodex yet.
   */
  data class LookingUpPhone(val phoneNumber: String): FrontOfTransactionCheckInState()

  /**
   * We used [phoneNumber] to query the server but there was an error.
   */
  data class ErrorLookingUpPhone(val phoneNumber: String): FrontOfTransactionCheckInState()

  /**
   * The server has acknowledged that we've checked the customer in and we're displaying the
   * welcome screen.
   */
  data class WelcomeScreen(val data: CheckedInData): FrontOfTransactionCheckInState()

  /**
   * The server has acknowledged that we've checked the customer in and we're displaying the
   * reward carousel.
   */
  data class RewardCarousel(val data: CheckedInData): FrontOfTransactionCheckInState()

  /**
   * The server has acknowledged that we've checked the customer in and we're displaying the
   * screen that prompts for creating a new loyalty account.
   */
  object NewLoyaltyAccount : FrontOfTransactionCheckInState()

  /**
   * We used the existing contact information added to the sale to query the
   * server but there was an error.
   */
  object ErrorCheckingExistingContactAddedToSale: FrontOfTransactionCheckInState()

  /**
   * A customer has already been added to the sale. We're checking this customer with the
   * server. [contact] contains the customer.
   */
  data class CheckingExistingContactAddedToSale(val contact: Contact):
    FrontOfTransactionCheckInState()
}
