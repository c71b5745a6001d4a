/*
 * Holds an option id paired with one of that option's value ids, with value equality, and looks up
 * that value's name or ordinal in a map of item options keyed by option id. It turns the pair into
 * bytes as two length-prefixed UTF-8 strings, optionId first, and reads them back. writeToSink and
 * readFromSource are package-level so that a combination can write and read its pairs inside its
 * own byte stream.
 */
package com.squareup.shared.catalog.engines.itemoptionassignment;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.connectv2.models.CatalogItemOption;
import com.squareup.shared.catalog.connectv2.models.CatalogItemOptionValue;
import com.squareup.shared.catalog.utils.BufferUtils;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import shadow.okio.Buffer;
import shadow.okio.BufferedSink;
import shadow.okio.BufferedSource;

/**
 * Contains a Tuple of (optionId, optionValueId).
 */
@ObjectiveCName("CTGSharedOptionValueIdPair")
public class OptionValueIdPair {
  public final String optionId;
  public final String optionValueId;

  public OptionValueIdPair(String optionId, String optionValueId) {
    this.optionId = optionId;
    this.optionValueId = optionValueId;
  }

  @Override public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (object == null || !(object instanceof OptionValueIdPair)) {
      return false;
    }
    OptionValueIdPair that = (OptionValueIdPair) object;
    // Both ids are compared as strings, and both must be non-null because equals and hashCode call
    // methods on them.
    return that.optionId.equals(this.optionId) && that.optionValueId.equals(this.optionValueId);
  }

  @Override public int hashCode() {
    // The order of the ids matters: with hashes 97 for "a" and 98 for "b", the pair ("a","b")
    // gives 97 + 31*98 = 3135, while ("b","a") gives 98 + 31*97 = 3105.
    return optionId.hashCode() + 31 * optionValueId.hashCode();
  }

  /**
   * Scans the values of the option named by optionId for one whose uid equals optionValueId and
   * returns its name, or null when none matches; the map must hold an entry for optionId.
   */
  String getValueNameWithAllItemOptionsByIds(Map<String, CatalogItemOption> allItemOptionsByIds) {
    PreconditionUtils.checkArgument(allItemOptionsByIds != null, "allItemOptionsByIds must be "
        + "nonnull.");
    List<CatalogItemOptionValue> optionValues =
        allItemOptionsByIds.get(optionId).getAllValues();
    String valueName = null;
    for (CatalogItemOptionValue optionValue : optionValues) {
      if (optionValue.getUid().equals(optionValueId)) {
        valueName = optionValue.getName();
        break;
      }
    }
    return valueName;
  }

  /**
   * Uses the same scan as the name lookup, but a missing match fails the checkState below instead
   * of returning null.
   */
  int getOrdinalWithAllItemOptionsByIds(Map<String, CatalogItemOption> allItemOptionsByIds) {
    PreconditionUtils.checkArgument(allItemOptionsByIds != null, "allItemOptionsByIds must be "
        + "nonnull.");
    List<CatalogItemOptionValue> optionValues =
        allItemOptionsByIds.get(optionId).getAllValues();
    Integer ordinal = null;
    for (CatalogItemOptionValue optionValue : optionValues) {
      if (optionValue.getUid().equals(optionValueId)) {
        ordinal = optionValue.getOrdinal();
        break;
      }
    }
    PreconditionUtils.checkState(ordinal != null, "allItemOptionsByIds must contain "
        + "a match for the optionValueIdPair.");
    // Unboxing the Integer relies on the checkState above having ruled out null.
    return ordinal;
  }

  public byte[] toByteArray() throws IOException {
    Buffer buffer = new Buffer();
    writeToSink(buffer);
    // readByteArray drains the buffer, so the array holds exactly the bytes that writeToSink
    // wrote.
    return buffer.readByteArray();
  }

  public static OptionValueIdPair fromByteArray(byte[] bytes) throws IOException {
    Buffer buffer = new Buffer();
    buffer.write(bytes);
    return readFromSource(buffer);
  }

  void writeToSink(BufferedSink buffer) throws IOException {
    BufferUtils.writeUtf8WithLength(buffer, optionId);
    BufferUtils.writeUtf8WithLength(buffer, optionValueId);
  }

  /**
   * Reads the strings in the same order that writeToSink writes them; swapping either side would
   * exchange the two ids.
   */
  static OptionValueIdPair readFromSource(BufferedSource source) throws IOException {
    String optionId = BufferUtils.readUtf8WithLength(source);
    String optionValueId = BufferUtils.readUtf8WithLength(source);
    return new OptionValueIdPair(optionId, optionValueId);
  }
  public String getOptionId() {
    return optionId;
  }

  public String getOptionValueId() {
    return optionValueId;
  }
}
