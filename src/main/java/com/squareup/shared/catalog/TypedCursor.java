/*
 * Wraps an SQLCursor and passes every cursor method straight to it, adding get(), which a subclass
 * implements to turn the current row into a T. toList drains the rows from the current position to
 * the end into an unmodifiable list and then closes the cursor.
 */
package com.squareup.shared.catalog;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.sql.SQLCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ObjectiveCName("CTGTypedCursor")
public abstract class TypedCursor<T> implements SQLCursor {
  private final SQLCursor delegate;

  public TypedCursor(SQLCursor delegate) {
    this.delegate = delegate;
  }

  public List<T> toList() {
    // This is only a capacity hint: with a count of 10 and a position of 3 it reserves 7 slots,
    // which matches rows 4 to 9.
    List<T> list = new ArrayList<>(getCount() - getPosition());
    while (moveToNext()) {
      list.add(get());
    }
    // Closes the wrapped cursor, so the cursor can't be read again after toList.
    close();
    return Collections.unmodifiableList(list);
  }

  /**
   * Implementations read the current row through the passthrough getters below.
   */
  public abstract T get();

  @Override
  public boolean moveToFirst() {
    return delegate.moveToFirst();
  }

  @Override
  public boolean moveToNext() {
    return delegate.moveToNext();
  }

  @Override
  public boolean moveToPosition(int position) {
    return delegate.moveToPosition(position);
  }

  @Override
  public int getCount() {
    return delegate.getCount();
  }

  @Override
  public int getPosition() {
    return delegate.getPosition();
  }

  @Override
  public boolean isNull(int columnIndex) {
    return delegate.isNull(columnIndex);
  }

  @Override
  public byte[] getBlob(int columnIndex) {
    return delegate.getBlob(columnIndex);
  }

  @Override
  public int getInt(int columnIndex) {
    return delegate.getInt(columnIndex);
  }

  @Override
  public long getLong(int columnIndex) {
    return delegate.getLong(columnIndex);
  }

  @Override
  public String getString(int columnIndex) {
    return delegate.getString(columnIndex);
  }

  @Override
  public int getColumnIndex(String s) {
    return delegate.getColumnIndex(s);
  }

  @Override
  public void close() {
    delegate.close();
  }

  @Override
  public boolean isClosed() {
    return delegate.isClosed();
  }

  @Override
  public SQLCursor mergeWithCursors(SQLCursor... sqlCursors) {
    // The merged result is the delegate's plain SQLCursor, not a typed cursor.
    return delegate.mergeWithCursors(sqlCursors);
  }
}
