/*
 * Serializes suspend blocks: add queues each into an unbounded channel, and one coroutine started
 * at construction runs them in order until stop cancels it.
 */
package com.quadarix.googlemaps.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

// Runs the added blocks one after another on the given dispatcher
class DispatchQueue(dispatcher: CoroutineDispatcher = Dispatchers.Default) {

    private val channel = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    private val job = CoroutineScope(dispatcher).launch {
        channel.consumeEach { block ->
            block()
        }
    }

    /**
     * With an unlimited channel, send never suspends, so this runBlocking returns at once.
     */
    fun add(block: suspend () -> Unit) = runBlocking { channel.send(block) }
    fun stop() = job.cancel()
}
