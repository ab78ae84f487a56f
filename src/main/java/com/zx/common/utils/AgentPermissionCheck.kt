/*
 * Decides whether an agent may proceed, and queues popups through sendPopMsg for whatever blocks
 * them or needs their attention. With isYzx it reads the locally stored agent, then asks
 * AgentPubRepository for the live verification status. Without isYzx it first checks the cached
 * popup list from getPupData, then fetches a fresh list, saves it back and walks it. True means no
 * blocking popup was raised. getPop repeats the cache test so callers can ask without any network
 * call.
 */
package com.zx.common.utils

import com.zx.common.bean.AgentLoginResult
import com.zx.common.repository.AgentPubRepository
import com.zx.common.user.getAgent
import com.zx.common.user.getPupData
import com.zx.common.user.getUser
import com.zx.common.user.savePupData
import com.zx.permission_interception.PopType
import com.zx.permission_interception.PopupManager
import com.zx.permission_interception.bean.PupItem
import com.zx.permission_interception.sendPopMsg

const val AUTH_PERFECT_STATUS = "AUTH_PERFECT"  //认证成功
const val AUTH_NOT_PERFECT_STATUS = "AUTH_NOT_PERFECT" //认证未完成
//代理商检查工具类
suspend fun checkAgentPermission(
    getAll: Boolean = false,
    isYzx:Boolean = false
):Boolean{
    if (isYzx){
        //yzx 的
        val bean = getAgent()              // 代理商认证信息
        if (bean == null){
            return  false
        }else{
            // A stored perfect status returns true at once, with no repository calls and no
            // popups.
            if (bean.businessStatus == AUTH_PERFECT_STATUS){
                return true
            }else {
                val authBean = AgentPubRepository.checkAgentStatus()                                  //代理商认证状态
                if (authBean == null){
                    // A failed or empty status lookup lets the agent through rather than blocking.
                    return true
                }else{
                    if (authBean == AUTH_PERFECT_STATUS){ //认证成功
                        //检查模拟交付
                        val listBean = AgentPubRepository.fakeNot()                                  //模拟交付
                        if (listBean != null){
                            //只要有值 直接弹出提示框
                            sendPopMsg(PopupManager(PopType.AGENT_FAKE,getUser()?.agentNo,listBean))                                                     //发送模拟交付
                        }
                        // 检查实时打款失败
                        val num =  AgentPubRepository.getRemitCount()
                        if (num != null){
                            var item = PupItem(content = "近7日有${num}笔商户交易打款为失败状态,\n请您根据失败原因协助商户处理后再\n申请重新打款")
                            sendPopMsg(PopupManager(PopType.AGENT_FAIL,getUser()?.agentNo,item))
                        }
                        // 请求系统消息 他有可能是多条数据 现在只取第一条
                        val  noticeBean = AgentPubRepository.systemMessage(pageSize = 3)                      //系统消息
                        if (noticeBean.isNullOrEmpty()){
                            return true
                        }
                        // Only the first message is considered, and only when its isPop is "Y";
                        // showing it counts as blocking, so the result is false.
                        if (noticeBean.isNotEmpty()&&noticeBean[0].isPop == "Y"){
                            sendPopMsg(PopupManager(PopType.NOTICE,getUser()?.agentNo,noticeBean[0]))               //发送系统消息
                            return false
                        }
                        return true
                    }else{                              // 认证不是成功
                        // Both the not-perfect case and the fallback case block with false.
                        if (authBean == AUTH_NOT_PERFECT_STATUS){ //未完成认证
                            sendPopMsg(PopupManager(PopType.AGENT_AUTH))
                        }else {                                                    //认证中
                            sendPopMsg(PopupManager(PopType.AGENT_WAIT))
                        }

                        return false
                    }

                }
            }

        }
    }else{
        // Without getAll, the network is skipped unless the cache still holds a pending type 1, 2
        // or 3 entry, so an empty or null cache returns true.
        if (getAll.not()){
            val localList = getPupData()
            var pop = localList?.any { (it.type==1||it.type==2||it.type==3)&&it.pop == true } == true
            if (pop.not()){
                return true
            }
        }
        //通过接口
        val list = AgentPubRepository.findPopFlame()                                                      //请求接口获取
        if (list == null){
            return true
        }else{
            // Saving first means the next cached check and getPop see these server flags, even if
            // the loop returns early.
            savePupData(list)
            var flag = true
           // The returns inside forEach leave the whole function, so the first popping type 1, 2
           // or 3 entry ends processing. For example, with getAll true and the list [type 4 pop,
           // type 2 pop], the cost popup is sent, then the wait popup, and the result is false.
           list.forEach {
               when(it.type){
                   1 -> {
                       if (it.pop==true){
                           flag = false
                           sendPopMsg(PopupManager(PopType.AGENT_AUTH, data = it))
                           return flag
                       }
                   }
                   2 -> {
                       if (it.pop==true){
                           flag = false
                           sendPopMsg(PopupManager(PopType.AGENT_WAIT, data = it))
                           return flag
                       }
                   }
                   3 -> {
                       if (it.pop==true){
                           flag = false
                           sendPopMsg(PopupManager(PopType.AGENT_DOUBLE, data = it))
                           return flag
                       }

                   }
                   // Types 4 to 7 run only with getAll and never stop the loop.
                   4 -> {
                       if (getAll){
                           if (it.pop == true){
                               sendPopMsg(PopupManager(PopType.AGENT_COST,getUser()?.agentNo,it))
                           }
                       }
                   }
                   5 -> {
                       if (getAll){
                           if (it.pop == true){
                               sendPopMsg(PopupManager(PopType.AGENT_FAKE,getUser()?.agentNo,it))
                           }
                       }
                   }
                   6 -> {
                       if (getAll){
                           if (it.pop == true){
                               sendPopMsg(PopupManager(PopType.AGENT_FAIL,getUser()?.agentNo,it))
                           }
                       }
                   }
                   7 -> {
                       if (getAll){
                           if (it.pop == true){
                               // Type 7 fetches messages again and blocks only when the first one
                               // actually pops.
                               val  noticeBean = AgentPubRepository.systemMessage(pageSize = 3)                      //系统消息
                               if (!noticeBean.isNullOrEmpty() && noticeBean[0].isPop == "Y"){
                                   flag = false
                                   sendPopMsg(PopupManager(PopType.NOTICE,getUser()?.agentNo,noticeBean[0]))               //发送系统消息
                               }
                           }
                       }
                   }
               }
           }
           // Stays true when no entry raised a blocking popup, including for an empty list.
           return flag
        }

    }

}
// 是否有类型为 1、2、3 且需要弹出的弹窗
suspend fun getPop():Boolean{
    val localList = getPupData()
    var pop = false
    localList?.forEach {item->
        if ((item.type==1||item.type==2||item.type==3)&&item.pop == true){
            pop = true
        }
    }
    return pop
}
