/*
 * Keeps one TCP connection. connect opens a socket with a 5-second timeout, wraps it in an Okio
 * buffered sink and source, and submits a StreamWorker that reads the source to a single-thread
 * executor. write sends on the caller's thread. One listener gets the state as code 1 for
 * connected or 2 for disconnected.
 */
package unnamed

import android.net.TrafficStats
import android.os.Build
import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

class Channel : Closeable, StreamWorker.StreamListener {

  companion object {
    val TAG = Channel::class.java.simpleName
  }

  private lateinit var rawSocket: Socket
  private var sink: BufferedSink? = null
  private var source: BufferedSource? = null

  private var listener: OnConnectStateChangedListener? = null

  private lateinit var stream: StreamWorker

  var isConnected: Boolean = false
    private set

  /**
   * With one thread, each StreamWorker submitted here runs only after the previous one has
   * finished, not in parallel.
   */
  private val workers = Executors.newSingleThreadExecutor()

  private val parsers = ArrayList<Parser>()

  @Throws(IOException::class)
  fun connect(address: String, port: Int) {
    // A repeated connect while connected does nothing, so no second socket or worker is created.
    if (isConnected) {
      return
    }
    try {
      rawSocket = Socket()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        TrafficStats.tagSocket(rawSocket)
      }
      rawSocket.connect(InetSocketAddress(address, port), 5000 /* 5s */)
      sink = Okio.buffer(Okio.sink(rawSocket))
      source = Okio.buffer(Okio.source(rawSocket))

      isConnected = true

      Log.d(TAG, "Connect Success")

      // 1: connected
      listener?.onStateChanged(1)

      // The worker starts only after the source exists. It gets this channel as its listener, so
      // read failures come back through streamClosed.
      stream = StreamWorker(source!!, parsers, this)
      workers.submit(stream)
    } catch (e: IOException) {
      Log.e(TAG, "Connect Occured IOException", e)
      closeQuietly(sink)
      closeQuietly(source)
      closeQuietly(rawSocket)
      // 2: disconnected
      listener?.onStateChanged(2)
    } catch (e: SecurityException) {
      Log.e(TAG, "Connect Occured SecurityException", e)
      closeQuietly(sink)
      closeQuietly(source)
      closeQuietly(rawSocket)
      listener?.onStateChanged(2)
    } finally {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        TrafficStats.untagSocket(rawSocket)
      }
    }
  }

  fun write(data: ByteArray) {
    if (!isConnected) {
      return
    }
    try {
      sink?.write(data)
      sink?.flush()
    } catch (e: IOException) {
      Log.e(TAG, "IOException", e)
      listener?.onStateChanged(2)
    }
  }

  override fun streamClosed(e: IOException) {
    Log.e(TAG, "IOException", e)
    listener?.onStateChanged(2)
  }

  override fun close() {
    // Without a successful connect, stream was never assigned, so this early return keeps
    // stream.stop from touching an uninitialised lateinit.
    if (!isConnected) {
      return
    }
    isConnected = false
    stream.stop()
    closeQuietly(sink)
    closeQuietly(rawSocket)
  }

  fun setOnConnectionStateChangedListener(
    listener: OnConnectStateChangedListener
  ) {
    this.listener = listener
  }

  fun addParser(parser: Parser) {
    this.parsers.add(parser)
  }

  fun removeParser(parser: Parser) {
    this.parsers.remove(parser)
  }
}
