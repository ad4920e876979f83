package cn.bingoogolapple.qrcode.core;

/**
 * Stand-in for the bingoogolapple QR code library's barcode type: which codes a QRCodeView reads.
 */
public enum BarcodeType {
    /** Every format zxing reads. */
    ALL,
    /** QR codes only. */
    ONLY_QR_CODE
}
