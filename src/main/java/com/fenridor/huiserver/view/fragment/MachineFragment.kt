/*
 * Edits one Machine taken from the activity-scoped MachineViewModel. With no machine it works as
 * an add form; otherwise it works as an update form with a delete button. Fields are filled from
 * the machine on view creation, and the purchase date is held in a Calendar field that outlives
 * the view. The add, update and remove calls go through mainActivity.server with MainHandler
 * callbacks that react to the reply code. Scanning takes three steps: scanCode sets an observer on
 * MachineCodeViewModel and navigates to scan_code, the observer stores the result in
 * MachineViewModel, and onStart copies that result into the matching field and clears it.
 */
package com.fenridor.huiserver.view.fragment

import android.Manifest
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.MachineCodeViewModel
import com.fenridor.huiserver.viewmodel.MachineViewModel
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

private const val REQUEST_CODE_QRCODE_PERMISSIONS = 468
/**
 * Scan types passed to scanCode. They choose which MachineViewModel property receives the scanned
 * text.
 */
private const val QR = 1
private const val BAR = 2

class MachineFragment : Fragment() {

    /**
     * Belongs to the fragment rather than the view, so a date picked before opening the scan
     * screen survives the view being rebuilt. getMachine takes the purchase date from here.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Set once calendar holds the machine's date, so coming back from the scan screen keeps a
     * picked date.
     */
    private var dateLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_machine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainActivity = activity
        if (mainActivity is MainActivity) {
            // The ViewModel is scoped to the activity, so the machine chosen by the opening screen
            // and the scan results are shared across fragments.
            val machineViewModel = ViewModelProvider(mainActivity).get(MachineViewModel::class.java)
            val machine = machineViewModel.machine.value

            // When there is no machine, each field gets null text and starts empty.
            view.findViewById<TextInputEditText>(R.id.machine_id).setText(machine?.machineCode)
            view.findViewById<TextInputEditText>(R.id.name).setText(machine?.name)
            view.findViewById<TextInputEditText>(R.id.type).setText(machine?.type)
            view.findViewById<TextInputEditText>(R.id.brand).setText(machine?.brand)
            view.findViewById<TextInputEditText>(R.id.bar_code).setText(machine?.barCode)
            view.findViewById<TextInputEditText>(R.id.production_place).setText(machine?.productionPlace)
            // Long date style in the Chinese locale, whatever the device language.
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA)
            // With no machine, the date starts at Date(0), the epoch instant.
            val purchaseDate = machine?.purchaseDate ?: Date(0)
            view.findViewById<TextView>(R.id.purchase_date).also { purchaseDateView ->
                if (!dateLoaded) {
                    // Only the first view creation copies the machine's date. Later rebuilds keep
                    // the calendar as the user left it.
                    calendar.time = purchaseDate
                    dateLoaded = true
                }
                purchaseDateView.text = dateFormat.format(calendar.time)
                purchaseDateView.setOnClickListener {
                    // The picker opens on the calendar's current day. Choosing a date changes only
                    // year, month and day and keeps the time of day.
                    DatePickerDialog(
                        mainActivity,
                        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                            calendar.set(year, month, dayOfMonth)
                            purchaseDateView.text = dateFormat.format(calendar.time)
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    ).show()
                }
            }
            view.findViewById<TextInputEditText>(R.id.operator).setText(machine?.operator)
            view.findViewById<TextInputEditText>(R.id.affiliated_unit).setText(machine?.affiliatedUnit)
            view.findViewById<TextInputEditText>(R.id.using_unit).setText(machine?.usingUnit)
            view.findViewById<TextInputEditText>(R.id.remarks).setText(machine?.remarks)

            // Both buttons start a scan, and only the target field differs.
            view.findViewById<ImageButton>(R.id.scan_qr).setOnClickListener {
                scanCode(QR)
            }
            view.findViewById<ImageButton>(R.id.scan_bar).setOnClickListener {
                scanCode(BAR)
            }

            // A null machine selects add mode, which hides delete and relabels the fix button.
            // Otherwise the form updates and can delete the existing machine.
            if (machine == null) {
                // 添加
                ViewTool.hideView(view.findViewById(R.id.delete))
                view.findViewById<AppCompatButton>(R.id.fix).also { fix ->
                    fix.setText(R.string.add)
                    fix.setOnClickListener {
                        // Id 0 and bindId 0 mark a new record. getMachine returns null when the
                        // name is blank, and then nothing is sent.
                        val newMachine = getMachine(view, 0, 0)
                        if (newMachine != null) {
                            // On ADD_MACHINE_SUCCESS the server message is shown and the form
                            // closes. On MACHINE_CODE_EXISTS the message is shown and the form
                            // stays open for another code. Other codes are ignored.
                            mainActivity.server?.addMachine(newMachine, MainHandler(mainActivity) { msg ->
                                val resultBody = msg.obj as ResultBody<*>
                                when(resultBody.code) {
                                    "ADD_MACHINE_SUCCESS" -> {
                                        Toast.makeText(mainActivity, resultBody.message, Toast.LENGTH_LONG).show()
                                        findNavController().popBackStack()
                                    }
                                    "MACHINE_CODE_EXISTS" -> {
                                        Toast.makeText(mainActivity, resultBody.message, Toast.LENGTH_LONG).show()
                                    }
                                }
                                false
                            })
                        }
                    }
                }
            } else {
                // 更新
                view.findViewById<AppCompatButton>(R.id.fix).also { fix ->
                    fix.setOnClickListener {
                        // Keeps the existing id and bindId so the server updates the same record.
                        val updateMachine = getMachine(view, machine.id, machine.bindId)
                        if (updateMachine != null) {
                            updateMachine.run {
                                // Fields are passed one by one. this.purchaseDate is needed
                                // because inside run the local purchaseDate from onViewCreated
                                // would otherwise shadow the property; the property holds the
                                // calendar's picked date.
                                mainActivity.server?.updateMachine(id, machineCode, name,
                                    type, brand, barCode, productionPlace, this.purchaseDate, operator,
                                    affiliatedUnit, usingUnit, remarks, MainHandler(mainActivity) { msg ->
                                        val resultBody = msg.obj as ResultBody<*>
                                        when(resultBody.code) {
                                            "UPDATE_MACHINE_SUCCESS" -> {
                                                Toast.makeText(mainActivity, resultBody.message, Toast.LENGTH_LONG).show()
                                                findNavController().popBackStack()
                                            }
                                            "MACHINE_CODE_EXISTS" -> {
                                                Toast.makeText(mainActivity, resultBody.message, Toast.LENGTH_LONG).show()
                                            }
                                        }
                                        false
                                    })
                            }
                        }
                    }
                }
                // Removes by id only. The form closes only on REMOVE_MACHINE_SUCCESS, and any
                // other reply leaves it open with no message.
                view.findViewById<AppCompatButton>(R.id.delete).also {  delete ->
                    delete.setOnClickListener {
                        mainActivity.server?.removeMachine(machine.id, MainHandler(mainActivity) { msg ->
                            val resultBody = msg.obj as ResultBody<*>
                            when(resultBody.code) {
                                "REMOVE_MACHINE_SUCCESS" -> {
                                    findNavController().popBackStack()
                                }
                            }
                            false
                        })
                    }
                }
            }
        }
    }

    /**
     * onStart runs after onViewCreated, so a scanned value here replaces the text filled from the
     * machine. Each value is set to null after use, so it fills the field only once.
     */
    override fun onStart() {
        super.onStart()
        val machineViewModel = activity?.let { ViewModelProvider(it).get(MachineViewModel::class.java) }
        machineViewModel?.machineId?.let { machineId ->
            requireView().findViewById<TextInputEditText>(R.id.machine_id).apply {
                setText(machineId)
                machineViewModel.machineId = null
            }
        }
        machineViewModel?.barCode?.let { machineBarCode ->
            requireView().findViewById<TextInputEditText>(R.id.bar_code).apply {
                setText(machineBarCode)
                machineViewModel.barCode = null
            }
        }
    }

    /**
     * Reads the form into a new Machine, or returns null when the required input is missing.
     */
    fun getMachine(view: View, id: Long, bindId: Long): Machine? {
        // Only null text stops here, so an empty machine code still passes.
        val machineCode = view.findViewById<TextInputEditText>(R.id.machine_id).text?.toString()?.trim() ?: return null
        val name = view.findViewById<TextInputEditText>(R.id.name).text?.toString()?.trim() ?: return null
        // Name is the only required field. A name of spaces only trims to blank and yields null.
        if (name.isBlank()) {
            return null
        }
        // Optional fields stay null when their text is null. Otherwise they are trimmed and may be
        // empty.
        val type = view.findViewById<TextInputEditText>(R.id.type).text?.toString()?.trim()
        val brand = view.findViewById<TextInputEditText>(R.id.brand).text?.toString()?.trim()
        val barCode = view.findViewById<TextInputEditText>(R.id.bar_code).text?.toString()?.trim()
        val productionPlace = view.findViewById<TextInputEditText>(R.id.production_place).text?.toString()?.trim()
        val operator = view.findViewById<TextInputEditText>(R.id.operator).text?.toString()?.trim()
        val affiliatedUnit = view.findViewById<TextInputEditText>(R.id.affiliated_unit).text?.toString()?.trim()
        val usingUnit = view.findViewById<TextInputEditText>(R.id.using_unit).text?.toString()?.trim()
        val remarks = view.findViewById<TextInputEditText>(R.id.remarks).text?.toString()?.trim()
        // The purchase date comes from calendar, not from the text shown in purchase_date.
        return Machine(id, machineCode, name, type, brand, barCode, productionPlace, calendar.time,
            operator, affiliatedUnit, usingUnit, remarks,bindId)
    }

    /**
     * type:1 扫二维码
     * type:2 扫条形码
     */
    private fun scanCode(type: Int) {
        val mainActivity = activity
        if (mainActivity is MainActivity) {
            // 获取权限
            requestCodeQRCodePermissions()
            // The observer is stored in the activity-scoped MachineCodeViewModel, which lets the
            // scan screen deliver the decoded text after this view is gone. Each scan replaces the
            // previous observer.
            ViewModelProvider(mainActivity).get(MachineCodeViewModel::class.java).observer = (
                object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {}

                // Stores the text in MachineViewModel for onStart to pick up. A type other than QR
                // or BAR stores nothing.
                override fun onSuccess(t: String) {
                    val machineViewModel = ViewModelProvider(mainActivity).get(MachineViewModel::class.java)
                    when(type) {
                        QR -> {
                            machineViewModel.machineId = t
                        }
                        BAR -> {
                            machineViewModel.barCode = t
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
            // Navigates right after the permission call, in the same click.
            findNavController().navigate(R.id.scan_code)
        }
    }

    /**
     * This code must match the request code passed to requestPermissions so EasyPermissions
     * calls this method again after the grant.
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private fun requestCodeQRCodePermissions() {
        // Camera and external storage read are checked together. Nothing is requested when both
        // are already granted.
        if (!EasyPermissions.hasPermissions(activity!!, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(activity!!, "扫描二维码需要打开相机和散光灯的权限",
                REQUEST_CODE_QRCODE_PERMISSIONS, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

}
