/*
 * Turns each client action into a request description and hands it to a service through a
 * Messenger instead of doing any network I/O itself. Every public method builds a HuiBody from an
 * endpoint path made by getMap, the caller's Handler, usually a Gson TypeToken describing the
 * expected reply, and often an OkHttp request body. The HuiBody then goes to sendMessage, which
 * wraps it in a Message and sends it to the Messenger. Bodies are form fields, JSON from the
 * shared Gson instance, plain text or multipart, and the class keeps no per-request state, so its
 * methods can be called in any order.
 */
package com.fenridor.huiserver.controller.internet

import android.os.Handler
import android.os.Message
import android.os.Messenger

import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.common.entity.Customer
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.entity.RepairCategory
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.entity.RepairProjectWithDate
import com.fenridor.huiserver.common.entity.RepairRequest
import com.fenridor.huiserver.common.entity.Role
import com.fenridor.huiserver.common.entity.Serviceman
import com.fenridor.huiserver.common.entity.ServicemanBase
import com.fenridor.huiserver.common.entity.UpdateAppInfo
import com.fenridor.huiserver.common.gson.DateLongFormatTypeAdapter
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.tool.HuiBody
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File
import java.util.Date

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The Messenger passed in is the only destination for requests, and each call creates a new
 * Message. Messenger.send can throw RemoteException, and none of these methods catch it, so that
 * failure propagates to the caller.
 */
class Server(private val service: Messenger){
    /**
     * Shared by every method that sends a JSON body. The registered adapter controls how any Date
     * fields inside serialized objects such as Address, RepairOrder or Machine are written.
     */
    private val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateLongFormatTypeAdapter())
            .create()

    /**
     * The role field is Role.CUSTOMER here and in autoLogin. Change both together.
     */
    fun login(account: String, password: String, handler: Handler) {
        // Sends three form fields, and the reply is parsed as ResultBody<String>.
        // loginByMobilePhone, by contrast, expects a bare String.
        sendMessage(HuiBody(
                getMap("login"),
                handler,
                object : TypeToken<ResultBody<String>>() {},
                FormBody.Builder().add("account", account).add("password", password).add("role", Role.CUSTOMER.toString()).build())
        )
    }

    /**
     * Sends only the phone number, with no password or role, and expects a plain String that is
     * not wrapped in a ResultBody.
     */
    fun loginByMobilePhone(mobilePhone: String, handler: Handler) {
        sendMessage(HuiBody(
                getMap("loginMobilePhone"),
                handler,
                object : TypeToken<String>() {},
                FormBody.Builder().add("mobilePhone", mobilePhone).build()))
    }

    /**
     * Sends only the role field and no account data, so the account must be identified by
     * something other than this request body.
     */
    fun autoLogin(handler: Handler) {
        sendMessage(HuiBody(
                getMap("autoLogin"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder().add("role", Role.CUSTOMER.toString()).build()
        ))
    }

    /**
     * Passes neither a TypeToken nor a body, so HuiBody's default values apply to both.
     */
    fun logout(handler: Handler) {
        sendMessage(HuiBody(
                getMap("logout"),
                handler
        ))
    }

    /**
     * The keys here are snake_case (mobile_phone, auth_code), while addPhone and verifyPhone use
     * mobilePhone. Each key is sent exactly as written, so a key must not be renamed without its
     * endpoint changing too.
     */
    fun signUp(username: String, password: String, phone: String, authCode: String, handler: Handler) {
        sendMessage(HuiBody(
                getMap("signUp"),
                handler,
                object : TypeToken<ResultBody<String>>() {},
                FormBody.Builder()
                        .add("username", username)
                        .add("password", password)
                        .add("mobile_phone", phone)
                        .add("auth_code", authCode)
                        .build()
        ))
    }

    /**
     * The named requestBody argument skips the TypeToken parameter, which keeps HuiBody's default.
     * verifyPhone, addEmail and verifyEmail use the same pattern.
     */
    fun addPhone(phone: String, handler: Handler) {
        sendMessage(HuiBody(
                getMap("addPhone"),
                handler,
                requestBody = FormBody.Builder().add("mobilePhone", phone).build()
        ))
    }

    /**
     * Uses the same mobile_phone key as sendAuthCodeByPhone but posts to a different path and
     * expects ResultBody<Unit>.
     */
    fun signUpAuthCode(phone: String, handler: Handler) {
        sendMessage(HuiBody(
                getMap("signUpAuthCode"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder().add("mobile_phone", phone).build()
        ))
    }

    fun addEmail(email: String, handler: Handler) {
        sendMessage(HuiBody(
                getMap("addEmail"),
                handler,
                requestBody = FormBody.Builder().add("email", email).build()
        ))
    }

    fun verifyPhone(phone: String, handler: Handler) {
        sendMessage(HuiBody(
                getMap("verifyPhone"),
                handler,
                requestBody = FormBody.Builder().add("mobilePhone", phone).build()
        ))
    }

    fun verifyEmail(email: String, handler: Handler) {
        sendMessage(HuiBody(
                getMap("verifyEmail"),
                handler,
                requestBody = FormBody.Builder().add("email", email).build()
        ))
    }

    /**
     * The CharSequence is converted with toString before being added as a form field. The reply is
     * parsed as a List<String>.
     */
    fun updatePassword(password: CharSequence, handler: Handler) {
        sendMessage(HuiBody(getMap("updatePassword"),
                handler,
                object : TypeToken<List<String>>() {},
                FormBody.Builder().add("password", password.toString()).build()
        ))
    }

    /**
     * Posts to /android/sendAuthCode with no body and HuiBody's default TypeToken.
     */
    fun getAuthCode(handler: Handler) {
        sendMessage(HuiBody(getMap("sendAuthCode"), handler))
    }

    /**
     * Sends the auth code as a raw text/plain body rather than as a form field. The reply is
     * parsed as a Customer.
     */
    fun updateContact(authCode: String, handler: Handler) {
        sendMessage(HuiBody(getMap("updateContact"),
                handler,
                object : TypeToken<Customer>() {},
                authCode.toRequestBody(text)))
    }

    fun getPhone(handler: Handler) {
        sendMessage(HuiBody(getMap("getPhone"),
                handler,
                object : TypeToken<String>() {}))
    }

    fun getEmail(handler: Handler) {
        sendMessage(HuiBody(getMap("getEmail"),
                handler,
                object : TypeToken<String>() {}))
    }

    /**
     * Both values go into a single form and the TypeToken keeps its default. The contact string is
     * sent unchanged.
     */
    fun verifyAuthCode(authCode: String, contact: String, handler: Handler) {
        sendMessage(HuiBody(getMap("verifyAuthCode"),
                handler,
                requestBody = FormBody
                        .Builder()
                        .add("authCode", authCode)
                        .add("contact", contact)
                        .build()))
    }

    /**
     * The whole Address is serialized to JSON. Like deleteAddress and updateAddress, it expects
     * the full List<Address> back.
     */
    fun addAddress(address: Address, handler: Handler) {
        sendMessage(HuiBody(getMap("addAddress"),
                handler,
                object : TypeToken<List<Address>>() {},
                gson.toJson(address).toRequestBody(json)))
    }

    /**
     * The id is sent as a bare JSON number, so an addressId of 42 produces the body 42.
     */
    fun deleteAddress(addressId: Long, handler: Handler) {
        sendMessage(HuiBody(getMap("deleteAddress"),
                handler,
                object : TypeToken<List<Address>>() {},
                gson.toJson(addressId).toRequestBody(json)))
    }

    fun updateAddress(address: Address, handler: Handler) {
        sendMessage(HuiBody(getMap("updateAddress"),
                handler,
                object : TypeToken<List<Address>>() {},
                gson.toJson(address).toRequestBody(json)))
    }

    /**
     * Sends the order as JSON, with no TypeToken supplied.
     */
    fun addOrder(order: RepairOrder, handler: Handler) {
        sendMessage(HuiBody(getMap("addOrder"),
                handler,
                requestBody = gson.toJson(order).toRequestBody(json)))
    }

    /**
     * The id becomes a bare JSON number body, and the reply is parsed as a single RepairOrder.
     */
    fun getOrder(orderId: Long, handler: Handler) {
        sendMessage(HuiBody(getMap("getOrder"),
                handler,
                object : TypeToken<RepairOrder>() {},
                gson.toJson(orderId).toRequestBody(json)))
    }

    fun getUnconfirmedOrderList(handler: Handler) {
        sendMessage(HuiBody(getMap("getUnconfirmed"),
                handler,
                object : TypeToken<List<RepairOrder>>() {}))
    }

    fun getOrderList(handler: Handler) {
        sendMessage(HuiBody(getMap("getOrders"),
                handler,
                object : TypeToken<List<RepairOrder>>() {}))
    }

    fun getAddressList(handler: Handler) {
        sendMessage(HuiBody(getMap("getAddress"),
                handler,
                object : TypeToken<List<Address>>() {}))
    }

    fun getCustomerBase(handler: Handler) {
        sendMessage(HuiBody(getMap("getCustomer"),
                handler,
                object : TypeToken<Customer>() {}))
    }

    /**
     * Posts to /android/customer_group_name and expects a String wrapped in a ResultBody.
     */
    fun getRequestGroupName(handler: Handler) {
        sendMessage(HuiBody(getMap("customer_group_name"),
                handler,
                object : TypeToken<ResultBody<String>>() {}))
    }

    fun getServicemanShowList(handler: Handler) {
        sendMessage(HuiBody(getMap("show_serviceman"),
                handler,
                object : TypeToken<ResultBody<List<ServicemanBase>>>() {}))
    }

    /**
     * The reply map is typed Map<Int, Int>. JSON object keys are strings, so Gson must parse each
     * key into an Int.
     */
    fun getServicemanCount(handler: Handler) {
        sendMessage(HuiBody(getMap("GET_SERVICEMAN_COUNT"),
                handler,
                object : TypeToken<ResultBody<Map<Int, Int>>>() {}))
    }

    fun getCategory(handler: Handler) {
        sendMessage(HuiBody(getMap("getCategory"),
                handler,
                object : TypeToken<List<RepairCategory>>() {}))
    }

    fun getServicemanList(handler: Handler) {
        sendMessage(HuiBody(getMap("getServicemen"),
                handler,
                object : TypeToken<List<Serviceman>>() {}))
    }

    /**
     * Sends the id as a bare JSON number and expects the refreshed order list back. cancelOrder
     * follows the same shape.
     */
    fun confirmOrder(orderId: Long, handler: Handler) {
        sendMessage(HuiBody(getMap("confirmOrder"),
                handler,
                object : TypeToken<List<RepairOrder>>() {},
                gson.toJson(orderId).toRequestBody(json)))
    }

    fun cancelOrder(orderId: Long, handler: Handler) {
        sendMessage(HuiBody(getMap("cancelOrder"),
                handler,
                object : TypeToken<List<RepairOrder>>() {},
                gson.toJson(orderId).toRequestBody(json)))
    }

    /**
     * All values are sent as form strings, so orderId 7 and appraise 5 become "7" and "5". The
     * description is sent under the key comment.
     */
    fun appraiseOrder(orderId: Long, appraise: Int, description: String, handler: Handler) {
        sendMessage(HuiBody(getMap("appraiseOrder"),
                handler,
                object : TypeToken<List<RepairOrder>>() {},
                FormBody.Builder()
                        .add("orderId", orderId.toString())
                        .add("appraise", appraise.toString())
                        .add("comment", description)
                        .build()))
    }

    /**
     * Posts to /android/addOneKeyRequest without a body and expects the list of repair requests
     * back.
     */
    fun oneKeyRepair(handler: Handler) {
        sendMessage(HuiBody(getMap("addOneKeyRequest"),
                handler,
                object : TypeToken<List<RepairRequest>>() {}))
    }


    fun getRequestList(handler: Handler) {
        sendMessage(HuiBody(getMap("getRequest"), handler, object : TypeToken<List<RepairRequest>>() {}))
    }

    fun getUncheckedList(handler: Handler) {
        sendMessage(HuiBody(getMap("getUnchecked"), handler, object : TypeToken<List<RepairOrder>>() {}))
    }

    /**
     * Posts the order as JSON to /android/getProjectList and expects a single RepairOrder back.
     */
    fun addProjectList(order: RepairOrder, handler: Handler) {
        sendMessage(HuiBody(getMap("getProjectList"), handler, object : TypeToken<RepairOrder>() {}, gson.toJson(order).toRequestBody(json)))
    }

    fun checkUpdate(handler: Handler) {
        sendMessage(HuiBody(getMap("check_customer_update"), handler, object : TypeToken<ResultBody<UpdateAppInfo>>() {}))
    }

    /**
     * Looks for a file named exception.log directly inside parentFile. The file is read but never
     * deleted here.
     */
    fun uploadCrashException(parentFile: File, handler: Handler) {
        val log = File(parentFile, "exception.log")
        // Nothing to upload: notify the handler directly
        if (!log.exists()) {
            // A blank Message, with no what or obj set, tells the handler that there was nothing
            // to send. The service is never contacted in this case.
            handler.sendMessage(Message())
            return
        }
        // The file is wrapped as a request body typed multipart/form-data and is read when the
        // request is written.
        val requestBody = log.asRequestBody(MultipartBody.FORM)
        // The log travels as a single part named exception, whose filename is the log's own name,
        // exception.log.
        sendMessage(HuiBody(
                getMap("crashException"),
                handler,
                object : TypeToken<Boolean>() {},
                MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addPart(
                                MultipartBody.Part.createFormData(
                                        "exception", log.name, requestBody)
                        ).build()
        ))
    }

    /**
     * The reply is a ResultBody holding the image bytes. findAdImage and findUserLogo do the same.
     */
    fun findLoginLogo(handler: Handler) {
        sendMessage(HuiBody(getMap("login_logo"), handler, object : TypeToken<ResultBody<ByteArray>>() {}))
    }

    fun findAdImage(handler: Handler) {
        // Posts to /android/add_image. As findLoginLogo's comment describes, the reply is a
        // ResultBody of bytes.
        sendMessage(HuiBody(getMap("add_image"), handler, object : TypeToken<ResultBody<ByteArray>>() {}))
    }

    fun findUserLogo(handler: Handler) {
        sendMessage(HuiBody(getMap("user_logo"), handler, object : TypeToken<ResultBody<ByteArray>>() {}))
    }

    /**
     * Takes no body and expects the list wrapped in a ResultBody.
     */
    fun getMachineList(handler: Handler) {
        sendMessage(HuiBody(getMap("get_machine_list"),
                handler,
                object : TypeToken<ResultBody<List<Machine>>>() {}
        ))
    }

    /**
     * Sends the Machine as JSON through the shared Gson instance. updateMachine, by contrast,
     * sends form fields.
     */
    fun addMachine(machine: Machine, handler: Handler) {
        sendMessage(HuiBody(getMap("add_machine"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                gson.toJson(machine).toRequestBody(json)
        ))
    }

    /**
     * Sends the number under mobile_phone and expects ResultBody<Unit>.
     */
    fun sendAuthCodeByPhone(phone: String, handler: Handler) {
        sendMessage(HuiBody(getMap("send_auth_code_by_phone"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder()
                        .add("mobile_phone", phone)
                        .build()
        ))
    }

    /**
     * Sends only the code under auth_code. No phone number or account is included in the body.
     */
    fun verifyAuthCodeByUpdatePassword(authCode: String, handler: Handler) {
        sendMessage(HuiBody(getMap("verify_auth_code_to_update_password"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder()
                        .add("auth_code", authCode)
                        .build()
        ))
    }

    /**
     * The new password is sent as a plain form field named password.
     */
    fun updatePasswordByNano(password: String, handler: Handler) {
        sendMessage(HuiBody(getMap("UPDATE_PASSWORD_BY_NANO"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder()
                        .add("password", password)
                        .build()
        ))
    }

    // Optional fields are only sent when they are not null
    fun updateMachine(id: Long, machineCode: String = "", name: String = "",
                      type: String? = "", brand: String? = "",
                      barCode: String? = "", productionPlace: String? = "", purchaseDate: Date? = Date(0L),
                      operator: String? = "", affiliatedUnit: String? = "", usingUnit: String? = "", remarks: String? = "",
                      handler: Handler) {
        // id, machineCode and name are always added. Omitted arguments default to "", so an empty
        // string is sent rather than the field being skipped. The optional fields also default to
        // "" and not null, which means leaving one out still sends it empty. A caller must pass
        // null explicitly to omit a field.
        val body = FormBody.Builder()
                .add("id", id.toString())
                .add("machineCode", machineCode)
                .add("name", name)
        if (type != null) {
            body.add("type", type)
        }
        if (brand != null) {
            body.add("brand", brand)
        }
        if (barCode != null) {
            body.add("barCode", barCode)
        }
        if (productionPlace != null) {
            body.add("productionPlace", productionPlace)
        }
        if (purchaseDate != null) {
            // The date is sent as epoch milliseconds in text, bypassing the Gson Date adapter. For
            // example, Date(1000L) sends "1000", and the default Date(0L) sends "0".
            body.add("purchaseDate", purchaseDate.time.toString())
        }
        if (operator != null) {
            body.add("operator", operator)
        }
        if (affiliatedUnit != null) {
            body.add("affiliatedUnit", affiliatedUnit)
        }
        if (usingUnit != null) {
            body.add("usingUnit", usingUnit)
        }
        if (remarks != null) {
            body.add("remarks", remarks)
        }
        // The form is built only after every optional field has been checked, so fields appear in
        // the order they were added above.
        sendMessage(HuiBody(getMap("update_machine"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                body.build()
        ))
    }

    /**
     * The Long id is converted to its decimal string under the key id.
     */
    fun removeMachine(machineId: Long, handler: Handler) {
        sendMessage(HuiBody(getMap("remove_machine"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder()
                        .add("id", machineId.toString())
                        .build()
        ))
    }

    /**
     * Unlike removeMachine, the id arrives as a String and is sent unchanged. updateMachineUser
     * does the same.
     */
    fun updateMachineGroup(machineId: String, handler: Handler) {
        sendMessage(HuiBody(getMap("update_machine_group"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder()
                        .add("id", machineId)
                        .build()
                )
        )
    }

    fun updateMachineUser(machineId: String, handler: Handler) {
        sendMessage(HuiBody(getMap("update_machine_user"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder()
                        .add("id", machineId)
                        .build()))
    }

    /**
     * Takes no body and expects a String result wrapped in a ResultBody.
     */
    fun cancelUserRequest(handler: Handler) {
        sendMessage(HuiBody(getMap("CANCEL_USER_REQUEST"),
                handler,
                object : TypeToken<ResultBody<String>>() {}
        ))
    }

    /**
     * The machine id is sent under machineId, and the reply is a ResultBody holding a list of
     * RepairProjectWithDate.
     */
    fun getMachineLog(machineId: Long, handler: Handler) {
        sendMessage(HuiBody(getMap("get_machine_log"),
                handler,
                object : TypeToken<ResultBody<List<RepairProjectWithDate>>>() {},
                FormBody.Builder()
                        .add("machineId", machineId.toString())
                        .build()))
    }

    /**
     * The key is order_id, in snake_case, which differs from appraiseOrder's orderId.
     */
    fun cancelUnconfirmedOrder(orderId: Long, handler: Handler) {
        sendMessage(HuiBody(getMap("CANCEL_UNCONFIRMED_ORDER"),
                handler,
                object : TypeToken<ResultBody<String>>() {},
                FormBody.Builder()
                        .add("order_id", orderId.toString())
                        .build()
        ))
    }

    /**
     * Prefixes the name without changing its case. For example, "logout" becomes /android/logout
     * and "GET_SERVICEMAN_COUNT" becomes /android/GET_SERVICEMAN_COUNT.
     */
    private fun getMap(map: String): String {
        return "/android/${map}"
    }

    /**
     * Only obj is set and what stays 0, so the receiver can only tell requests apart by the
     * HuiBody contents.
     */
    private fun sendMessage(obj: HuiBody) {
        val m = Message()
        m.obj = obj
        service.send(m)
    }

    /**
     * Sends the auth code under auth_code and expects ResultBody<Unit>.
     */
    fun cancelUserConfirm(authCode: String, handler: Handler) {
        sendMessage(HuiBody(getMap("CANCEL_USER_CONFIRM"),
                handler,
                object : TypeToken<ResultBody<Unit>>() {},
                FormBody.Builder()
                        .add("auth_code", authCode)
                        .build()
        ))
    }
    /**
     * Both media types are parsed once and shared. json labels every Gson-serialized body, while
     * text is used only by updateContact.
     */
    companion object {
        private val json = "application/json; charset=utf-8".toMediaType()
        private val text = "text/plain; charset=utf-8".toMediaType()
    }
}
