// Stand-in for the Baidu speech synthesis SDK's BaseParams (base of the app's TtsConfig).
package com.baidu.tts.param;

public class BaseParams<T> {
}
