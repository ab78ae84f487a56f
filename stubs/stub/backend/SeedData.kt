// Stand-in for the agent back-end (the maker's server cannot be had): the data it keeps, loaded
// from seed.json beside it and changed by the requests. Tests may change it through AgentServer.data.
package stub.backend

import com.google.gson.Gson
import com.google.gson.JsonObject

class SeedData {
    var defaultBrand = ""
    var activationDays = 30
    var aiChatUrl = ""
    var about = About()
    var face = FaceConfig()
    var agents = mutableListOf<Agent>()
    var policies = mutableListOf<Policy>()
    var levelRules = mutableListOf<LevelRule>()
    var transactions = mutableListOf<Trans>()
    var customers = mutableListOf<Customer>()
    var orders = mutableListOf<Order>()
    var deductions = mutableListOf<Deduction>()
    var accountRecords = mutableListOf<AccountRecord>()
    var remits = mutableListOf<Remit>()
    var banners = mutableListOf<Banner>()
    var functions = mutableListOf<FunctionItem>()
    var notices = mutableListOf<Notice>()
    var popups = mutableListOf<Popup>()
    var versions = mutableListOf<AppVersion>()
    var files = mutableMapOf<String, String>()
    var brands = mutableMapOf<String, JsonObject>()

    fun agent(username: String?) = agents.find { it.username == username }
    fun agentByNo(agentNo: String?) = agents.find { it.agentNo == agentNo }
    fun agentsByPhone(phone: String?) = agents.filter { it.phone == phone }
    fun policy(code: String) = policies.find { it.policyCode == code }

    companion object {
        fun load(json: String): SeedData = Gson().fromJson(json, SeedData::class.java)
        fun loadDefault(): SeedData {
            val stream = SeedData::class.java.getResourceAsStream("/stub/backend/seed.json")
                ?: error("stub/backend/seed.json is not on the class path")
            return load(stream.use { it.readBytes().toString(Charsets.UTF_8) })
        }
    }
}

class About { var linePhone = ""; var wechatLink = ""; var wechatName = "" }

class FaceConfig {
    var appId = ""; var licence = ""; var apiVersion = ""; var similarity = ""; var liveRate = ""
}

class Agent {
    var agentNo = ""; var username = ""; var pwdHash = ""; var phone = ""
    var agentName = ""; var realname = ""; var status = ""; var expandWay = ""
    var levels = 1; var agentType = 1; var parentAgent = ""; var inviterCode = ""
    var policyCodes = mutableListOf<String>()
    var defaultPwd = false; var createdDaysAgo = 0; var source = "APP"; var openId = ""; var invoiceWay = ""
    var showInvoice = false; var expanderStatus = false; var templateMenu = false
    var payPwd: String? = null
    var authLetter: JsonObject? = null
    var binds = mutableListOf<Bind>()
    var costPopup = false
    // double recording: signature and face verification
    var needDoubleRecord = false; var sign = false; var face = false; var signTime = ""; var signData = ""
}

class Bind { var id = 0; var optimistic = 0; var type = ""; var unionId = ""; var username = "" }
class Policy { var policyCode = ""; var policyName = ""; var policyModel = "" }
class LevelRule { var mode = ""; var minMonthAmount = 0.0; var costLevel = ""; var gradeName = "" }
class Trans { var agentNo = ""; var policyCode = ""; var daysAgo = 0; var amount = 0.0; var income = 0.0 }

/** One merchant with its terminal; chain is self, AGENTCHAIN or ORGCHAIN as seen from agentNo. */
class Customer {
    var agentNo = ""; var policyCode = ""; var chain = "self"; var regDaysAgo = 0
    var bindDaysAgo: Int? = null; var actDaysAgo: Int? = null
    var falseAct = false; var flowCard = false; var auditStatus = ""
}

class Order { var agentNo = ""; var policyCode = ""; var daysAgo = 0; var terminals = 0; var shipped = false }
class Deduction {
    var agentNo = ""; var policyCode = ""; var lower = false; var total = 0.0; var remainder = 0.0
    var transferPlanned = false
}
class AccountRecord { var agentNo = ""; var kind = "CASH"; var amount = 0.0; var daysAgo = 0 }
class Remit { var agentNo = ""; var daysAgo = 0; var status = "" }

class Banner {
    var id = 0; var type = ""; var status = ""; var name = ""; var imgUrl = ""; var path = ""
    var position = ""; var bannerType = ""; var createTime = ""
}

class FunctionItem {
    var id = ""; var tier = "FIRST"; var flag = "ON"; var functionPosition = ""; var functionSource = ""
    var functionTitle = ""; var functionType = ""; var functionUrl = ""; var optimistic = 0
    var isShowQian = false; var imgUrl = ""; var appVersion = ""
}

class Notice {
    var id = 0; var title = ""; var content = ""; var briefContent = ""; var isPop = "N"; var daysAgo = 0
    var jumpUrl = ""; var contentType = ""; var imgUrl = ""; var jumpType = ""; var noticeType = ""
    var bizType = ""; var subBizType = ""; var extend = ""; var popTime = 1
    var readBy = mutableListOf<String>()
}

class Popup { var type = 0; var title = ""; var content = "" }
class AppVersion { var version = ""; var content = ""; var forced = false }
