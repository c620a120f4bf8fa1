/*
 * Stand-in for the Baidu speech SDK, which no registry serves: what the SDK calls back with.
 */
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
