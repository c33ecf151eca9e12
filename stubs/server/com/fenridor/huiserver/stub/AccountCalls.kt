// Stand-in for the app's backend (stub server): the calls on accounts, sessions, auth codes and
// contacts. Auth codes are "sent" by writing them to the log (StubServer.sendCode).
package com.fenridor.huiserver.stub

import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.constant.ResultCode
import com.fenridor.huiserver.common.entity.Role
import com.fenridor.huiserver.common.util.RegexPattern

private val USERNAME = Regex(RegexPattern.USERNAME_REGEX)
private val PASSWORD = Regex(RegexPattern.PASSWORD_REGEX)
private val PHONE = Regex(RegexPattern.PHONE_REGEX)
private val EMAIL = Regex(RegexPattern.EMAIL_REGEX)

private fun Req.byPhone(phone: String?) = state.accounts.firstOrNull { phone != null && it.mobilePhone == phone }
private fun Req.byEmail(email: String) = state.accounts.firstOrNull { it.email == email }

/** Why this account may not cancel itself, or null when it may. */
private fun Req.refusal(account: Account) = when {
    account.roles != listOf(Role.CUSTOMER) -> ResultCode.ROLE_WRONG
    state.group(account) != null -> ResultCode.GROUP_WRONG
    account.mobilePhone == null -> ResultCode.PHONE_NOT_EXIST
    account.orders.any { it.status < 6 } -> ResultCode.ORDER_UNCOMPLETED
    else -> null
}

internal fun accountCalls(r: MutableMap<String, Req.() -> Reply>) {
    r["login"] = {
        val name = form("account")
        val (account, missing) = when {
            USERNAME.matches(name) -> state.accounts.firstOrNull { it.username == name } to ResultCode.USERNAME_NOT_EXIST
            PHONE.matches(name) -> byPhone(name) to ResultCode.PHONE_NOT_EXIST
            EMAIL.matches(name) -> byEmail(name) to ResultCode.EMAIL_NOT_EXIST
            else -> null to ResultCode.UNKNOWN_ACCOUNT
        }
        when {
            account == null -> result(missing)
            account.password != form("password") -> result(ResultCode.PASSWORD_MISMATCH)
            form("role").toLong() !in account.roles -> result(ResultCode.ROLE_WRONG)
            else -> newSession().let {
                it.accountId = account.id
                result(ResultCode.LOGIN_SUCCESS, it.token)
            }
        }
    }
    r["autoLogin"] = {
        if (account?.roles?.contains(form("role").toLong()) == true) result(ResultCode.AUTO_LOGIN_SUCCESS)
        else result(ResultCode.AUTO_LOGIN_FAILED)
    }
    r["logout"] = {
        endSession()
        Reply(Command.LOGOUT_SUCCESS, empty = true)
    }
    r["loginMobilePhone"] = {
        val phone = form(Command.MOBILE_PHONE)
        when {
            !PHONE.matches(phone) -> Reply(Command.HEARTBEAT, ResultCode.PHONE_NUMBER_FORMAT_ERROR)
            byPhone(phone) == null -> Reply(Command.PHONE_NOT_EXIST, ResultCode.PHONE_NOT_EXIST)
            !server.sendCode(phone) -> Reply(Command.HEARTBEAT, ResultCode.SEND_AUTH_CODE_TOO_SHORT)
            else -> {
                sessionOrNew().phone = phone
                Reply(Command.AUTH_CODE_SEND, ResultCode.SEND_MESSAGE_SUCCESSFULLY)
            }
        }
    }
    r["signUpAuthCode"] = {
        val phone = form("mobile_phone")
        when {
            !PHONE.matches(phone) -> result(ResultCode.PHONE_NUMBER_FORMAT_ERROR)
            byPhone(phone) != null -> result(ResultCode.PHONE_EXIST)
            !server.sendCode(phone) -> result(ResultCode.SEND_AUTH_CODE_TOO_SHORT)
            else -> {
                sessionOrNew().signUpPhone = phone
                result(ResultCode.SEND_MESSAGE_SUCCESSFULLY)
            }
        }
    }
    r["signUp"] = {
        val username = form("username")
        val password = form("password")
        val phone = form("mobile_phone")
        val sentTo = session?.signUpPhone
        when {
            !USERNAME.matches(username) -> result(ResultCode.USERNAME_FORMAT_ERROR)
            !PASSWORD.matches(password) -> result(ResultCode.PASSWORD_FORMAT_ERROR)
            !PHONE.matches(phone) -> result(ResultCode.PHONE_NUMBER_FORMAT_ERROR)
            state.accounts.any { it.username == username } -> result(ResultCode.USERNAME_EXIST)
            byPhone(phone) != null -> result(ResultCode.PHONE_EXIST)
            sentTo != null && sentTo != phone -> result(ResultCode.DIFFERENT_PHONE)
            server.checkCode(sentTo, form("auth_code")) != Command.AUTH_CODE_RIGHT -> result(ResultCode.AUTH_CODE_MISTAKE)
            else -> {
                val account = Account(server.nextId(), username, password, phone, null, listOf(Role.CUSTOMER), null, null,
                    mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf())
                state.accounts += account
                newSession().accountId = account.id
                result(ResultCode.SIGN_UP_SUCCESS)
            }
        }
    }
    r["send_auth_code_by_phone"] = {
        val phone = form("mobile_phone")
        when {
            !PHONE.matches(phone) -> result(ResultCode.PHONE_NUMBER_FORMAT_ERROR)
            byPhone(phone) == null -> result(ResultCode.FAILED_TO_SEND_MESSAGE)
            !server.sendCode(phone) -> result(ResultCode.SEND_AUTH_CODE_TOO_SHORT)
            else -> {
                sessionOrNew().phone = phone
                result(ResultCode.SEND_AUTH_CODE_BY_PHONE_SUCCESS)
            }
        }
    }
    r["verify_auth_code_to_update_password"] = {
        val session = session
        when {
            session?.phone == null -> result(ResultCode.PHONE_NOT_SETTING)
            server.checkCode(session.phone, form("auth_code")) != Command.AUTH_CODE_RIGHT -> result(ResultCode.AUTH_CODE_MISTAKE)
            else -> {
                session.verifiedAt = now
                result(ResultCode.VERIFY_AUTH_CODE_TO_UPDATE_PASSWORD_SUCCESS)
            }
        }
    }
    r["UPDATE_PASSWORD_BY_NANO"] = {
        val session = session
        val account = byPhone(session?.phone)
        val password = form("password")
        when {
            account == null || now - (session?.verifiedAt ?: 0) > Command.AUTH_DELAY -> result(ResultCode.UPDATE_PASSWORD_TIME_OUT)
            !PASSWORD.matches(password) -> result(ResultCode.PASSWORD_FORMAT_ERROR)
            else -> {
                account.password = password
                session?.verifiedAt = null
                result(ResultCode.UPDATE_PASSWORD_BY_NANO_SUCCESS)
            }
        }
    }
    r["updatePassword"] = {
        customer {
            val password = form("password")
            if (PASSWORD.matches(password)) {
                it.password = password
                Reply(Command.UPDATE_PASSWORD_SUCCESS, emptyList<String>())
            } else Reply(Command.UPDATE_PASSWORD_FAILED, listOf(ResultCode.PASSWORD_FORMAT_ERROR))
        }
    }
    r["sendAuthCode"] = {
        customer {
            val contact = it.mobilePhone ?: it.email ?: return@customer Reply(Command.AUTH_CODE_NOT_EXIST, empty = true)
            server.sendCode(contact)
            Reply(Command.AUTH_CODE_SEND, empty = true)
        }
    }
    r["addPhone"] = {
        customer {
            val phone = form(Command.MOBILE_PHONE)
            when {
                !PHONE.matches(phone) -> throw BadRequest()
                byPhone(phone) != null -> Reply(Command.PHONE_EXIST, empty = true)
                else -> {
                    server.sendCode(phone)
                    session?.pending = phone
                    Reply(Command.AUTH_CODE_SEND, empty = true)
                }
            }
        }
    }
    r["addEmail"] = {
        customer {
            val email = form(Command.EMAIL)
            when {
                !EMAIL.matches(email) -> throw BadRequest()
                byEmail(email) != null -> Reply(Command.EMAIL_EXIST, empty = true)
                else -> {
                    server.sendCode(email)
                    session?.pending = email
                    Reply(Command.AUTH_CODE_SEND, empty = true)
                }
            }
        }
    }
    r["verifyPhone"] = {
        Reply(if (byPhone(form(Command.MOBILE_PHONE)) != null) Command.PHONE_EXIST else Command.PHONE_NOT_EXIST, empty = true)
    }
    r["verifyEmail"] = {
        Reply(if (byEmail(form(Command.EMAIL)) != null) Command.EMAIL_EXIST else Command.EMAIL_NOT_EXIST, empty = true)
    }
    r["verifyAuthCode"] = {
        Reply(server.checkCode(form(Command.CONTACT), form(Command.AUTH_CODE)), empty = true)
    }
    r["updateContact"] = {
        customer {
            val contact = session?.pending
            if (server.checkCode(contact, text.trim()) != Command.AUTH_CODE_RIGHT) return@customer Reply(Command.AUTH_CODE_ERROR, empty = true)
            if (PHONE.matches(contact!!)) it.mobilePhone = contact else it.email = contact
            session?.pending = null
            Reply(Command.UPDATE_CONTACT, it.customer())
        }
    }
    r["getPhone"] = { customer { Reply(Command.GET_PHONE, it.mobilePhone) } }
    r["getEmail"] = { customer { Reply(Command.GET_EMAIL, it.email) } }
    r["getCustomer"] = { customer { Reply(Command.CUSTOMER, it.customer()) } }
    r["customer_group_name"] = {
        customer {
            state.group(it)?.let { group -> result(ResultCode.GET_REQUEST_GROUP_NAME_SUCCESS, group.name) }
                ?: result(ResultCode.REQUEST_GROUP_NOT_EXIST)
        }
    }
    r["CANCEL_USER_REQUEST"] = {
        customer {
            refusal(it)?.let(::result)
                ?: result(ResultCode.CANCEL_PERMIT_CUSTOMER, it.mobilePhone!!.replaceRange(3, 7, "****"))
        }
    }
    r["CANCEL_USER_CONFIRM"] = {
        customer { account ->
            val phone = session?.phone
            refusal(account)?.let(::result) ?: when {
                phone != account.mobilePhone -> result(ResultCode.PHONE_NOT_SETTING)
                server.checkCode(phone, form("auth_code")) != Command.AUTH_CODE_RIGHT -> result(ResultCode.AUTH_CODE_MISTAKE)
                else -> {
                    state.accounts.remove(account)
                    server.sessions.values.removeIf { it.accountId == account.id }
                    result(ResultCode.CANCEL_SUCCESS)
                }
            }
        }
    }
}
