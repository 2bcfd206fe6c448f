package com.dalteza.myreceipts.model

/**
 * One attached image, by the path of its file.
 */
class SelectedImagesModel(var imagePath: String)
