/*
 * Fetches a captcha image as a Base64 string and sends the code the user typed to the matching SMS
 * or verification call. getCode picks a repository call by verification type and the isForget
 * flag, strips the JPEG data-URI prefix and publishes the result through picUrl. check sets the
 * shared loading flow, calls the repository method for the type, then calls onBack.
 */
package com.zx.graph_code_dialog.vm

import androidx.lifecycle.ViewModel
import com.zx.graph_code_dialog.MDL_TYPE_AGENT_LOGIN_VERIFICATION_CODE
import com.zx.graph_code_dialog.MDL_TYPE_CHANGE_PHONE
import com.zx.graph_code_dialog.MDL_TYPE_FORGET_PAY
import com.zx.graph_code_dialog.MDL_TYPE_FORGET_PWD
import com.zx.graph_code_dialog.MDL_TYPE_FORGET_PWD_LOGOUT
import com.zx.graph_code_dialog.repository.GraphRepository
import com.zx.lib_net.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 图形验证码
 */
class ImageCodeVM(val loading: MutableStateFlow<Boolean>) : ViewModel() {

    //图片验证码
    private val _picUrl = MutableStateFlow("")
    /**
     * Refers to the same flow object as _picUrl, not a read-only view of it.
     */
    val picUrl = _picUrl
    /**
     * Set when a captcha fetch starts and cleared by launch's third block, so getCode ignores
     * repeat calls in between.
     */
    var request = false

    /**
     * Resets picUrl to its starting value.
     */
    fun clearPic() {
        _picUrl.value = ""
    }

    fun getCode(
        phone: String,
        type: String,
        isForget: Boolean = false
    ) {
        if (request) return

        launch({
            request = true
            when (type) {
                // This type gets a captcha without passing the phone number.
                MDL_TYPE_FORGET_PAY -> {
                    val captchaResBean = GraphRepository.getCaptchaCode()
                    if (captchaResBean != null) {
                        // Keeps only the Base64 body, so "data:image/jpeg;base64,AAAA" becomes
                        // "AAAA".
                        _picUrl.value =
                            captchaResBean.picBase64Str.replace("data:image/jpeg;base64,", "")
                    }
                }
                else -> {
                    //忘记密码
                    if (isForget) {
                        // Forget-password captchas depend on both phone and type.
                        val captchaResBean = GraphRepository.getCaptcha(phone, type)
                        if (captchaResBean != null) {
                            _picUrl.value =
                                captchaResBean.picBase64Str.replace("data:image/jpeg;base64,", "")
                        }
                    } else {
                        //稳定验证码
                        if (type == MDL_TYPE_AGENT_LOGIN_VERIFICATION_CODE) {
                            // This call returns the image string itself rather than a bean.
                            val loginPicStr: String? = GraphRepository.getGraphicVerificationCode(phone)
                            // A null result leaves the previous image in place.
                            if (loginPicStr != null) {
                                _picUrl.value = loginPicStr.replace("data:image/jpeg;base64,", "")
                            }
                        } else {
                            val captchaResBean = GraphRepository.getCaptchaByPhoneNo(phone, type)
                            if (captchaResBean != null) {
                                _picUrl.value =
                                    captchaResBean.picBase64Str.replace("data:image/jpeg;base64,", "")
                            }
                        }
                    }
                }
            }

        }, {

        }, {
            request = false
        })
    }

    fun check(
        code: String, user: String,
        type: String, onBack: () -> Unit,
    ) {
        // Set before the coroutine starts and cleared only in launch's third block.
        loading.value = true
        launch({
            // 按验证码类型调用对应接口，其余类型不做处理
            when (type) {
                MDL_TYPE_FORGET_PWD -> {
                    GraphRepository.requestSmsOfPwd(user, code)
                    // onBack runs only after the repository call returns. Types not listed make no
                    // call and never reach onBack.
                    onBack()
                }

                MDL_TYPE_CHANGE_PHONE -> {
                    // The typed code is not sent for this type.
                    GraphRepository.gainSecurityCode(user)
                    onBack()
                }

                MDL_TYPE_AGENT_LOGIN_VERIFICATION_CODE -> {
                    GraphRepository.agentLoginSendSms(user, code)
                    onBack()
                }

                MDL_TYPE_FORGET_PWD_LOGOUT -> {
                    GraphRepository.verifyCaptcha(user, type, code)
                    onBack()
                }

                MDL_TYPE_FORGET_PAY -> {
                    GraphRepository.sendSetPayPwdCode(code)
                    onBack()
                }
            }
        }, {

        }, {
            loading.value = false
        })
    }
}
