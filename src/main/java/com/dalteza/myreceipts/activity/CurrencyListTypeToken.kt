/*
 * Gson type token for deserializing a JSON array into a string list.
 */
package com.dalteza.myreceipts.activity

import com.google.gson.reflect.TypeToken

class CurrencyListTypeToken : TypeToken<List<String?>?>()
