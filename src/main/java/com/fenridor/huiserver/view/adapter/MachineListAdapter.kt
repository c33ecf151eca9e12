/*
 * Shows machines as cards and opens a machine destination when one is tapped. The list may start
 * null and is swapped wholesale through updateMachine. A tap puts the chosen machine into an
 * activity-scoped MachineViewModel before navigating, so the next screen reads it from that shared
 * view model rather than from navigation arguments.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.viewmodel.MachineViewModel

class MachineListAdapter(
    private val activity: AppCompatActivity,
    private var machines: List<Machine>? = null,
) : RecyclerView.Adapter<MachineListAdapter.MachineListHolder>(){
    class MachineListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val id: TextView = itemView.findViewById(R.id.id)
        val name: TextView = itemView.findViewById(R.id.name)
        val type: TextView = itemView.findViewById(R.id.type)
        val brand: TextView = itemView.findViewById(R.id.brand)
    }

    /**
     * Replaces the backing list; notifyDataSetChanged rebinds every visible row because no
     * per-item difference is computed.
     */
    fun updateMachine(machines: List<Machine>) {
        this.machines = machines
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineListHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_machine, parent, false)
        return MachineListHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list, the constructor default, counts as zero rows.
        return machines?.size ?: 0
    }

    override fun onBindViewHolder(holder: MachineListHolder, position: Int) {
        machines?.get(position)?.let { machine ->
            holder.id.text = machine.machineCode
            holder.name.text = machine.name
            holder.type.text = machine.type
            holder.brand.text = machine.brand
            holder.itemView.setOnClickListener {
                // The provider is scoped to the activity, so a fragment asking the same activity
                // gets this instance; postValue sets the value later on the main thread, not
                // immediately.
                ViewModelProvider(activity).get(MachineViewModel::class.java).machine.postValue(machine)
                activity.findNavController(R.id.main_nav_host).navigate(R.id.machine_action)
            }
        }
    }
}
