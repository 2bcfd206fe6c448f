package com.dalteza.myreceipts.model

/**
 * Reply to a login: an error flag and a display message.
 */
class SSOLoginResponseModel(
    var is_error: Boolean,
    var display_msg: DisplayMessageModel
)
