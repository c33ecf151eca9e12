/*
 * Lists repair projects as simple cards showing category, date, id and status, and opens a
 * project's detail screen when its card is tapped. The list arrives through the constructor or
 * `setDataSet`, and `onBindViewHolder` fills each recycled card from it. A tap hands the chosen
 * project to the activity-scoped `ProjectViewModel`, then navigates through the activity's
 * navigation host, so the target screen reads the project from that shared view model.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.RepairProjectStatus
import com.fenridor.huiserver.common.entity.RepairProjectWithDate
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.viewmodel.ProjectViewModel

import java.text.DateFormat
import java.util.Locale

class ProjectSimpleAdapter(
    private val activity: MainActivity,
    private var projectAndTime: List<RepairProjectWithDate> = emptyList()
) : RecyclerView.Adapter<ProjectSimpleAdapter.ProjectSimpleHolder>() {
    class ProjectSimpleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val category: AppCompatTextView = itemView.findViewById(R.id.category)
        val repairTime: AppCompatTextView = itemView.findViewById(R.id.repair_time)
        val id: AppCompatTextView = itemView.findViewById(R.id.project_id)
        val status: AppCompatTextView = itemView.findViewById(R.id.status)
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row, so later edits
     * to that list show only after another call.
     */
    fun setDataSet(projectAndTime: List<RepairProjectWithDate>) {
        this.projectAndTime = projectAndTime
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProjectSimpleHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.card_simple_project, parent, false)
        return ProjectSimpleHolder(view)
    }

    override fun getItemCount(): Int {
        return projectAndTime.size
    }

    override fun onBindViewHolder(
        holder: ProjectSimpleHolder,
        position: Int
    ) {
        val project = projectAndTime[position]
        holder.category.text = project.categorySub.name
        // Built on each bind, and gives a long, Chinese-locale date for the card.
        val formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA)
        holder.repairTime.text = formatter.format(project.date)
        holder.id.text = project.id.toString()
        holder.status.text = RepairProjectStatus.getValue(project.status)
        // Set again on every bind, so a recycled card always opens the project it now shows.
        holder.itemView.setOnClickListener {
            // Scoping the provider to the activity makes every screen that asks this activity for
            // `ProjectViewModel` get the same instance.
            val model = ViewModelProvider(activity).get(
                ProjectViewModel::class.java
            )
            // `postValue` applies the value on a later main-thread pass, so the opened screen
            // should observe `project` rather than read it once at creation.
            model.project.postValue(project)
            activity.findNavController(R.id.main_nav_host)
                .navigate(R.id.project_action)
        }
    }
}
