/*
 * Drives the home screen: it hides the four section headers, starts or waits for login, wires the
 * buttons to server requests or navigation, and binds four lists and a count label to
 * activity-scoped view models. Server replies come back as Messages through MainHandler callbacks,
 * which post parsed results into HomeViewModel and the other view models. Observers on that
 * LiveData then refresh the adapters and show each header only while its list is non-empty.
 * viewModel must be assigned before any reply is handled, because every callback writes into it.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.entity.RepairRequest
import com.fenridor.huiserver.common.entity.ServicemanBase
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.controller.internet.Data
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.RequestAdapter
import com.fenridor.huiserver.view.adapter.ServicemanCardAdapter
import com.fenridor.huiserver.view.adapter.UncheckAdapter
import com.fenridor.huiserver.view.adapter.UnconfirmedAdapter
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.view.loader.GlideImageLoader
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.AddressListViewModel
import com.fenridor.huiserver.viewmodel.HomeViewModel
import com.fenridor.huiserver.viewmodel.MachineListViewModel
import com.fenridor.huiserver.viewmodel.OrderListViewModel
import com.youth.banner.Banner
import kotlin.system.exitProcess

class MainFragment : Fragment() {
    /**
     * Scoped to the activity, so the cached lists outlive this fragment's view and seed the
     * adapters when the screen is rebuilt.
     */
    private lateinit var viewModel: HomeViewModel

    companion object {
        /**
         * Used as the log tag by the callbacks.
         */
        val TAG: String = MainFragment::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let { activity ->

            val servicePacesetterHint = view.findViewById<TextView>(R.id.service_pacesetter)
            val oneKeyHint = view.findViewById<TextView>(R.id.one_key_hint)
            val unconfirmedHint = view.findViewById<TextView>(R.id.unconfirmed_hint)
            val uncheckedHint = view.findViewById<TextView>(R.id.unchecked_hint)

            // Each header stays hidden until its observer receives a non-empty list.
            ViewTool.hideView(servicePacesetterHint)
            ViewTool.hideView(oneKeyHint)
            ViewTool.hideView(unconfirmedHint)
            ViewTool.hideView(uncheckedHint)

            // checkLogin returns false on every path, so the setup below always runs; when login
            // is still pending, the fetches happen later from its handler.
            if (checkLogin(activity)) {
                return
            }
            viewModel = ViewModelProvider(activity).get(HomeViewModel::class.java)
            val images = Data().getBannerImages()
            view.findViewById<LinearLayout>(R.id.one_key_button).setOnClickListener {
                try {
                    // If the server connection is null, the click does nothing; the reply goes to
                    // OneKeyCallback.
                    activity.server?.oneKeyRepair(MainHandler(activity, OneKeyCallback()))
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            view.findViewById<LinearLayout>(R.id.customer_repair_button).setOnClickListener {
                try {
                    // Both requests are sent on the same click; AddressCallback navigates to the
                    // order form only when at least one address comes back.
                    activity.server?.getAddressList(MainHandler(activity, AddressCallback()))

                    activity.server?.getMachineList(MainHandler(activity) {
                        val body = it.obj as ResultBody<*>
                        when (body.code) {
                            "GET_MACHINE_LIST_SUCCESS" -> {
                                // Elements that are not Machine are dropped before the list is
                                // posted for the order form to read.
                                ViewModelProvider(activity).get(MachineListViewModel::class.java).machineList.postValue((body.body as List<*>).filterIsInstance<Machine>())
                            }
                        }
                        // Returning false reports the message as not consumed by this callback.
                        false
                    })
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            view.findViewById<LinearLayout>(R.id.progressing_button).setOnClickListener {
                val scroll = view.findViewById<ScrollView>(R.id.scroll)
                // Scrolls the outer ScrollView so the unchecked section's header reaches the top.
                scroll.smoothScrollTo(0, uncheckedHint.top)
            }
            view.findViewById<LinearLayout>(R.id.unconfirmed_button).setOnClickListener {
                val scroll = view.findViewById<ScrollView>(R.id.scroll)
                scroll.smoothScrollTo(0, unconfirmedHint.top)
            }
            val orderListViewModel = ViewModelProvider(activity).get(OrderListViewModel::class.java)
            view.findViewById<LinearLayout>(R.id.unreceived_button).setOnClickListener {
                // The order list screen reads tabPosition, so it must be set before navigating; 1
                // to 3 pick a status tab and 0 shows all.
                orderListViewModel.tabPosition = 1
                findNavController().navigate(R.id.order_list_dest)
            }
            view.findViewById<LinearLayout>(R.id.unrepair_button).setOnClickListener {
                orderListViewModel.tabPosition = 2
                findNavController().navigate(R.id.order_list_dest)
            }
            view.findViewById<LinearLayout>(R.id.unappraised_button).setOnClickListener {
                orderListViewModel.tabPosition = 3
                findNavController().navigate(R.id.order_list_dest)
            }
            view.findViewById<LinearLayout>(R.id.all_button).setOnClickListener {
                orderListViewModel.tabPosition = 0
                findNavController().navigate(R.id.order_list_dest)
            }

            // unconfirmed
            val unconfirmedAdapter = UnconfirmedAdapter(viewModel.unconfirmed.value
                    ?: emptyList(), activity)
            // The adapter is seeded with the cached value, so a rebuilt screen shows the last list
            // before any reply arrives.
            view.findViewById<RecyclerView>(R.id.unconfirmed).apply {
                layoutManager = LinearLayoutManager(activity)
                // Nested scrolling is off so the enclosing ScrollView alone handles scrolling.
                isNestedScrollingEnabled = false
                adapter = unconfirmedAdapter
            }
            // A null value is skipped; an empty list hides the header but still clears the
            // adapter.
            viewModel.unconfirmed.observe(viewLifecycleOwner, { list ->
                list?.let {
                    if (list.isEmpty()) {
                        ViewTool.hideView(unconfirmedHint)
                    } else {
                        ViewTool.showView(unconfirmedHint)
                    }
                    unconfirmedAdapter.setList(list)
                }
            })

            // request
            val requestAdapter = RequestAdapter(activity, viewModel.request.value
                    ?: emptyList())
            view.findViewById<RecyclerView>(R.id.request).apply {
                layoutManager = LinearLayoutManager(activity)
                isNestedScrollingEnabled = false
                adapter = requestAdapter
            }
            viewModel.request.observe(viewLifecycleOwner, { list ->
                list?.let {
                    if (list.isEmpty()) {
                        ViewTool.hideView(oneKeyHint)
                    } else {
                        ViewTool.showView(oneKeyHint)
                    }
                    // The request adapter is refreshed through update, while the other two
                    // adapters use their own setters.
                    requestAdapter.update(list)
                }
            })

            // unchecked
            val uncheckedAdapter = UncheckAdapter(viewModel.unchecked.value
                    ?: emptyList(), activity)
            view.findViewById<RecyclerView>(R.id.unchecked).apply {
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(activity)
                adapter = uncheckedAdapter
            }
            viewModel.unchecked.observe(viewLifecycleOwner, { list ->
                list?.let {
                    if (list.isEmpty()) {
                        ViewTool.hideView(uncheckedHint)
                    } else {
                        ViewTool.showView(uncheckedHint)
                    }
                    uncheckedAdapter.updateUnchecked(list)
                }
            })

            viewModel.servicemanCount.observe(viewLifecycleOwner, { map ->
                if (map != null) {
                    // Keys 3, 2 and 1 hold the social, full-time and online counts, and a missing
                    // key counts as 0; for example {1: 4, 2: 6} gives social 0 and a total of 10.
                    val socialServicemanCount = map[3] ?: 0
                    val fullTimeServicemanCount = map[2] ?: 0
                    val onlineServicemanCount = map[1] ?: 0
                    val totalCount = socialServicemanCount + fullTimeServicemanCount + onlineServicemanCount

                    // 更新 TextView
                    val servicemanCountTV = view.findViewById<TextView>(R.id.serviceman_count)

                    // The format string takes the total first, then the three counts in that
                    // order.
                    servicemanCountTV.text = activity.getString(
                            R.string.serviceman_count,
                            totalCount,
                            socialServicemanCount,
                            fullTimeServicemanCount,
                            onlineServicemanCount
                    )
                }
            })

            val servicemanAdapter = ServicemanCardAdapter(activity)
            view.findViewById<RecyclerView>(R.id.serviceman_recycler_view).apply {
                // The serviceman cards scroll horizontally, unlike the other three lists.
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                adapter = servicemanAdapter
            }
            viewModel.bases.observe(viewLifecycleOwner, { list ->
                list?.let {
                    if (list.isEmpty()) {
                        ViewTool.hideView(servicePacesetterHint)
                    } else {
                        ViewTool.showView(servicePacesetterHint)
                    }
                    Log.i("Base", list.toString())
                    servicemanAdapter.setServicemen(list)
                }
            })
            // Runs whether or not login is done; if auto-login is pending, the handler in
            // checkLogin calls it again once it succeeds.
            getServicemen(activity)

            view.findViewById<Banner>(R.id.scroll_banner).apply {
                val params = layoutParams
                val screenWidth = context.resources.displayMetrics.widthPixels
                // Integer arithmetic keeps a 5:8 height-to-width ratio: a 1080-pixel-wide screen
                // gives 500 * 1080 / 800 = 675.
                val bannerHeight = 500 * screenWidth / 800
                params.width = screenWidth
                params.height = bannerHeight
                // The params are assigned back so the resized dimensions take effect.
                layoutParams = params
                // The loader and images are set before start(), which builds the banner pages from
                // them.
                setImageLoader(GlideImageLoader())
                setImages(images)
                start()
            }
        }

    }

    /**
     * When already logged in, fetches the three home lists at once; otherwise it builds a handler
     * that runs the auto-login callback and fetches the lists and serviceman figures only if login
     * then succeeded. If the server connection is not there yet, the handler is stored on the
     * activity as loginHandler instead of being sent.
     */
    private fun checkLogin(activity: MainActivity): Boolean {
        if (activity.login) {
            getList()
        } else {
            // Once auto-login succeeds, the home lists and serviceman figures are fetched as after a
            // manual login.
            val handler = MainHandler(activity) { msg ->
                MainHandler.AutoLoginCallback(activity).handleMessage(msg).also {
                    // Through also, the auto-login callback's own result stays the handler's
                    // result.
                    if (activity.login) {
                        getList()
                        getServicemen(activity)
                    }
                }
            }
            // The server connection decides whether auto-login can be requested now or the handler
            // must be kept for later.
            if (activity.server != null) {
                activity.server?.autoLogin(handler)
            } else {
                activity.loginHandler = handler
            }
        }
        return false
    }


    /**
     * Sends two independent requests: one for the showcase servicemen, one for the counts by kind.
     * Each reply is posted into HomeViewModel, whose observers update the cards and the count
     * label.
     */
    private fun getServicemen(activity: MainActivity) {
        val callback = Handler.Callback { message ->
            val body = message?.obj as? ResultBody<*>
            val code = body?.code
            // A null message, obj or code is logged as "null" and nothing is posted.
            Log.i("Code", code ?: "null")
            when (code) {
                "SERVICEMAN_SHOW_SUCCESS" -> {
                    viewModel.bases.postValue((body?.body as List<*>).filterIsInstance<ServicemanBase>())
                }
                "SERVICEMAN_NOT_ENOUGH" -> {
                    // An empty list hides the pacesetter header and clears the cards.
                    viewModel.bases.postValue(emptyList())
                }
            }
            false
        }
        val handler = MainHandler(activity, callback)
        activity.server?.getServicemanShowList(handler)
        activity.server?.getServicemanCount(MainHandler(activity) { msg: Message ->
            val body = msg.obj as? ResultBody<*>
            when (body?.code) {
                "GET_SERVICEMAN_COUNT_SUCCESS" -> {
                    // The reply body is treated as a map from kind number to count without
                    // checking element types.
                    viewModel.servicemanCount.postValue(body?.body as Map<Int, Int>)
                }
            }
            false
        })
    }

    /**
     * All three requests reply through HomeCallback, which routes each reply by arg1 into the
     * matching LiveData.
     */
    private fun getList() {
        getUnconfirmedOrder()
        getRequestList()
        getUnchecked()
    }

    private fun getUnconfirmedOrder() {
        // If the fragment has no activity, the cast yields null and exitProcess(1) ends the whole
        // process.
        val activity = (activity as MainActivity?) ?: exitProcess(1)
        activity.server?.getUnconfirmedOrderList(MainHandler(activity, HomeCallback()))
    }

    private fun getRequestList() {
        val activity = (activity as MainActivity?) ?: exitProcess(1)
        try {
            activity.server?.getRequestList(MainHandler(activity, HomeCallback()))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    private fun getUnchecked() {
        val activity = (activity as MainActivity?) ?: exitProcess(1)
        try {
            activity.server?.getUncheckedList(MainHandler(activity, HomeCallback()))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * On arg1 ONE_KEY_SUCCESS the returned requests replace the request list and a confirmation
     * toast is shown; other replies, such as REQUEST_EXIST for a request already sent, go to
     * HomeCallback.
     */
    private inner class OneKeyCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            Log.i(TAG, "unconfirmed")
            if (message.arg1 == Command.ONE_KEY_SUCCESS) {
                val list = (message.obj as List<*>).filterIsInstance<RepairRequest>()
                viewModel.request.postValue(list)
                Toast.makeText(activity, "维修请求已经发送，请等待客服人员的电话", Toast.LENGTH_SHORT).show()
            }
            // Every reply is also passed on, so HomeCallback can show the REQUEST_EXIST toast; its
            // result, which is false, is returned.
            return HomeCallback().handleMessage(message)
        }

    }

    private inner class HomeCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            Log.i(TAG, "unconfirmed")
            // Codes other than the four below are ignored; each list branch keeps only elements of
            // the expected type.
            when (message.arg1) {
                Command.UNCHECKED_GET -> {
                    val list = (message.obj as List<*>).filterIsInstance<RepairOrder>()
                    viewModel.unchecked.postValue(list)
                }
                Command.ORDER_GET_SUCCESS -> {
                    val list = (message.obj as List<*>).filterIsInstance<RepairOrder>()
                    viewModel.unconfirmed.postValue(list)
                }
                Command.REQUEST_GET -> {
                    val list = (message.obj as List<*>).filterIsInstance<RepairRequest>()
                    viewModel.request.postValue(list)
                }
                Command.REQUEST_EXIST -> {
                    // With the fragment detached there is no context for the toast, so the reply
                    // is dropped.
                    val activity = activity ?: return false
                    Toast.makeText(activity, "您已经提交了报修请求，请耐心等待", Toast.LENGTH_LONG).show()
                }
            }
            return false
        }
    }

    /**
     * Only ADDRESS_FIND replies are acted on. An empty address list shows a prompt and stays on
     * this screen. Otherwise the list is posted into the activity-scoped AddressListViewModel
     * before navigating, so the order form can read it.
     */
    inner class AddressCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            val activity = activity ?: return false
            if (message.arg1 == Command.ADDRESS_FIND) {
                val list = (message.obj as List<*>).filterIsInstance<Address>()
                if (list.isEmpty()) {
                    Toast.makeText(activity, "请先添加地址", Toast.LENGTH_SHORT).show()
                } else {
                    val viewModel = ViewModelProvider(activity).get(AddressListViewModel::class.java)
                    viewModel.addressList.postValue(list)
                    // Navigation follows the post, so the address list is already queued when the
                    // destination starts observing.
                    findNavController().navigate(R.id.add_order)
                }
            }
            return false
        }

    }


}
