// Stand-in for the zbar scanner SDK (cn.bertsir.zbar, not served): the scan settings that the app
// builds with QrConfig.Builder and hands to QrManager.init.
package cn.bertsir.zbar

class QrConfig private constructor(builder: Builder) {
    val desText = builder.desText
    val titleText = builder.titleText
    val cornerColor = builder.cornerColor
    val lineColor = builder.lineColor
    val lineSpeed = builder.lineSpeed

    /** What the scanner reads: QR codes (1), bar codes (2) or both (3). */
    val scanType = builder.scanType
    val scanViewType = builder.scanViewType
    val playSound = builder.playSound
    val isOnlyCenter = builder.isOnlyCenter
    val autoZoom = builder.autoZoom

    class Builder {
        internal var desText = ""
        internal var titleText = ""
        internal var cornerColor = 0
        internal var lineColor = 0
        internal var lineSpeed = 0
        internal var scanType = TYPE_ALL
        internal var scanViewType = 0
        internal var playSound = false
        internal var isOnlyCenter = false
        internal var autoZoom = false

        fun setDesText(text: String) = apply { desText = text }
        fun setTitleText(text: String) = apply { titleText = text }
        fun setCornerColor(color: Int) = apply { cornerColor = color }
        fun setLineColor(color: Int) = apply { lineColor = color }
        fun setLineSpeed(speed: Int) = apply { lineSpeed = speed }
        fun setScanType(type: Int) = apply { scanType = type }
        fun setScanViewType(type: Int) = apply { scanViewType = type }
        fun setPlaySound(play: Boolean) = apply { playSound = play }
        fun setIsOnlyCenter(only: Boolean) = apply { isOnlyCenter = only }
        fun setAutoZoom(auto: Boolean) = apply { autoZoom = auto }
        fun create() = QrConfig(this)
    }

    companion object {
        const val TYPE_QRCODE = 1
        const val TYPE_BARCODE = 2
        const val TYPE_ALL = 3
    }
}
