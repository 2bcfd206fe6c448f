/*
 * Declares the Room database over four entity tables, registers CurrencyListConverter so string
 * lists can be stored as text, and hands out one DAO per table from a single process-wide instance
 * built on first use.
 */
package com.dalteza.myreceipts.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dalteza.myreceipts.db.converter.CurrencyListConverter
import com.dalteza.myreceipts.db.dao.BillingTypeListDao
import com.dalteza.myreceipts.db.dao.DropDownListDao
import com.dalteza.myreceipts.db.dao.ReceiptsDao
import com.dalteza.myreceipts.db.dao.UserDetailsDao
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.db.entity.UserDetailsEntity
import kotlinx.coroutines.CoroutineScope

@Database(
    entities = [ReceiptEntity::class, DropDownListEntity::class, UserDetailsEntity::class, BillingTypeListEntity::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(CurrencyListConverter::class)
abstract class MyReceiptsDatabase : RoomDatabase() {

    abstract fun userDetailsDao(): UserDetailsDao

    abstract fun billingTypeDao(): BillingTypeListDao

    abstract fun dropDownListDao(): DropDownListDao

    abstract fun receiptsDao(): ReceiptsDao

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var INSTANCE: MyReceiptsDatabase? = null

        fun getDatabase(context: Context, scope: CoroutineScope): MyReceiptsDatabase {
            // Checked again inside the lock so two threads racing here build only one database.
            return INSTANCE ?: synchronized(this) {
                // allowMainThreadQueries lets the blocking DAO methods such as deleteAll and
                // getCount run on the main thread; Room would otherwise throw there.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    MyReceiptsDatabase::class.java,
                    "receipts_database"
                ).allowMainThreadQueries().build().also { INSTANCE = it }
            }
        }
    }
}
