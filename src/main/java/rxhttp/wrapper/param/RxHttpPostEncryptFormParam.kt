package rxhttp.wrapper.param

import com.zx.lib_net.formparam.PostEncryptFormParam

/**
 * The RxHttp request for a PostEncryptFormParam, which is a FormParam.
 */
class RxHttpPostEncryptFormParam(param: PostEncryptFormParam) :
    RxHttpFormParam(param)
