/*
 * Defines the catalog's logging callbacks and a static Logger facade that forwards each call to
 * one installed implementation. Until installLogger is called, or after null is installed, every
 * facade call does nothing. The facade applies String.format to debug, warn and error messages, so
 * implementations get finished text, while remoteLog templates are passed on unformatted.
 */
package com.squareup.shared.catalog.logging;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * An interface for logging in the catalog. Implementations install themselves with
 * {@link Logger#installLogger(CatalogLogger)}.
 */
@ObjectiveCName("CTGCatalogLogger")
public interface CatalogLogger {
  void debug(String message);

  void warn(String message);

  void error(Throwable error, String message);

  void remoteLog(Throwable error);

  /**
   * Log the given {@code error} to a remote log, using the given {@code messageTemplate}.
   */
  void remoteLog(Throwable error, String messageTemplate);

  class Logger {
    /**
     * This is a single static slot for the whole process, and each installLogger call replaces the
     * previous logger.
     */
    private static CatalogLogger logger;

    public static void installLogger(CatalogLogger logger) {
      Logger.logger = logger;
    }

    public static void debug(String message, Object... formatArgs) {
      // Reading the logger into a local makes the null check and the call use the same instance
      // even if installLogger runs in between.
      CatalogLogger current = logger;
      if (current != null) {
        // Formatting runs only when a logger is installed, so no string is built while logging is
        // off.
        current.debug(String.format(message, formatArgs));
      }
    }

    public static void warn(String message, Object... formatArgs) {
      CatalogLogger current = logger;
      if (current != null) {
        current.warn(String.format(message, formatArgs));
      }
    }

    public static void error(Throwable error, String message, Object... formatArgs) {
      CatalogLogger current = logger;
      if (current != null) {
        current.error(error, String.format(message, formatArgs));
      }
    }

    public static void remoteLog(Throwable error) {
      CatalogLogger current = logger;
      if (current != null) {
        current.remoteLog(error);
      }
    }

    public static void remoteLog(Throwable error, String messageTemplate) {
      CatalogLogger current = logger;
      if (current != null) {
        current.remoteLog(error, messageTemplate);
      }
    }
  }
}
