/*
 * Orders several app prompts so that each waits behind the ones before it, driven by PopupManager
 * messages posted on a LiveDataBus channel. sendPopMsg posts a message, and PopUpBox's observer
 * sets the matching remembered state. The composable then renders the dialogs as a priority chain:
 * each later dialog composes only while every earlier flag is false, and an open update dialog
 * suppresses the whole chain. Once-a-day prompts keep date-and-agent markers in PrefUtils-backed
 * strings, and notices keep a per-day shown count through getCount, setNoticeId and
 * isNotShowNotice. The observer clears the channel after each message so that it is handled once.
 */
package com.zx.permission_interception

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Observer

import com.zx.base.dialog.TipDialog
import com.zx.base.utils.LiveDataBus
import com.zx.base.utils.PrefUtils
import com.zx.dialog_update.NewVersionInfo
import com.zx.dialog_update.UpdateDialog
import com.zx.permission_interception.bean.NoticeMessageBean
import com.zx.permission_interception.bean.PupItem
import com.zx.permission_interception.dialog.NoticeDialog

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each value is a string of markers appended one after another, so lookups use contains rather
 * than exact matches. The cost, fraud and payment markers are today's date followed by an agent
 * number, while the notice strings use bracketed [id-agent] keys.
 */
var PAYMENT_NOT by PrefUtils("Payment_NOT", "")//支付失败弹窗(当日)
var COST_NOT by PrefUtils("COST_NOT", "")//信用卡消费弹窗(当日)
var NOTICE_NOT by PrefUtils("NOTICE_NOT1", "")//公告弹窗(当日)
var NOTICE_NOT_SHOW by PrefUtils("NOTICE_NOT_SHOW", "")//公告不再弹窗(当日)
var NOTICE_DATE by PrefUtils("NOTICE_DATE", "")//公告日期
var FAKE_NOT by PrefUtils("FAKE_NOT", "")//收益不足弹窗(当日)
/**
 * Formats dates as year-month-day. Every daily marker and the NOTICE_DATE comparison depend on
 * this exact text, so changing the pattern makes the stored markers stop matching.
 */
val dayFormat = SimpleDateFormat("yyyy-MM-dd")
const val POPUP_KEY = "POPUP_KEY"
/**
 * Posts the message as the channel's current value. The PopUpBox observer resets the value to null
 * after acting on it, so each posted message is handled once rather than replayed.
 */
fun sendPopMsg(data: PopupManager){
    LiveDataBus.getInstance().with(POPUP_KEY, PopupManager::class.java).value = data
}
@Composable
fun PopUpBox(
    onRealName : () -> Unit = {},
    onPreview : () -> Unit = {},
    onCountDown : () -> Unit = {},//收款不足
    onPayFail : () -> Unit = {},//收款失败弹窗点击返回
    onWebOpen : (String) -> Unit = {},//H5
    goNoticeInfo : (NoticeMessageBean) -> Unit = {},
    onRequestLogin : () -> Unit = {},
    noticeContent : (@Composable (showDialog : MutableState<Boolean>, infoData : NoticeMessageBean?, onShow : (Boolean) -> Unit) -> Unit)? = null,
    updateContent : (@Composable (showUpdate : MutableState<Boolean>, updateData : NewVersionInfo?) -> Unit)? = null
){
    // Holds the agent number from the latest NOTICE, AGENT_FAKE, AGENT_FAIL or AGENT_COST message,
    // and the dialog callbacks append it to their daily markers.
    val agentNo = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Each show flag below is handed to its dialog as a MutableState and also gates the dialogs
    // after it in the chain. The paired data state supplies the title and content, and fixed text
    // is used when it is null.
    val showGoAuth = remember { mutableStateOf(false) }
    val goAuthData = remember { mutableStateOf<PupItem?>(null) }
    val showWait = remember { mutableStateOf(false) }
    val waitData = remember { mutableStateOf<PupItem?>(null) }
    val info = remember{ mutableStateOf<NewVersionInfo?>(null) }
    val showUpdate = remember{ mutableStateOf(false) }
    val noticeInfo = remember{ mutableStateOf<NoticeMessageBean?>(null) }
    val showNotice = remember{ mutableStateOf(false) }
    val fakeNotData = remember{ mutableStateOf<PupItem?>(null) }
    val fakeNotNotice = remember{ mutableStateOf(false) }
    val isFail = remember{ mutableStateOf(false) }//收款失败
    val failData =  remember{ mutableStateOf<PupItem?>(null) }
    val doubleState =  remember{ mutableStateOf(false) }//双录
    val doubleData =  remember{ mutableStateOf<PupItem?>(null) }
    val costState =  remember{ mutableStateOf(false) }//信用卡消费
    val costData =  remember{ mutableStateOf<PupItem?>(null) }
    // Starts true. The buttons that lead to another screen set it false, which hides the whole
    // chain until a PAGE_JUMP message sets it back.
    val isShow = remember { mutableStateOf(true) }

    if(!showUpdate.value && isShow.value) {//升级弹窗开启时，不弹出其他弹窗
        // Comes first in priority: while showGoAuth is true, nothing later in the chain is
        // composed.
        TipDialog(
            null,
            showGoAuth,
            goAuthData.value?.title?:"温馨提示",
            goAuthData.value?.content?:"您尚未完成信息认证，请填写资料",
            "稍后再说",
            "立即查看",
            submitLoading = false,
            onSubmit = {
                isShow.value = false
                onRealName()
            }
        )
        if (!showGoAuth.value) {
            //代理商通道状态弹窗(暂未配置)
            TipDialog(
                null,
                showWait,
                waitData.value?.title?:"温馨提示",
                waitData.value?.content?:"您的收益尚未配置，请联系上级配置",
                null,
                "知道了",
                true,
                submitLoading = false,
                onSubmit = {}
            )
            if (!showWait.value) {
                TipDialog(
                    null,
                    doubleState,
                    doubleData.value?.title?:"账号认证",
                    doubleData.value?.content?:"为确保您的账户安全，需要验证本人身份",
                    "稍后认证",
                    "立即认证",
                    submitLoading = false,
                    onSubmit = {
                        isShow.value = false
                        onPreview()
                    }
                )

                if (!doubleState.value) {
                    // The cost notice is composed only while its flag is set, and the fraud prompt
                    // and everything after it wait until that flag is cleared.
                    if(costState.value){
                        // Confirming records today's date plus the agent, so the AGENT_COST check
                        // skips this agent for the rest of the day.
                        TipDialog(
                            null,
                            costState,
                            costData.value?.title?:"温馨提示",
                            costData.value?.content?:"",
                            null,
                            "知道了",
                            true,
                            onSubmit = {
                                COST_NOT += dayFormat.format(Date())+agentNo.value //存储当日消费信息
                            }
                        )
                    }
                    //警告弹窗
                    if(!costState.value){
                    //欺诈提示
                        TipDialog(
                            null,
                            fakeNotNotice,
                            fakeNotData.value?.title?:"温馨提示",
                            fakeNotData.value?.content?:"",
                            "稍后再说",
                            "立即查看",
                            submitLoading = false,
                            onCancel = {//取消
                                FAKE_NOT += dayFormat.format(Date())+agentNo.value
                            },
                            onSubmit = {
                                scope.launch {
                                    // Both buttons record the daily marker, so the fraud prompt is
                                    // not raised again today for this agent whichever way it is
                                    // closed.
                                    FAKE_NOT += dayFormat.format(Date())+agentNo.value
                                }
                                isShow.value = false
                                onCountDown()
                            }
                        )
                            if(!fakeNotNotice.value){
                                // The payment-failure prompt comes next. Confirming it records its
                                // marker in PAYMENT_NOT, hides the chain and calls onPayFail.
                                if (isFail.value) {
                                    TipDialog(
                                        null,
                                        isFail,
                                        failData.value?.title?:"温馨提示",
                                        failData.value?.content?:"",
                                        null,
                                        "立即查看",
                                        true,
                                        submitLoading = false,
                                        onSubmit = {
                                            isShow.value = false
                                            PAYMENT_NOT += dayFormat.format(Date())+agentNo.value
                                            onPayFail()
                                        }
                                    )
                                }
                                if (!isFail.value) {
                                    // Passed to the notice dialog. It always bumps today's count
                                    // for this notice and agent, and when isNeverShow is true it
                                    // also stores the never-show key that the NOTICE branch
                                    // checks.
                                    val onShow = { isNeverShow: Boolean ->
                                            setNoticeId(scope, noticeInfo, agentNo)
                                            if (isNeverShow) {
                                                isNotShowNotice(scope, noticeInfo, agentNo)
                                            }
                                    }
                                    // A caller-supplied noticeContent replaces NoticeDialog
                                    // entirely but receives the same state, data and onShow, so
                                    // counting still happens only through its calls to onShow.
                                    noticeContent?.let {
                                        it(showNotice, noticeInfo.value, onShow)
                                    }?:NoticeDialog(
                                        showNotice,
                                        noticeInfo.value,
                                        onShow,
                                        //跳转web
                                        onClick = {
                                            if (it.jumpType == "JUMP") {
                                                // A JUMP notice without a jumpUrl does nothing on
                                                // click, and any other jumpType goes to goNoticeInfo
                                                // with the whole bean.
                                                it.jumpUrl?.let { url -> onWebOpen(url) }
                                            } else {
                                                goNoticeInfo(it)
                                            }
                                        }
                                    )
                                }
                            }
                    }
                }
            }
        }
    }
//        版本更新弹窗
        updateContent?.let {
            // Composed outside the chain and regardless of isShow. A custom updateContent takes
            // the place of UpdateDialog.
            it(showUpdate, info.value)
        }?:
        UpdateDialog(
            color = MaterialTheme.colorScheme.tertiary,
            show = showUpdate,
            info = info.value
        )

    // The observer is bound to the current lifecycle owner while this composition lasts, and is
    // removed when PopUpBox leaves the composition.
    DisposableEffect(lifecycleOwner) {
        val bus = LiveDataBus.getInstance().with(POPUP_KEY, PopupManager::class.java)
        // Handles one message by setting the state for its type, and the next recomposition then
        // decides which dialog in the chain shows.
        val observer = Observer<PopupManager?> {
                // Null values are ignored, including the null this observer posts at the end.
                it ?: return@Observer
                when(it.type){
                    PopType.PAGE_JUMP->{
                        // Restores the chain after a dialog's button hid it by navigating away.
                        isShow.value = true
                    }
                    PopType.UPDATE->{
                        //升级提示
                        info.value = it.data as NewVersionInfo?
                        if(info.value!=null){
                            // showUpdate is set to true only here, while the version data is
                            // stored even when no upgrade is needed.
                            if(info.value!!.needUpgrade()){
                                showUpdate.value = true
                            }
                        }
                    }
                    PopType.NOTICE->{//-----------公告----------------------------------------------------------
                        // NOTICE, AGENT_FAKE, AGENT_FAIL and AGENT_COST messages without an agent
                        // number are dropped entirely.
                        it.agentNo?.let { agent ->
                            agentNo.value = agent
                            noticeInfo.value = it.data as NoticeMessageBean
                            // Example: with popTime 2 and a record [12-A7]00001 stored today,
                            // count is 1, which is below 2, so the notice shows once more. Once
                            // onShow bumps the record to 00002, the next NOTICE message is ignored
                            // for the rest of the day.
                            val count = getCount(noticeInfo, agentNo.value)
                            // The notice pops only while today's count is below popTime, which
                            // defaults to 1 when missing, and the [id-agent] and today's key is
                            // not in the never-show list.
                            if(count < (noticeInfo.value?.popTime?:1)  && !NOTICE_NOT_SHOW.contains("[${noticeInfo.value!!.id}-$agent]"+dayFormat.format(Date()))){//小于设置的弹窗次数
                                showNotice.value = true
                            }
                        }
                    }
                    // The authorization, waiting and dual-recording prompts keep no daily marker,
                    // so each such message raises them again.
                    PopType.AGENT_AUTH->{
                        goAuthData.value = it.data as PupItem?
                        showGoAuth.value = true
                    }
                    PopType.AGENT_WAIT->{
                        waitData.value = it.data as PupItem?
                        showWait.value = true
                    }
                    PopType.AGENT_FAKE->{
                        it.agentNo?.let { agent ->
                            agentNo.value = agent
                            fakeNotData.value = it.data as PupItem
                            // Example with agent A7: if FAKE_NOT holds today's date followed by
                            // A7, the prompt is blocked. If it holds only yesterday's entries, the
                            // prompt shows, and the next check finds no entry for today and
                            // empties the string, so old days do not pile up.
                            if(!FAKE_NOT.contains(dayFormat.format(Date())+agent)){
                                fakeNotNotice.value = true
                            }
                            if(!FAKE_NOT.contains(dayFormat.format(Date()))){
                                FAKE_NOT = ""
                            }
                        }
                    }
                    PopType.AGENT_FAIL->{
                        it.agentNo?.let { agent ->
                            agentNo.value = agent
                            failData.value = it.data as PupItem
                            // The same daily marker scheme as the fraud prompt applies here,
                            // stored in PAYMENT_NOT.
                            if(!PAYMENT_NOT.contains(dayFormat.format(Date())+agent)){
                                isFail.value = true
                            }
                            if(!PAYMENT_NOT.contains(dayFormat.format(Date()))){
                                PAYMENT_NOT = ""
                            }
                        }
                    }
                    PopType.AGENT_DOUBLE->{
                        doubleData.value = it.data as PupItem
                        doubleState.value = true
                    }
                    PopType.AGENT_COST->{
                        it.agentNo?.let { agent ->
                            agentNo.value = agent
                            costData.value = it.data as PupItem
                            if(!COST_NOT.contains(dayFormat.format(Date())+agent)){
                                costState.value = true
                            }
                            if(!COST_NOT.contains(dayFormat.format(Date()))){
                                COST_NOT = ""
                            }
                        }
                    }
                }
                // Resetting the channel keeps the handled message from being delivered again, for
                // example when the composable re-enters composition and observes anew.
                LiveDataBus.getInstance().with(POPUP_KEY, PopupManager::class.java).value = null
            }
        // Registration is tied to lifecycleOwner, so delivery follows that owner's lifecycle.
        bus.observe(lifecycleOwner, observer)
        onDispose { bus.removeObserver(observer) }
    }
}
// 读取今日该公告对当前代理商已弹出的次数(记录为 [id-agentNo] 后的5位数字)
private fun getCount(notice : MutableState<NoticeMessageBean?>, agentNo : String): Int {
    // The record key is notice id and agent number in brackets, so one notice keeps a separate
    // daily count per agent and no key matches inside another notice's record. The count is the
    // five digits right after the last match; with id 12 and agent "A7", "[12-A7]00003" reads as 3.
    val recordKey = "[${notice.value!!.id}-$agentNo]"
    var shownCount = 0
    val today = dayFormat.format(Date())
    // A record from an earlier day counts as zero, because NOTICE_DATE must equal today.
    if (NOTICE_DATE == today && NOTICE_NOT.contains(recordKey)) {
        try {
            // lastIndexOf takes the final occurrence if the same key appears more than once.
            val index = NOTICE_NOT.lastIndexOf(recordKey)
            shownCount = NOTICE_NOT.substring(
                index + recordKey.length,
                index + recordKey.length + 5
            ).toInt()
        } catch (e: Exception) {
            // If the five characters are missing or are not digits, all notice records are wiped
            // and the count stays 0.
            NOTICE_NOT = ""
        }
    }
    return shownCount
}
// 今日弹出次数加一，跨天时清空记录
private fun setNoticeId(
    scope: CoroutineScope,
    notice : MutableState<NoticeMessageBean?>,
    agentNo : MutableState<String>
) {
    // The update runs as a coroutine in the caller's scope rather than inline in the callback.
    scope.launch {
        // The count is read before the day check. On a new day getCount already returns 0 because
        // NOTICE_DATE is stale, so the first show writes 00001.
        val shownCount = getCount(notice, agentNo.value)
        val today = dayFormat.format(Date())
        // A new day clears every notice record and never-show key together.
        if (NOTICE_DATE != today) {
            NOTICE_DATE = today
            NOTICE_NOT = ""
            NOTICE_NOT_SHOW = ""
        }
        // The count is zero-padded to the fixed five-digit width that getCount reads, so a
        // shownCount of 2 becomes 00003.
        val newCount = String.format("%05d", shownCount + 1)
        if (NOTICE_NOT.contains(
                "[${notice.value!!.id}-${agentNo.value}]"
            )
        ) {
            val oldCount = String.format("%05d", shownCount)
            // Replaces the exact old record, so [12-A7]00002 becomes [12-A7]00003 and other
            // notices' records are left untouched.
            NOTICE_NOT = NOTICE_NOT.replace(
                "[${notice.value?.id}-${agentNo.value}]$oldCount",
                "[${notice.value?.id}-${agentNo.value}]$newCount"
            )
        } else {
            // The first show of this notice for this agent today appends a new record.
            NOTICE_NOT = NOTICE_NOT + "[${notice.value?.id}-" + agentNo.value + "]" + newCount
        }
    }
}
/**
 * Marks the current notice as not to be shown again for this agent today. setNoticeId clears
 * NOTICE_NOT_SHOW on the next day, so the block lasts only until then.
 */
private fun isNotShowNotice(
    scope: CoroutineScope,
    notice : MutableState<NoticeMessageBean?>,
    agentNo : MutableState<String>
){
    scope.launch {
        // The never-show key is [id-agent] plus today's date. It is only appended when missing,
        // so repeated taps do not add duplicates.
        if(!NOTICE_NOT_SHOW.contains("[${notice.value?.id}-${agentNo.value}]"+dayFormat.format(Date()))){
            NOTICE_NOT_SHOW += "[${notice.value?.id}-"+agentNo.value+"]" +dayFormat.format(Date())
        }
    }
}
