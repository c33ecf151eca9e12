/*
 * Shows the details and repair log of the machine held in the activity-scoped MachineViewModel.
 * The fields are copied into text views once, when the view is created. The log is then requested
 * by the machine's id, and the reply is written straight into the adapter. The reply does not go
 * through LiveData, so each new view repeats the request.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.RepairProjectWithDate
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.ProjectSimpleAdapter
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.MachineViewModel

import java.text.DateFormat
import java.util.Locale

/**
 * 维修设备日志信息
 */
class MachineLogFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_machine_log, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as? MainActivity ?: return
        val viewModel = ViewModelProvider(activity)[MachineViewModel::class.java]
        // The machine must be set before navigating here. If it is null, view creation fails with
        // IllegalArgumentException.
        val machine = viewModel.machine.value ?: throw IllegalArgumentException("machine is null")

        val id = view.findViewById<TextView>(R.id.id)
        id.text = machine.machineCode

        val name = view.findViewById<TextView>(R.id.name)
        name.text = machine.name

        val deviceType = view.findViewById<TextView>(R.id.type)
        deviceType.text = machine.type

        val brand = view.findViewById<TextView>(R.id.brand)
        brand.text = machine.brand

        val barCode = view.findViewById<TextView>(R.id.bar_code)
        barCode.text = machine.barCode

        val productionPlace = view.findViewById<TextView>(R.id.production_place)
        productionPlace.text = machine.productionPlace

        val purchaseDate = machine.purchaseDate
        // If there is no purchase date, the text view keeps its text from the layout.
        if (purchaseDate != null) {
            // Uses the long date style of the Chinese locale, whatever the device's language
            // setting is.
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA)
            view.findViewById<TextView>(R.id.purchase_date).text = dateFormat.format(purchaseDate)
        }

        val operator = view.findViewById<TextView>(R.id.operator)
        operator.text = machine.operator

        val affiliatedUnit = view.findViewById<TextView>(R.id.affiliated_unit)
        affiliatedUnit.text = machine.affiliatedUnit

        val usingUnit = view.findViewById<TextView>(R.id.using_unit)
        usingUnit.text = machine.usingUnit

        val remarks = view.findViewById<TextView>(R.id.remarks)
        remarks.text = machine.remarks

        // 初始化维修表
        val recyclerView = view.findViewById<RecyclerView>(R.id.machine_log)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val adapter = ProjectSimpleAdapter(activity)
        recyclerView.adapter = adapter

        // 获取数据
        val server = activity.server ?: return
        val handler = MainHandler(activity, callback@{ message ->
            val resultBody = message.obj as ResultBody<*>
            // Only the success code fills the table. Other codes leave it empty.
            when (resultBody.code) {
                "GET_MACHINE_LOG_SUCCESS" -> {
                    val temps = resultBody.body as List<*>
                    // Keeps only RepairProjectWithDate elements and drops anything else in the
                    // body.
                    val projects = temps.filterIsInstance<RepairProjectWithDate>()
                    adapter.setDataSet(projects)
                }
            }
            return@callback false
        })
        // The log is fetched by the machine's id, not by its machineCode.
        server.getMachineLog(machine.id, handler)
    }

}
