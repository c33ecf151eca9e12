/*
 * Backs the photo list of the repair form: a list of image URIs whose last entry is a plus icon
 * that asks for another photo. Tapping the plus hands photoCallback an AddImageCallback, and its
 * addImage inserts the new URI before the plus. Tapping a photo posts a DeleteImageCallback for
 * that index to the activity-scoped ImageViewModel and navigates to image_dest, where removeImage
 * can drop it. The images property loads every URI except the plus and compresses each one to a
 * string.
 */
package com.fenridor.huiserver.view.adapter

import android.content.ContentResolver
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenridor.huiserver.R
import com.fenridor.huiserver.util.ImageUtil
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.callback.AddImageCallback
import com.fenridor.huiserver.view.callback.GetPhotoCallback
import com.fenridor.huiserver.viewmodel.ImageViewModel
import jp.wasabeef.glide.transformations.CropSquareTransformation
import java.util.ArrayList
import java.util.concurrent.ExecutionException

/**
 * 填写维修单页面 卡片适配器
 */
class ImageCardAddAdapter(private val activity: MainActivity, //回调接口，请求添加照片
                          private val photoCallback: GetPhotoCallback) : RecyclerView.Adapter<ImageCardHolder>() {
    /**
     * Photo URIs in display order, followed by the plus icon's URI, so the number of photos is
     * uris.size - 1.
     */
    private val uris: MutableList<Uri>

    init {
        uris = ArrayList()
        //默认加入一个加号
        val resources = activity.resources
        val uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(R.drawable.ic_add_black_24dp) + '/' +
                resources.getResourceTypeName(R.drawable.ic_add_black_24dp) + '/' +
                resources.getResourceEntryName(R.drawable.ic_add_black_24dp)
        )
        uris.add(uri)
    }

    //获取image uri 集合中压缩后的图片数据（不含末尾的加号）
    val images: List<String>
        get() {
            val images: MutableList<String> = ArrayList()
            val util = ImageUtil(activity)
            // until uris.size - 1 skips the trailing plus; when only the plus is present the loop
            // runs zero times and an empty list is returned.
            for (i in 0 until uris.size - 1) {
                val uri = uris[i]
                try {
                    // submit().get() blocks the calling thread until Glide has decoded the bitmap.
                    val bitmap = Glide.with(activity).asBitmap().load(uri).submit().get()
                    // A single failed compression throws away the whole result, while a load that
                    // throws below only skips that one photo.
                    val data = util.compressBitmap(bitmap) ?: return emptyList()
                    images.add(data)
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            return images
        }

    interface DeleteImage {
        val uri: Uri
        fun removeImage()
    }

    //在加号前添加图片uri
    private fun addUris(uri: Uri) {
        // The plus sits at the last index, so inserting there pushes it one place right: [+]
        // becomes [a, +], with the new item at 0.
        val position = uris.size - 1
        uris.add(position, uri)
        notifyItemInserted(position)
    }

    //删除 uri
    private fun removeUri(rank: Int) {
        if (uris.size == 1) return //只剩加号时不删除
        uris.removeAt(rank)
        notifyItemRemoved(rank)
        // Rows after the removed one are rebound so their click listeners capture their new
        // positions: removing index 1 from [a, b, c, +] leaves [a, c, +] and rebinds indexes 1 and
        // 2.
        notifyItemRangeChanged(rank, uris.size - rank)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ImageCardHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_image_repair, parent, false)
        return ImageCardHolder(view)
    }

    override fun onBindViewHolder(holder: ImageCardHolder, position: Int) {
        Glide.with(activity).load(uris[position])
                .apply(RequestOptions.bitmapTransform(CropSquareTransformation()))
                .into(holder.image)
        if (position == uris.size - 1) { //添加照片
            holder.image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A size of MAX_IMAGE_NUMBER + 1 means four photos plus the icon, so a fifth
                    // photo is refused.
                    if (uris.size == MAX_IMAGE_NUMBER + 1) {
                        Toast.makeText(activity, "最多只能添加" + MAX_IMAGE_NUMBER +
                                "张照片", Toast.LENGTH_SHORT).show()
                        return
                    }
                    photoCallback.showPhotoSelected(AddImageCallbackCallBack())
                }
            })
        } else { //点击照片后进入选中的照片查看Fragment
            holder.image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    ViewModelProvider(activity).get(ImageViewModel::class.java)
                            .image.postValue(DeleteImageCallback(position))
                    activity.findNavController(R.id.main_nav_host).navigate(R.id.image_dest)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return uris.size
    }

    private inner class AddImageCallbackCallBack : AddImageCallback {
        override fun addImage(uri: Uri) {
            addUris(uri)
        }
    }

    //内部类
    //将删除方法传给其他Fragment
    inner class DeleteImageCallback(private val rank: Int) : DeleteImage {
        override val uri: Uri
            get() = uris[rank]

        override fun removeImage() {
            removeUri(rank)
        }

    }

    companion object {
        //最多照片数量
        private const val MAX_IMAGE_NUMBER = 4
    }
}
