package rxhttp.wrapper.param

import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.Await
import rxhttp.toAwait
import rxhttp.wrapper.CallFactory

/** Generated for the project's ResponseParser: awaits the `data` of a BaseResult<T> reply. */
@OptIn(ExperimentalStdlibApi::class)
inline fun <reified T> CallFactory.toAwaitResponse(): Await<T> =
    toAwait(BaseRxHttp.wrapResponseParser<T>(typeOf<T>().javaType))
