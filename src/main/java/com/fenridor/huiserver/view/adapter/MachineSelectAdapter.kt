/*
 * Shows machines as selectable cards and returns the tapped one to a caller-supplied RxJava
 * SingleObserver. The caller owns the observer and receives the choice through it. After emitting,
 * the adapter pops the navigation back stack, so control returns to the screen that opened the
 * picker. setMachines swaps the whole list and redraws every row.
 */
package com.fenridor.huiserver.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.Machine
import io.reactivex.Single
import io.reactivex.SingleObserver

class MachineSelectAdapter(
    private val activity: Activity,
    private var machines: List<Machine>,
    private val observer: SingleObserver<Machine>
) : RecyclerView.Adapter<MachineSelectAdapter.MachineSelectHolder>(){
    class MachineSelectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val id: TextView = itemView.findViewById(R.id.id)
        val name: TextView = itemView.findViewById(R.id.name)
        val type: TextView = itemView.findViewById(R.id.type)
        val brand: TextView = itemView.findViewById(R.id.brand)
    }

    fun setMachines(machines: List<Machine>) {
        this.machines = machines
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineSelectHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_machine, parent, false)
        return MachineSelectHolder(view)
    }

    override fun getItemCount(): Int {
        // The list here is non-null, so its size is read directly.
        return machines.size
    }

    override fun onBindViewHolder(holder: MachineSelectHolder, position: Int) {
        machines[position].let { machine ->
            holder.id.text = machine.machineCode
            holder.name.text = machine.name
            holder.type.text = machine.type
            holder.brand.text = machine.brand
            holder.itemView.setOnClickListener {
                // Single.just emits synchronously: the observer gets onSubscribe and then
                // onSuccess with this machine before the back stack is popped.
                Single.just(machine).subscribe(observer)
                activity.findNavController(R.id.main_nav_host).popBackStack()
            }
        }
    }
}
