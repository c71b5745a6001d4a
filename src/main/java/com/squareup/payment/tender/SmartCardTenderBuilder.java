/*
 * Collects the details of a chip (EMV) or contactless card payment on top of the shared card
 * tender builder, and build passes the builder itself to SmartCardTender. The fallback indicator
 * and the entry method depend on each other: setting an entry method resets the fallback to NONE,
 * so whichever was recorded last wins. The other fields are flags and data recorded as the payment
 * moves through the reader, and the tender reads them from this builder when it is built.
 */
package com.squareup.payment.tender;

import androidx.annotation.Nullable;

import com.squareup.cardreader.lcr.CrPaymentAccountType;
import com.squareup.protos.client.bills.CardTender.Card.ChipCardFallbackIndicator;
import com.squareup.protos.client.bills.CardTender.Card.EntryMethod;
import com.squareup.util.Preconditions;

import shadow.com.squareup.Card;

import static com.squareup.protos.client.bills.CardTender.Card.EntryMethod.CONTACTLESS;
import static com.squareup.protos.client.bills.CardTender.Card.EntryMethod.EMV;

public class SmartCardTenderBuilder extends BaseCardTender.Builder {

  /**
   * Starts at NONE, so hasFallback stays false until setFallbackType is given another indicator.
   */
  protected ChipCardFallbackIndicator fallbackType = ChipCardFallbackIndicator.NONE;
  protected Card fallbackCard;
  protected boolean wasTenderApprovedOffline;
  protected byte[] smartCardAuthRequestData;
  protected @Nullable CrPaymentAccountType accountType;
  protected @Nullable String buyerSelectedAccountName;
  protected EntryMethod entryMethod;
  protected @Nullable String cardholderName;

  /**
   * The tip amount is cleared, and the entry method starts as UNKNOWN_ENTRY_METHOD, so
   * isContactless is false until an entry method is set. The contactless sign-on-receipt flag is
   * read once from the factory's feature check and does not follow later changes to that feature.
   */
  SmartCardTenderBuilder(TenderFactory tenderFactory) {
    super(tenderFactory, null);
    tipAmount = null;
    entryMethod = EntryMethod.UNKNOWN_ENTRY_METHOD;
    allowSignOnReceiptForContactless = tenderFactory.allowSignOnReceiptForContactless();
  }

  private boolean startedPaymentOnReader;
  protected boolean allowSignOnReceiptForContactless;

  public void paymentStartedOnReader() {
    this.startedPaymentOnReader = true;
  }

  public boolean hasStartedPaymentOnReader() {
    return startedPaymentOnReader;
  }

  public void setFallbackType(ChipCardFallbackIndicator fallbackType) {
    this.fallbackType = Preconditions.nonNull(fallbackType, "fallbackType");
  }

  public void setFallbackSwipeData(Card card) {
    this.fallbackCard = card;
  }

  public boolean hasFallback() {
    return fallbackType != ChipCardFallbackIndicator.NONE;
  }

  /**
   * The entry method is checked and stored first, so an entry method other than EMV or CONTACTLESS
   * throws before any auth data is kept, and any earlier fallback indicator is cleared.
   */
  public void setSmartCardAuthRequestData(EntryMethod entryMethod, byte[] authData) {
    setSmartCardEntryMethod(entryMethod);
    this.smartCardAuthRequestData = authData;
  }

  /**
   * May return {@code false} if the tender was not taken with a smart card payment.
   */
  public boolean isContactless() {
    return entryMethod == CONTACTLESS;
  }

  /**
   * Only EMV and CONTACTLESS pass; UNKNOWN_ENTRY_METHOD, any other method and null all throw
   * IllegalStateException. Clearing the fallback means a later chip or tap read replaces an
   * earlier fallback record.
   */
  public void setSmartCardEntryMethod(EntryMethod entryMethod) {
    if (entryMethod != EMV && entryMethod != CONTACTLESS) {
      throw new IllegalStateException("entryMethod must be set for smart payment (see RA-9783)");
    }
    this.fallbackType = ChipCardFallbackIndicator.NONE;
    this.entryMethod = entryMethod;
  }

  public void setTenderApprovedOffline() {
    this.wasTenderApprovedOffline = true;
  }

  public boolean wasTenderApprovedOffline() {
    return wasTenderApprovedOffline;
  }

  public boolean hasAuthData() {
    return smartCardAuthRequestData != null;
  }

  public void setBuyerSelectedAccountName(String buyerSelectedAccountName) {
    this.buyerSelectedAccountName = buyerSelectedAccountName;
  }

  public void setAccountType(CrPaymentAccountType accountType) {
    this.accountType = accountType;
  }

  public void setCardholderName(@Nullable String cardholderName) {
    this.cardholderName = cardholderName;
  }

  /**
   * An empty string counts as no name, the same as null.
   */
  public boolean hasCardholderName() {
    return cardholderName != null && !cardholderName.isEmpty();
  }

  ChipCardFallbackIndicator getFallbackType() {
    return fallbackType;
  }

  @Override public SmartCardTender build() {
    return new SmartCardTender(this);
  }
}
