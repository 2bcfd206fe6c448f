package com.dalteza.myreceipts.model

/**
 * One entry of the sort list, shown and matched by its keyName.
 */
class SearchListModel(var keyName: String)
