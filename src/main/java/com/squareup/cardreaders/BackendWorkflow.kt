/*
 * A backend workflow that emits BackendOutput and supplies the CreateFeatures lifecycle message.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage
import shadow.com.squareup.workflow.Workflow

interface BackendWorkflow : Workflow<Unit, BackendOutput, Unit> {
  fun featureCreationMessage(): ReaderMessage.ReaderInput.Lifecycle.CreateFeatures
}
