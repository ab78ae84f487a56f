// Stand-in for the RxHttp runtime (not served): a Parser that knows the Types it produces,
// given outright or read from the subclass's type arguments.
package rxhttp.wrapper.parse

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class TypeParser<T> : Parser<T> {

    protected val types: Array<Type>

    protected constructor() {
        val superType = javaClass.genericSuperclass
        types = (superType as? ParameterizedType)?.actualTypeArguments
            ?: throw RuntimeException("Missing type parameter.")
    }

    constructor(vararg types: Type) {
        // Gson cannot take a primitive as a type argument (typeOf<Boolean>() gives boolean), so
        // primitives are boxed.
        this.types = Array(types.size) { (types[it] as? Class<*>)?.kotlin?.javaObjectType ?: types[it] }
    }
}
