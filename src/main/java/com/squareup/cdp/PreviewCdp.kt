package com.squareup.cdp

/**
 * Marks declarations that are still in preview of Cdp.
 * Any usage of a declaration annotated with `@PreviewCdp` must be accepted either by
 * annotating that usage with the [OptIn] annotation, e.g. `@OptIn(PreviewCdp::class)`,
 * or by using the compiler argument `-Xopt-in=com.squareup.cdp.PreviewCdp`.
 */
@RequiresOptIn("CDP API is in alpha and subject to change without notice. " +
    "Add @OptIn(PreviewCdp::class) to use.")
/**
 * BINARY retention keeps the marker in compiled classes, so the opt-in is still enforced for
 * library consumers.
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
public annotation class PreviewCdp
