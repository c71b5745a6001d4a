package com.squareup.eventstream

/**
 * A batch uploader receives a list of events and uploads them. Implement this class to pass
 * instances of the uploader to a [BaseEventstream.Builder].
 *
 * @param T The event type uploaded.
 */
interface EventBatchUploader<T> {
    /**
     * LoggingProcessor logs RETRY and FAILURE outcomes and passes every value back unchanged. What
     * happens to the events next is up to the caller of upload().
     */
    enum class Result {
        /**
         * The events uploaded successfully and there is no reason to retry.
         */
        SUCCESS,

        /**
         * The events failed to upload but the upload should be retried.
         */
        RETRY,

        /**
         * The events failed to upload but should *not* be retried.
         */
        FAILURE
    }

    /**
     * A blocking call that uploads collected app events.
     *
     * @param events The slice of events to upload.
     * @return [Result] indicating the future state of the events. See [Result] for
     * more details.
     */
    fun upload(events: List<T>): Result
}
