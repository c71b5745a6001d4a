package com.squareup.cardreader;

import androidx.annotation.Nullable;

import com.squareup.cardreader.protos.ReaderProtos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ensure callers have a clear messaging regarding SCRP support or lack thereof.
 * {@link #convertFwVersionToSCRPIfRequired(String, ReaderProtos.ReaderFeatureFlags)}
 */
public class SCRPFirmwareVersionHelper {

  /**
   * Group 1 repeats a single digit, so it keeps only that component's last digit. Group 2 is the
   * second number and group 3 the third. Example: "PTS.1.2.12" gives 2 and 12.
   */
  private static final Pattern PTS_MINOR_FW_VERSION_PATTERN = Pattern.compile(
      "PTS\\.([0-9])+\\.([0-9]+)\\.([0-9]+)(\\.[0-9]+)?"
  );

  // The following values represent the minimum SCRP FW we support when entering the check that
  // determines whether we automatically bump to SCRP or not
  private static final int MIN_SCRP_FW_MAJOR_VERSION = 2;
  private static final int MIN_SCRP_FW_MINOR_VERSION = 12;

  private static final int FW_MAJOR_VERSION_GROUP = 2;
  private static final int FW_MINOR_VERSION_GROUP = 3;

  /**
   * If the pinblock feature is supported and required, and if the reader is scrp compatible,
   * convert the reader fw version required to SCRP, else return the same reader fw required as per
   * the @param String readerFwVersionRequired, a PTS.x.y.z string.
   */
  @Nullable static String convertFwVersionToSCRPIfRequired(
      @Nullable String readerFwVersionRequired,
      @Nullable ReaderProtos.ReaderFeatureFlags flags) {
    // A null pinblock_format_v2 counts as false, so the version is returned unchanged.
    if (readerFwVersionRequired != null
        && flags != null
        && (flags.pinblock_format_v2 != null && flags.pinblock_format_v2)) {
      Matcher matcher = PTS_MINOR_FW_VERSION_PATTERN.matcher(readerFwVersionRequired);
      if (!matcher.matches()) {
        return readerFwVersionRequired;
      }

      try {
        int majorFwVersion = Integer.parseInt(matcher.group(FW_MAJOR_VERSION_GROUP));
        int minorFwVersion = Integer.parseInt(matcher.group(FW_MINOR_VERSION_GROUP));
        if (supportsSCRP(majorFwVersion, minorFwVersion)) {
          // Example: "PTS.1.2.12" becomes "SCRP.1.2.12", while "PTS.1.2.11" is kept. The full
          // match allows "PTS" only once, as the prefix.
          return readerFwVersionRequired.replace("PTS", "SCRP");
        }
        return readerFwVersionRequired;
      } catch (NumberFormatException ignore) {
        return readerFwVersionRequired;
      }
    } else {
      return readerFwVersionRequired;
    }
  }

  private static boolean supportsSCRP(int majorFwVersion, int minorFwVersion) {
    // True for 2.12 and up, and for any major above 2 whatever its minor, e.g. 3.0.
    return majorFwVersion > MIN_SCRP_FW_MAJOR_VERSION || (majorFwVersion == MIN_SCRP_FW_MAJOR_VERSION
        && minorFwVersion >= MIN_SCRP_FW_MINOR_VERSION);
  }
}
