/*
 * Builds a repair order form that shows the selected address, a list of repair project entries and
 * a submit button, then sends the result as one RepairOrder. The address comes from
 * activity-scoped view models shared with the address select screen, and the project adapter is
 * kept on the fragment so entries outlive the view. Submit starts a thread that reads the selected
 * address and every project row, builds the order, and hands it with a MainHandler to the
 * activity's server; FormCallback then closes the form when the reply carries ORDER_ADD_SUCCESS.
 * For images, the adapter calls showPhotoSelected, which offers the camera or the gallery, and
 * onActivityResult passes the resulting Uri to the AddImageCallback stored there.
 */
package com.fenridor.huiserver.view.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.common.entity.RepairCategorySub
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.entity.RepairProject
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.ProjectFormAdapter
import com.fenridor.huiserver.view.adapter.ProjectFormHolder
import com.fenridor.huiserver.view.callback.AddImageCallback
import com.fenridor.huiserver.view.callback.GetPhotoCallback
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.AddressListViewModel
import com.fenridor.huiserver.viewmodel.AddressSelectedViewModel
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderFormFragment : Fragment(),GetPhotoCallback {
    private lateinit var viewModel: AddressListViewModel
    private lateinit var selectedViewModel:AddressSelectedViewModel
    /**
     * Kept as a field so getProjects can reach the row view holders from the submit thread.
     */
    private var list: RecyclerView ?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.also { activity ->
            viewModel = ViewModelProvider(activity as MainActivity).get(AddressListViewModel::class.java)
            var addressContainer = view.findViewById<CardView>(R.id.address_card)

            selectedViewModel = ViewModelProvider(activity).get(AddressSelectedViewModel::class.java)
            // The observer is tied to this view's lifecycle; configAddress reaches the views
            // through view?.
            selectedViewModel.address.observe(viewLifecycleOwner, object : Observer<Address> {
                override fun onChanged(value: Address?) {
                    value?.also { configAddress(value) }
                }

            })
            // Seeds the selection with the first saved address on the first pass only, so an
            // address picked on the select screen is kept; an empty or unloaded list posts null,
            // which the observer ignores.
            if (this.adapter == null)
                selectedViewModel.address.postValue(viewModel.addressList.value?.firstOrNull())

            addressContainer?.setOnClickListener{
                findNavController().navigate(R.id.address_select_dest)
            }

            view.findViewById<AppCompatButton>(R.id.submit).setOnClickListener(SubmitListener())

            list = view.findViewById(R.id.list)
            list?.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
            list?.isNestedScrollingEnabled = false
            // The adapter lives on the fragment instance, which stays on the back stack while its
            // view is destroyed, so rows filled in before visiting the address select screen are
            // restored when the view is rebuilt.
            var adapter = this.adapter
            if (adapter == null){
                adapter = ProjectFormAdapter(activity,this)
                this.adapter = adapter
            }
            list?.adapter = adapter
            // The add button gets the same adapter that the list shows, so a new row appears in
            // this list.
            view.findViewById<AppCompatButton>(R.id.add_project).setOnClickListener(AddListener(adapter))
        }
    }

    private inner class SubmitListener:View.OnClickListener{
        override fun onClick(v: View) {
            activity?.also { activity ->
                OrderSubmitMethod(MainHandler(activity as MainActivity,FormCallback())).start()
            }
        }

    }

    private inner class FormCallback:Handler.Callback{
        override fun handleMessage(msg: Message): Boolean {
            // Only a message with arg1 of ORDER_ADD_SUCCESS closes the form and shows the success
            // toast. Any other message, or a reply after the user left the form, is left unhandled.
            if (msg.arg1 != Command.ORDER_ADD_SUCCESS || view == null)
                return false
            // Returns to the screen that opened the form before the toast is shown.
            findNavController().popBackStack()
            Toast.makeText(activity,"订单提交成功，服务人员将会与您联系，请保持电话畅通", Toast.LENGTH_LONG).show()
            return false
        }

    }

    private inner class OrderSubmitMethod(val mainHandler: MainHandler):Thread(){
        override fun run() {

            // With no selected address, nothing is built or sent.
            selectedViewModel.address.value?.also { address ->
                var projects = getProjects()
                var order = RepairOrder(projects = projects, address = address)
                activity?.also {
                    (it as MainActivity).server?.addOrder(order,mainHandler)
                }
            }

        }

    }



    /**
     * Builds one RepairProject per adapter position by pairing that row's view holder (subcategory
     * spinner and description) with the adapter's machine list and image adapter at the same
     * index. For example, three rows give positions 0, 1 and 2, and each project takes machine i
     * and the images of image adapter i. estimatePrice is copied from the chosen subcategory's
     * price, and a missing description becomes an empty string.
     */
    private fun getProjects():java.util.ArrayList<RepairProject>{
        var adapter = list?.adapter as ProjectFormAdapter?
        var count = adapter?.itemCount ?: 0
        var projects = ArrayList<RepairProject>()
        for (i in 0 until count){
            var viewHolder = (list?.findViewHolderForAdapterPosition(i) as ProjectFormHolder?)
            var selected = viewHolder?.subcategory?.selectedItem
            var categorySub = selected as RepairCategorySub
            var descText = viewHolder?.description?.text?.toString()?:""

            var project = RepairProject(categorySub = categorySub, estimatePrice = categorySub.price, problemDescription = descText, machine = adapter!!.getMachineList()[i])

            val imageCardAddAdapter = adapter!!.getAdapter(i)
            project.problemImageList.addAll(imageCardAddAdapter.images)
            projects.add(project)
        }
        return projects
    }

    private inner class AddListener(private val adapter: ProjectFormAdapter):View.OnClickListener{
        override fun onClick(v: View) {
            adapter.add()
        }

    }

    /**
     * Null only until the first onViewCreated, which is also what the address seeding check in
     * onViewCreated relies on.
     */
    private var adapter: ProjectFormAdapter? = null

    /**
     * Target for the next chosen image; each showPhotoSelected call replaces it, so a result goes
     * to the row that asked last.
     */
    private var imageCallback:AddImageCallback? = null

    companion object{
        val TAG: String = OrderFormFragment::class.java.simpleName
        /**
         * Request codes that onActivityResult uses to tell a camera result from a gallery result.
         */
        private const val SHOT = 100
        private const val ALBUM = 200
        /**
         * Creates an empty .jpg in the app's external pictures directory. The name starts with a
         * timestamp prefix, and createTempFile adds random characters, so two calls in the same
         * second still get distinct files. If createTempFile throws, the stack trace is printed
         * and null is returned.
         */
        fun createImageFile(activity: AppCompatActivity):File? {
            var fileName = "img_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())}_repair_"
            val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            var tempFile:File? = null
            try {
                tempFile = File.createTempFile(fileName, ".jpg", storageDir)
                if (tempFile != null && tempFile.parentFile != null ){
                    if (!tempFile.parentFile!!.exists() && !tempFile.parentFile!!.mkdirs())
                        throw IOException("Failed Create Directory")
                } else return null
            }catch (err: IOException){
                err.printStackTrace()
            }

            return tempFile
        }


    }




    /**
     * Camera output location, kept between launching the camera and its result; it is also what
     * the fallback branch of onActivityResult deletes.
     */
    private var uri:Uri? = null
    /**
     * Stores the callback first, then offers a two-item dialog: index 0 captures a new photo into
     * a fresh file, and index 1 picks an existing image.
     */
    override fun showPhotoSelected(imageCallback: AddImageCallback) {
        this.imageCallback = imageCallback
        val activity = this.activity
        if (activity == null){
            Log.e(TAG,"activity is null!")
            return
        }

        var builder = AlertDialog.Builder(activity)
        builder.setTitle("选择媒体")
        builder.setItems(arrayOf("拍照","从相册选择")){
                dialog,which->

            when(which){
                0->{
                    var imageFile = createImageFile(activity as AppCompatActivity)
                    if (imageFile == null){
                        Toast.makeText(activity,"创建图片失败",Toast.LENGTH_SHORT).show()
                        return@setItems
                    }
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    uri = FileProvider.getUriForFile(activity,"com.fenridor.image",imageFile)
                    var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                        // The grant flags let the camera app write the photo into this content
                        // uri.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        putExtra(MediaStore.EXTRA_OUTPUT,uri)
                    }
                    startActivityForResult(intent, SHOT)
                }
                1->{
                    @Suppress("DEPRECATION") var intent = Intent(Intent.ACTION_PICK,null).apply {
                        setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        action = Intent.ACTION_GET_CONTENT
                    }
                    startActivityForResult(intent, ALBUM)
                }
                else->{

                }
            }
        }
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when {
            // Gallery results carry the picked uri in data; a missing intent, a non-OK result or a
            // null uri adds nothing.
            requestCode == ALBUM->{
                data?:return
                if(resultCode != Activity.RESULT_OK) return
                val selectedUri = data.data
                imageCallback?.also {
                    selectedUri ?:return
                    it.addImage(selectedUri)
                }

            }

            // The camera writes to the uri passed as EXTRA_OUTPUT, so the stored uri is used
            // instead of data.
            requestCode == SHOT && resultCode == Activity.RESULT_OK->
            {
                imageCallback?.also {
                    uri ?:return
                    it.addImage(uri!!)
                }
                // 通知媒体库扫描拍摄的照片
                var mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.data = uri
                activity?.sendBroadcast(mediaScanIntent)
            }

            else->
            {
                // Any result not matched above, such as a cancelled camera shot, deletes the file
                // behind the stored camera uri through the content resolver.
                activity?.also {
                    it.contentResolver?.also { resolver ->
                        uri?:return
                        resolver.delete(uri!!,null,null)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each field is looked up through view?, so a call made while the view is gone does nothing.
     */
    private fun configAddress(address: Address){

        view?.findViewById<AppCompatTextView>(R.id.name)?.text = address.name
        view?.findViewById<AppCompatTextView>(R.id.phone)?.text = address.mobilePhone
        view?.findViewById<AppCompatTextView>(R.id.address)?.text = address.address

    }
}
