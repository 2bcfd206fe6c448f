package com.dalteza.myreceipts

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/**
 * The device's geocoding service, which Robolectric lacks: every position gives an address in [country]
 * (none set: no address). Use with @Config(shadows = [CountryGeocoder::class]).
 */
@Implements(Geocoder::class)
class CountryGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(country?.let { Address(Locale.ROOT).apply { countryCode = it } })

    companion object {
        var country: String? = null
    }
}
