/*
 * Shows one image full screen, taken from the activity-scoped ImageViewModel. When the stored
 * value is a delete callback, the screen loads its uri and shows a delete button that removes the
 * image and pops back. When it is raw bytes, those bytes are loaded and the button is hidden.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.fenridor.huiserver.R
import com.fenridor.huiserver.view.adapter.ImageCardAddAdapter
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.ImageViewModel

class LargeImageFragment : Fragment() {
    private var image: ByteArray? = null
    private var deleteImage: ImageCardAddAdapter.DeleteImage? = null
    /**
     * Set only when the model holds a delete callback, and picks which branch loads the image.
     */
    private var del = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_large_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // The view model is scoped to the activity, so this reads the value set by the screen
            // that navigated here; any other value type leaves del false and loads null.
            ViewModelProvider(it).get(ImageViewModel::class.java)
                .image.value?.let { image ->
                    when (image) {
                        is ImageCardAddAdapter.DeleteImageCallback -> {
                            deleteImage = image
                            del = true
                        }
                        is ByteArray -> {
                            this.image = image
                        }
                    }
                }
            view.findViewById<AppCompatImageView>(R.id.image).let { imageView ->
                val deleteButton = view.findViewById<AppCompatButton>(R.id.delete_button)
                if (del) {
                    ViewTool.showView(deleteButton)
                    deleteImage?.let { di ->
                        deleteButton.setOnClickListener {
                            // The image is removed through the callback before popping back to the
                            // previous screen.
                            di.removeImage()
                            findNavController().popBackStack()
                        }
                        Glide.with(it)
                            .load(di.uri)
                            .into(imageView)
                    }
                } else {
                    // Raw bytes can't be deleted from here, so the button is hidden.
                    ViewTool.hideView(deleteButton)
                    Glide.with(it)
                        .load(image)
                        .into(imageView)
                }
            }

        }
    }
}
