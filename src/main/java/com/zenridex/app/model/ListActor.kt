/*
 * Keeps a list of T inside one actor coroutine so suspending callers can share it without locks.
 * Each public method wraps its request in a ListActorMsg and sends it. Queries also carry a
 * CompletableDeferred that the actor completes and the caller awaits. Messages are handled one at
 * a time in send order, so a read sees every earlier write.
 */
package com.zenridex.app.model

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.actor

@ObsoleteCoroutinesApi
class ListActor<T>(override val coroutineContext: CoroutineContext) : ListInterface<T>, CoroutineScope {

    /**
     * One message may carry several requests, handled in this order: getAll, getItem, add, addAll,
     * clear, size, indexOf, replace; a message with objs and size would report the size after the
     * add.
     */
    data class ListActorMsg<T>(
        val obj: T? = null,
        val objs: List<T>? = null,
        val getAll: CompletableDeferred<List<T>>? = null,
        val getItem: CompletableDeferred<T>? = null,
        val position: Int? = null,
        val clear: Boolean = false,
        val size: CompletableDeferred<Int>? = null,
        val getItemPosition: CompletableDeferred<Int>? = null,
        val item: T? = null,
        val newList: List<T>? = null
    )

    // All reads and writes of the list go through this single coroutine
    val actor = actor<ListActorMsg<T>> {
        /**
         * This is a var because newList swaps in a whole new list rather than editing this one.
         */
        var buffer = mutableListOf<T>()
        for (msg in channel) {
            if (msg.getAll != null) {
                // The caller gets a copy, so later adds or clears do not show through it.
                msg.getAll.complete(buffer.toList())
            }
            if ((msg.getItem != null) && (msg.position != null)) {
                try {
                    msg.getItem.complete(buffer[msg.position])
                }
                catch (ex: Exception) {
                    // An out-of-range position fails the caller's getItem with the error.
                    msg.getItem.completeExceptionally(ex)
                }
            }
            // Null here means no add, so a null item sent through addItem is not stored.
            if (msg.obj != null) {
                buffer.add(msg.obj)
            }
            if (msg.objs != null) {
                buffer.addAll(msg.objs)
            }
            if (msg.clear) {
                buffer.clear()
            }
            if (msg.size != null) {
                msg.size.complete(buffer.size)
            }
            if ((msg.getItemPosition != null) && (msg.item != null)) {
                // Finds the first item equal to msg.item, or -1 if there is none.
                msg.getItemPosition.complete(buffer.indexOf(msg.item))
            }
            if (msg.newList != null) {
                // Copying means later changes to the caller's list do not reach the buffer.
                buffer = msg.newList.toMutableList()
            }
        }
    }

    /**
     * Messages already queued are still handled before the loop ends; sends after this throw.
     */
    fun close() {
        actor.close()
    }

    override suspend fun addItem(item: T) {
        actor.send(ListActorMsg(item))
    }

    override suspend fun getList(): List<T> {
        val response = CompletableDeferred<List<T>>()
        actor.send(ListActorMsg(getAll = response))
        return response.await()
    }

    override suspend fun addAll(items: List<T>) {
        actor.send(ListActorMsg(objs = items))
    }

    override suspend fun clear() {
        actor.send(ListActorMsg(clear = true))
    }

    override suspend fun getItem(position: Int): T {
        val resp = CompletableDeferred<T>()
        actor.send(ListActorMsg(getItem = resp, position = position))
        // await rethrows the actor's error, so position 3 on a three-item list throws here.
        return resp.await()
    }

    override suspend fun getSize(): Int {
        val resp = CompletableDeferred<Int>()
        actor.send(ListActorMsg(size = resp))
        return resp.await()
    }

    override suspend fun getItemPosition(item: T): Int {
        val resp = CompletableDeferred<Int>()
        actor.send(ListActorMsg(getItemPosition = resp, item = item))
        return resp.await()
    }

    override suspend fun replaceByNew(items: List<T>) {
        actor.send(ListActorMsg(newList = items))
    }

}
