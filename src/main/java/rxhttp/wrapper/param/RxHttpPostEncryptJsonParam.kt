package rxhttp.wrapper.param

import com.zx.lib_net.formparam.PostEncryptJsonParam

/**
 * Cast to JsonParam fails at runtime with ClassCastException unless PostEncryptJsonParam extends
 * it.
 */
class RxHttpPostEncryptJsonParam(param: PostEncryptJsonParam) :
    RxHttpJsonParam(param as JsonParam)
