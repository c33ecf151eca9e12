/*
 * Caches the widgets of one project card when the holder is built, so binding code can write text
 * and attach lists without repeated lookups. All lookups run once at construction against the
 * inflated item view, and a layout lacking any of these ids makes construction throw, because
 * every property has a non-null type.
 */
package com.fenridor.huiserver.view.adapter

import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R

class ProjectHolder(view: View) : RecyclerView.ViewHolder(view) {
    var problemDescription: AppCompatTextView = itemView.findViewById(R.id.problem_description)
    var id: AppCompatTextView = itemView.findViewById(R.id.id)
    var category: AppCompatTextView = itemView.findViewById(R.id.category)
    var repairDescription: AppCompatTextView = itemView.findViewById(R.id.repair_description)
    var appraiseDescription: AppCompatTextView = itemView.findViewById(R.id.appraise_description)
    var status: AppCompatTextView = itemView.findViewById(R.id.status)
    val type: TextView = itemView.findViewById(R.id.type)
    val brand: TextView = itemView.findViewById(R.id.brand)
    var estimated: AppCompatTextView = itemView.findViewById(R.id.estimated)
    var appraise: AppCompatTextView = itemView.findViewById(R.id.appraise)
    var real: AppCompatTextView = itemView.findViewById(R.id.real)
    /**
     * `problem` and `repair` are nested lists, and each shows nothing until it is given its own
     * adapter and layout manager.
     */
    var problem: RecyclerView = itemView.findViewById(R.id.problem)
    var repair: RecyclerView = itemView.findViewById(R.id.repair)
    /**
     * `machine` is a table, and `machineId` and `name` are looked up from the same item view.
     */
    val machine: TableLayout = itemView.findViewById(R.id.machine)
    val machineId: TextView = itemView.findViewById(R.id.machine_id)
    val name: TextView = itemView.findViewById(R.id.name)
}
