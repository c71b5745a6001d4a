/*
 * Exposes payment processing settings read from an account status response and a Features lookup.
 * The fee getters pair with the has*Fee checks: each getter reads status.fees directly, so callers
 * should check the matching has method first. Transaction limits fall back to a shared default
 * Limits when the response carries none, and many of the boolean settings are plain feature-flag
 * lookups.
 */
package com.squareup.settings.server;

import com.squareup.calc.constants.RoundingType;
import com.squareup.server.account.status.AccountStatusResponse;
import com.squareup.server.account.status.Limits;
import com.squareup.server.account.status.OtherTenderType;
import com.squareup.server.account.status.ProcessingFee;
import com.squareup.server.account.status.features.FlagsAndPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.squareup.settings.server.Features.Feature.AUTO_CAPTURE;
import static com.squareup.settings.server.Features.Feature.CAN_ENABLE_TIPPING;
import static com.squareup.settings.server.Features.Feature.COLLECT_CNP_POSTAL_CODE;
import static com.squareup.settings.server.Features.Feature.ELIGIBLE_FOR_SQUARE_CARD_PROCESSING;
import static com.squareup.settings.server.Features.Feature.ELIGIBLE_FOR_THIRD_PARTY_CARD_PROCESSING;
import static com.squareup.settings.server.Features.Feature.OPT_IN_TO_STORE_AND_FORWARD_PAYMENTS;
import static com.squareup.settings.server.Features.Feature.REQUIRES_TRACK_2_IF_NOT_AMEX;
import static com.squareup.settings.server.Features.Feature.SKIP_SIGNATURES_FOR_SMALL_PAYMENTS;
import static com.squareup.settings.server.Features.Feature.SMS;
import static com.squareup.settings.server.Features.Feature.USE_SPLIT_TENDER;
import static com.squareup.settings.server.Features.Feature.ZERO_TENDER;

/** Provides access to all the settings relating to basic payment processing. */
public class PaymentSettings {

  /**
   * Built once and shared by getLimits for every response without limits; populateDefaults fills
   * the fields from their declared defaults.
   */
  private static final Limits EMPTY_LIMITS = new Limits.Builder().build().populateDefaults();
  private final AccountStatusResponse status;
  private final Features features;

  /**
   * Static so code holding only a response can apply the same fallback.
   */
  public static Limits getLimits(AccountStatusResponse status) {
    return status.limits == null ? EMPTY_LIMITS : status.limits;
  }

  PaymentSettings(AccountStatusResponse status, Features features) {
    this.status = status;
    this.features = features;
  }

  public boolean hasCpFee() {
    return status.fees != null && status.fees.cp != null;
  }

  public boolean hasCnpFee() {
    return status.fees != null && status.fees.cnp != null;
  }

  public boolean hasCofFee() {
    return status.fees != null && status.fees.cof != null;
  }

  public boolean hasInteracFee() {
    return status.fees != null && status.fees.interac != null;
  }

  public boolean hasJCBFee() {
    return status.fees != null && status.fees.jcb_cp != null;
  }

  /**
   * This and the four getters below read status.fees with no null check, so a response without
   * fees throws NullPointerException; call the matching has method first.
   */
  @SuppressWarnings("ConstantConditions")
  public ProcessingFee getCpFee() {
    return status.fees.cp;
  }

  @SuppressWarnings("ConstantConditions")
  public ProcessingFee getCnpFee() {
    return status.fees.cnp;
  }

  @SuppressWarnings("ConstantConditions")
  public ProcessingFee getCofFee() {
    return status.fees.cof;
  }

  @SuppressWarnings("ConstantConditions")
  public ProcessingFee getInteracFee() {
    return status.fees.interac;
  }

  @SuppressWarnings("ConstantConditions")
  public ProcessingFee getJCBFee() {
    return status.fees.jcb_cp;
  }

  public boolean canSkipSignaturesForSmallPayments() {
    return features.isEnabled(SKIP_SIGNATURES_FOR_SMALL_PAYMENTS);
  }

  public List<OtherTenderType> getOtherTenderOptions() {
    // Iterates other_tenders directly, so that list must be non-null; the copy is returned
    // read-only.
    List<OtherTenderType> otherTenders = new ArrayList<>();
    for (OtherTenderType option : status.other_tenders) {
      otherTenders.add(option);
    }
    return Collections.unmodifiableList(otherTenders);
  }

  public Map<Integer, String> getOtherTenderTypeNameMap() {
    // Keyed by tender_type; if two options share a type, the later one in the list wins. The
    // returned HashMap is a new, mutable map.
    Map<Integer, String> otherTenderTypeNameMap = new HashMap<>();
    for (OtherTenderType otherTenderType : getOtherTenderOptions()) {
      otherTenderTypeNameMap.put(otherTenderType.tender_type, otherTenderType.tender_name);
    }
    return otherTenderTypeNameMap;
  }

  public boolean canEnableTipping() {
    return features.isEnabled(CAN_ENABLE_TIPPING);
  }

  public boolean canOptInToStoreAndForwardPayments() {
    return features.isEnabled(OPT_IN_TO_STORE_AND_FORWARD_PAYMENTS);
  }

  public boolean eligibleForThirdPartyCardProcessing() {
    return features.isEnabled(ELIGIBLE_FOR_THIRD_PARTY_CARD_PROCESSING);
  }

  public boolean eligibleForSquareCardProcessing() {
    return features.isEnabled(ELIGIBLE_FOR_SQUARE_CARD_PROCESSING);
  }

  public boolean getCollectCnpPostalCode() {
    return features.isEnabled(COLLECT_CNP_POSTAL_CODE);
  }

  public boolean requiresTrack2OnNonAmexSwipe() {
    return features.isEnabled(REQUIRES_TRACK_2_IF_NOT_AMEX);
  }

  public long getTransactionMinimum() {
    // Like the other limit getters, reads through getLimits, so a response without limits yields
    // the default values.
    return getLimits(status).transaction_min_cents;
  }

  public long getTransactionMaximum() {
    return getLimits(status).transaction_max_cents;
  }

  public long getEmoneyMin() {
    return getLimits(status).emoney_transaction_min_cents;
  }

  public long getSuicaMax() {
    return getLimits(status).suica_transaction_max_cents;
  }

  public boolean supportsSms() {
    return features.isEnabled(SMS);
  }

  /** @return True if the passed card brand is allowed for offline mode, or the list is empty. */
  public boolean isSupportedCardBrandOffline(String brand) {
    // status.features is read without a null check.
    List<String> supportedCardBrandsOffline = status.features.supported_card_brands_offline;
    // A null or empty list allows every brand; otherwise the brand must equal one entry exactly,
    // since contains uses equals.
    return supportedCardBrandsOffline == null
        || supportedCardBrandsOffline.isEmpty()
        || supportedCardBrandsOffline.contains(brand);
  }

  @SuppressWarnings("ConstantConditions")
  public RoundingType getRoundingType() {
    FlagsAndPermissions.RoundingType roundingType = status.features.rounding_type;
    // A null rounding_type throws NullPointerException on the switch; any constant other than
    // BANKERS or TRUNCATE throws RuntimeException.
    switch (roundingType) {
      case BANKERS:
        return RoundingType.BANKERS;
      case TRUNCATE:
        return RoundingType.TRUNCATE;
      default:
        throw new RuntimeException("Unrecognized rounding type: " + roundingType);
    }
  }

  @SuppressWarnings("ConstantConditions")
  public long getSkipSignatureMaxCents() {
    // Reads skip_receipt_max_cents, with the same default fallback as the other limits.
    return getLimits(status).skip_receipt_max_cents;
  }

  public boolean isPaymentFlowAutoCaptureEnabled() {
    return features.isEnabled(AUTO_CAPTURE);
  }

  public OtherTenderType getThirdPartyOtherTenderType() {
    // Returned as stored, with no fallback when the response omits it.
    return status.third_party_card_tender;
  }

  public boolean canUseSplitTender() {
    return features.isEnabled(USE_SPLIT_TENDER);
  }

  public boolean canUseZeroAmountTender() {
    return features.isEnabled(ZERO_TENDER);
  }
}
