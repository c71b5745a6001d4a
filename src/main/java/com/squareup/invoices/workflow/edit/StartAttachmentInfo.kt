package com.squareup.invoices.workflow.edit

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Arguments passed to the workflow that determine whether we are uploading a new attachment, viewing
 * an existing attachment read-only or updating an attachment.
 */
sealed class StartAttachmentInfo : Parcelable {

  @Parcelize
  data class Upload(
    val defaultTitle: String,
    val uploadValidationInfo: UploadValidationInfo,
  ) : StartAttachmentInfo()

  @Parcelize
  data class Update(
    val attachmentToken: String,
    val fileName: String,
    val extensionToPreserve: String,
    val mimeType: String,
  ) : StartAttachmentInfo()

  @Parcelize
  data class ReadOnly(
    val attachmentToken: String,
    val fileName: String,
    val extension: String,
    val uploadedAt: String,
    val mimeType: String,
  ) : StartAttachmentInfo()
}
