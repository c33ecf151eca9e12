/*
 * Lets the user pick a machine from the list that MachineListFragment loaded into the shared
 * MachineListViewModel. The adapter starts from the current list snapshot and is refreshed by an
 * observer. It receives the observer object stored in MachineSelectViewModel. Nothing is fetched
 * here.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.MachineSelectAdapter
import com.fenridor.huiserver.viewmodel.MachineListViewModel
import com.fenridor.huiserver.viewmodel.MachineSelectViewModel

/**
 * 选择维修设备
 */
class MachineSelectFragment : Fragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_machine_select, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        val machineListViewModel = ViewModelProvider(activity as MainActivity)[MachineListViewModel::class.java]
        val liveData = machineListViewModel.machineList
        // Snapshot of the list at view creation. It is empty if the list has not been loaded yet.
        val machines = liveData.value ?: emptyList()
        // The caller must store this value before navigating here. If it is missing, view creation
        // fails with IllegalArgumentException.
        val observer = ViewModelProvider(activity)[MachineSelectViewModel::class.java].observer.value
                ?: throw IllegalArgumentException()
        val adapter = MachineSelectAdapter(activity, machines, observer)

        liveData.observe(viewLifecycleOwner, object : Observer<List<Machine>?> {
            override fun onChanged(list: List<Machine>?) {
                // A null list is ignored, so the rows shown before are kept.
                if (list != null) {
                    adapter.setMachines(list)
                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

    }

}
