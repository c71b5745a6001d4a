/*
 * Stands in for the LCR payment native interface by forwarding all but one call to a delegate
 * built from the interface's class object. The one exception, payment_initialize, hands back a
 * null payment pointer, which is the handle that every other method takes as p. A caller can
 * therefore initialize through this class, but any later payment, TMN or cleanup call goes on to
 * the delegate. The class holds no state besides that delegate.
 */
package com.squareup.cardreaders.reverse

import com.squareup.cardreader.lcr.CrPaymentAccountType
import com.squareup.cardreader.lcr.CrPaymentResult
import com.squareup.cardreader.lcr.CrsTmnBrandId
import com.squareup.cardreader.lcr.CrsTmnRequestType
import com.squareup.cardreader.lcr.PaymentFeatureNativeInterface
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_cardreader_t
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_payment_t
import com.squareup.util.Objects

/** Avoids the LCR native: every call throws, except [payment_initialize], which returns null. */
class NoOpNativeInterface : PaymentFeatureNativeInterface {
  /**
   * Built once per instance from the PaymentFeatureNativeInterface class object. Every override
   * except payment_initialize forwards here unchanged, so changing how this delegate is made
   * changes all of those methods at once.
   */
  private val delegate: PaymentFeatureNativeInterface =
      Objects.allMethodsThrowUnsupportedOperation(PaymentFeatureNativeInterface::class.java, null)

  /**
   * Forwards the handle unchanged. The cancel, free and term calls get no special case and reach
   * the delegate just like the payment calls do.
   */
  override fun cr_payment_cancel_payment(p: SWIGTYPE_p_cr_payment_t?): CrPaymentResult =
      delegate.cr_payment_cancel_payment(p)

  override fun cr_payment_enable_swipe_passthrough(p: SWIGTYPE_p_cr_payment_t?, enable: Boolean): CrPaymentResult =
      delegate.cr_payment_enable_swipe_passthrough(p, enable)

  override fun cr_payment_free(p: SWIGTYPE_p_cr_payment_t?): CrPaymentResult =
      delegate.cr_payment_free(p)

  override fun cr_payment_request_card_presence(p: SWIGTYPE_p_cr_payment_t?): CrPaymentResult =
      delegate.cr_payment_request_card_presence(p)

  override fun cr_payment_term(p: SWIGTYPE_p_cr_payment_t?): CrPaymentResult =
      delegate.cr_payment_term(p)

  /**
   * Overridden directly instead of forwarded: it ignores the reader pointer, the user data and
   * both int flags and returns null. That null is the p a caller would then pass to every other
   * method here.
   */
  override fun payment_initialize(
      cardreader: SWIGTYPE_p_cr_cardreader_t?,
      user_data: Any?,
      fallback_swipe_auth: Int,
      debug_flags: Int
  ): SWIGTYPE_p_cr_payment_t? = null

  override fun payment_process_server_response(p: SWIGTYPE_p_cr_payment_t?, response: ByteArray?): CrPaymentResult =
      delegate.payment_process_server_response(p, response)

  override fun payment_select_account_type(p: SWIGTYPE_p_cr_payment_t?, account_type: CrPaymentAccountType?): CrPaymentResult =
      delegate.payment_select_account_type(p, account_type)

  override fun payment_select_application(p: SWIGTYPE_p_cr_payment_t?, aid: ByteArray?): CrPaymentResult =
      delegate.payment_select_application(p, aid)

  override fun payment_send_powerup_hint(p: SWIGTYPE_p_cr_payment_t?, hint: Int): CrPaymentResult =
      delegate.payment_send_powerup_hint(p, hint)

  /**
   * All ten arguments are passed through in declaration order: the handle, the amounts, the
   * timeout, the three cryptogram flag words and the required and optional card actions. Most of
   * them are Int, so reordering them here would still compile but would silently swap values at
   * the delegate.
   */
  override fun payment_start_payment(
      p: SWIGTYPE_p_cr_payment_t?,
      total_amount: Long,
      second_amount: Int,
      timeout_seconds: Int,
      cashback_amount: Int,
      emv_cryptogram_request_flags: Int,
      emv_extra_cryptogram_request_flags: Int,
      swipe_cryptogram_request_flags: Int,
      required_card_actions: Int,
      optional_card_actions: Int
  ): CrPaymentResult =
      delegate.payment_start_payment(
          p,
          total_amount,
          second_amount,
          timeout_seconds,
          cashback_amount,
          emv_cryptogram_request_flags,
          emv_extra_cryptogram_request_flags,
          swipe_cryptogram_request_flags,
          required_card_actions,
          optional_card_actions)

  override fun payment_tmn_cancel_request(p: SWIGTYPE_p_cr_payment_t?): CrPaymentResult =
      delegate.payment_tmn_cancel_request(p)

  override fun payment_tmn_send_bytes_to_reader(p: SWIGTYPE_p_cr_payment_t?, data: ByteArray?): CrPaymentResult =
      delegate.payment_tmn_send_bytes_to_reader(p, data)

  /**
   * data_size is typed String in the interface signature, so it is forwarded as is without any
   * size check against data.
   */
  override fun payment_tmn_start_miryo(p: SWIGTYPE_p_cr_payment_t?, data: ByteArray?, data_size: String?): CrPaymentResult =
      delegate.payment_tmn_start_miryo(p, data, data_size)

  /**
   * The TMN request type and brand arrive as LCR enums and are forwarded without conversion,
   * unlike the POS brand mapping in LegacyConverters.
   */
  override fun payment_tmn_start_transaction(
      p: SWIGTYPE_p_cr_payment_t?,
      request_type: CrsTmnRequestType?,
      transaction_id: String?,
      brand_id: CrsTmnBrandId?,
      amount: Long
  ): CrPaymentResult =
      delegate.payment_tmn_start_transaction(p, request_type, transaction_id, brand_id, amount)

  /**
   * The write-notify acknowledgment goes to the delegate like the other TMN calls, with no special
   * handling.
   */
  override fun payment_tmn_write_notify_ack(p: SWIGTYPE_p_cr_payment_t?): CrPaymentResult =
      delegate.payment_tmn_write_notify_ack(p)
}
