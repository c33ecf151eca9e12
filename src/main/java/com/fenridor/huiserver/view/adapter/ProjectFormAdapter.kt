/*
 * Holds a growing form of repair-request rows, each with category and sub-category spinners, the
 * chosen sub-category's price, a description, photos and an optional bound machine. Three lists
 * run in parallel by row index: machineList, which also gives the item count; inputs, for the
 * user's choices; and adapters, for each row's ImageCardAddAdapter. The init block asks the
 * activity's server for categories, and CategoryCallback stores them and adds the first row, so no
 * row is bound before categories can be indexed. A machine is picked on another screen through a
 * SingleObserver passed via MachineSelectViewModel, which writes the result into machineList at
 * the row's index. Callers collect the form through getMachineList and getAdapter.
 */
package com.fenridor.huiserver.view.adapter

import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.entity.RepairCategory
import com.fenridor.huiserver.common.entity.RepairCategorySub
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.callback.GetPhotoCallback
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.MachineSelectViewModel
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class ProjectFormAdapter constructor(private val activity: MainActivity, private val photoCallback: GetPhotoCallback) : RecyclerView.Adapter<ProjectFormHolder>() {
    private var subListener: SubListener? = null
    private var categoryAdapter: CategorySpinnerAdapter? = null
    private var subAdapter: SubSpinnerAdapter? = null
    /**
     * One entry per row; null means no machine is bound to that row.
     */
    private val machineList: ArrayList<Machine?> = ArrayList()
    /**
     * Filled lazily at bind time, so it can hold fewer entries than machineList until every row
     * has been bound once.
     */
    private val adapters: MutableList<ImageCardAddAdapter> = ArrayList()

    /**
     * What the user chose and typed in each row, parallel to machineList, so a row shows it again
     * when it is bound anew.
     */
    private class RowInput(var category: Int = 0, var sub: Int = 0, var description: String = "")
    private val inputs: ArrayList<RowInput> = ArrayList()

    /**
     * Empty until CategoryCallback runs; binding reads categories[input.category], which requires
     * at least one category.
     */
    private var categories: List<RepairCategory> = ArrayList()

    init {
        // If server is null no request is sent, and the form stays empty because the first row is
        // only added when categories arrive.
        activity.server?.getCategory(MainHandler(activity, CategoryCallback()))
    }

    fun getMachineList(): List<Machine?> {
        return machineList
    }

    /**
     * The position must belong to a row that has been bound at least once; otherwise it is out of
     * range.
     */
    fun getAdapter(position: Int): ImageCardAddAdapter {
        return adapters[position]
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ProjectFormHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_repair_form, viewGroup, false)
        // The text watcher is attached once per holder, not per bind, and getOrNull skips updates
        // while the holder has no position (-1).
        return ProjectFormHolder(view).also { holder ->
            // Records the typed description for the row this holder is bound to.
            holder.description.doAfterTextChanged { text ->
                inputs.getOrNull(holder.bindingAdapterPosition)?.description = text?.toString() ?: ""
            }
        }
    }

    override fun onBindViewHolder(holder: ProjectFormHolder, position: Int) {
        holder.cancel.setOnClickListener(CancelListener(position))
        // inputs grows and shrinks together with machineList, so it has an entry for every bound
        // position.
        val input = inputs[position]
        // These adapter-wide fields are replaced on every bind. The listeners below read the
        // spinners of their own row.
        categoryAdapter = CategorySpinnerAdapter(categories, activity)
        holder.category.adapter = categoryAdapter
        // The row's saved category picks the sub list; for example, a row with category 2 gets the
        // subs of the third category.
        subAdapter = SubSpinnerAdapter(categories[input.category].subs, activity)
        holder.subcategory.adapter = subAdapter
        // Placeholder until SubListener writes the formatted price for the selected sub-category.
        holder.price.text = "0"
        subListener = SubListener(holder.price, input)
        holder.subcategory.onItemSelectedListener = subListener
        holder.category.onItemSelectedListener = CategoryListener(holder.subcategory, input)
        // The listeners are set before the selections are restored. The category callback then
        // refills the sub list and keeps input.sub, because pos equals the saved category.
        holder.category.setSelection(input.category)
        holder.subcategory.setSelection(input.sub)
        // setText fires the watcher from onCreateViewHolder, which writes the same text back into
        // inputs.
        holder.description.setText(input.description)
        holder.photos.setHasFixedSize(true)
        holder.photos.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        holder.photos.isNestedScrollingEnabled = false
        // Each row keeps its own photo adapter; one is created the first time a new row is bound
        val adapter: ImageCardAddAdapter = if (adapters.size==machineList.size){
            adapters[position]
        }else{
            val ad = ImageCardAddAdapter(activity, photoCallback)
            // For example, after add() there are 2 rows but 1 adapter, so binding row 1 inserts a
            // new adapter at index 1.
            adapters.add(position,ad)
            ad

        }
        holder.photos.adapter = adapter
        if (holder.photos.itemDecorationCount == 0) holder.photos.addItemDecoration(DividerItemDecoration(activity, RecyclerView.VERTICAL))

        val machine = machineList[position]
        if (machine != null) {
            holder.bindButton.visibility = View.INVISIBLE
            // INVISIBLE, unlike GONE, keeps the space of the hidden view, so the card height does
            // not change between the two states.
            holder.machineContainer.visibility = View.VISIBLE
            holder.machineCode.text = machine.machineCode
            holder.name.text = machine.name
            holder.type.text = machine.type
            holder.brand.text = machine.brand

        } else {
            holder.machineContainer.visibility = View.INVISIBLE
            holder.bindButton.visibility = View.VISIBLE
            // Cleared so a recycled holder does not show the previous row's machine.
            holder.machineCode.text = null
            holder.name.text = null
            holder.type.text = null
            holder.brand.text = null
        }
        holder.bindButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(button: View?) {
                val viewModel = ViewModelProvider(activity).get(MachineSelectViewModel::class.java)
                viewModel.observer.postValue(object : SingleObserver<Machine> {
                    // Stores the machine at the position captured at this bind without calling
                    // notify, so the row shows it on its next bind.
                    override fun onSuccess(t: Machine) {
                        machineList[position] = t
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
                activity.findNavController(R.id.main_nav_host).navigate(R.id.select_machine_action)
            }
        })
        holder.unbind.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting null and rebinding switches the row back to the bind button.
                machineList[position] = null
                notifyItemChanged(position)
            }
        })
    }

    fun add() {
        machineList.add(null)
        inputs.add(RowInput())
        // The new row is always appended, so its index is the last one.
        notifyItemInserted(machineList.size - 1)
    }

    override fun getItemCount(): Int {
        return machineList.size
    }

    private inner class CategoryCallback : Handler.Callback {
        override fun handleMessage(m: Message): Boolean {
            // Categories load only when arg1 is CATEGORY_FIND, and any other message is ignored.
            // Returning false lets the Handler also run its own handleMessage.
            if (m.arg1 == Command.CATEGORY_FIND) {
                categories = m.obj as List<RepairCategory>
                // Each CATEGORY_FIND message stores the list and appends another empty row.
                machineList.add(null)
                inputs.add(RowInput())
                notifyDataSetChanged()
            }
            return false
        }
    }

    private inner class SubListener(private val price: AppCompatTextView, private val input: RowInput) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
            // Saves the chosen sub-category into the row's own input, so rebinding restores it.
            input.sub = pos
            // For example, a sub-category price of 80 shows as a yuan sign followed by 80.00.
            val format: NumberFormat = DecimalFormat.getCurrencyInstance(Locale.CHINA)
            val sub = parent.adapter.getItem(pos) as RepairCategorySub
            price.text = format.format(sub.price)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // With nothing selected, the spinner falls back to its first entry.
            parent.setSelection(0)
        }
    }

    private inner class CategoryListener(private val subSpinner: AppCompatSpinner, private val input: RowInput) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
            val category = parent.adapter.getItem(pos) as RepairCategory
            (subSpinner.adapter as SubSpinnerAdapter).updateList(category.subs)
            // A newly chosen category starts at its first sub-category; the row's own category
            // keeps the sub-category chosen before.
            if (pos != input.category) {
                input.category = pos
                input.sub = 0
            }
            // After the sub list is swapped, the position may be unchanged, so the price listener
            // is called directly to refresh the price.
            subSpinner.setSelection(input.sub)
            subSpinner.onItemSelectedListener?.onItemSelected(subSpinner, subSpinner.selectedView, input.sub, subSpinner.selectedItemId)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            parent.setSelection(0)
        }

    }

    /**
     * The row index is captured at bind time. The row is removed from machineList and its photo
     * adapter from adapters, and the rows after it are rebound so their handlers capture their new
     * positions.
     */
    private inner class CancelListener(private val i: Int) : View.OnClickListener {
        override fun onClick(button: View) {
            // All three lists lose the same index, which keeps them aligned by row.
            machineList.removeAt(i)
            adapters.removeAt(i)
            inputs.removeAt(i)
            notifyItemRemoved(i)
            // For example, with 4 rows, removing index 1 leaves 3, so 2 rows from index 1 are
            // rebound with their new positions.
            notifyItemRangeChanged(i, machineList.size - i)
        }

    }

}
