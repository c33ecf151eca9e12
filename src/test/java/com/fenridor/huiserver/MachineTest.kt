/*
 * Exercises the machine manager reached from the user screen. It covers adding a machine whose
 * code and bar code are read from generated QR and Code 128 images, editing and deleting machines,
 * and refusing a blank name or a duplicate code. Each result is checked twice: in the cards on
 * screen and in the stub state that the machines getter reads. Helpers open the list, pick dates
 * through the date dialog and feed an image through the scan screen's content picker. The tall
 * screen qualifier lets every card be laid out, which names() relies on.
 */
package com.fenridor.huiserver

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.host.AppHost
import com.fenridor.huiserver.viewmodel.MachineListViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 14: machines, from the user screen's machine manager (a tall screen shows all cards). */
@Config(qualifiers = "h1200dp")
class MachineTest : AppTest() {
    /**
     * This is a getter, so every read looks up the account's current machine list in the stub
     * state after the app has changed it.
     */
    private val machines get() = stub.state.accounts.first { it.username == "alice01" }.machines
    private val list get() = view<RecyclerView>(R.id.machine_list)
    /**
     * Returns the names of the cards currently attached, in list order; it sees only laid-out
     * children, hence the tall screen.
     */
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    private fun openList() {
        loginAs()
        click(R.id.user_dest)
        waitForDestination(R.id.user_dest)
        click(R.id.machine_manager)
        waitForDestination(R.id.machine_list_dest)
        // The account starts with two machines, so two cards mark the list as loaded.
        waitFor { list.childCount == 2 }
    }

    /**
     * Renders a ZXing bit matrix as PNG bytes, with set bits as black pixels (0) and clear bits as
     * white (0xFFFFFF), so the scan screen has a real image to decode back to text.
     */
    private fun png(matrix: BitMatrix): ByteArray {
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * Formats a date the way the purchase date field shows it (for example 2024年3月15日), so stored
     * dates can be compared with displayed strings.
     */
    private fun longDate(date: Date?) = DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA).format(date)

    /** Picks a purchase date and waits for the field to show it (the dialog's OK button posts its listener). */
    private fun pickDate(year: Int, month: Int, day: Int, shown: String) {
        click(R.id.purchase_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePickerDialog counts months from 0, so the caller's month 2 is March, matching
            // the shown 2024年3月15日.
            updateDate(year, month, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor { view<TextView>(R.id.purchase_date).text.toString() == shown }
    }

    /** Taps a scan button, picks the image in the scan screen and comes back with its code read. */
    private fun scan(button: Int, image: ByteArray, n: Int) {
        click(button)
        waitForDestination(R.id.scan_code_dest)
        // The menu item may not exist right after navigation, so the test waits for it before
        // performing it.
        waitFor { view<Toolbar>(R.id.toolbar).menu.findItem(R.id.scan_image) != null }
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.scan_image, 0)
        // The scan screen is expected to start a content picker; the test reads that intent and
        // answers it itself.
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // n gives each scan its own URI, so the two scans in one test register separate input
        // streams.
        val uri = Uri.parse("content://media/external/images/media/$n")
        // The shadow content resolver returns these PNG bytes whenever the app opens this URI.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(image) }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        // After decoding, the scan screen returns to the machine form, where the caller checks the
        // filled field.
        waitForDestination(R.id.machine_dest)
    }

    @Test
    fun addScannedEditDelete() {
        openList()
        click(R.id.add_machine)
        waitForDestination(R.id.machine_dest)
        type(R.id.name, "3号冰箱")
        pickDate(2024, 2, 15, "2024年3月15日")
        scan(R.id.scan_qr, png(QRCodeWriter().encode("JQ-0200", BarcodeFormat.QR_CODE, 200, 200)), 1)
        assertEquals("JQ-0200", view<EditText>(R.id.machine_id).text.toString())
        scan(R.id.scan_bar, png(Code128Writer().encode("6900000000200", BarcodeFormat.CODE_128, 400, 100)), 2)
        assertEquals("6900000000200", view<EditText>(R.id.bar_code).text.toString())
        // The date picked before the two scans is still shown, so the form kept its input across
        // both trips to the scan screen.
        assertEquals("2024年3月15日", view<TextView>(R.id.purchase_date).text.toString())
        click(R.id.fix)
        waitForToast("设备添加成功")
        waitForDestination(R.id.machine_list_dest)
        waitFor { names() == listOf("1号空调", "2号热水器", "3号冰箱") }
        // The added machine is appended as the account's third entry.
        machines[2].run {
            assertEquals(listOf("JQ-0200", "6900000000200", "2024年3月15日"),
                listOf(machineCode, barCode, longDate(purchaseDate)))
        }

        list.getChildAt(0).performClick()
        waitForDestination(R.id.machine_dest)
        // The list's LiveData has no observers left once the form is open, so the list screen
        // stopped observing when its view went away.
        assertFalse(model<MachineListViewModel>().machineList.hasObservers())
        assertEquals("6900000000401", view<EditText>(R.id.bar_code).text.toString())
        type(R.id.name, "1号柜机")
        // 2024 is a leap year, so February 29 is a valid pick; month 1 is February because months
        // count from 0.
        pickDate(2024, 1, 29, "2024年2月29日")
        click(R.id.fix)
        waitForToast("设备修改成功")
        waitForDestination(R.id.machine_list_dest)
        waitFor { names() == listOf("1号柜机", "2号热水器", "3号冰箱") }
        assertEquals(listOf("JQ-0001", "格力", "2024年2月29日"), machines[0].run { listOf(machineCode, brand, longDate(purchaseDate)) })
        list.getChildAt(0).performClick()
        waitForDestination(R.id.machine_dest)
        // Reopening the edited machine shows the saved date read back from storage.
        assertEquals("2024年2月29日", view<TextView>(R.id.purchase_date).text.toString())
        activity.onBackPressed()
        waitForDestination(R.id.machine_list_dest)
        waitFor { list.childCount == 3 }

        list.getChildAt(1).performClick()
        waitForDestination(R.id.machine_dest)
        click(R.id.delete)
        waitForDestination(R.id.machine_list_dest)
        waitFor { names() == listOf("1号柜机", "3号冰箱") }
        // The first machine keeps id 401, and the added machine, under whatever id the stub gave
        // it, is now second.
        assertEquals(listOf(401L, machines[1].id), machines.map { it.id })
    }

    @Test
    fun blankNameSendsNothingAndDuplicateCodeShowsServerMessage() {
        openList()
        click(R.id.add_machine)
        waitForDestination(R.id.machine_dest)
        type(R.id.machine_id, "JQ-0300")
        type(R.id.name, "  ")
        click(R.id.fix)
        // Gives the app a short, bounded chance to change the machine count. The next assertion
        // expects no new machine and no toast, because a name of only spaces counts as blank.
        AppHost.waitFor(1) { machines.size != 2 }
        assertEquals(listOf(2, null), listOf(machines.size, ShadowToast.getTextOfLatestToast()))

        type(R.id.machine_id, "JQ-0002")
        type(R.id.name, "4号空调")
        click(R.id.fix)
        // JQ-0002 already belongs to an existing machine, so the refusal shows its message as a
        // toast.
        waitForToast("设备编号已存在")
        // After the refusal the form stays open and the stored list still holds two machines.
        assertEquals(listOf(R.id.machine_dest, 2), listOf(nav.currentDestination?.id, machines.size))
    }
}
