// Stand-in for MMKV's log levels (com.tencent:mmkv, whose native library cannot load on the JVM).
package com.tencent.mmkv;

/**
 * Only LevelNone here, unlike MMKV.
 */
public enum MMKVLogLevel {
    LevelNone
}
