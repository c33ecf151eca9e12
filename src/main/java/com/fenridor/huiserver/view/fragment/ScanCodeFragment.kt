/*
 * Reads a QR code either from the camera or from an image the user picks, passes the decoded text
 * to the observer held by the activity-scoped MachineCodeViewModel, and then navigates up. The
 * scanner view is found in onViewCreated, starts the camera in onStart, stops it in onStop and is
 * released in onDestroyView. The options menu offers a gallery pick and a flashlight toggle. Glide
 * turns the picked image into a Bitmap for decodeQRCode, and the result then arrives at
 * onScanQRCodeSuccess, just like a camera scan. That observer must be set on the view model before
 * a scan succeeds.
 */
package com.fenridor.huiserver.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fenridor.huiserver.R
import com.fenridor.huiserver.viewmodel.MachineCodeViewModel

import io.reactivex.Single

private val TAG = ScanCodeFragment::class.java.simpleName
/**
 * Request code that onActivityResult matches to recognise the gallery pick.
 */
private const val CHOOSE_GALLERY = 1546

class ScanCodeFragment : Fragment(), QRCodeView.Delegate {
    private var zxingView: ZXingView? = null

    /**
     * Local record of the flashlight state, starting as off; each flashlight tap flips it and the
     * matching call.
     */
    private var light: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_scan_code, container, false)
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zxingView = view.findViewById(R.id.zxing_view)
        zxingView?.setDelegate(this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with stopCamera in onStop, so the camera is only held while the fragment is
        // started.
        zxingView?.startCamera()
        zxingView?.startSpotAndShowRect()
    }

    override fun onStop() {
        zxingView?.stopCamera()
        super.onStop()
    }

    override fun onDestroyView() {
        zxingView?.onDestroy()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_scan_machine_code, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.scan_image -> {
                val intent = Intent(Intent.ACTION_PICK, null)
                intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                )
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(intent, CHOOSE_GALLERY)
            }
            R.id.flashlight -> {
                if (light) {
                    zxingView?.closeFlashlight()
                    light = false
                } else {
                    zxingView?.openFlashlight()
                    light = true
                }
            }
        }
        // The super result is returned, so this method does not itself report the item as
        // consumed.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CHOOSE_GALLERY -> {
                    Glide.with(this).asBitmap().load(data?.data)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                // The decoded text comes back through onScanQRCodeSuccess, so
                                // gallery and camera results share one path.
                                zxingView?.decodeQRCode(resource)
                            }

                            // Nothing keeps the bitmap after decoding, so there is nothing to
                            // clear.
                            override fun onLoadCleared(placeholder: Drawable?) {}

                        })
                }
            }
        }

    }

    override fun onScanQRCodeSuccess(result: String?) {
        Log.i("Result", result ?: "null")
        // A null result is only logged; scanning is left as it is.
        if(result != null) {
            val activity = activity ?: return
            // Throws IllegalArgumentException if no observer has been set on the view model.
            val observer = ViewModelProvider(activity).get(MachineCodeViewModel::class.java).observer ?: throw IllegalArgumentException("未设置观察者")
            // Single.just delivers the result to the observer's onSuccess during subscribe, before
            // navigateUp runs.
            Single.just(result)
                .subscribe(observer)
            findNavController().navigateUp()
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错")
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        var tipText = zxingView?.scanBoxView?.tipText ?: ""
        if (isDark) {
            // Appends the dark hint at most once, e.g. "Align code" becomes "Align code" plus the
            // hint on a new line.
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                zxingView?.scanBoxView?.tipText = tipText + "\n环境过暗，请打开闪光灯"
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                // Cuts the text off at the hint, so anything after it is removed too and "Align
                // code" comes back.
                val index = tipText.indexOf("\n环境过暗，请打开闪光灯")
                tipText = tipText.substring(0, index)
                zxingView?.scanBoxView?.tipText = tipText
            }
        }
    }

}
