/*
 * Checks YuvRotator's two rotations on one 4x4 frame whose bytes are their own indexes 0..23. NV21
 * is turned clockwise and NV12 counter-clockwise, and each chroma byte pair moves as one unit.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.YuvRotator
import org.junit.Assert.assertArrayEquals
import org.junit.Test

/** A 4x4 frame: Y bytes 0..15 row by row, then two chroma rows of two byte pairs (16..23). */
class YuvRotatorTest {
    private val frame = ByteArray(24) { it.toByte() }

    @Test
    fun nv21TurnsClockwise() {
        // Clockwise: the first output row is the first input column read bottom up, 12 8 4 0. The
        // 2x2 grid of chroma pairs (16,17)(18,19) over (20,21)(22,23) turns the same way.
        val expected = intArrayOf(
            12, 8, 4, 0, 13, 9, 5, 1, 14, 10, 6, 2, 15, 11, 7, 3,
            20, 21, 16, 17, 22, 23, 18, 19
        )
        assertArrayEquals(expected.map { it.toByte() }.toByteArray(), YuvRotator.rotateNv21(frame, 4, 4))
    }

    @Test
    fun nv12TurnsCounterClockwise() {
        // Counter-clockwise: the first output row is the last input column read top down, 3 7 11
        // 15, and the chroma pairs turn the same way.
        val expected = intArrayOf(
            3, 7, 11, 15, 2, 6, 10, 14, 1, 5, 9, 13, 0, 4, 8, 12,
            18, 19, 22, 23, 16, 17, 20, 21
        )
        assertArrayEquals(expected.map { it.toByte() }.toByteArray(), YuvRotator.rotateNv12(frame, 4, 4))
    }
}
