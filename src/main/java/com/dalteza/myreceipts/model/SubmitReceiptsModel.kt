package com.dalteza.myreceipts.model

/**
 * Reply to a receipts submission: an error flag and a display message.
 */
class SubmitReceiptsModel(
    var is_error: Boolean,
    var display_msg: DisplayMessageModel
)
