/*
 * Binds a read-only list of repair projects into completed-project cards and shows or hides parts
 * of each card by comparing the project's status against RepairProjectStatus thresholds. At
 * CONFIRMED or above the id shows. At SUCCESS or above the real price and the repair description
 * and photos show, and only at APPRAISE the rating shows. Problem and repair photos go into nested
 * three-column grids, each backed by a new ImageCardAdapter on every bind. Tapping the machine
 * block posts that machine to the activity-scoped MachineViewModel before navigating to the
 * machine log, so the destination reads it from the shared view model.
 */
package com.fenridor.huiserver.view.adapter

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.RepairProjectStatus
import com.fenridor.huiserver.common.entity.RepairProject
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.MachineViewModel
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * The activity serves as inflater context, ViewModelProvider owner and navigation host; the item
 * count is the size of projects.
 */
class ProjectAdapter(private val activity: MainActivity, private val projects: List<RepairProject>) : RecyclerView.Adapter<ProjectHolder>(), Parcelable {
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ProjectHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_project_complete, viewGroup, false)
        return ProjectHolder(view)
    }

    override fun onBindViewHolder(holder: ProjectHolder, position: Int) {
        val project = projects[position]
        holder.category.text = project.categorySub.name
        // The checks rely on the numeric order of the RepairProjectStatus constants, and every
        // branch sets both shown and hidden states because a recycled holder otherwise keeps the
        // previous project's visibility.
        if (project.status >= RepairProjectStatus.CONFIRMED) {
            holder.id.text = project.id.toString()
            ViewTool.showParent(holder.id)
        } else {
            ViewTool.hideParent(holder.id)
        }
        val machine = project.machine
        if (machine == null) {
            holder.machine.visibility = View.GONE
        } else {
            holder.machine.visibility = View.VISIBLE
            holder.machineId.text = machine.machineCode
            holder.name.text = machine.name
            holder.type.text = machine.type
            holder.brand.text = machine.brand
            holder.machine.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // Scoping the provider to the activity yields the same MachineViewModel
                    // instance the machine log screen gets, and postValue delivers the machine on
                    // the main thread after this click returns.
                    ViewModelProvider(activity)
                            .get(MachineViewModel::class.java).machine.postValue(machine)
                    activity.findNavController(R.id.main_nav_host).navigate(R.id.machine_log_action)
                }
            })
        }
        holder.status.text = RepairProjectStatus.getValue(project.status)
        // Formats amounts as Chinese currency with two decimal places, so an estimate of 12.5
        // shows as a yuan sign followed by 12.50.
        val format:NumberFormat = DecimalFormat.getCurrencyInstance(Locale.CHINA)
        holder.estimated.text = format.format(project.estimatePrice)
        if (project.status>=RepairProjectStatus.SUCCESS){
            // A null real price shows as a zero amount rather than blank text.
            holder.real.text = format.format(project.realPrice?: BigDecimal.ZERO)
            ViewTool.showParent(holder.real)
        }else{
            ViewTool.hideParent(holder.real)
        }
        holder.problemDescription.text = project.problemDescription
        val problemImageList = project.problemImageList
        if (!problemImageList.isNullOrEmpty()){
            ViewTool.showParent(holder.problem)
            holder.problem.setHasFixedSize(true)
            holder.problem.layoutManager = GridLayoutManager(activity,3,RecyclerView.VERTICAL,false)
            val adapter = ImageCardAdapter(problemImageList,activity)
            holder.problem.adapter = adapter
            // The count check stops a recycled RecyclerView from gaining one more divider on each
            // bind.
            if (holder.problem.itemDecorationCount == 0) holder.problem.addItemDecoration(DividerItemDecoration(activity,RecyclerView.VERTICAL))
            holder.problem.isNestedScrollingEnabled = false
        }else{
            ViewTool.hideParent(holder.problem)
        }
        // An empty repair image list hides only the photo grid; the repair description stays
        // visible.
        if (project.status>= RepairProjectStatus.SUCCESS){
            ViewTool.showParent(holder.repairDescription)
            ViewTool.showParent(holder.repair)
            holder.repairDescription.text = project.repairDescription
            val images = project.repairImageList
            if (images.isEmpty()){
                ViewTool.hideParent(holder.repair)
            }else{
                ViewTool.showParent(holder.repair)
                holder.repair.setHasFixedSize(true)
                holder.repair.layoutManager = GridLayoutManager(activity,3,RecyclerView.VERTICAL,false)
                val adapter = ImageCardAdapter(images,activity)
                holder.repair.adapter = adapter
                if (holder.repair.itemDecorationCount == 0) holder.repair.addItemDecoration(DividerItemDecoration(activity,RecyclerView.VERTICAL))
                holder.repair.isNestedScrollingEnabled = false
            }
        }else{
            ViewTool.hideParent(holder.repairDescription)
            ViewTool.hideParent(holder.repair)
        }
        if (project.status == RepairProjectStatus.APPRAISE){
            ViewTool.showParent(holder.appraise)
            ViewTool.showParent(holder.appraiseDescription)
            // The score is turned into a Long and shown with one decimal place, so 4 becomes
            // "4.0".
            val format = DecimalFormat("0.0")
            holder.appraise.text = format.format(project.appraise?.toLong())
            holder.appraiseDescription.text = project.appraiseDetail
        }else{
            ViewTool.hideParent(holder.appraise)
            ViewTool.hideParent(holder.appraiseDescription)
        }
    }

    override fun getItemCount(): Int {
        return projects.size
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {

    }
}
