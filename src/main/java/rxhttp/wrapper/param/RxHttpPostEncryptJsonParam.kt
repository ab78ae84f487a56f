package rxhttp.wrapper.param

import com.zx.lib_net.formparam.PostEncryptJsonParam

/**
 * The RxHttp request for a PostEncryptJsonParam, which is a JsonParam.
 */
class RxHttpPostEncryptJsonParam(param: PostEncryptJsonParam) :
    RxHttpJsonParam(param)
