// Stand-in for Google Play services location (com.google.android.gms.location): fused location needs
// the Play services app, which isn't here, so these classes hand on to the platform LocationManager.
// Only the members that the apps call; Task, ApiException and ResolvableApiException are the real ones.
package com.google.android.gms.location

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)

    @JvmStatic
    fun getSettingsClient(activity: Activity) = SettingsClient(activity)
}

private fun locationManager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

class FusedLocationProviderClient internal constructor(private val context: Context) {
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** Delivers each fix of every enabled platform provider to the callback, on the looper given. */
    @Throws(SecurityException::class)
    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?): Task<Void> {
        val manager = locationManager(context)
        val listener = LocationListener { location -> callback.onLocationResult(LocationResult(listOf(location))) }
        listeners[callback] = listener
        for (provider in manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request?.interval ?: 0L, 0f, listener, looper ?: Looper.getMainLooper())
        }
        return Tasks.forResult(null)
    }

    /** Stops the updates that requestLocationUpdates started for the callback. */
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager(context).removeUpdates(it) }
        return Tasks.forResult(null)
    }
}

class SettingsClient internal constructor(private val context: Context) {

    /** Succeeds when a location provider is on; otherwise fails resolvably, into the location settings. */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = locationManager(context)
        if (manager.getProviders(true).any { it != LocationManager.PASSIVE_PROVIDER }) {
            return Tasks.forResult(LocationSettingsResponse())
        }
        val settings = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
        return Tasks.forException(ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)))
    }
}

class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }

        fun build() = LocationSettingsRequest(requests)
    }
}

class LocationSettingsResponse

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = 6
    const val SETTINGS_CHANGE_UNAVAILABLE = 8502
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}

    open fun onLocationAvailability(locationAvailability: LocationAvailability?) {}
}

class LocationResult internal constructor(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

class LocationAvailability
