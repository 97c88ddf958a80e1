/*
 * Passes frames from a producing thread to a consuming one through a blocking queue that holds at
 * most 60 frames. push waits up to 5 ms for space and reports whether the frame was accepted; pop
 * waits up to 3 s and returns null on timeout or interruption.
 */
package by.pribevia.cctv.ui.intercom.call

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit

class FrameQueue {

    /**
     * Describes a byte range of data, from offset for length bytes, plus its timestamp; the array
     * reference is kept as passed.
     */
    class Frame(
        val data: ByteArray,
        val offset: Int,
        val length: Int,
        val timestamp: Long
    )

    private val queue: BlockingQueue<Frame> = ArrayBlockingQueue(60)

    /**
     * Returns false when the queue stays full for 5 ms, and the frame is then dropped.
     */
    fun push(frame: Frame): Boolean {
        return queue
            .offer(
                frame,
                5,
                TimeUnit.MILLISECONDS
            )
    }

    fun pop(): Frame? {
        return try {
            // wait max 3 sec for a frame, otherwise return null
            queue.poll(
                3000,
                TimeUnit.MILLISECONDS
            )
        } catch (ex: InterruptedException) {
            // Restores the interrupt flag so the consumer's loop can still see the interruption.
            Thread.currentThread().interrupt()
            null
        }
    }

    fun clear() {
        queue.clear()
    }

    companion object {
        private const val TAG = "FrameQueue"
    }

}
