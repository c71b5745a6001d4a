/*
 * Immutable pair of a table name and a version number, with a non-null check on the name and
 * equality and hashing over both values.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.NonNull;

final class AutoValue_DatabaseTriggerTableVersion extends DatabaseTriggerTableVersion {
  private final String table_name_;
  private final long version;

  AutoValue_DatabaseTriggerTableVersion(
      String table_name_,
      long version) {
    // Rejecting null here lets equals and hashCode call methods on table_name_ without checking it
    // first.
    if (table_name_ == null) {
      throw new NullPointerException("Null table_name_");
    }
    this.table_name_ = table_name_;
    this.version = version;
  }

  @NonNull
  @Override
  public String table_name_() {
    return table_name_;
  }

  @Override
  public long version() {
    return version;
  }

  @Override
  public String toString() {
    return "DatabaseTriggerTableVersion{"
        + "table_name_=" + table_name_ + ", "
        + "version=" + version
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DatabaseTriggerTableVersion) {
      DatabaseTriggerTableVersion that = (DatabaseTriggerTableVersion) o;
      return (this.table_name_.equals(that.table_name_()))
           && (this.version == that.version());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= table_name_.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit version into the int hash: for version 0x100000002 the high half 1 xored
    // with the value gives 0x100000003, and the compound assignment keeps only its low 32 bits, 3.
    h$ ^= (version >>> 32) ^ version;
    return h$;
  }
}
