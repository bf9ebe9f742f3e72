package com.zenridex.app.tools

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Maps every element in its own coroutine of the caller's context and suspends until all are done;
 * the results keep the order of the elements.
 */
suspend fun <A, B> Iterable<A>.pmap(transform: suspend (A) -> B): List<B> = coroutineScope {
    map { async { transform(it) } }.awaitAll()
}
