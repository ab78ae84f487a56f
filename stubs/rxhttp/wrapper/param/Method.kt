// Stand-in for the RxHttp runtime (not served): HTTP methods a Param is built with.
package rxhttp.wrapper.param

enum class Method {
    GET, POST, PUT, PATCH, DELETE;

    val isGet get() = this == GET
}
