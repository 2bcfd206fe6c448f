package com.dalteza.myreceipts.model

/**
 * The display_msg part of every server reply: a message for the user and an error code.
 */
class DisplayMessageModel(
    var message: String?,
    var errCode: String?
)
