/*
 * Runs a timed wireless search and turns the devices it finds into BLE card reader identifiers. It
 * can also stop a search that is running.
 */
package com.squareup.cardreaders

import com.squareup.blescan.BleOperationResult
import com.squareup.blescan.BleOperationResult.Failed
import com.squareup.blescan.BleOperationResult.Success
import com.squareup.blescan.WirelessSearcher
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import io.reactivex.Observable
import javax.inject.Inject

class BleCardreaderSearcher
@Inject constructor(private val wirelessSearcher: WirelessSearcher) {

  /** Maps each batch of discovered devices to reader identifiers; failures are passed through. */
  fun discoverBleCardreaders(
    timeoutMillis: Int
  ): BleOperationResult<Observable<List<CardreaderIdentifier.BleCardreaderIdentifier>>> {
    // The timeout is passed straight to the searcher. Each identifier is built from one discovered
    // device's address and name, in the order the devices appear in the batch.
    return when (val result = wirelessSearcher.startSearch(timeoutMillis = timeoutMillis)) {
      is Success -> Success(
          result.results.map { discovery ->
            discovery.discoveredDevices.map { device ->
              BleCardreaderIdentifier(device.address, device.name)
            }
          }
      )
      is Failed -> result
    }
  }

  // Delegates to the same searcher, ending a search that discoverBleCardreaders started.
  fun cancelBleDiscovery(): Unit = wirelessSearcher.stopSearch()
}
