// Stand-in for the agent back-end (the maker's server cannot be had): the bytes it serves that
// are not JSON, made here: captcha images (PNG with the code's digits), the images its data names
// (one plain colour each) and the APK of a version.
package stub.backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object Captcha {
    // 5x7 digits, one row of 5 bits per entry
    private val FONT = arrayOf(
        "01110100011001110101110011000101110", "00100011000010000100001000010001110",
        "01110100010000100010001000100011111", "11111000100010000010000011000101110",
        "00010001100101010010111110001000010", "11111100001111000001000011000101110",
        "00110010001000011110100011000101110", "11111000010001000100010000100001000",
        "01110100011000101110100011000101110", "01110100011000101111000010001001100",
    )
    private const val SCALE = 4

    /** A PNG of the digits in text, base64 without a data: prefix. */
    fun pngBase64(text: String): String {
        val w = 16 + text.length * 6 * SCALE; val h = 16 + 7 * SCALE
        val rgb = Array(h) { IntArray(w) { 0xF4F4F4 } }
        text.forEachIndexed { i, ch ->
            val glyph = FONT[ch - '0']
            for (y in 0 until 7) for (x in 0 until 5) if (glyph[y * 5 + x] == '1')
                for (dy in 0 until SCALE) for (dx in 0 until SCALE)
                    rgb[8 + y * SCALE + dy + (i % 2) * 2][8 + (i * 6 + x) * SCALE + dx] = 0x2050A0
        }
        for (x in 0 until w) rgb[(h / 2 + (x * 7 / w) - 3).coerceIn(0, h - 1)][x] = 0xA03020 // a noise line
        return Base64.getEncoder().encodeToString(png(w, h, rgb))
    }

    fun png(w: Int, h: Int, rgb: Array<IntArray>): ByteArray {
        val raw = ByteArrayOutputStream()
        for (row in rgb) {
            raw.write(0)
            for (p in row) { raw.write(p shr 16 and 0xFF); raw.write(p shr 8 and 0xFF); raw.write(p and 0xFF) }
        }
        val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o, Deflater()).use { it.write(raw.toByteArray()) } }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val ihdr = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk(d, "IHDR", ihdr.toByteArray()); chunk(d, "IDAT", idat.toByteArray()); chunk(d, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(d: DataOutputStream, type: String, body: ByteArray) {
        d.writeInt(body.size)
        val t = type.toByteArray()
        d.write(t); d.write(body)
        d.writeInt(CRC32().apply { update(t); update(body) }.value.toInt())
    }
}

/** The images the seed names (files/img-{name}.png): a 2:1 PNG in one colour taken from the name. */
internal fun plainImage(name: String): ByteArray {
    val colour = 0x303030 or (name.hashCode() and 0xC0C0C0)
    return Captcha.png(160, 80, Array(80) { IntArray(160) { colour } })
}

internal object Apk {
    /** A zip (the APK format) naming the version; enough for the download and the install intent. */
    fun bytes(v: AppVersion): ByteArray {
        val out = ByteArrayOutputStream()
        // Unlike a real APK, this zip has no AndroidManifest.xml and no signature, so Android's
        // package installer rejects it; only the download and the intent itself work.
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry("version.txt"))
            z.write("versionName=${v.version}\n${v.content}\n".toByteArray())
            z.closeEntry()
        }
        return out.toByteArray()
    }
}
