package com.dalteza.myreceipts.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One image of an album: its file path and whether it is picked. Handed back to the caller in the
 * "selectedImages" extra.
 */
@Parcelize
class ImageSelectModel(
    var path: String,
    var isSelected: Boolean
) : Parcelable
