/*
 * Holds an ordered list of option-value pairs as an OptionValueCombination, hands out copies of
 * that list, and compares combinations by the pairs and their order. In bytes it is a 4-byte int
 * count followed by each pair in OptionValueIdPair's own length-prefixed format, and fromByteArray
 * reads the same layout back.
 */
package com.squareup.shared.catalog.engines.itemoptionassignment;

import com.google.j2objc.annotations.ObjectiveCName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import shadow.okio.Buffer;
import shadow.okio.BufferedSink;
import shadow.okio.BufferedSource;

/**
 * A primitive implementation of OptionValueCombination. Takes in
 * option IDs and values.
 */
@ObjectiveCName("CTGSharedPrimitiveOptionValueCombination")
public class PrimitiveOptionValueCombination implements OptionValueCombination {
  private final List<OptionValueIdPair> optionValueIdPairs;

  public PrimitiveOptionValueCombination(List<OptionValueIdPair> optionValuePairs) {
    // The list is kept as given, not copied, so later changes the caller makes to it show up in
    // this combination.
    this.optionValueIdPairs = optionValuePairs;
  }

  @Override public List<OptionValueIdPair> copyOptionValueIdPairs() {
    List<OptionValueIdPair> copy = new ArrayList<>(optionValueIdPairs);
    return copy;
  }

  public byte[] toByteArray() throws IOException {
    Buffer buffer = new Buffer();
    writeToSink(buffer);
    return buffer.readByteArray();
  }

  public static PrimitiveOptionValueCombination fromByteArray(byte[] bytes) throws IOException {
    Buffer buffer = new Buffer();
    buffer.write(bytes);
    return readFromSource(buffer);
  }

  private void writeToSink(BufferedSink buffer) throws IOException {
    // The count written here tells readFromSource how many pairs to read back, so it has to match
    // the number of pairs the loop writes.
    buffer.writeInt(optionValueCount());
    for (OptionValueIdPair optionValueIdPair : optionValueIdPairs) {
      optionValueIdPair.writeToSink(buffer);
    }
  }

  private static PrimitiveOptionValueCombination readFromSource(BufferedSource source)
      throws IOException {
    int pairsSize = source.readInt();
    List<OptionValueIdPair> optionValueIdPairList = new ArrayList<>();
    for (int i = 0; i < pairsSize; i++) {
      optionValueIdPairList.add(OptionValueIdPair.readFromSource(source));
    }
    return new PrimitiveOptionValueCombination(optionValueIdPairList);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof PrimitiveOptionValueCombination)) {
      return false;
    }
    // List equality is order-sensitive, so the pairs [A,B] and [B,A] are different combinations.
    return copyOptionValueIdPairs()
        .equals(((PrimitiveOptionValueCombination) obj).copyOptionValueIdPairs());
  }

  @Override public int hashCode() {
    // Follows the List.hashCode formula, starting from 1, so it agrees with equals; a single pair
    // with hash h gives 31 + h.
    int hashcode = 1;
    for (OptionValueIdPair optionValueIdPair : optionValueIdPairs) {
      hashcode = (hashcode * 31) + optionValueIdPair.hashCode();
    }
    return hashcode;
  }
}
