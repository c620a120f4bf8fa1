/*
 * Integer request and response codes, plus the string keys for the fields sent with them, such as
 * host, port, data and connection state.
 */
package unnamed

object CoreProtocol {
  const val REQUEST_CHECK_CONNECT = 1
  const val REQUEST_CLIENT_MESSENGER = 2
  const val REQUEST_CONNECT_SERVER = 3
  const val REQUEST_DISCONNECT_SERVER = 4
  const val REQUEST_MSG = 5

  const val RESPONSE_CONNECT_STATE = 1
  const val RESPONSE_MSG = 2

  const val KEY_CHECK_CONNECT = "REQUEST_CHECK_CONNECT"
  const val KEY_HOST = "HOST"
  const val KEY_PORT = "PORT"
  const val KEY_DATA = "DATA"
  const val KEY_CONNECTION_STATE = "CONNECTION_STATE"
}
