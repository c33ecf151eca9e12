// Stand-in for the app's backend (stub server): the calls on addresses, orders, requests, machines,
// servicemen, categories, images, the update info and crash logs.
package com.fenridor.huiserver.stub

import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.constant.RepairOrderStatus
import com.fenridor.huiserver.common.constant.RepairProjectStatus
import com.fenridor.huiserver.common.constant.ResultCode
import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.entity.RepairProject
import com.fenridor.huiserver.common.entity.RepairProjectWithDate
import com.fenridor.huiserver.common.entity.RepairRequest
import com.fenridor.huiserver.common.entity.ServicemanBase
import java.io.File
import java.util.Base64
import java.util.Date

/** Index of the customer's order with this id. */
private fun Account.order(id: Long) = orders.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw BadRequest()

/** Replaces order i by change(order) when its status is in statuses. */
private fun Account.change(id: Long, statuses: IntRange, change: (RepairOrder) -> RepairOrder): RepairOrder {
    val i = order(id)
    if (orders[i].status !in statuses) throw BadRequest()
    return change(orders[i]).also { orders[i] = it }
}

private fun RepairOrder.projects(change: (RepairProject) -> RepairProject) = copy(projects = ArrayList(projects.map(change)))

private fun Req.newProjects(projects: List<RepairProject>) =
    projects.map { it.copy(id = server.nextId(), status = RepairProjectStatus.CREATED) }

/** The lists holding the machines this customer sees: its own, then its group's. */
private fun Req.machineLists(account: Account) = listOfNotNull(account.machines, state.group(account)?.machines)

private fun Req.machineList(account: Account, id: Long) =
    machineLists(account).firstOrNull { list -> list.any { it.id == id } } ?: throw BadRequest()

private fun Req.codeUsed(code: String, id: Long) = code.isNotEmpty() &&
    (state.accounts.flatMap { it.machines } + state.groups.flatMap { it.machines }).any { it.machineCode == code && it.id != id }

/** Moves a machine between the customer and its group. */
private fun Req.moveMachine(from: MutableList<Machine>?, to: MutableList<Machine>?, bindId: Long, done: String): Reply {
    val id = form("id").toLong()
    val machine = from?.firstOrNull { it.id == id } ?: throw BadRequest()
    from.remove(machine)
    (to ?: throw BadRequest()) += machine.copy(bindId = bindId)
    return result(done)
}

private fun image(base64: String?, found: String, missing: String) =
    base64?.let { result(found, Base64.getDecoder().decode(it)) } ?: result(missing)

internal fun serviceCalls(r: MutableMap<String, Req.() -> Reply>) {
    // Addresses: each change answers the whole list.
    r["getAddress"] = { customer { Reply(Command.ADDRESS_FIND, it.addresses) } }
    r["addAddress"] = {
        customer {
            it.addresses += json(Address::class.java).copy(id = server.nextId())
            Reply(Command.ADDRESS_ADD_SUCCESS, it.addresses)
        }
    }
    r["updateAddress"] = {
        customer { account ->
            val address = json(Address::class.java)
            val i = account.addresses.indexOfFirst { it.id == address.id }.takeIf { it >= 0 } ?: throw BadRequest()
            account.addresses[i] = address
            Reply(Command.ADDRESS_UPDATE_SUCCESS, account.addresses)
        }
    }
    r["deleteAddress"] = {
        customer { account ->
            val id = json(Long::class.java)
            account.addresses.removeIf { it.id == id }
            Reply(Command.ADDRESS_DELETE_SUCCESS, account.addresses)
        }
    }

    // Orders
    r["addOrder"] = {
        customer {
            val sent = json(RepairOrder::class.java)
            val order = RepairOrder(sent.address, ArrayList(newProjects(sent.projects)), server.nextId(),
                status = RepairOrderStatus.CREATED, submitDate = Date(now))
            it.orders.add(0, order)
            Reply(Command.ORDER_ADD_SUCCESS, order)
        }
    }
    r["getOrder"] = { customer { Reply(Command.ORDER_GET_SUCCESS, it.orders[it.order(json(Long::class.java))]) } }
    r["getOrders"] = { customer { Reply(Command.ORDER_GET_SUCCESS, it.orders) } }
    r["getUnconfirmed"] = {
        customer { account -> Reply(Command.ORDER_GET_SUCCESS, account.orders.filter { it.status == RepairOrderStatus.CHECKED }) }
    }
    r["getUnchecked"] = {
        customer { account -> Reply(Command.UNCHECKED_GET, account.orders.filter { it.status == RepairOrderStatus.CREATED }) }
    }
    r["confirmOrder"] = {
        customer { account ->
            account.change(json(Long::class.java), RepairOrderStatus.CHECKED..RepairOrderStatus.CHECKED) { order ->
                order.copy(status = RepairOrderStatus.CONFIRMED).projects {
                    if (it.status == RepairProjectStatus.CREATED) it.copy(status = RepairProjectStatus.CONFIRMED) else it
                }
            }
            Reply(Command.ORDER_CONFIRM_SUCCESS, account.orders.filter { it.status == RepairOrderStatus.CREATED })
        }
    }
    val cancel = { order: RepairOrder ->
        order.copy(status = RepairOrderStatus.CANCELED).projects { it.copy(status = RepairProjectStatus.CANCELED) }
    }
    r["CANCEL_UNCONFIRMED_ORDER"] = {
        customer {
            it.change(form("order_id").toLong(), RepairOrderStatus.CHECKED..RepairOrderStatus.CHECKED, cancel)
            result(ResultCode.CANCEL_UNCONFIRMED_ORDER_SUCCESS)
        }
    }
    r["cancelOrder"] = {
        customer {
            it.change(json(Long::class.java), RepairOrderStatus.CREATED until RepairOrderStatus.SUCCESSFUL, cancel)
            Reply(Command.ORDER_CANCEL_SUCCESS, it.orders)
        }
    }
    r["appraiseOrder"] = {
        customer { account ->
            val stars = form(Command.APPRAISE).toInt()
            val comment = form(Command.COMMENT)
            account.change(form(Command.ORDER_ID).toLong(), RepairOrderStatus.SUCCESSFUL..RepairOrderStatus.SUCCESSFUL) { order ->
                order.copy(status = RepairOrderStatus.APPRAISED, appraise = stars, appraiseDetail = comment, appraiseDate = Date(now))
                    .projects {
                        if (it.status != RepairProjectStatus.SUCCESS) it
                        else it.copy(status = RepairProjectStatus.APPRAISE, appraise = stars, appraiseDetail = comment)
                    }
            }
            Reply(Command.ORDER_APPRAISE_SUCCESS, account.orders)
        }
    }
    r["getProjectList"] = {
        customer {
            val sent = json(RepairOrder::class.java)
            val order = it.change(sent.id, RepairOrderStatus.CONFIRMED..RepairOrderStatus.PROMISED) { order ->
                order.copy(projects = ArrayList(order.projects + newProjects(sent.projects)))
            }
            Reply(Command.ORDER_GET_SUCCESS, order)
        }
    }

    // One-key requests: one open request at a time.
    r["addOneKeyRequest"] = {
        customer { account ->
            if (account.requests.any { !it.isAccomplish }) return@customer Reply(Command.REQUEST_EXIST, account.requests)
            account.requests.add(0, RepairRequest(server.nextId(), false, 1, null, Date(now)))
            Reply(Command.ONE_KEY_SUCCESS, account.requests)
        }
    }
    r["getRequest"] = { customer { Reply(Command.REQUEST_GET, it.requests) } }

    // Machines: the customer's own and its group's.
    r["get_machine_list"] = {
        customer { account -> result(ResultCode.GET_MACHINE_LIST_SUCCESS, machineLists(account).flatten()) }
    }
    r["add_machine"] = {
        customer {
            val machine = json(Machine::class.java)
            if (codeUsed(machine.machineCode, 0)) return@customer result(ResultCode.MACHINE_CODE_EXISTS)
            it.machines += machine.copy(id = server.nextId(), bindId = 0)
            result(ResultCode.ADD_MACHINE_SUCCESS)
        }
    }
    r["update_machine"] = {
        customer { account ->
            val id = form("id").toLong()
            val list = machineList(account, id)
            val i = list.indexOfFirst { it.id == id }
            val old = list[i]
            val code = form("machineCode")
            if (codeUsed(code, id)) return@customer result(ResultCode.MACHINE_CODE_EXISTS)
            list[i] = old.copy(
                machineCode = code, name = form("name"),
                type = formOrNull("type") ?: old.type,
                brand = formOrNull("brand") ?: old.brand,
                barCode = formOrNull("barCode") ?: old.barCode,
                productionPlace = formOrNull("productionPlace") ?: old.productionPlace,
                // 0 clears the date, as DateLongFormatTypeAdapter reads it
                purchaseDate = if (formOrNull("purchaseDate") == null) old.purchaseDate
                    else form("purchaseDate").toLong().takeIf { it != 0L }?.let(::Date),
                operator = formOrNull("operator") ?: old.operator,
                affiliatedUnit = formOrNull("affiliatedUnit") ?: old.affiliatedUnit,
                usingUnit = formOrNull("usingUnit") ?: old.usingUnit,
                remarks = formOrNull("remarks") ?: old.remarks
            )
            result(ResultCode.UPDATE_MACHINE_SUCCESS)
        }
    }
    r["remove_machine"] = {
        customer { account ->
            val id = form("id").toLong()
            machineLists(account).forEach { list -> list.removeIf { it.id == id } }
            result(ResultCode.REMOVE_MACHINE_SUCCESS)
        }
    }
    r["update_machine_group"] = {
        customer {
            val group = state.group(it)
            moveMachine(it.machines, group?.machines, group?.id ?: 0, ResultCode.UPDATE_MACHINE_GROUP_SUCCESS)
        }
    }
    r["update_machine_user"] = {
        customer { moveMachine(state.group(it)?.machines, it.machines, 0, ResultCode.UPDATE_MACHINE_USER_SUCCESS) }
    }
    r["get_machine_log"] = {
        customer { account ->
            val id = form("machineId").toLong()
            machineList(account, id)
            val log = state.accounts.flatMap { it.orders }.flatMap { order ->
                order.projects.filter { it.machine?.id == id }.map {
                    RepairProjectWithDate(it.categorySub, it.estimatePrice, it.id, it.status, it.realPrice, it.problemDescription,
                        it.repairDescription, it.appraise, it.appraiseDetail, it.problemImageList, it.repairImageList, it.machine,
                        order.submitDate ?: Date(0L))
                }
            }
            result(ResultCode.GET_MACHINE_LOG_SUCCESS, log)
        }
    }

    // Servicemen and categories
    r["show_serviceman"] = {
        val best = state.servicemen.sortedByDescending { it.appraise }.take(5)
            .map { ServicemanBase(it.id, it.name, it.description, it.image) }
        if (best.isEmpty()) result(ResultCode.SERVICEMAN_NOT_ENOUGH) else result(ResultCode.SERVICEMAN_SHOW_SUCCESS, best)
    }
    r["GET_SERVICEMAN_COUNT"] = {
        result(ResultCode.GET_SERVICEMAN_COUNT_SUCCESS, state.servicemen.groupingBy { it.level }.eachCount())
    }
    r["getServicemen"] = { Reply(Command.SERVICEMAN_FIND, state.servicemen) }
    r["getCategory"] = { Reply(Command.CATEGORY_FIND, state.categories) }

    // Images, update info, crash logs
    r["login_logo"] = { image(state.loginLogo, ResultCode.GET_LOGIN_LOGO_SUCCESS, ResultCode.LOGIN_LOGO_NOT_EXIST) }
    r["add_image"] = { image(state.adImage, ResultCode.GET_AD_IMAGE_SUCCESS, ResultCode.AD_IMAGE_NOT_EXIST) }
    r["user_logo"] = { customer { image(it.logo, ResultCode.GET_USER_LOGO_SUCCESS, ResultCode.USER_LOGO_NOT_EXIST) } }
    r["check_customer_update"] = { result(ResultCode.CHECK_CUSTOMER_UPDATE_SUCCESS, state.update) }
    r["crashException"] = {
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        val body = raw.toString(Charsets.ISO_8859_1)
        val part = body.split(boundary).firstOrNull { "name=\"exception\"" in it.substringBefore("\r\n\r\n") } ?: throw BadRequest()
        val log = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        File(server.crashDir, "exception-$now.log").apply { parentFile.mkdirs() }.writeBytes(log.toByteArray(Charsets.ISO_8859_1))
        Reply(Command.HEARTBEAT, true)
    }
}
