package com.dalteza.myreceipts.model

/**
 * One image album (MediaStore bucket): its name and the path of its newest image as cover.
 */
class AlbumSelectModel(
    var name: String,
    var cover: String
)
