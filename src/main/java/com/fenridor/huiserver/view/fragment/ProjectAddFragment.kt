/*
 * Shows an existing repair order from the activity-scoped OrderViewModel and lets the user add new
 * repair projects to it. onViewCreated fills in the order header, the serviceman card and the
 * promise date according to the order status, lists the existing projects, and attaches a
 * ProjectFormAdapter for new rows. When that adapter is first created, it also requests the
 * machine list into MachineListViewModel. The submit button starts a SubmitOrder thread that reads
 * the form rows through getProjects and calls addProjectList; ProjectAddCallBack then pops this
 * screen and posts the returned order. Row photos go through showPhotoSelected, which stores the
 * row's AddImageCallback and the camera Uri that onActivityResult later reads.
 */
package com.fenridor.huiserver.view.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.constant.RepairOrderStatus
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.entity.RepairCategorySub
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.entity.RepairProject
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.ProjectAdapter
import com.fenridor.huiserver.view.adapter.ProjectFormAdapter
import com.fenridor.huiserver.view.adapter.ProjectFormHolder
import com.fenridor.huiserver.view.callback.AddImageCallback
import com.fenridor.huiserver.view.callback.GetPhotoCallback
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.MachineListViewModel
import com.fenridor.huiserver.viewmodel.OrderViewModel

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import org.ow2.util.base64.Base64

/**
 * Acts as the GetPhotoCallback passed to ProjectFormAdapter, so each form row asks this fragment
 * to choose a camera or album image for it.
 */
class ProjectAddFragment : Fragment(), GetPhotoCallback {
    companion object {
        /**
         * Request codes given to startActivityForResult and matched again in onActivityResult to
         * tell a camera shot from an album pick.
         */
        private const val SHOT = 100
        private const val ALBUM = 200
    }

    /**
     * Assigned in onViewCreated before the submit button gets its listener, so SubmitOrder and
     * ProjectAddCallBack can use it without an initialisation check.
     */
    private lateinit var viewModel: OrderViewModel

    /**
     * Held on the fragment rather than the view, so a recreated view reattaches the same adapter
     * and its rows, and the machine list is requested only when the adapter is first built.
     */
    private var formAdapter: ProjectFormAdapter? = null
    private var newProject: RecyclerView? = null

    /**
     * Builds one RepairProject per form row by reading that row's ViewHolder: the selected
     * subcategory gives category and price, the description text gives the description, the
     * adapter's machine list at the same index gives the machine, and the row's nested adapter
     * gives the images. Returns an empty list when the RecyclerView has not been set up.
     */
    private fun getProjects(): ArrayList<RepairProject> {
        val adapter = (newProject?.adapter ?: return ArrayList()) as ProjectFormAdapter
        val count = adapter.itemCount
        val list = ArrayList<RepairProject>()
        for (i in 0 until count) {
            val holder = newProject?.findViewHolderForAdapterPosition(i) as ProjectFormHolder?
            val category = holder?.subcategory?.selectedItem as RepairCategorySub
            // A null text becomes an empty description.
            val description = holder.description.text?.toString() ?: ""
            // The project's price is copied from the chosen subcategory, so a two-row form with
            // subcategories priced 50 and 80 sends 50 and 80.
            val project = RepairProject(category, category.price, 0, 0, null, description, machine = adapter.getMachineList()[i])
            project.problemImageList.addAll(adapter.getAdapter(i).images)
            list.add(project)
        }
        return list
    }

    /**
     * Runs getProjects and the server request on a separate thread. The new order has the current
     * order's address and id and holds only the projects from the form. If the activity or the
     * order is gone, it does nothing. The handler receives the reply.
     */
    private inner class SubmitOrder(private val handler: MainHandler) : Thread() {
        override fun run() {
            activity?.let {
                val main = (it as MainActivity)
                viewModel.order.value?.let { value ->
                    val order = RepairOrder(value.address, getProjects(), value.id)
                    main.server?.addProjectList(order, handler)
                }
            }
        }
    }

    /**
     * Handles the reply to addProjectList. arg1 ORDER_GET_SUCCESS marks that reply, and obj holds
     * the updated RepairOrder on success. Any other obj counts as failure.
     */
    private inner class ProjectAddCallBack : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            when (msg?.arg1) {
                Command.ORDER_GET_SUCCESS -> {
                    val order = msg?.obj as? RepairOrder
                    if (order != null) {
                        // A reply that comes after the user left this screen only updates the
                        // order.
                        if (view != null) findNavController().popBackStack()
                        // postValue hands the returned order to any observers of the shared view
                        // model.
                        viewModel.order.postValue(order)
                    } else {
                        activity?.let { Toast.makeText(it, "添加失败请重试", Toast.LENGTH_LONG).show() }
                    }
                }
            }
            // Under the Handler.Callback contract, returning false lets the handler's own
            // handleMessage also run.
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching to the container, as Fragment requires.
        return inflater.inflate(R.layout.fragment_project_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { activity ->
            val main = activity as MainActivity
            // Scoping the view model to the activity lets this screen read the same order that the
            // previous screen set.
            viewModel = ViewModelProvider(main).get(OrderViewModel::class.java)
            // Without a current order, no field, list or button is set up.
            viewModel.order.value?.let { order ->
                // set id
                view.findViewById<AppCompatTextView>(R.id.id).run {
                    text = order.id.toString()
                }

                // set submit date
                val format = SimpleDateFormat.getDateTimeInstance(
                    SimpleDateFormat.SHORT,
                    SimpleDateFormat.SHORT, Locale.CHINA
                )
                view.findViewById<AppCompatTextView>(R.id.submit_date).run {
                    order.submitDate?.let { d ->
                        text = format.format(d)
                    }
                }

                // set contact name
                view.findViewById<AppCompatTextView>(R.id.name).run {
                    text = order.address.name
                }

                // set phone number
                view.findViewById<AppCompatTextView>(R.id.phone).run {
                    text = order.address.mobilePhone
                }

                // set address
                view.findViewById<AppCompatTextView>(R.id.address).run {
                    text = order.address.address
                }

                // set estimate price
                view.findViewById<AppCompatTextView>(R.id.estimated_price).run {
                    text = DecimalFormat.getInstance(Locale.CHINA).format(order.getEstimatePrice())
                }

                // set serviceman info

                val serviceman_name = view.findViewById<AppCompatTextView>(R.id.serviceman_name)
                val serviceman_photo = view.findViewById<ImageView>(R.id.serviceman_photo)
                val serviceman_phone = view.findViewById<AppCompatTextView>(
                    R.id.serviceman_phone
                )
                val serviceman_id = view.findViewById<TextView>(R.id.serviceman_id)
                val serviceman_level = view.findViewById<TextView>(R.id.serviceman_level)

                val serviceman = order.serviceman
                val card = view.findViewById<CardView>(R.id.serviceman_card)
                // The card shows only when the status is at least RECEIVED and below CANCELED and
                // a serviceman is present. An order at CANCELED or any later status hides the card
                // even when a serviceman is set.
                if (order.status < RepairOrderStatus.CANCELED &&
                    order.status >= RepairOrderStatus.RECEIVED && serviceman != null) {
                    ViewTool.showView(card)
                    serviceman_id.text = serviceman.id.toString()
                    serviceman.name.let { name ->
                        if (name.isNotBlank()) serviceman_name?.text = name
                    }
                    serviceman.image?.let { img ->
                        if (img.isNotBlank()) {
                            // The image string is decoded as Base64 into raw bytes, which Glide
                            // loads straight into the photo view.
                            val bytes = Base64.decode(img.toCharArray())
                            Glide.with(activity)
                                .load(bytes)
                                .into(serviceman_photo)
                        }
                    }
                    serviceman.mobilePhone.let { phone ->
                        if (phone.isNotBlank()) serviceman_phone.text = phone
                    }
                    // Levels 1 to 3 each map to their own label; any other level falls back to the
                    // level-1 label.
                    serviceman_level.text = when (serviceman.level) {
                        1 -> "初级"
                        2 -> "高级"
                        3 -> "专家级"
                        else -> "初级"
                    }
                } else {
                    ViewTool.hideView(card)
                }

                // set promise date
                view.findViewById<AppCompatTextView>(R.id.promise_date).let { textView ->
                    val promiseDate = order.promiseDate
                    // The promise date needs both a date and a status in the
                    // PROMISED-to-before-CANCELED range. The parent is shown or hidden so that its
                    // label goes with the value.
                    if (promiseDate != null && order.status >= RepairOrderStatus.PROMISED && order.status < RepairOrderStatus.CANCELED) {
                        textView.text = format.format(promiseDate)
                        ViewTool.showParent(textView)
                    } else {
                        ViewTool.hideParent(textView)
                    }
                }

                // set existed request
                view.findViewById<RecyclerView>(R.id.exited)?.let { exited ->
                    exited.layoutManager = LinearLayoutManager(activity)
                    // Nested scrolling is turned off on both lists so that they scroll with the
                    // surrounding page rather than on their own.
                    exited.isNestedScrollingEnabled = false
                    // The existing projects only have a display adapter; new projects go in the
                    // separate form list below.
                    exited.adapter = ProjectAdapter(activity, order.projects)
                }

                // add new request
                newProject = view.findViewById(R.id.list)
                newProject?.layoutManager = LinearLayoutManager(activity)
                newProject?.isNestedScrollingEnabled = false
                if (formAdapter == null) {
                    // Passing this fragment as the callback routes each row's photo request to
                    // showPhotoSelected.
                    formAdapter = ProjectFormAdapter(activity, this)
                    // The machine picker lists the user's machines, loaded here as the main
                    // screen's customer-repair button does.
                    main.server?.getMachineList(MainHandler(main) {
                        // The reply is used only when its code matches. filterIsInstance keeps
                        // just the Machine elements, and postValue allows the update from any
                        // thread.
                        val body = it.obj as? ResultBody<*>
                        if (body?.code == "GET_MACHINE_LIST_SUCCESS") {
                            ViewModelProvider(main).get(MachineListViewModel::class.java).machineList.postValue((body.body as List<*>).filterIsInstance<Machine>())
                        }
                        // Returning false leaves the message to the handler's own processing as
                        // well.
                        false
                    })
                }
                newProject?.adapter = formAdapter

                view.findViewById<AppCompatButton>(R.id.add_project).run {
                    setOnClickListener {
                        // The adapter appends another form row; nothing is sent until submit.
                        formAdapter?.add()
                    }
                }

                view.findViewById<AppCompatButton>(R.id.submit_project).run {
                    setOnClickListener {
                        // Each click starts a new thread with its own handler, so repeated clicks
                        // send repeated requests.
                        SubmitOrder(MainHandler(activity, ProjectAddCallBack())).start()
                    }
                }
            }
        }
    }


    /**
     * The camera output Uri is kept between showPhotoSelected and onActivityResult, since a camera
     * result returns no data Uri when EXTRA_OUTPUT is set. imageCallback remembers which row asked
     * for the image.
     */
    private var uri: Uri? = null
    private var imageCallback: AddImageCallback? = null


    /**
     * The dialog's item index picks the source: 0 is the camera, 1 is the album.
     */
    override fun showPhotoSelected(imageCallback: AddImageCallback) {
        val main = (activity as MainActivity)
        this.imageCallback = imageCallback
        AlertDialog.Builder(main)
            .setTitle("选择媒体")
            .setItems(
                arrayOf("拍照", "从相册选择"),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        when (which) {
                            0 -> {
                                // If no image file could be created, a toast is shown and the
                                // camera is not opened.
                                val file = OrderFormFragment.createImageFile(main)
                                if (file == null) {
                                    Toast.makeText(main, "创建图片失败", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                // The authority string must match a FileProvider declared in the
                                // app manifest, or getUriForFile throws.
                                uri = FileProvider.getUriForFile(main, "com.fenridor.image", file)
                                // 进入相机
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // The flags let the camera app write the picture to the content
                                // Uri.
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                startActivityForResult(intent, SHOT)
                            }
                            1 -> {
                                val intent = Intent(Intent.ACTION_PICK, null)
                                intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*"
                                )
                                intent.action = Intent.ACTION_GET_CONTENT
                                startActivityForResult(intent, ALBUM)
                                // 从相册选择
                            }

                        }
                    }

                }).show()
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled shot or pick adds nothing. A camera
     * result uses the stored Uri, and an album result uses the Uri returned in data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.let { activity ->
            when (resultCode) {
                Activity.RESULT_OK -> {
                    when (requestCode) {
                        SHOT -> {
                            uri?.let {
                                imageCallback?.let { callback ->
                                    callback.addImage(it)
                                    // 插入图库
                                    val media =
                                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            it)
                                    // The media-scan broadcast asks the system to index the new
                                    // photo so that it appears in the gallery.
                                    activity.sendBroadcast(media)
                                }
                            }
                        }
                        ALBUM -> {
                            // If the returned intent or its Uri is null, no image is added.
                            data?.data?.let {
                                imageCallback?.addImage(it)
                            }
                        }
                    }
                }
            }
        }
    }
}
