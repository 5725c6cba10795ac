/*
 * Reads the bundled ShopContent.json asset and parses it with Moshi into a list of ShopCategory,
 * building a new parser on every fetchData call.
 */
package com.zenmelin.puppr.repositories

import android.content.Context
import com.zenmelin.puppr.shop.model.ShopCategory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class ShopRepository {
    fun fetchData(context: Context): List<ShopCategory> {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val type = Types.newParameterizedType(List::class.java, ShopCategory::class.java)
        val adapter: JsonAdapter<List<ShopCategory>> = moshi.adapter(type)
        val json = context
            .assets
            .open("ShopContent.json")
            .bufferedReader()
            .use { it.readText() }

        // A JSON null yields an empty list, while malformed JSON or a missing asset throws
        // instead.
        return adapter.fromJson(json) ?: listOf()
    }
}
