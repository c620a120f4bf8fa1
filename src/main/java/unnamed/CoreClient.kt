/*
 * Binds to CoreService and exchanges Android Messages with it, acting as the client side of an IM
 * connection. Every outgoing request passes through queueOrSend. That method parks the request in
 * one queue until the service is bound, and in a second queue until authentication succeeds,
 * unless the request is marked as not needing auth. Replies arrive on the main looper through
 * ResponseHandler. It tracks connection state, triggers reconnects and passes message JSON to
 * handleResponse. handleResponse routes pushes, heartbeat replies, auth results and forbidden
 * notices, and otherwise hands the reply to the callback registered under its request id.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.youzan.mobile.zanim.CoreService
import com.youzan.mobile.zanim.Request
import com.youzan.mobile.zanim.Response
import java.io.IOException
import java.util.Collections
import java.util.UUID
import org.json.JSONObject

/**
 * Acts as the heartbeat's listener (ping, breakDown) and as the ServiceConnection passed to
 * bindService.
 */
open class CoreClient @JvmOverloads constructor(
    private val context: Context,
    private val host: String,
    private val port: Int,
    private val gson: Gson = Gson()
) : HeartbeatListener, ServiceConnection {
    private val tag = "CoreClient"
    /**
     * tryReconnect stops once retryConnectTimes reaches this value; the counter returns to 0 only
     * on a CONNECTED state report.
     */
    private val reconnectThreshold = 6
    /**
     * Maps request id to the callback waiting for its reply; filled by sendToServer, emptied by
     * popCallback, dropRequest and shutdown.
     */
    private val callbacks = LinkedHashMap<String, Callback2>()
    /**
     * Handler on the main looper, so every reply and state change is processed on the main thread;
     * handed to the service in onServiceConnected and set as replyTo on each send.
     */
    private val clientMessenger = Messenger(ResponseHandler(Looper.getMainLooper()))
    private var serviceMessenger: Messenger? = null
    private val serviceConnectPendingQueue: MutableList<PendingRequest> =
        Collections.synchronizedList(mutableListOf())
    private val remoteAuthPendingQueue: MutableList<PendingRequest> =
        Collections.synchronizedList(mutableListOf())

    private var token: String? = null
    private var channelTypes: String? = null
    private var retryConnectTimes = 0

    private var connectedToService = false
    private var connectedToRemote = false
    private var preferToReconnect = false
    private var authenticated = false
    private var isStarted = false
    var authState = 2
    var connectState = 4
    internal val heartbeat = Heartbeat(this)

    /**
     * Binding is asynchronous; requests made before onServiceConnected runs wait in
     * serviceConnectPendingQueue. Repeat calls return early.
     */
    fun startUp() {
        if (isStarted) {
            return
        }
        isStarted = true
        Log.d(tag, "CoreClient startUp")
        val intent = Intent(context, CoreService::class.java)
        context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Clears the callbacks without invoking them, so callers waiting on replies are never
     * notified.
     */
    fun shutdown() {
        if (!isStarted) {
            return
        }
        isStarted = false
        serviceMessenger = null
        authenticated = false
        connectedToService = false
        callbacks.clear()
        context.unbindService(this)
    }

    /**
     * Example: with threshold 6, six consecutive disconnect reports each reconnect (counter 1..6),
     * and the seventh sets authState to 6 and reports it instead.
     */
    private fun tryReconnect() {
        if (retryConnectTimes >= reconnectThreshold) {
            authState = 6
            ZanIMManager.mListener?.onStateChanged(authState)
            return
        }
        retryConnectTimes += 1
        reconnect()
    }


    /**
     * Queued with needAuth true, so before authentication the ping waits in the auth queue.
     */
    override fun ping() {
        val uid = createUniqueId()
        val request =
            Request(ClientConfig.Fields.service(), 1, createUniqueId())
        val data = Bundle()
        data.putString(CoreProtocol.KEY_DATA, gson.toJson(request))
        queueOrSend(4, uid, data, true)
    }


    /**
     * Replays the last auth() credentials after connecting; both requests skip the auth queue, so
     * they are sent in this order.
     */
    private fun reconnect() {
        connect()
        if (token != null && channelTypes != null) {
            internalAuth(token!!, channelTypes!!)
        }
    }


    /**
     * Sets preferToReconnect so a later DISCONNECTED report triggers tryReconnect.
     */
    fun connect() {
        preferToReconnect = true
        val uid = createUniqueId()
        val data = Bundle()
        data.putString(CoreProtocol.KEY_HOST, host)
        data.putInt(CoreProtocol.KEY_PORT, port)
        queueOrSend(2, uid, data, false)
    }

    /**
     * Stores the credentials so reconnect can re-authenticate without the caller.
     */
    fun auth(token: String, channelTypes: String) {
        this.token = token
        this.channelTypes = channelTypes
        internalAuth(token, channelTypes)
    }

    private fun internalAuth(token: String, channelTypes: String) {
        val uid = createUniqueId()
        val request = Request(
            ClientConfig.Fields.service(), 7, uid, channelTypes,
            gson.toJson(
                mapOf(ClientConfig.Fields.typesKey() to ClientConfig.Fields.typesValue(), ClientConfig.Fields.tokenKey() to token)
            )
        )
        val data = Bundle()
        data.putString(CoreProtocol.KEY_DATA, gson.toJson(request))
        // needAuth is false, otherwise the auth request would wait in the queue that only its own
        // success flushes.
        queueOrSend(4, uid, data, false)
    }

    fun createUniqueId(): String {
        return UUID.randomUUID().toString()
    }


    /**
     * The default false means a requested disconnect does not trigger tryReconnect; breakDown
     * passes true.
     */
    fun disconnect(preferToReconnect: Boolean = false) {
        this.preferToReconnect = preferToReconnect
        val uid = createUniqueId()
        queueOrSend(3, uid, Bundle.EMPTY, false)
    }

    /**
     * The callback is registered before queueing so it is found when the reply comes back;
     * needAuth defaults to true here.
     */
    open fun sendToServer(what: Int, reqId: String, args: Bundle, callback: Callback2) {
        pushCallback(reqId, callback)
        queueOrSend(what, reqId, args)
    }

    /**
     *
     * @param needAuth    need for certain message types
     */
    private fun queueOrSend(
        what: Int,
        reqId: String,
        bundle: Bundle? = Bundle.EMPTY,
        needAuth: Boolean = true
    ) {
        // Used only for log text; it shadows the field, hence this.tag below.
        val tag = when (what) {
            4 -> "REQUEST_MSG"
            3 -> "REQUEST_DISCONNECT_SERVER"
            2 -> "REQUEST_CONNECT_SERVER"
            else -> "ELSE"
        }
        // The service check comes first, so before binding even auth-free requests such as connect
        // are held.
        if (!connectedToService) {
            serviceConnectPendingQueue.add(PendingRequest(what, reqId, needAuth, bundle))
            Log.d(this.tag, "$tag: from client into service queue")
            return
        }

        if (!authenticated && needAuth) {
            remoteAuthPendingQueue.add(PendingRequest(what, reqId, needAuth, bundle))
            Log.d(this.tag, "$tag: from client into auth queue")
            return
        }
        internalSendToServer(what, bundle)
    }

    /**
     * not ensured authenticated
     */
    private fun internalSendToServer(what: Int, bundle: Bundle? = Bundle.EMPTY) {
        val tag = when (what) {
            4 -> "REQUEST_MSG"
            3 -> "REQUEST_DISCONNECT_SERVER"
            2 -> "REQUEST_CONNECT_SERVER"
            5 -> "REQUEST_CLIENT_MESSENGER"
            else -> "ELSE"
        }
        // If serviceMessenger is null the send is skipped silently; a RemoteException is only
        // logged, and the request is not re-queued.
        val msg = Message.obtain()
        msg.what = what
        msg.replyTo = clientMessenger
        msg.data = bundle
        try {
            Log.d(this.tag, "$tag: from client, send to server")
            this.serviceMessenger?.send(msg)
        } catch (e: RemoteException) {
            Log.e(this.tag, "send to server onError", e)
        }

    }

    /**
     * An empty request id yields no callback, so such replies are dropped in handleResponse.
     */
    private fun popCallback(reqId: String): Callback2? {
        return if (!TextUtils.isEmpty(reqId)) {
            callbacks.remove(reqId)

        } else {
            null
        }
    }

    private fun handleResponse(json: String) {
        val bean = gson.fromJson(json, Response::class.java)

        // 3. 如果是 push, 不需要回调
        if (bean.type == 11) {
            // 4. 给 App 的消息通道发送此消息
            bean.body?.run {
                val intent = Intent()
                intent.apply {
                    action = "message"
                    `package` = context.packageName
                    putExtra("message", bean.body)
                }
                context.sendBroadcast(intent)
            }
            return
        } else if (bean.type == 1) {
            // keepalive reply
            heartbeat.reset()
            return
        } else if (bean.type == 7) {
            // auth reply
            if (bean.status == ClientConfig.StatusCodes.codeOk()) {
                // Success flips authenticated before flushing, so every queued request is sent
                // directly instead of being re-queued.
                authenticated = true
                connectState = 3
                ZanIMManager.mListener?.onStateChanged(connectState)
                heartbeat.start()
                parseUserId(bean.body)
                flushPendingQueue(remoteAuthPendingQueue)
            } else {
                authenticated = false
                connectState = 4
                ZanIMManager.mListener?.onStateChanged(connectState)
                // On auth failure the queued requests are discarded, and the disconnect does not
                // reconnect.
                remoteAuthPendingQueue.clear()
                disconnect()
            }
            return
        } else if (bean.type == 9) {
            // forbidden
            authState = 5
            ZanIMManager.mListener?.onStateChanged(authState)
            heartbeat.stop()
            disconnect()
            return
        }
        // 上面是 被动发送 的行为
        // 2. 如果含有回调, 回调时需要带请求的数据
        val callback = popCallback(bean.requestId) ?: return

        try {
            val status = bean.status
            if (status == ClientConfig.StatusCodes.codeOk()) {
                // The reply body is parsed with the adapter for the callback's declared type.
                val codomainAdapter = gson.getAdapter(callback.type)
                // A success status with an empty body is reported as an error with the
                // body-is-null code.
                if (TextUtils.isEmpty(bean.body)) {
                    val code = ClientConfig.StatusCodes.codeBodyIsNull()
                    val ex = StatusException(code, ClientConfig.StatusMapper.map(code))
                    callback.onError(ex)
                } else {
                    val codomain = codomainAdapter.fromJson(bean.body)
                    callback.onSuccess(codomain)
                }

            } else {
                val ex = StatusException(status, ClientConfig.StatusMapper.map(status))
                callback.onError(ex)
            }
        } catch (e: StatusException) {
            // 1. 无论是 json 解析错误, 还是服务器错误
            // 都需要将错误信息回调
            callback.onError(e)
        } catch (e: IOException) {
            val code = ClientConfig.StatusCodes.codeGsonError()
            callback.onError(StatusException(code))
            Log.e(this.tag, "gson convert produce IOException", e)
        }
    }

    /**
     *
     * @param body  like:
     * {
    "admin_id": "11"
    }
     */
    private fun parseUserId(body: String?) {
        // Example: {"admin_id":"11"} stores "11". A null or non-JSON body throws and resets userId
        // to "". A body without the key leaves the previous value.
        try {
            val jo = JSONObject(body)
            if (jo.has("admin_id")) {
                UserIdStore.userId = jo.getString("admin_id") ?: ""
            }
        } catch (e: Exception) {
            UserIdStore.userId = ""
        }
    }


    private fun pushCallback(reqId: String, callback: Callback2) {
        callbacks[reqId] = callback
    }

    /**
     * Removes the callback, so a reply that still arrives is ignored. Only the first matching
     * entry in the auth queue is removed; serviceConnectPendingQueue is not searched.
     */
    fun dropRequest(requestId: String) {
        popCallback(requestId)
        val iterator = remoteAuthPendingQueue.listIterator()
        while (iterator.hasNext()) {
            if (iterator.next().reqId == requestId) {
                iterator.remove()
                break
            }
        }
    }

    /**
     * Each entry goes back through queueOrSend and is then removed. When the service queue is
     * flushed before auth, auth-requiring entries move into the auth queue instead of being sent.
     */
    private fun flushPendingQueue(queue: MutableIterable<PendingRequest>) {
        try {
            val iterator = queue.iterator()
            while (iterator.hasNext()) {
                val pendingRequest = iterator.next()
                queueOrSend(
                    pendingRequest.what,
                    pendingRequest.reqId,
                    pendingRequest.bundle,
                    pendingRequest.needAuth
                )
                iterator.remove()
            }
        } catch (e: RemoteException) {
            Log.e(tag, "call remote produces exception", e)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Log.d(tag, "onServiceConnected")
        this.serviceMessenger = Messenger(service)
        this.connectedToService = true
        val msg = Message.obtain()
        // Message 5 carries clientMessenger so the service has a channel to send state changes and
        // messages back. It is sent before the flush so the service has that channel before any
        // queued request.
        msg.what = 5
        msg.data.putParcelable(CoreProtocol.KEY_DATA, clientMessenger)
        this.serviceMessenger?.send(msg)
        flushPendingQueue(serviceConnectPendingQueue)
    }

    /**
     * Only marks the service as gone; later requests queue until the service binds again.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        Log.d(tag, "onServiceDisconnected")
        this.serviceMessenger = null
        this.connectedToService = false
    }


    private inner class ResponseHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CoreProtocol.RESPONSE_CONNECT_STATE -> {
                    val state = msg.data.getInt(CoreProtocol.KEY_CONNECTION_STATE)
                    // Connection states from the service are stored in authState and reported as
                    // is.
                    authState = state
                    ZanIMManager.mListener?.onStateChanged(state)
                    // State 2 clears the authentication and remote flags and stops the heartbeat;
                    // it reconnects only if connect() or breakDown set preferToReconnect.
                    if (state == 2) {
                        Log.d(ZanIM.logTag, "Change To DISCONNECTED")
                        authenticated = false
                        connectedToRemote = false
                        heartbeat.stop()
                        if (preferToReconnect) {
                            tryReconnect()
                        }
                    } else if (state == 1) {
                        Log.d(ZanIM.logTag, "Change To CONNECTED")
                        connectedToRemote = true
                        // A successful connection restores the full retry budget.
                        retryConnectTimes = 0
                    } else {
                        Log.d(ZanIM.logTag, "Change To CONNECTING")
                    }
                }
                CoreProtocol.RESPONSE_MSG -> {
                    val data = msg.data
                    val json = data.getString(CoreProtocol.KEY_DATA)
                    handleResponse(json)
                }
            }
        }
    }

    /**
     * Disconnects with reconnection preferred, so the next DISCONNECTED report calls tryReconnect.
     */
    override fun breakDown() {
        disconnect(true)
    }


}
