/*
 * Pushes a list of firmware assets to one card reader in order and emits the reader's result for
 * each. runPublisher passes the assets one at a time to updateFirmwareWithAsset. That method sends
 * an Update message and waits for the matching FirmwareUpdateResult on the messenger's response
 * stream. The stream stops at the first non-success result, and that result is not emitted.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage.Update
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.FirmwareUpdateResult
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.lcr.CrFirmwareFeatureResult
import com.squareup.cardreader.lcr.CrFirmwareFeatureResult.CR_FIRMWARE_UPDATE_FEATURE_RESULT_SUCCESS
import com.squareup.protos.client.tarkin.Asset
import com.squareup.protos.client.tarkin.AssetEncodedBlockIndexTable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.rx2.PublisherWorker

class AssetUpdateWorker(
  private val assets: List<Asset>,
  private val messenger: SingleCardreaderMessenger
) : PublisherWorker<CrFirmwareFeatureResult>() {

  /**
   * Any two AssetUpdateWorker instances count as the same work, whatever their asset lists.
   */
  override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
    return otherWorker is AssetUpdateWorker
  }

  override fun runPublisher(): Publisher<out CrFirmwareFeatureResult> {
    return Flowable.fromIterable(assets)
        .concatMap { updateFirmwareWithAsset(it) }
        .takeWhile { it == CR_FIRMWARE_UPDATE_FEATURE_RESULT_SUCCESS }
  }

  private fun updateFirmwareWithAsset(asset: Asset): Flowable<CrFirmwareFeatureResult> {
    val header = asset.header.toByteArray()
    val data = asset.encrypted_data.toByteArray()
    // A missing block index table is sent as an empty byte array.
    val blockIndex = asset.block_index_table?.let { AssetEncodedBlockIndexTable.ADAPTER.encode(it) } ?: byteArrayOf()

    val update = Update(header, data, blockIndex)

    // The send is deferred to doOnSubscribe, so it happens only once the response stream is being
    // listened to.
    return messenger.responses.toFlowable(BackpressureStrategy.BUFFER)
        .ofType(FirmwareUpdateResult::class.java)
        .filter {
          it.message is Update
        }
        .map {
          it.result
        }
        .take(1)
        .doOnSubscribe {
          messenger.send(update)
        }
  }
}
