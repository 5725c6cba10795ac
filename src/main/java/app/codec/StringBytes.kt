package app.codec

object StringBytes {
        // Keeps only the low 8 bits of each char
        @JvmStatic
        fun Array<String>.toBytes(): ByteArray {
            // One byte per char, so size is the total length: ["ab","c"] gives 3.
            val result = ByteArray(sumOf { it.length })
            var offset = 0
            forEach { str ->
                str.forEach { ch ->
                    result[offset++] = ch.code.toByte()
                }
            }
            return result
        }
}
