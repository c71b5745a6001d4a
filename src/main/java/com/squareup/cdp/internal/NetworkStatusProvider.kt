/*
 * Reports which network transports the device is currently using, as a list of names. The factory
 * chooses an implementation by API level. Both implementations return an empty list when
 * ACCESS_NETWORK_STATE is not granted or no active network exists, so callers always get a
 * non-null list.
 */
package com.squareup.cdp.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.squareup.eventstream.utils.PermissionChecker

internal interface NetworkStatusProvider {
  fun getTransportNames(): List<String>

  companion object {
    fun create(appContext: Context): NetworkStatusProvider {
      val connectivityManager: ConnectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      return when {
        // On M and later the capability-based API is used; earlier versions fall back to the
        // legacy NetworkInfo type name.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
          Latest(connectivityManager, PermissionChecker.create(appContext))
        else ->
          BeforeM(connectivityManager, PermissionChecker.create(appContext))
      }
    }

    class BeforeM(
      private val connectivityManager: ConnectivityManager,
      private val permissionChecker: PermissionChecker
    ) : NetworkStatusProvider {
      @SuppressLint("MissingPermission")
      override fun getTransportNames(): List<String> {
        return when (permissionChecker
            .hasBeenGrantedPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
          false -> listOf()
          // Yields at most one name: the legacy type name, and only when the network is connected
          // and the name is non-empty.
          true -> connectivityManager.activeNetworkInfo?.let { networkInfo ->
            when {
              networkInfo.isConnected && networkInfo.typeName.isNotEmpty() -> {
                listOf(networkInfo.typeName)
              }
              else -> listOf()
            }
          } ?: listOf()
        }
      }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    class Latest(
      private val connectivityManager: ConnectivityManager,
      private val permissionChecker: PermissionChecker
    ) : NetworkStatusProvider {
      @SuppressLint("MissingPermission")
      override fun getTransportNames(): List<String> {
        return when (permissionChecker
            .hasBeenGrantedPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
          false -> listOf()
          // A null active network and null capabilities both collapse to an empty list.
          true -> connectivityManager.activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)?.getAllTransports()
          } ?: listOf()
        }
      }

      /**
       * A network can report several transports at once, e.g. wifi together with vpn gives
       * ["wifi", "vpn"]. Order follows the checks below.
       */
      private fun NetworkCapabilities.getAllTransports(): List<String> {
        val transports = mutableListOf<String>()
        if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          transports.add("cellular")
        }
        if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          transports.add("wifi")
        }
        if (hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
          transports.add("bluetooth")
        }
        if (hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
          transports.add("ethernet")
        }
        if (hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
          transports.add("vpn")
        }
        if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
          transports.add("wifi aware")
        }
        if (hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
          transports.add("lowpan")
        }
        return transports
      }
    }
  }
}
