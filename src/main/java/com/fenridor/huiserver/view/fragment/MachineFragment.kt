package com.fenridor.huiserver.view.fragment

private const val REQUEST_CODE_QRCODE_PERMISSIONS = 468
/**
 * Distinct tags telling QR codes apart from bar codes.
 */
private const val QR = 1
private const val BAR = 2
