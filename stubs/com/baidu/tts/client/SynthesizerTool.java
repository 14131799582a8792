// Stand-in for the Baidu speech synthesis SDK's SynthesizerTool: describes the device's engine.
package com.baidu.tts.client;

import java.io.File;

public class SynthesizerTool {

    public static String getEngineVersion() {
        return "android.speech.tts";
    }

    public static String getEngineInfo() {
        return "Android TextToSpeech";
    }

    /** The file's name and size, or null when it is not there. */
    public static String getModelInfo(String path) {
        File file = new File(path);
        return file.isFile() ? file.getName() + " " + file.length() + " bytes" : null;
    }
}
