package com.dalteza.myreceipts.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.ArrayList

/**
 * Inserting with id 0 lets SQLite assign the key; the ArrayList column needs a Room type
 * converter.
 */
@Entity(tableName = "user_table")
data class UserDetailsEntity(

    @PrimaryKey(autoGenerate = true)
    val id: Int,

    @ColumnInfo(name = "EMPLID")
    val EMPLID: String?,

    @ColumnInfo(name = "firstName")
    val firstName: String?,

    @ColumnInfo(name = "lastName")
    val lastName: String?,

    @ColumnInfo(name = "email")
    val email: String?,

    @ColumnInfo(name = "corporateCard")
    val corporateCard: String?,

    @ColumnInfo(name = "currecncy")
    val currecncy: ArrayList<String>?
)
