package rxhttp.wrapper.param

import com.zx.lib_net.formparam.PostEncryptFormParam

/**
 * Cast to FormParam only compiles if PostEncryptFormParam extends it; otherwise construction
 * throws ClassCastException.
 */
class RxHttpPostEncryptFormParam(param: PostEncryptFormParam) :
    RxHttpFormParam(param as FormParam)
