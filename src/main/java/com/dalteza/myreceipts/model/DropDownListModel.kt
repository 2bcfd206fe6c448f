/*
 * Holds one server reply as nested classes. The reply wraps a data object, which holds a list of
 * expense-type items and a list of biller items.
 */
package com.dalteza.myreceipts.model

/**
 * Reply carrying the expense types and billers for the drop-down lists.
 */
class DropDownListModel(
    var is_error: Boolean,
    var display_msg: DisplayMessageModel,
    var res_data: DropDownListData
) {

    class DropDownListData(
        var expsniveTypes: ArrayList<ExpenseTypeModel>,
        var billersList: ArrayList<BillerModel>
    )

    /**
     * Each item's key, value and top flag may all be null.
     */
    class ExpenseTypeModel(
        var itemKey: String?,
        var itemValue: String?,
        var isTopItem: Boolean?
    )

    class BillerModel(
        var effectiveDate: String?,
        var billdefaultFlag: String?,
        var effeStatus: String?,
        var billDesc: String?,
        var billerCode: String?,
        var billshort: String?
    )
}
