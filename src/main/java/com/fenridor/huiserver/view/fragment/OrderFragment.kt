/*
 * Shows one repair order's details. onViewCreated reads the order id from the navigation arguments
 * and watches the shared OrderViewModel's order. onStart asks the activity's server for that
 * order, and OrderCallback posts the reply into the view model. That triggers setView, which fills
 * the fields and shows or hides each button and section by comparing the order status with
 * RepairOrderStatus constants. The buttons lead to the cancel, appraise, add-project and help
 * destinations.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.constant.RepairOrderStatus
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.ProjectAdapter
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.OrderViewModel
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import org.ow2.util.base64.Base64

class OrderFragment : Fragment() {

    /**
     * Scoped to the host activity, not this fragment, so other fragments under the same activity
     * get the same OrderViewModel instance.
     */
    private lateinit var viewModel: OrderViewModel

    /**
     * Stays 0 until onViewCreated reads the arguments. onStart runs after onViewCreated, so the
     * server request always gets the parsed id.
     */
    private var orderId:Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_order, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            // If activity is null, the view model is never set up and the observer is never
            // registered. The arguments are not read either, because that block sits inside this
            // one.
            viewModel= ViewModelProvider(it).get(OrderViewModel::class.java)

            // The view is the lifecycle owner, so the observer goes with the view it sets.
            viewModel.order.observe(viewLifecycleOwner, Observer {order->
                if(order!=null){
                    // A null value is skipped, so the last rendered order stays on screen.
                    setView(order)
                }
            })

            arguments?.let {
                val safeArgs=OrderFragmentArgs.fromBundle(it)
                orderId=safeArgs.orderId
            }
        }
    }


    /**
     * The order is requested on every start, so coming back from the cancel or appraise screen
     * fetches fresh data. If the activity is gone, onStart returns at once. If server is null, the
     * safe call sends no request.
     */
    override fun onStart() {
        super.onStart()

        try {
            (activity as MainActivity? ?: return).run {
                server?.getOrder(orderId,
                    MainHandler(this, OrderCallback())
                )
            }

        }catch (e:RemoteException){
            // A RemoteException is only printed, and the screen keeps whatever order the view
            // model already held.
            e.printStackTrace()
        }
    }


    /**
     * Inner class so it can reach viewModel. It relies on onViewCreated having set viewModel
     * before any reply arrives.
     */
    private inner class OrderCallback : Handler.Callback{
        override fun handleMessage(msg: Message): Boolean {
            when(msg.arg1){
                // order detail result
                Command.ORDER_GET_SUCCESS ->{
                    // arg1 ORDER_GET_SUCCESS carries the order detail in obj; other codes are
                    // ignored.
                    val order=msg.obj as RepairOrder
                    // postValue hands the order to the observer on the main thread, whichever
                    // thread the handler runs on.
                    viewModel.order.postValue(order)
                }
            }

            // Returning false lets the Handler's own handleMessage run after this callback too.
            return false
        }

    }

    /**
     * Runs again on every new order value, so each block sets both the shown and the hidden case,
     * and click listeners are replaced rather than stacked.
     */
    private fun setView(order:RepairOrder) {

        // Exits if the fragment's view has already been destroyed by the time the value arrives.
        view?:return

        activity?.let {
            // main is used below as the Glide context and as the adapter and layout manager
            // context.
            val main=it as MainActivity

            view?.run {

                findViewById<AppCompatButton>(R.id.help).setOnClickListener {
                    findNavController().navigate(R.id.help_action)
                }

                findViewById<AppCompatTextView>(R.id.id).run {
                    text=order.id.toString()
                }
                findViewById<AppCompatTextView>(R.id.submit_date).run {
                    val format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.CHINA)
                    // With no submit date, the text view keeps whatever text it already had.
                    order.submitDate?.let {
                        text= format.format(it)
                    }
                }

                findViewById<AppCompatTextView>(R.id.text_my_name).text=order.address.name
                findViewById<AppCompatTextView>(R.id.my_phone).text=order.address.mobilePhone
                findViewById<AppCompatTextView>(R.id.my_address).text=order.address.address

                findViewById<AppCompatTextView>(R.id.estimated_price).text=NumberFormat.getCurrencyInstance(Locale.CHINA).format(order.getEstimatePrice())


                findViewById<AppCompatButton>(R.id.cancel_order).apply {

                    // Cancel is offered at any status below SUCCESSFUL. The click navigates using
                    // the fragment's orderId, not order.id.
                    if(order.status<RepairOrderStatus.SUCCESSFUL){
                        ViewTool.showView(this)
                        setOnClickListener {
                            Log.i("OrderId",orderId.toString())
                            val directions= OrderFragmentDirections.cancelOrder(orderId)
                            findNavController().navigate(directions)
                        }
                    }else{
                        ViewTool.hideView(this)
                    }
                }

                findViewById<AppCompatButton>(R.id.appraise_button).apply {
                    // Appraisal is offered only at exactly SUCCESSFUL, so an order that is already
                    // appraised or cancelled does not show it.
                    if(order.status==RepairOrderStatus.SUCCESSFUL){
                        ViewTool.showView(this)
                        setOnClickListener {
                            val directions=OrderFragmentDirections.appraiseOrder(orderId)
                            findNavController().navigate(directions)
                        }
                    }else{
                        ViewTool.hideView(this)
                    }
                }

                findViewById<AppCompatButton>(R.id.add_project).apply {
                    // Shown only when CONFIRMED <= status < SUCCESSFUL.
                    if(order.status<RepairOrderStatus.CONFIRMED||order.status>=RepairOrderStatus.SUCCESSFUL){
                        ViewTool.hideView(this)

                    }else{
                        ViewTool.showView(this)
                        setOnClickListener {
                            findNavController().navigate(R.id.add_project)
                        }
                    }
                }


                findViewById<AppCompatTextView>(R.id.real_price).run {

                    // Real price appears only when SUCCESSFUL <= status < CANCELED. It is toggled
                    // through ViewTool.hideParent/showParent rather than hideView/showView.
                    if(order.status<RepairOrderStatus.SUCCESSFUL||order.status>=RepairOrderStatus.CANCELED){
                        ViewTool.hideParent(this)
                    }else{
                        ViewTool.showParent(this)
                        text= NumberFormat.getCurrencyInstance(Locale.CHINA).format(order.getRealPrice())
                    }
                }



                //serviceman information
                findViewById<CardView>(R.id.serviceman_card).apply {
                    // These lookups are scoped to the card, since findViewById here runs on the
                    // CardView receiver of apply.
                    val name=findViewById<TextView>(R.id.serviceman_name)
                    val photo=findViewById<ImageView>(R.id.serviceman_photo)
                    val phone=findViewById<TextView>(R.id.serviceman_phone)
                    val id=findViewById<TextView>(R.id.serviceman_id)
                    val level=findViewById<TextView>(R.id.serviceman_level)

                    val serviceman=order.serviceman
                    // The card is shown only when RECEIVED <= status < CANCELED and a serviceman
                    // is attached. Otherwise it is hidden, whatever the other fields hold.
                    if(order.status>=RepairOrderStatus.CANCELED||
                        order.status<RepairOrderStatus.RECEIVED||
                        serviceman==null){
                        ViewTool.hideView(this)
                    }else{
                        ViewTool.showView(this)

                        id.text=serviceman.id.toString()
                        // A blank name or phone leaves the view's current text unchanged rather
                        // than clearing it.
                        if(serviceman.name.isNotBlank()){
                            name?.text=serviceman.name
                        }
                        serviceman.run {
                            image?.run {
                                if(isNotBlank()){
                                    // The image string is decoded from Base64 into raw bytes,
                                    // which Glide loads into the photo view. A null or blank
                                    // string skips loading.
                                    Glide.with(main).load(Base64.decode(toCharArray())).into(photo)
                                }
                            }
                        }
                        serviceman.run {
                            if(mobilePhone.isNotBlank()){
                                phone.text=mobilePhone
                            }
                        }
                        // Levels 2 and 3 map to their own labels. Any other value, for example 1,
                        // 0 or 5, gets the default label.
                        level.text=when(serviceman.level){
                            2 -> "高级"
                            3 -> "专家级"
                            else -> "初级"
                        }
                    }
                }

                findViewById<AppCompatTextView>(R.id.promise_date).run {
                    val promiseDate=order.promiseDate
                    // Needs both a promise date and PROMISED <= status < CANCELED. A null date
                    // hides the row even when the status qualifies.
                    if(promiseDate==null||order.status<RepairOrderStatus.PROMISED||order.status>=RepairOrderStatus.CANCELED){
                        ViewTool.hideParent(this)
                    }else{
                        ViewTool.showParent(this)
                        text= SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.CHINA).
                        format(promiseDate)

                    }
                }

                findViewById<AppCompatTextView>(R.id.real_date).run {
                    val realDate=order.repairDate
                    // Same rule as the real price, with a null repair date also hiding the row.
                    if(realDate==null||order.status<RepairOrderStatus.SUCCESSFUL||order.status>=RepairOrderStatus.CANCELED){
                        ViewTool.hideParent(this)
                    }else{
                        ViewTool.showParent(this)
                        text=SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.CHINA).
                        format(realDate)
                    }
                }

                val appraiseLevel=findViewById<AppCompatTextView>(R.id.appraise_level)
                val appraiseDetail=findViewById<AppCompatTextView>(R.id.appraise_detail)
                // Both rows are first shown, then each is hidden again if it has nothing to
                // display. For example, appraise 4 shows "4", while 0 counts as no rating and
                // hides the level row.
                if(order.status==RepairOrderStatus.APPRAISED){
                    ViewTool.showParent(appraiseLevel)
                    ViewTool.showParent(appraiseDetail)
                    if(order.appraise==0){
                        ViewTool.hideParent(appraiseLevel)
                    }else{
                        appraiseLevel.text=order.appraise.toString()
                        ViewTool.showParent(appraiseLevel)
                    }
                    // An empty or null detail string both hide the detail row.
                    if(order.appraiseDetail==null||order.appraiseDetail==""){
                        ViewTool.hideParent(appraiseDetail)
                    }else{
                        appraiseDetail.text=order.appraiseDetail
                        ViewTool.showParent(appraiseDetail)
                    }

                }else{
                    // Any status other than APPRAISED hides both appraisal rows.
                    ViewTool.hideParent(appraiseLevel)
                    ViewTool.hideParent(appraiseDetail)
                }

                findViewById<RecyclerView>(R.id.recycler).apply {
                    // Only CANCELED hides the project list. Every other status shows it.
                    if(order.status==RepairOrderStatus.CANCELED){
                        ViewTool.hideView(this)
                    }else{
                        ViewTool.showView(this)

                        layoutManager=LinearLayoutManager(main)
                        // A new adapter and layout manager are built on each render instead of
                        // updating the old ones.
                        val adapter=ProjectAdapter(main, order.projects)
                        // Nested scrolling is turned off, so this list does not scroll separately
                        // inside its scrolling parent.
                        isNestedScrollingEnabled=false
                        this.adapter=adapter

                    }
                }
            }
        }

    }

}
