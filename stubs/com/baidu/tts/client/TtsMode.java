// Stand-in for the Baidu speech synthesis SDK's TtsMode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
