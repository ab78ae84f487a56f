package rxhttp

import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.param.toAwaitResponse as toAwaitResponseParam

/** Generated twin of rxhttp.wrapper.param.toAwaitResponse, for callers that import it from here. */
inline fun <reified T> CallFactory.toAwaitResponse(): Await<T> = toAwaitResponseParam<T>()
