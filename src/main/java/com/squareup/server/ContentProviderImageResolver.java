/*
 * Finds the display name, MIME type and byte length for a URI, and can read its raw bytes. info()
 * asks the content resolver for three columns of the first row. A missing name falls back to the
 * URI path read as a File. A missing type falls back to a lookup by file extension and then to
 * "application/octet-stream". A missing size falls back to the length of that File. The result is
 * cached only when all three values came from the provider, so fallback lookups are repeated on
 * each accessor call. toByteString reads the stream separately from info().
 */
package com.squareup.server;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.squareup.logging.RemoteLog;
import com.squareup.util.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import shadow.okio.ByteString;
import shadow.okio.Okio;

/**
 * Uses a content provider to extract data about an image file.
 */
public class ContentProviderImageResolver {
  private final Context context;
  private final Uri uri;
  /**
   * Filled only by a lookup that the provider fully answered; while it is null, each accessor call
   * runs the query again.
   */
  private Info info;

  public ContentProviderImageResolver(Context context, Uri uri) {
    this.context = context;
    this.uri = uri;
  }

  public String fileName() {
    return info().name;
  }

  public String mimeType() {
    return info().mimeType;
  }

  public long length() {
    return info().length;
  }

  @Nullable public ByteString toByteString() throws IOException {
    InputStream is = context.getContentResolver().openInputStream(uri);
    // When the resolver returns no stream, the result is null rather than an exception.
    if (is == null) return null;
    try {
      return Okio.buffer(Okio.source(is)).readByteString();
    } finally {
      // The stream is closed whether the read succeeds or throws; its whole content is held in
      // memory as one ByteString.
      Streams.closeQuietly(is);
    }
  }

  private Info info() {
    if (info != null) return info;
    File file = null;
    Cursor cursor = null;
    try {
      cursor = queryUri();
      // A cursor with no rows is closed and dropped, so all three values then use their fallbacks,
      // just as when the query returns nothing.
      if (cursor != null && !cursor.moveToFirst()) {
        cursor.close();
        cursor = null;
      }

      // -1 marks a missing column, which is also what getColumnIndex returns when a column is
      // absent.
      int nameIndex = -1;
      int mimeTypeIndex = -1;
      int lengthIndex = -1;
      if (cursor != null) {
        nameIndex = cursor.getColumnIndex("_display_name");
        mimeTypeIndex = cursor.getColumnIndex("mime_type");
        lengthIndex = cursor.getColumnIndex("_size");
      }

      String name;
      if (nameIndex >= 0) {
        name = cursor.getString(nameIndex);
      } else {
        // This fallback treats the URI path as a file path; the File is kept so the length
        // fallback below can reuse it.
        file = getFile(uri);
        name = file.getName();
      }

      String mimeType;
      if (mimeTypeIndex >= 0) {
        mimeType = cursor.getString(mimeTypeIndex);
      } else {
        mimeType = getMimeType(uri);
        if (mimeType == null) {
          mimeType = "application/octet-stream";
        }
      }

      long length;
      if (lengthIndex >= 0) {
        length = cursor.getLong(lengthIndex);
      } else {
        // Reuses the File from the name fallback if one was made, so the path is only wrapped
        // once.
        if (file == null) file = getFile(uri);
        // -1 means unknown length, for example a URI with no _size column whose path is not an
        // existing file.
        length = file.exists() ? file.length() : -1;
      }

      Info result = new Info(name, mimeType, length);

      // Only cache when every value came from the content provider.
      if (nameIndex >= 0 && mimeTypeIndex >= 0 && lengthIndex >= 0) {
        info = result;
      }

      return result;
    } finally {
      // The empty-cursor branch above sets cursor to null, so the cursor is never closed twice
      // here.
      if (cursor != null) cursor.close();
    }
  }

  private Cursor queryUri() {
    String[] projections = {
        "_display_name", "mime_type", "_size"
    };
    final ContentResolver contentResolver = context.getContentResolver();
    if (contentResolver != null) {
      return contentResolver.query(uri, projections, null, null, null);
    } else {
      Context baseContext = context;
      // Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
      // wrapper. This only adds detail to the warning; returning null makes info() use its
      // fallbacks.
      while (baseContext instanceof ContextWrapper && !(baseContext instanceof Activity)) {
        baseContext = ((ContextWrapper) baseContext).getBaseContext();
      }
      final String errorMessage = baseContext instanceof Activity
          ? (baseContext + " is destroyed? " + isActivityDestroyed(((Activity) baseContext)))
          : ("baseContext is " + baseContext);
      RemoteLog.w(new NullPointerException("contentResolver is null"), errorMessage);
      return null;
    }
  }

  private boolean isActivityDestroyed(Activity activity) {
    return activity.isDestroyed();
  }

  /**
   * Package-visible so tests can replace the file lookup without a real file on disk.
   */
  @VisibleForTesting File getFile(Uri uri) {
    return new File(uri.getPath());
  }

  @VisibleForTesting String getMimeType(Uri uri) {
    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    // Returns null when the extension is empty or not known to MimeTypeMap; info() then uses its
    // default type.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
  }

  private static class Info {
    final String name;
    final String mimeType;
    final long length;

    private Info(String name, String mimeType, long length) {
      this.name = name;
      this.mimeType = mimeType;
      this.length = length;
    }
  }
}
