/*
 * Assembles the readiness workflow for one connected reader, wiring a firmware update child and a
 * secure session child around the messenger passed in. The services, constants and retry requests
 * come from injection and go to every workflow the factory builds, while the messenger, features,
 * comms version and identifiers are supplied per call. Each of the three loggers is tagged with
 * its workflow's type string, the reader identifier and the connection id.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReaderConstants
import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.SecureSessionService
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.dipper.FirmwareUpdateService
import javax.inject.Inject

class ReaderReadinessFactory @Inject constructor(
  private val firmwareUpdateService: FirmwareUpdateService,
  private val secureSessionService: SecureSessionService,
  private val cardReaderConstants: CardReaderConstants,
  private val secureSessionRetryRequests: SecureSessionRetryRequests,
  private val loggerFactory: StateLoggerFactory
) {
  /**
   * Each call builds fresh child workflows. Both children share the same messenger, and only the
   * firmware child receives the comms version.
   */
  fun create(
    messenger: SingleCardreaderMessenger,
    features: CardreaderFeatures,
    commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
    cardreaderConnectionId: CardreaderConnectionId,
    cardreaderIdentifier: CardreaderIdentifier
  ): ReaderReadinessWorkflow = ReaderReadinessWorkflow(
      firmwareUpdateWorkflow = FirmwareUpdateWorkflow(
          messenger = messenger,
          firmwareUpdateService = firmwareUpdateService,
          commsVersion = commsVersion,
          cardReaderConstants = cardReaderConstants,
          logger = loggerFactory.create(
              type = "FirmwareUpdateWorkflow",
              readerType = cardreaderIdentifier,
              cardreaderConnectionId = cardreaderConnectionId.id
          )
      ),
      secureSessionWorkflow = SecureSessionWorkflow(
          messenger = messenger,
          secureSessionService = secureSessionService,
          secureSessionRetryRequests = secureSessionRetryRequests,
          logger = loggerFactory.create(
              type = "SecureSessionWorkflow",
              readerType = cardreaderIdentifier,
              cardreaderConnectionId = cardreaderConnectionId.id
          )
      ),
      features = features,
      logger = loggerFactory.create(
          type = "ReaderReadinessWorkflow",
          readerType = cardreaderIdentifier,
          cardreaderConnectionId = cardreaderConnectionId.id
      )
  )
}
