/*
 * Hosts a DecoratedBarcodeView from wx_activity_capture and hands its lifecycle to a
 * WxCaptureManager. onCreate builds the manager, sets it up from the launching intent and saved
 * state, and starts decoding. Each later lifecycle, saved-state and permission callback is
 * forwarded to the manager after the superclass call. A back button finishes the screen, and a
 * light button toggles the torch.
 */
package com.cyvilor.weex.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cyvilor.weex.R
import com.cyvilor.weex.utils.WxCaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * The scanning screen IntentIntegrator opens (setCaptureActivity). The scan result goes back to the
 * caller through setResult, as zxing's own CaptureActivity does.
 */
class WXCaptureActivity : AppCompatActivity() {

    private lateinit var capture: WxCaptureManager
    private lateinit var barcodeScannerView: DecoratedBarcodeView
    /**
     * Starts false and tracks only the torch state this screen last asked for.
     */
    private var isLightOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_activity_capture)
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // 手电筒开关
        findViewById<View>(R.id.iv_light).setOnClickListener {
            if (isLightOn) {
                barcodeScannerView.setTorchOff()
            } else {
                barcodeScannerView.setTorchOn()
            }
            // The flag flips after the call, so the next tap asks for the opposite state.
            isLightOn = !isLightOn
        }

        // capture is lateinit and every lifecycle method below uses it, so it must be assigned
        // here in onCreate, which runs before onResume.
        capture = WxCaptureManager(this, barcodeScannerView)
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If the scanner view consumes the key, the short-circuiting || skips the activity's
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }
}
