/*
 * Generic response envelope from the server, with payload type T in data and status, code, success
 * and message fields around it. Every parameter has a default, so Kotlin also generates a
 * no-argument constructor.
 */
package top.statussaver.common.http

/**
 *      <pre>
 *              {
 *              "status": 2,
 *              "data": [
 *              {
 *              "code": "AB18983"
 *              },
 *              {
 *              "code": "EE15047"
 *              }
 *              ],
 *              "message": "",
 *              "desc": ""
 *              }
 *      </pre>
 */
data class ServerResponse<T>(
    var status: Int = 0,
    var code: String = "",
    var success: Boolean = false,
    var data: T? = null,
    var message: String = "",
    var desc: String = "",
) {
    /**
     * Same format as the generated data class toString, except string fields are wrapped in
     * quotes.
     */
    override fun toString(): String {
        return "ServerResponse(status=$status, code='$code', success=$success, data=$data, message='$message', desc='$desc')"
    }
}
