/*
 * Holds a user-details reply: error flag, display message and user entity.
 */
package com.dalteza.myreceipts.model

import com.dalteza.myreceipts.db.entity.UserDetailsEntity

class UserDetailsResponseModel(
    var is_error: Boolean,
    var display_msg: DisplayMessageModel,
    var res_data: UserDetailsEntity
)
