/*
 * Maps a CountryCode to Android resource ids for address hints, card-on-file billing prompts,
 * activation legal text, receipt disclaimers and bank institution fields, and builds two arrays of
 * country codes sorted by a Resources-backed comparator. Most methods are stateless switches that
 * return a specific id for a few listed countries and a shared fallback id for every other
 * country. The only shared state is the sentinel constant for countries with no second institution
 * field. The two array methods take their order from whatever that comparator reads from the
 * passed Resources.
 */
package com.squareup.address;

import android.content.res.Resources;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.squareup.CountryCode;
import com.squareup.sdk.reader.api.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CountryResources {
  /**
   * Sentinel returned by both secondary-institution methods for countries without a second field;
   * it is not a string id, so callers must compare against it before resolving the result as a
   * string.
   */
  public static final int NO_SECONDARY_INSTITUTION_NUMBER = -1;

  @StringRes
  public static int countryName(CountryCode countryCode) {
    // Both this and flagId read from the same CountryFlagsAndNames entry for the code, so a
    // country's name and flag always come from one entry.
    return CountryFlagsAndNames.forCountryCode(countryCode).countryName;
  }

  @DrawableRes
  public static int flagId(CountryCode countryCode) {
    return CountryFlagsAndNames.forCountryCode(countryCode).flagId;
  }

  /**
   * Returns all country codes, in the order given by
   * {@link CountryFlagsAndNames.CountryByNameComparator}.
   */
  public static CountryCode[] countryCodesOrderedByNameWithPaymentFirst(Resources resources) {
    // The TreeSet orders entries with the comparator; entries the comparator reports as equal are
    // collapsed into one, so the result can hold fewer codes than there are entries.
    Set<CountryFlagsAndNames> sortedCountries =
        new TreeSet<>(new CountryFlagsAndNames.CountryByNameComparator(resources));

    sortedCountries.addAll(Arrays.asList(CountryFlagsAndNames.values()));

    // Sized after the set is filled, so the length matches the count left after any such
    // collapsing.
    CountryCode[] countryCodesOrderedByName = new CountryCode[sortedCountries.size()];

    int index = 0;
    for (CountryFlagsAndNames countryFlagsAndNames : sortedCountries) {
      // Iteration follows the comparator order, so each array index is the entry's sort position.
      countryCodesOrderedByName[index++] = countryFlagsAndNames.countryCode;
    }

    return countryCodesOrderedByName;
  }

  /**
   * Returns the {@link CountryCode}s that support processing payments, in the order given by
   * {@link CountryFlagsAndNames.CountryByNameComparator}.
   */
  public static CountryCode[] countryCodesWithPayments(Resources resources) {
    // Builds the same sorted set as the method above and then filters it, so payment codes keep
    // the comparator order; the sort is redone on every call.
    Set<CountryFlagsAndNames> sortedCountries =
        new TreeSet<>(new CountryFlagsAndNames.CountryByNameComparator(resources));

    sortedCountries.addAll(Arrays.asList(CountryFlagsAndNames.values()));

    List<CountryCode> countryCodesWithPayments = new ArrayList<>();

    for (CountryFlagsAndNames countryFlagsAndNames : sortedCountries) {
      // Only codes whose hasPayments flag is set are kept; if none are set, an empty array is
      // returned.
      if (countryFlagsAndNames.countryCode.hasPayments) {
        countryCodesWithPayments.add(countryFlagsAndNames.countryCode);
      }
    }

    return countryCodesWithPayments.toArray(
        new CountryCode[countryCodesWithPayments.size()]);
  }

  @StringRes
  public static int apartmentHint(CountryCode countryCode) {
    // An enum switch dereferences its value, so a null countryCode throws NullPointerException
    // here and in every other switch-based method in this class.
    switch (countryCode) {
      case CA:
      case JP:
        return R.string.apartment_unit_hint;
      default:
        return R.string.apartment_suite_hint;
    }
  }

  @StringRes
  public static int postalHint(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
      case GB:
        return R.string.postcode_hint;
      case US:
        return R.string.zip_code_hint;
      default:
        return R.string.postal_hint;
    }
  }

  @StringRes
  public static int postalCardHint(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
      case GB:
        return R.string.postcode_hint;
      case US:
        return R.string.zip;
      default:
        return R.string.postal_hint;
    }
  }

  @StringRes
  public static int billingMessage(CountryCode countryCode) {
    // AU and GB get separate messages here, while billingTitle gives them one shared title;
    // billingMessageNoCardName mirrors this mapping case for case.
    switch (countryCode) {
      case AU:
        return R.string.crm_cardonfile_verifypostcode_message;
      case GB:
        return R.string.crm_cardonfile_verifypostcode_message_uk;
      case US:
        return R.string.crm_cardonfile_verifyzip_message;
      default:
        return R.string.crm_cardonfile_verifypostal_message;
    }
  }

  @StringRes
  public static int billingMessageNoCardName(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
        return R.string.crm_cardonfile_verifypostcode_message_no_card_name;
      case GB:
        return R.string.crm_cardonfile_verifypostcode_message_uk_no_card_name;
      case US:
        return R.string.crm_cardonfile_verifyzip_message_no_card_name;
      default:
        return R.string.crm_cardonfile_verifypostal_message_no_card_name;
    }
  }

  @StringRes
  public static int billingTitle(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
      case GB:
        return R.string.crm_cardonfile_verifypostcode_title;
      case US:
        return R.string.crm_cardonfile_verifyzip_title;
      default:
        return R.string.crm_cardonfile_verifypostal_title;
    }
  }

  @StringRes
  public static int stateHint(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
        return R.string.state_or_territory_hint;
      case GB:
        return R.string.county_hint;
      case US:
        return R.string.state_hint;
      default:
        return R.string.province_hint;
    }
  }

  @StringRes
  public static int legalDocuments(CountryCode countryCode) {
    // This method, its helper-prompt variant and the two legal url array lookups all branch on the
    // same three countries, CA, JP and US. Changing one switch without the others would pair a
    // country's legal text with another group's urls or url names.
    switch (countryCode) {
      case CA:
        return R.string.activation_legal_documents_ca;
      case JP:
        return R.string.activation_legal_documents_jp;
      case US:
        return R.string.activation_legal_documents_us;
      default:
        return R.string.activation_legal_documents_other;
    }
  }

  @StringRes
  public static int legalDocumentsForHelperAndPrompt(CountryCode countryCode) {
    switch (countryCode) {
      case CA:
        return R.string.activation_legal_documents_helper_prompt_ca;
      case JP:
        return R.string.activation_legal_documents_helper_prompt_jp;
      case US:
        return R.string.activation_legal_documents_helper_prompt_us;
      default:
        return R.string.activation_legal_documents_helper_prompt_other;
    }
  }

  @ArrayRes
  public static int legalUrlsId(CountryCode countryCode) {
    switch (countryCode) {
      case CA:
        return R.array.activation_legal_urls_ca;
      case JP:
        return R.array.activation_legal_urls_jp;
      case US:
        return R.array.activation_legal_urls_us;
      default:
        return R.array.activation_legal_urls_other;
    }
  }

  @ArrayRes
  public static int legalUrlNamesId(CountryCode countryCode) {
    switch (countryCode) {
      case CA:
        return R.array.activation_legal_url_names_ca;
      case JP:
        return R.array.activation_legal_url_names_jp;
      case US:
        return R.array.activation_legal_url_names_us;
      default:
        return R.array.activation_legal_url_names_other;
    }
  }

  @StringRes
  public static int noReceiptId(CountryCode countryCode) {
    // Compares with == instead of switching, so a null code doesn't throw and gets the non-US id;
    // cardOnFileLinkEmailDisclaimer handles null the same way for GB.
    return countryCode == CountryCode.US ? R.string.buyer_no_thanks : R.string.buyer_receipt_no_receipt;
  }

  @StringRes
  public static int smsReceiptDisclaimerId(CountryCode countryCode) {
    // AU and JP share one SMS disclaimer here, unlike the email variant below, where each has its
    // own.
    switch (countryCode) {
      case AU:
      case JP:
        return R.string.checkout_flow_sms_receipt_disclaimer_au_japan;
      case CA:
        return R.string.checkout_flow_sms_receipt_disclaimer_canada;
      case GB:
        return R.string.checkout_flow_sms_receipt_disclaimer_uk;
      case US:
        return R.string.checkout_flow_sms_receipt_disclaimer_us;
      default:
        return R.string.checkout_flow_sms_receipt_disclaimer_default;
    }
  }

  @StringRes
  public static int emailReceiptDisclaimerId(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
        return R.string.checkout_flow_email_receipt_disclaimer_au;
      case CA:
        return R.string.checkout_flow_email_receipt_disclaimer_canada;
      case GB:
        return R.string.checkout_flow_email_receipt_disclaimer_uk;
      case JP:
        return R.string.checkout_flow_email_receipt_disclaimer_jp;
      case US:
        return R.string.checkout_flow_email_receipt_disclaimer_us;
      default:
        return R.string.checkout_flow_email_receipt_disclaimer_default;
    }
  }

  @StringRes
  public static int generalReceiptDisclaimerId(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
        return R.string.checkout_flow_receipt_disclaimer_au;
      case CA:
        return R.string.checkout_flow_receipt_disclaimer_ca;
      case GB:
        return R.string.checkout_flow_receipt_disclaimer_gb;
      default:
        // Countries without a specific disclaimer get the resource named empty rather than a
        // sentinel, so the result can always be resolved as a string.
        return R.string.empty;
    }
  }

  @StringRes
  public static int cardOnFileLinkEmailDisclaimer(CountryCode countryCode) {
    return countryCode == CountryCode.GB //
        ? R.string.crm_cardonfile_customer_email_disclaimer_uk //
        : R.string.crm_cardonfile_customer_email_disclaimer;
  }

  /**
   * Returns the institution/bank identifier.
   * Presented as the first value when searching for an institution and/or bank code.
   */
  @StringRes
  public static int primaryInstitutionNumber(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
        return R.string.bsb_number;
      case CA:
        return R.string.institution_number;
      case GB:
        return R.string.sort_code;
      case JP:
        return R.string.bank_code;
      case FR:
        return R.string.bic;
      case US:
      // US has no branch of its own; it falls into default with every unlisted country and gets
      // the routing-number label.
      default:
        return R.string.routing_number;
    }
  }

  /**
   * In some countries the primary institution number is not enough to identify a bank, and a
   * second identifier (a "transit" or "branch" number) is presented next to it. This applies to
   * Canada and Japan; other countries return {@link #NO_SECONDARY_INSTITUTION_NUMBER}.
   */
  @StringRes
  public static int secondaryInstitutionNumber(CountryCode countryCode) {
    switch (countryCode) {
      case CA:
        return R.string.transit_number;
      case JP:
        return R.string.branch_code;
      default:
        // For example, AU gets its BSB label from primaryInstitutionNumber but -1 here, so only CA
        // and JP have a second institution field.
        return NO_SECONDARY_INSTITUTION_NUMBER;
    }
  }

  /**
   * The error message displayed to the user if the primary institution number they've entered is
   * invalid.
   */
  @StringRes
  public static int invalidPrimaryInstitutionNumberMessage(CountryCode countryCode) {
    switch (countryCode) {
      case AU:
        return R.string.invalid_bsb_number_message;
      case CA:
        return R.string.invalid_institution_number_message;
      case GB:
        return R.string.invalid_sort_code_message;
      case JP:
        return R.string.invalid_bank_message;
      // US shares the default branch, so US and every unlisted country, FR among them, get the
      // routing message.
      case US:
      default:
        return R.string.invalid_routing_message;
    }
  }

  /**
   * The error message displayed to the user if the secondary institution number they've entered is
   * invalid.
   */
  @StringRes
  public static int invalidSecondaryInstitutionNumberMessage(CountryCode countryCode) {
    switch (countryCode) {
      case CA:
        return R.string.invalid_transit_number_message;
      case JP:
        return R.string.invalid_branch_message;
      default:
        // Uses the same sentinel and the same two countries as secondaryInstitutionNumber, so both
        // methods agree on which countries have a second field.
        return NO_SECONDARY_INSTITUTION_NUMBER;
    }
  }

  /**
   * Whether the country prefers postal code fields to have alphanumeric keyboards. This is useful
   * for countries that include buttons for letters in their native postal code.
   * e.g. Canada or the UK.
   */
  public static boolean prefersAlphanumericKeyboardForPostal(CountryCode countryCode) {
    // For example, CA and GB fall to default and return true, while US returns false; any country
    // not listed defaults to the alphanumeric keyboard.
    switch (countryCode) {
      case AU:
      case JP:
      case US:
        return false;
      default:
        return true;
    }
  }
}
