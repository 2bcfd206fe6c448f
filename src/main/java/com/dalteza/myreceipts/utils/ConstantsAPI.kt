/*
 * Gathers field names for API requests in a companion object, read as ConstantsAPI.NAME; each is a
 * const val inlined where it is used.
 */
package com.dalteza.myreceipts.utils

interface ConstantsAPI {

    companion object{

    /**
     * Differs from Constants.SEQ_NUMBER, so code importing both must qualify the name.
     */
    const val SEQ_NUMBER = "seqNum"
    const val FILE_NAME = "fileName"
    const val SCOPE = "scope"
    const val PDF_IMAGES = "pdfFile"
    const val TRANS_DATE = "transDate"
    const val SSO_CLIENT_ID = "client_id"
    const val SSO_CLIENT_SECRET = "client_secret"
    const val RESPONSE_TYPE = "response_type"
    const val RESPONSE_MODE = "response_mode"
    const val  STATE = "state"
    const val EMAIL = "email"
    const val CODE = "code"
    const val CURRENCY = "currency"
    const val AMOUNT = "amount"
    const val DATA = "data"
    const val PREF_MERCHANT_FAG = "prefMerchantFlag"
    const val MERCHANT = "merchant"
    const val PAYMENT_TYPE = "paymentType"
    const val DATE = "date"
    const val BILL_CODE = "billCode"
    const val PROCESSED_FLAG = "processedFlag"
    const val EMP_ID = "empId"
    const val PASSWORD = "password"
    const val SUB_DATE = "subDate"
    const val EXPENSE_TYPE = "expensiveType"
    const val EXPENSE_DESC = "expensiveDescription"

    /**
     * These two hold one-letter codes rather than field names; String equality is case-sensitive,
     * so "o" matches neither.
     */
    const val EXPENSE_TYPE_OOP = "O"
    const val EXPENSE_TYPE_CORPORATE = "C"

    const val EMAIL_ID = "email_id"
    }
}
