// Stand-in for the agent back-end (the maker's server cannot be had): the endpoints, each read the
// way the app's repositories send it (GET query, form body, JSON body) and answered with the field
// names of the app's beans. Every answer is computed from AgentServer.data and the request.
package stub.backend

import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

private fun AgentServer.route(method: String, path: String, public: Boolean = false, h: (Req) -> Any?) {
    routes[path] = Route(method, public, h)
}

private fun money(d: Double) = String.format(Locale.US, "%.2f", d)
private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray())
    .joinToString("") { "%02x".format(it) }
private fun sha1(s: String) = MessageDigest.getInstance("SHA-1").digest(s.toByteArray())
    .joinToString("") { "%02X".format(it) }
private fun need(v: String?, name: String): String =
    if (v.isNullOrBlank()) throw BizError(500, "参数缺失: $name") else v

private fun AgentServer.date(daysAgo: Int): LocalDate = today().minusDays(daysAgo.toLong())

private fun parseDate(s: String?): LocalDate? = if (s.isNullOrBlank()) null else
    runCatching { LocalDate.parse(s.take(10)) }.getOrElse { throw BizError(500, "时间格式错误: $s") }

/** start and end are yyyy-MM-dd (a time part is ignored); empty means open. */
private fun inRange(d: LocalDate, start: String?, end: String?): Boolean {
    val s = parseDate(start); val e = parseDate(end)
    return (s == null || !d.isBefore(s)) && (e == null || !d.isAfter(e))
}

/** "" or "all" = all of the agent's policies, else a comma list of policy codes. */
private fun AgentServer.policyCodes(a: Agent, raw: String?): Set<String> {
    if (raw.isNullOrBlank() || raw == "all") return a.policyCodes.toSet()
    val codes = raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    codes.forEach { if (data.policy(it) == null) throw BizError(500, "政策不存在: $it") }
    return codes
}

/** The agent named by agentNo (the caller or one below it), or the caller when blank. */
private fun AgentServer.target(r: Req, agentNo: String?): Agent {
    if (agentNo.isNullOrBlank()) return r.agent
    val a = data.agentByNo(agentNo) ?: throw BizError(500, "代理商不存在")
    var p: Agent? = a
    repeat(20) {
        if (p == null) return@repeat
        if (p!!.agentNo == r.agent.agentNo) return a
        p = data.agentByNo(p!!.parentAgent)
    }
    throw BizError(500, "无权查看该代理商")
}

private fun AgentServer.chain(a: Agent): String {
    val list = ArrayList<String>()
    var p: Agent? = a
    while (p != null && list.size < 20) { list.add(0, p.agentNo); p = data.agentByNo(p.parentAgent) }
    return list.joinToString(",")
}

private fun AgentServer.policyNames(a: Agent) = a.policyCodes.mapNotNull { data.policy(it)?.policyName }

private fun AgentServer.actItem(a: Agent) = linkedMapOf(
    "account" to a.username, "agentName" to a.agentName, "policyName" to policyNames(a),
    "username" to a.username, "phoneMac" to "", "agentNo" to a.agentNo,
)

/** AgentLoginResult as the app reads it (login, toDetail). */
private fun AgentServer.loginResult(a: Agent, token: String?) = linkedMapOf(
    "actList" to data.agentsByPhone(a.phone).map { actItem(it) },
    "username" to a.username, "agentNo" to a.agentNo, "agentName" to a.agentName, "status" to a.status,
    "token" to (token ?: ""), "inviterCode" to a.inviterCode, "levels" to a.levels, "isShowAward" to false,
    "parentAgent" to a.parentAgent, "realname" to a.realname, "relationChain" to chain(a),
    "infoPerfection" to if (a.status == "AUTH_PERFECT") "1" else "0",
    "policyName" to policyNames(a).joinToString(","), "agentType" to a.agentType, "source" to a.source,
    "firstLogin" to if (a.defaultPwd) "1" else "0", "expandWay" to a.expandWay, "openId" to a.openId,
    "invoiceWay" to a.invoiceWay, "phoneNo" to a.phone,
)

/** PhoneLoginData: the phone's accounts and a verificationCode that lets appLoginAuth log any of them in. */
private fun AgentServer.phoneLoginData(phone: String, auth: Boolean): Map<String, Any?> {
    val accounts = data.agentsByPhone(phone)
    if (accounts.isEmpty()) throw BizError(500, "该手机号未注册")
    return linkedMapOf("userNameList" to accounts.map { actItem(it) }, "verificationCode" to newTicket(phone),
        "isAuthLogin" to auth)
}

/** The phone behind phoneNo, else behind username (an account name or a phone). */
private fun AgentServer.resolvePhone(username: String?, phoneNo: String?): String {
    if (!phoneNo.isNullOrBlank()) return phoneNo
    data.agent(username)?.let { return it.phone }
    if (data.agentsByPhone(username).isNotEmpty()) return username!!
    throw BizError(500, "账号不存在")
}

private fun cmpVersion(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }; val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

/** Versions newer than the app's (header appVersion), newest last. */
private fun AgentServer.newer(current: String) =
    data.versions.filter { cmpVersion(it.version, current) > 0 }.sortedWith { a, b -> cmpVersion(a.version, b.version) }

private fun AgentServer.month(d: LocalDate) = YearMonth.from(d) == YearMonth.from(today())

private fun AgentServer.customers(a: Agent, dims: List<String>, codes: Set<String>) = data.customers.filter {
    it.agentNo == a.agentNo && it.policyCode in codes && (dims.isEmpty() || "all" in dims || it.chain in dims)
}

private fun AgentServer.level(a: Agent, mode: String): Map<String, String> {
    val model = if (mode == "COST") "COST" else "PROFIT"
    val codes = a.policyCodes.filter { data.policy(it)?.policyModel == model }
    if (codes.isEmpty()) throw BizError(500, "未开通该模式")
    val amount = data.transactions.filter { it.agentNo == a.agentNo && it.policyCode in codes && month(date(it.daysAgo)) }
        .sumOf { it.amount }
    val rule = data.levelRules.filter { it.mode == mode && it.minMonthAmount <= amount }.maxByOrNull { it.minMonthAmount }
        ?: throw BizError(500, "暂无等级")
    return linkedMapOf("costLevel" to rule.costLevel, "gradeName" to rule.gradeName,
        "gradeEndTime" to YearMonth.from(today()).atEndOfMonth().toString())
}

private fun AgentServer.hasUnActiveOrFalse(a: Agent) =
    data.customers.any { it.agentNo == a.agentNo && ((it.bindDaysAgo != null && it.actDaysAgo == null) || it.falseAct) }

private fun AgentServer.failedRemits(a: Agent, start: String?, end: String?): Int {
    val s = if (start.isNullOrBlank() && end.isNullOrBlank()) today().minusDays(6).toString() else start
    return data.remits.count { it.agentNo == a.agentNo && it.status == "FAIL" && inRange(date(it.daysAgo), s, end) }
}

private fun AgentServer.unreadPopNotice(a: Agent) = data.notices.any { a.agentNo !in it.readBy && it.isPop == "Y" }

private fun AgentServer.noticeItem(n: Notice, a: Agent): Map<String, Any?> {
    val read = a.agentNo in n.readBy
    return linkedMapOf("id" to n.id, "title" to n.title, "content" to n.content, "briefContent" to n.briefContent,
        "isPop" to n.isPop, "createTime" to "${date(n.daysAgo)} 09:00:00", "jumpUrl" to n.jumpUrl,
        "status" to if (read) "TRUE" else "FALSE", "isRead" to read, "contentType" to n.contentType,
        "imgUrl" to n.imgUrl, "jumpType" to n.jumpType, "noticeType" to n.noticeType, "bizType" to n.bizType,
        "subBizType" to n.subBizType, "readStatus" to if (read) "READ" else "UNREAD", "extend" to n.extend,
        "popTime" to n.popTime)
}

private fun page(raw: String?, def: Int, name: String): Int =
    (raw?.takeIf { it.isNotBlank() }?.toIntOrNull() ?: if (raw.isNullOrBlank()) def else -1)
        .takeIf { it >= 1 } ?: throw BizError(500, "参数错误: $name")

private fun AgentServer.previewData(a: Agent) = linkedMapOf(
    "agentName" to a.agentName, "face" to a.face,
    "imageUrl" to if (a.sign && a.signData.isNotEmpty()) "$apiUrl/files/sign-${a.agentNo}.png" else "",
    "sign" to a.sign, "signTime" to a.signTime,
    "text" to when { !a.sign -> "请先完成电子签名"; !a.face -> "开始认证"; else -> "已完成认证" },
)

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

internal fun AgentServer.registerRoutes() {
    // ---------- login, accounts, passwords ----------
    route("POST", "agent/appLoginOne", public = true) { r ->
        val user = r.j("userName"); val pwd = r.j("pwd")
        if (user.isNullOrBlank() || pwd.isNullOrBlank()) throw BizError(500, "请输入账号和密码")
        val a = data.agent(user)
        // the app sends the MD5 hash (LoginVM.login, UpdateUserVM.login)
        if (a == null || !a.pwdHash.equals(pwd, ignoreCase = true)) throw BizError(500, "账号或密码错误")
        loginResult(a, newToken(a))
    }
    route("POST", "agent/appLoginAuth", public = true) { r ->
        val a = data.agent(need(r.j("userName"), "userName")) ?: throw BizError(500, "账号不存在")
        val pwd = r.j("pwd"); val code = r.j("verificationCode")
        if (pwd.isNullOrBlank() && code.isNullOrBlank()) throw BizError(500, "请输入密码或验证码")
        // pwd arrives MD5-hashed by the repository
        if (!pwd.isNullOrBlank() && !a.pwdHash.equals(pwd, ignoreCase = true)) throw BizError(500, "账号或密码错误")
        if (!code.isNullOrBlank()) {
            // a verificationCode from queryUserNameByPhone / getLoginAccountsByToken, or an SMS code
            val phone = ticketPhone(code)
            if (phone != null) { if (phone != a.phone) throw BizError(500, "校验码与账号不匹配") }
            else checkSms(a.phone, code, consume = true)
        }
        loginResult(a, newToken(a))
    }
    route("POST", "agent/logout") { r -> endSession(r.token); true }
    route("GET", "agent/resetPwdSecurityCode") { r ->
        val a = r.agent
        if (a.defaultPwd) linkedMapOf("firstLogin" to "1", "securityCode" to newResetCode(a.username))
        else linkedMapOf("firstLogin" to "0", "securityCode" to "")
    }
    route("GET", "agent/queryUserNameByPhone", public = true) { r ->
        val phone = need(r.q("phoneNo"), "phoneNo")
        if (data.agentsByPhone(phone).isEmpty()) throw BizError(500, "该手机号未注册")
        checkSms(phone, r.q("smsVerificationCode"), consume = true)
        phoneLoginData(phone, false)
    }
    route("POST", "agent/getLoginAccountsByToken", public = true) { r ->
        phoneLoginData(carrierPhone(r.j("token"), r.j("carrier")), true)
    }
    route("POST", "agent/securityCode/securityCodeValid", public = true) { r ->
        checkSms(resolvePhone(r.q("username"), r.q("phoneNo")), r.q("securityCode"), consume = false)
        true
    }
    route("POST", "agent/operator/loseLoginPassword", public = true) { r ->
        val username = need(r.f("username"), "username")
        val newPassword = need(r.f("newPassword"), "newPassword")
        val code = r.f("securityCode")
        val single = data.agent(username)
        val targets = single?.let { listOf(it) } ?: data.agentsByPhone(username)
        if (targets.isEmpty()) throw BizError(500, "账号不存在")
        if (single != null && !code.isNullOrBlank() && resetCodeOf(single.username) == code) dropResetCode(single.username)
        else checkSms(targets[0].phone, code, consume = true)
        // SetPwdVM / ResetPwdVM send the new password MD5-hashed: it is stored as the hash
        targets.forEach { it.pwdHash = newPassword.lowercase(); it.defaultPwd = false }
        true
    }
    route("POST", "agent/operator/modifyLoginPassword") { r ->
        // MyRepository.changePwd sends both passwords plain
        if (md5(r.j("oldPassword") ?: "") != r.agent.pwdHash.lowercase()) throw BizError(500, "原密码错误")
        r.agent.pwdHash = md5(need(r.j("newPassword"), "newPassword"))
        true
    }
    // for the carrier one-key login stand-in: a token the carrier would hand out for this phone
    route("POST", "stub/carrierToken", public = true) { r ->
        issueCarrierToken(need(r.j("phone") ?: r.f("phone") ?: r.q("phone"), "phone"),
            r.j("carrier") ?: r.f("carrier") ?: r.q("carrier") ?: "CM")
    }

    // ---------- captcha and SMS ----------
    route("POST", "pub/captcha/getCaptcha", public = true) { r ->
        linkedMapOf("picBase64Str" to newCaptcha(need(r.f("username"), "username")))
    }
    route("POST", "pub/captcha/getCaptchaByPhoneNo", public = true) { r ->
        linkedMapOf("picBase64Str" to newCaptcha(need(r.q("phoneNo"), "phoneNo")))
    }
    route("GET", "agent/getGraphicVerificationCode", public = true) { r -> newCaptcha(need(r.q("phoneNo"), "phoneNo")) }
    route("POST", "agent/account/getCaptchaCode") { r ->
        if (r.f("userRole") != "AGENT") throw BizError(500, "用户角色错误")
        linkedMapOf("picBase64Str" to newCaptcha(r.agent.username))
    }
    route("POST", "pub/captcha/verifyCaptcha", public = true) { r ->
        checkCaptcha(listOf(r.f("username")), r.f("captchaCode")); true
    }
    route("POST", "pub/getPhoneSecurityCode", public = true) { r ->
        val phone = need(r.j("phoneNo"), "phoneNo")
        checkCaptcha(listOf(phone), r.j("captchaCode"))
        sendSms(phone)
    }
    route("POST", "agent/loginSendSms", public = true) { r ->
        val phone = need(r.j("phoneNo"), "phoneNo")
        if (data.agentsByPhone(phone).isEmpty()) throw BizError(500, "该手机号未注册")
        checkCaptcha(listOf(phone), r.j("captchaCode"))
        sendSms(phone)
    }
    route("POST", "agent/operator/loseLoginPassSecurityCode", public = true) { r ->
        val username = need(r.f("username"), "username")
        val phone = resolvePhone(username, null)
        checkCaptcha(listOf(username), r.f("captchaCode"))
        sendSms(phone)
    }
    route("POST", "agent/agentPhoneUpdate/gainSecurityCode") { r -> sendSms(need(r.f("phoneNo"), "phoneNo")) }
    route("GET", "agent/account/sendSmsInfo") { r ->
        checkCaptcha(listOf(r.agent.username), r.q("captchaCode"))
        sendSms(r.agent.phone)
    }
    route("POST", "agent/agentPhoneUpdate/updatePhonelosePasswordGetSecurityCode") { r ->
        val phone = need(r.f("phoneNo"), "phoneNo")
        checkCaptcha(listOf(r.f("username"), phone), r.f("captchaCode"))
        sendSms(phone)
    }

    // ---------- my ----------
    route("GET", "agent/account/totalAccBal") { r ->
        val recs = data.accountRecords.filter { it.agentNo == r.agent.agentNo }
        val cash = recs.filter { it.kind == "CASH" }
        linkedMapOf("totalBalance" to money(cash.sumOf { it.amount }),
            "totalAmount" to money(cash.filter { it.amount > 0 }.sumOf { it.amount }),
            "updateTime" to (recs.minOfOrNull { it.daysAgo }?.let { date(it).toString() } ?: ""),
            "integralBalance" to money(recs.filter { it.kind == "INTEGRAL" }.sumOf { it.amount }))
    }
    route("POST", "account/v1/checkSmsInfo") { r -> checkSms(r.agent.phone, r.j("verifyCode"), consume = false); true }
    route("POST", "account/v1/setPayPassword") { r ->
        val pw = need(r.j("payPw"), "payPw")
        checkSms(r.agent.phone, r.j("verifyCode"), consume = true)
        r.agent.payPwd = pw
        true
    }
    route("POST", "agent/agentPhoneUpdate/updatePhone") { r ->
        val a = r.agent
        if (!r.j("agentNo").isNullOrBlank() && r.j("agentNo") != a.agentNo) throw BizError(500, "代理商不匹配")
        need(r.j("phoneNo"), "phoneNo") // AES-encrypted by the app; the new phone is the one the securityCode went to
        val pwd = r.j("password")
        if (pwd != null) { if (!a.pwdHash.equals(pwd, ignoreCase = true)) throw BizError(500, "登录密码错误") }
        else checkSms(a.phone, r.j("losePwdecurityCode"), consume = true)
        val code = need(r.j("securityCode"), "securityCode")
        val newPhone = smsPhoneFor(code, except = a.phone) ?: throw BizError(500, "短信验证码错误或已过期")
        checkSms(newPhone, code, consume = true)
        a.phone = newPhone
        true
    }
    route("GET", "agent/operator/tripartiteBindRecord") { r -> r.agent.binds }
    route("POST", "agent/operator/unbindAuthRecord") { r ->
        val type = need(r.j("authType"), "authType")
        if (!r.agent.binds.removeIf { it.type == type }) throw BizError(500, "未绑定")
        true
    }
    route("POST", "agent/operator/oneKeyBind") { r ->
        val type = need(r.j("authType"), "authType"); val code = need(r.j("authCode"), "authCode")
        val a = r.agent
        if (a.binds.any { it.type == type }) throw BizError(500, "已绑定")
        a.binds.add(Bind().apply { id = (a.binds.maxOfOrNull { it.id } ?: 0) + 1; this.type = type
            unionId = "union-" + sha1(code).take(12).lowercase(); username = a.username })
        true
    }
    route("POST", "agent/agentInfo/getExpanderStatus") { r -> r.agent.expanderStatus }
    route("POST", "agent/cust/auditCount") { r ->
        data.customers.count { it.agentNo == r.agent.agentNo && it.auditStatus == "WAIT_CHECKING" }
    }
    route("GET", "agent/authLetter/getAuthLetterInfo") { r ->
        r.agent.authLetter ?: linkedMapOf("agentNo" to r.agent.agentNo, "authStatus" to "NONE",
            "renewalFlag" to false, "showFlag" to false, "updateFlag" to false)
    }
    route("GET", "agent/agent/findOptimalAgentCostInfo") { r -> level(r.agent, "COST") }
    route("GET", "agent/agent/findOptimalAgentProfitInfo") { r -> level(r.agent, "PROFIT") }
    route("GET", "agent/agent/findOptimalAgentCostInfo4Cashback") { r -> level(r.agent, "CASHBACK") }
    route("GET", "agent/invoice/isHiddenInvoiceSwitch") { r -> !r.agent.showInvoice }
    route("GET", "agent/account/payPwdExist") { r ->
        val code = need(r.q("policyCode"), "policyCode")
        if (code !in r.agent.policyCodes) throw BizError(500, "政策不存在: $code")
        r.agent.payPwd != null
    }
    route("GET", "agent/config/checkTemplateMenu") { r -> linkedMapOf("showFlag" to r.agent.templateMenu) }
    route("GET", "agent/agent/findAgentPolicyMode") { r ->
        val models = r.agent.policyCodes.mapNotNull { data.policy(it)?.policyModel }
        linkedMapOf("costMode" to ("COST" in models), "profitMode" to ("PROFIT" in models))
    }

    // ---------- home ----------
    route("POST", "pub/appBanner/findByPageAll", public = true) { r ->
        val pageNo = page(r.f("currentPage"), 1, "currentPage")
        val type = need(r.f("type"), "type")
        data.banners.filter { it.type == type && it.status == "ON" }.sortedBy { it.position }
            .drop((pageNo - 1) * 10).take(10)
    }
    route("POST", "pub/appFunctionControl/controlFunction", public = true) { r ->
        val flag = need(r.j("flag"), "flag")
        val items = data.functions.filter { it.flag == flag }
        linkedMapOf("FIRST" to items.filter { it.tier == "FIRST" }, "SECOND" to items.filter { it.tier == "SECOND" })
    }
    route("POST", "bi/trans") { r ->
        if (r.j("url") != "/homePage") throw BizError(500, "未知的url: ${r.j("url")}")
        val a = target(r, r.j("agentNo"))
        val t = data.transactions.filter { it.agentNo == a.agentNo }
        fun sum(p: (Trans) -> Boolean, f: (Trans) -> Double) = money(t.filter(p).sumOf(f))
        linkedMapOf(
            "todayTransAmt" to sum({ it.daysAgo == 0 }) { it.amount },
            "yesterdayTransAmt" to sum({ it.daysAgo == 1 }) { it.amount },
            "currMonTransAmt" to sum({ month(date(it.daysAgo)) }) { it.amount },
            "todayIncomeAmt" to sum({ it.daysAgo == 0 }) { it.income },
            "yesterdayIncomeAmt" to sum({ it.daysAgo == 1 }) { it.income },
            "currMonIncomeAmt" to sum({ month(date(it.daysAgo)) }) { it.income })
    }
    route("GET", "agent/terminal/getPolicy") { r ->
        r.agent.policyCodes.mapNotNull { data.policy(it) }
            .map { linkedMapOf("label" to it.policyName, "value" to it.policyCode, "policyModel" to it.policyModel) }
    }
    route("POST", "agent/noticeStatistics/countByType") { r ->
        val a = r.agent
        val count = when (r.f("countType")) {
            "NOTICE" -> data.notices.count { a.agentNo !in it.readBy }
            "WAIT_CHECKING" -> data.customers.count { it.agentNo == a.agentNo && it.auditStatus == "WAIT_CHECKING" }
            else -> throw BizError(500, "不支持的统计类型: ${r.f("countType")}")
        }
        linkedMapOf("count" to count)
    }
    route("GET", "pub/brandConfig/queryAppFlowChatConfig", public = true) { data.aiChatUrl.ifEmpty { null } }

    // ---------- acquisition ----------
    route("POST", "bi/developCustomer") { r ->
        val a = target(r, r.j("agentNo"))
        val codes = policyCodes(a, r.j("policyCode"))
        when (r.j("url")) {
            "/dimensionStatistics" -> {
                val start = r.j("startTime"); val end = r.j("endTime")
                val cs = customers(a, r.jList("dimensionType"), codes)
                val upTo = { d: Int? -> d != null && inRange(date(d), null, end) }
                val within = { d: Int? -> d != null && inRange(date(d), start, end) }
                val team = data.agents.filter { it.parentAgent == a.agentNo }
                linkedMapOf(
                    "actCustCnt" to cs.count { upTo(it.actDaysAgo) },
                    "bindPosCnt" to cs.count { upTo(it.bindDaysAgo) },
                    "custCnt" to cs.count { upTo(it.regDaysAgo) },
                    "falseActCustCnt" to cs.count { it.falseAct && upTo(it.actDaysAgo) },
                    "newActiveCustCnt" to cs.count { within(it.actDaysAgo) },
                    "newBindPosCnt" to cs.count { within(it.bindDaysAgo) },
                    "newTeamCnt" to team.count { within(it.createdDaysAgo) },
                    "posCnt" to cs.count { upTo(it.regDaysAgo) },
                    "unActPosCnt" to cs.count { upTo(it.bindDaysAgo) && !upTo(it.actDaysAgo) },
                    "teamCnt" to team.count { upTo(it.createdDaysAgo) },
                    "newFlowCardCnt" to cs.count { it.flowCard && within(it.regDaysAgo) },
                    "newCustCnt" to cs.count { within(it.regDaysAgo) })
            }
            "/countdown" -> {
                val cs = customers(a, emptyList(), codes)
                val unAct = cs.filter { it.bindDaysAgo != null && it.actDaysAgo == null }
                val falseAct = cs.filter { it.falseAct }
                linkedMapOf(
                    "unActPosCnt" to unAct.size,
                    "falseActAountdown" to (falseAct.minOfOrNull { maxOf(0, data.activationDays - it.actDaysAgo!!) } ?: 0),
                    "noActCountdown" to (unAct.minOfOrNull { maxOf(0, data.activationDays - it.bindDaysAgo!!) } ?: 0),
                    "falseActCustCnt" to falseAct.size)
            }
            "/topList" -> {
                val topic = need(r.j("topic"), "topic").uppercase()
                if (topic != "TRANS" && topic != "ACT") throw BizError(500, "不支持的排行: $topic")
                val period = YearMonth.from(today()).toString().replace("-", "")
                (listOf(a) + data.agents.filter { it.parentAgent == a.agentNo }).map { m ->
                    val amt = data.transactions.filter { it.agentNo == m.agentNo && it.policyCode in codes && month(date(it.daysAgo)) }
                        .sumOf { it.amount }
                    val act = data.customers.count { it.agentNo == m.agentNo && it.policyCode in codes && it.actDaysAgo?.let { d -> month(date(d)) } == true }
                    Triple(m, amt, act)
                }.sortedByDescending { if (topic == "TRANS") it.second else it.third.toDouble() }.map { (m, amt, act) ->
                    linkedMapOf("actCustCnt" to act.toString(), "agentNo" to m.agentNo, "periodId" to period,
                        "transAmt" to money(amt), "agentName" to m.agentName)
                }
            }
            else -> throw BizError(500, "未知的url: ${r.j("url")}")
        }
    }
    route("POST", "bi/common") { r ->
        if (r.j("url") != "/transPolicySortList") throw BizError(500, "未知的url: ${r.j("url")}")
        val a = r.agent
        val records = a.policyCodes.mapNotNull { data.policy(it) }.sortedByDescending { p ->
            data.transactions.filter { it.agentNo == a.agentNo && it.policyCode == p.policyCode }.sumOf { it.amount }
        }.map { linkedMapOf("policyName" to it.policyName, "policyCode" to it.policyCode, "policyModel" to it.policyModel) }
        linkedMapOf("current" to 1, "total" to records.size, "hitCount" to false, "pages" to 1,
            "searchCount" to true, "size" to records.size, "records" to records)
    }
    route("POST", "bi/agentQuery") { r ->
        if (r.j("url") != "/achievementStatistics/procurePosData") throw BizError(500, "未知的url: ${r.j("url")}")
        val a = target(r, r.j("agentNo"))
        val codes = policyCodes(a, r.j("policyCode"))
        val os = data.orders.filter { it.agentNo == a.agentNo && it.policyCode in codes &&
            inRange(date(it.daysAgo), r.j("startTime"), r.j("endTime")) }
        linkedMapOf("applyTerminalTotal" to os.sumOf { it.terminals },
            "notShippingTotal" to os.filter { !it.shipped }.sumOf { it.terminals }, "orderCount" to os.size)
    }
    route("GET", "agent/app/agentDeductionPlan/queryAppDebtRemainderStatistics") { r ->
        val codes = policyCodes(r.agent, r.q("policyCode"))
        val ds = data.deductions.filter { it.agentNo == r.agent.agentNo && it.policyCode in codes }
        linkedMapOf("totalAmount" to money(ds.sumOf { it.total }),
            "remainderAmount" to money(ds.filter { !it.lower }.sumOf { it.remainder }),
            "lowerRemainderAmount" to money(ds.filter { it.lower }.sumOf { it.remainder }))
    }
    route("GET", "plan/agentChainStat/queryAppRemainderStat") { r ->
        val codes = policyCodes(r.agent, r.q("policyCode"))
        val ds = data.deductions.filter { it.agentNo == r.agent.agentNo && it.policyCode in codes }
        linkedMapOf("chainRemainderTotalAmount" to money(ds.sumOf { it.remainder }),
            "currentRemainderAmount" to money(ds.filter { !it.lower }.sumOf { it.remainder }),
            "lowerRemainderAmount" to money(ds.filter { it.lower }.sumOf { it.remainder }),
            "remainderAmount" to money(ds.filter { it.transferPlanned }.sumOf { it.remainder }),
            "unTransferPlanAmount" to money(ds.filter { !it.transferPlanned }.sumOf { it.remainder }))
    }
    route("GET", "plan/agentChainStat/queryChainDisplay") { r ->
        data.deductions.any { it.agentNo == r.agent.agentNo && it.lower }
    }
    route("GET", "app/UnActiveFalseActive/existUnActiveOrFalseActive") { r -> hasUnActiveOrFalse(r.agent) }
    route("POST", "app/UnActiveFalseActive/queryUnFalseActiveStatisticsStatus") { r -> hasUnActiveOrFalse(r.agent) }
    // any value makes the app show the prompt, so "none" is answered with no data
    route("POST", "active/activeStatistic/haveUnActiveOrFalseAct") { r -> if (hasUnActiveOrFalse(r.agent)) true else null }

    // ---------- shared (AgentPubRepository) ----------
    route("POST", "appVersion/checkVersions", public = true) { r ->
        val current = r.appVersion?.takeIf { it.isNotBlank() } ?: throw BizError(500, "无法识别当前版本")
        val list = newer(current)
        val latest = list.lastOrNull()
        if (latest == null) linkedMapOf("upFlag" to "FALSE", "upType" to "OPTIONAL", "content" to "", "upUrl" to "",
            "version" to current)
        else linkedMapOf("upFlag" to "TRUE", "upType" to if (list.any { it.forced }) "MANDATORY" else "OPTIONAL",
            "content" to latest.content, "upUrl" to "$apiUrl/files/app-${latest.version}.apk", "version" to latest.version)
    }
    route("POST", "pub/aboutUs/getInfo", public = true) { r ->
        val list = r.appVersion?.takeIf { it.isNotBlank() }?.let { newer(it) }
        val latest = list?.lastOrNull()
        linkedMapOf("appVersionContent" to latest?.content, "appVersionFlag" to list?.let { if (latest != null) "TRUE" else "FALSE" },
            "appVersionType" to latest?.let { if (list.any { it.forced }) "MANDATORY" else "OPTIONAL" },
            "appVersionUrl" to latest?.let { "$apiUrl/files/app-${it.version}.apk" },
            "linePhone" to data.about.linePhone, "wechatLink" to data.about.wechatLink, "wechatName" to data.about.wechatName)
    }
    route("GET", "agent/agentInfo/findPopFlame") { r ->
        val a = r.agent
        val pops = mapOf(
            1 to (a.status == "AUTH_NOT_PERFECT"),
            2 to (a.status != "AUTH_NOT_PERFECT" && a.status != "AUTH_PERFECT"),
            3 to (a.needDoubleRecord && !(a.sign && a.face)),
            4 to a.costPopup,
            5 to data.customers.any { it.agentNo == a.agentNo && it.falseAct },
            6 to (failedRemits(a, null, null) > 0),
            7 to unreadPopNotice(a))
        data.popups.sortedBy { it.type }.map {
            linkedMapOf("title" to it.title, "type" to it.type, "content" to it.content, "pop" to (pops[it.type] == true))
        }
    }
    route("POST", "appNotice/findByPageAll") { r ->
        val pageNo = page(r.f("currentPage"), 1, "currentPage"); val size = page(r.f("pageSize"), 10, "pageSize")
        data.notices.sortedWith(compareBy<Notice> { it.daysAgo }.thenByDescending { it.id })
            .drop((pageNo - 1) * size).take(size).map { noticeItem(it, r.agent) }
    }
    route("GET", "agent/agentInfo/toDetail") { r -> loginResult(r.agent, r.token) }
    route("GET", "agent/checkAgentStatus") { r -> r.agent.status }
    // any value makes the app show the prompt, so no failed remit is answered with no data
    route("POST", "agent/remit/count") { r ->
        failedRemits(r.agent, r.j("transDateStart"), r.j("transDateEnd")).takeIf { it > 0 }
    }
    route("POST", "sys/projectBrand/brandData", public = true) { r ->
        val brand = r.j("projectBrand")?.takeIf { it.isNotBlank() } ?: data.defaultBrand
        data.brands[brand] ?: throw BizError(500, "品牌不存在: $brand")
    }

    // ---------- double recording ----------
    fun drAgent(r: Req): Agent {
        val no = r.j("agentNo") ?: r.q("agentNo")
        if (!no.isNullOrBlank() && no != r.agent.agentNo) throw BizError(500, "代理商不匹配")
        return r.agent
    }
    route("POST", "agent/agentWillFace/saveSign") { r ->
        val a = drAgent(r)
        a.signData = need(r.j("signData"), "signData")
        a.sign = true
        a.signTime = LocalDateTime.now().format(TIME)
        true
    }
    route("GET", "agent/agentWillFace/signPre") { r -> previewData(drAgent(r)) }
    route("POST", "agent/agentWillFace/getWillFaceEToken") { r ->
        val a = r.agent
        val f = data.face
        val order = FaceOrder("ORD" + UUID.randomUUID().toString().replace("-", "").take(20), a.agentNo)
        faceOrders[order.orderNo] = order
        val nonce = UUID.randomUUID().toString().replace("-", "")
        linkedMapOf("apiVersion" to f.apiVersion, "appId" to f.appId, "channelType" to "WILL",
            "faceId" to "FID" + order.orderNo.drop(3), "licence" to f.licence, "liveRate" to f.liveRate,
            "nonce" to nonce, "nonceTicketSign" to sha1(f.appId + a.agentNo + nonce),
            "orderNo" to order.orderNo, "signTicketSign" to sha1(f.appId + order.orderNo + nonce),
            "similarity" to f.similarity, "userId" to a.agentNo)
    }
    route("POST", "agent/agentWillFace/getWillFaceEResult") { r ->
        val a = drAgent(r)
        val order = faceOrders[r.j("orderId") ?: ""]
        if (order == null || order.agentNo != a.agentNo) throw BizError(500, "刷脸订单不存在")
        // without a stub/faceResult the face service's own verdict on the order counts
        when (order.result ?: face.passed(order.orderNo)) {
            null -> throw BizError(500, "刷脸结果未回传")
            false -> throw BizError(500, "刷脸认证未通过")
            true -> { a.face = true; linkedMapOf("orderNo" to order.orderNo, "success" to true) }
        }
    }
    // for the face SDK stand-in: the verification result of an order from getWillFaceEToken
    route("POST", "stub/faceResult", public = true) { r ->
        val orderNo = need(r.j("orderNo") ?: r.f("orderNo"), "orderNo")
        val order = faceOrders[orderNo] ?: throw BizError(500, "刷脸订单不存在")
        order.result = (r.j("success") ?: r.f("success")) == "true"
        true
    }
}
