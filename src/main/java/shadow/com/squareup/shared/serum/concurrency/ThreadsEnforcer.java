package shadow.com.squareup.shared.serum.concurrency;

import com.google.j2objc.annotations.ObjectiveCName;

/** Thread enforcer. */
public interface ThreadsEnforcer {
  /** Enforces main thread. */
  void enforceMainThread();

  /** Enforces File thread. */
  @ObjectiveCName("enforceFileThreadWithMessage:")
  void enforceFileThread(String s);
}
