/*
 * Shows the repair machine list and loads it from the server. The RecyclerView adapter is fed only
 * through the activity-scoped MachineListViewModel.machineList LiveData: the server reply is
 * posted into that LiveData, and the observer passes it to the adapter. The add button clears the
 * shared MachineViewModel.machine, then navigates. The request is sent last, after the observer is
 * registered.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.MachineListAdapter
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.MachineListViewModel
import com.fenridor.huiserver.viewmodel.MachineViewModel

/**
 * 维修设备列表
 */
class MachineListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_machine_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the host is not a MainActivity, the view stays empty and no request is made.
        val activity = activity as? MainActivity ?: return
        // 初始化维修设备列表
        val recyclerView = view.findViewById<RecyclerView>(R.id.machine_list)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val listAdapter = MachineListAdapter(activity)
        recyclerView.adapter = listAdapter

        // 和ViewModel关联
        val viewModel = ViewModelProvider(activity)[MachineListViewModel::class.java]
        // Scoped to the activity, not the fragment, so the list outlives this view and
        // MachineSelectFragment reads the same LiveData.
        val liveData = viewModel.machineList
        // Bound to viewLifecycleOwner, so the observer is removed when this view is destroyed and
        // is not added twice when the view is recreated.
        liveData.observe(viewLifecycleOwner, object : Observer<List<Machine>> {
            override fun onChanged(list: List<Machine>) {
                listAdapter.updateMachine(list)
            }
        })

        // 新增设备
        view.findViewById<AppCompatButton>(R.id.add_machine).setOnClickListener {
            // Sets the shared machine to null before navigating, so the add flow does not start
            // from a machine chosen earlier. postValue applies the value on a later main-thread
            // pass, not at once.
            ViewModelProvider(activity)[MachineViewModel::class.java].machine.postValue(null)
            findNavController().navigate(R.id.machine_action)
        }

        // 获取数据
        val server = activity.server ?: return
        val handler = MainHandler(activity, callback@{ message ->
            val resultBody = message.obj as? ResultBody<*> ?: return@callback false
            // Only the success code is handled. Any other code, such as a failure, leaves the
            // current list unchanged.
            when (resultBody.code) {
                "GET_MACHINE_LIST_SUCCESS" -> {
                    resultBody.body.let {
                        val temps = it as? List<*>
                        // Elements that are not Machine are dropped. For example, a body of three
                        // items with one non-Machine item yields two machines.
                        val machines = temps?.filterIsInstance<Machine>()
                        liveData.postValue(machines)
                    }
                }
            }
            return@callback false
        })
        server.getMachineList(handler)
    }

}
