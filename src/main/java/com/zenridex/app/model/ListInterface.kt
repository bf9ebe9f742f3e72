/*
 * Declares suspending list operations over items of type T; size, position and item lookups may
 * return null.
 */
package com.zenridex.app.model

interface ListInterface<T> {
    suspend fun addItem(item: T)
    suspend fun addAll(items: List<T>)
    suspend fun getList(): List<T>
    suspend fun replaceByNew(items: List<T>)
    suspend fun getSize(): Int?
    suspend fun clear()
    suspend fun getItemPosition(item: T): Int?
    suspend fun getItem(position: Int): T?
}
