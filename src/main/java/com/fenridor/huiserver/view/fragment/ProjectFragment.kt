/*
 * Shows one repair project, read once from the activity-scoped ProjectViewModel, filling the
 * detail layout field by field. The category, status text, estimate and problem description are
 * always set. The number, the real price, the repair section and the rating each depend on how
 * project.status compares with the RepairProjectStatus constants. Image lists go into three-column
 * grids backed by ImageCardAdapter. The LiveData is read, not observed, so later changes to the
 * project appear only when the view is created again.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.RepairProjectStatus
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.ImageCardAdapter
import com.fenridor.huiserver.view.tool.ViewTool.hideParent
import com.fenridor.huiserver.view.tool.ViewTool.showParent
import com.fenridor.huiserver.viewmodel.ProjectViewModel
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * 维修项目
 */
class ProjectFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching the view to the fragment container.
        return inflater.inflate(R.layout.fragment_project, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.let {
            // The provider is keyed on the activity, so this reads the ProjectViewModel shared
            // with MainActivity's other screens. A project must already be stored there or the
            // fragment throws. If the host is not a MainActivity, the whole block is skipped and
            // the layout keeps its defaults.
            val project = ViewModelProvider(it).get(ProjectViewModel::class.java).project.value
                ?: throw IllegalArgumentException("project is null")

            // 种类
            val category = view.findViewById<TextView>(R.id.category)
            category.text = project.categorySub.name

            // 标号
            val id = view.findViewById<TextView>(R.id.id)
            // Statuses are compared by order, so the number appears at CONFIRMED and at every
            // later status.
            if (project.status >= RepairProjectStatus.CONFIRMED) {
                id.text = project.id.toString()
                showParent(id)
            } else {
                hideParent(id)
            }

            // 状态描述
            val status = view.findViewById<AppCompatTextView>(R.id.status)
            status.text = RepairProjectStatus.getValue(project.status)

            // 预估金额
            val format: NumberFormat = DecimalFormat.getCurrencyInstance(Locale.CHINA)
            val estimated = view.findViewById<AppCompatTextView>(R.id.estimated)
            estimated.text = format.format(project.estimatePrice)

            // 真实金额
            val real = view.findViewById<AppCompatTextView>(R.id.real)
            if (project.status >= RepairProjectStatus.SUCCESS) {
                // A missing real price is shown as ¥0.00 instead of hiding the row.
                real.text = format.format(project.realPrice ?: BigDecimal.ZERO)
                showParent(real)
            } else {
                hideParent(real)
            }

            // 问题描述
            val problemDescription = view.findViewById<AppCompatTextView>(R.id.problem_description)
            val problem = view.findViewById<RecyclerView>(R.id.problem)
            problemDescription.text = project.problemDescription

            // 问题图片
            val problemImageList = project.problemImageList
            // Null and empty lists both take the hide branch, so the adapter is only built with at
            // least one image.
            if (problemImageList.isNullOrEmpty()) {
                hideParent(problem)
            } else {
                showParent(problem)
                // The grid has three columns laid out vertically, and fixed size lets RecyclerView
                // skip remeasuring itself when items change.
                problem.setHasFixedSize(true)
                problem.layoutManager =
                    androidx.recyclerview.widget.GridLayoutManager(it, 3, RecyclerView.VERTICAL, false)
                problem.adapter = ImageCardAdapter(problemImageList, it)

                val dividerItemDecoration =
                    androidx.recyclerview.widget.DividerItemDecoration(
                        it,
                        RecyclerView.VERTICAL
                    )
                problem.addItemDecoration(
                    dividerItemDecoration
                )
                // Nested scrolling is off, so the grid does not pass its scroll gestures to a
                // nested-scrolling parent.
                problem.isNestedScrollingEnabled = false
            }

            // 维修描述
            val repairDescription = view.findViewById<AppCompatTextView>(R.id.repair_description)
            val repair = view.findViewById<RecyclerView>(R.id.repair)

            // Repair details are filled only from SUCCESS onward, and earlier statuses hide both
            // the description and the image grid.
            if (project.status >= RepairProjectStatus.SUCCESS) {
                showParent(repairDescription)
                showParent(repair)

                repairDescription.text = project.repairDescription

                // 维修图片
                val imageList = project.repairImageList

                // repair was already shown above, so an empty image list hides it again here while
                // the description stays visible.
                if (imageList.isNullOrEmpty()) {
                    hideParent(repair)
                } else {
                    showParent(repair)
                    repair.setHasFixedSize(true)
                    repair.layoutManager =
                        androidx.recyclerview.widget.GridLayoutManager(
                            it,
                            3,
                            RecyclerView.VERTICAL,
                            false
                        )
                    repair.adapter = ImageCardAdapter(imageList, it)

                    val dividerItemDecoration =
                        androidx.recyclerview.widget.DividerItemDecoration(
                            it,
                            RecyclerView.VERTICAL
                        )
                    repair.addItemDecoration(
                        dividerItemDecoration
                    )
                    repair.isNestedScrollingEnabled = false
                }

            } else {
                hideParent(repairDescription)
                hideParent(repair)
            }

            // 评价星级
            val appraise = view.findViewById<AppCompatTextView>(R.id.appraise)
            val appraiseDescription =
                view.findViewById<AppCompatTextView>(R.id.appraise_description)
            // Unlike the checks above, this is an exact match: the rating shows only while status
            // equals APPRAISE.
            if (project.status == RepairProjectStatus.APPRAISE) {
                showParent(appraise)
                showParent(appraiseDescription)

                // The rating is cut to a whole number before the one-decimal pattern is applied,
                // so a value like 4.7 prints as 4.0.
                appraise.text = DecimalFormat("0.0").format(project.appraise?.toLong())
                appraiseDescription.text = project.appraiseDetail
            } else {
                hideParent(appraise)
                hideParent(appraiseDescription)
            }
        }

    }

}
