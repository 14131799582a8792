// Stand-in for the Baidu speech synthesis SDK's SpeechSynthesizer: speaks through Android's TextToSpeech.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One shared synthesizer. Texts given to speak are queued until the engine is up, then spoken in
 * order; the listener hears start, progress (characters spoken so far), finish and errors per
 * utterance id. Android's engine cannot pause, so pause stops and resume speaks the rest again.
 */
public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_AUDIO_ENCODE = "aue";
    public static final String AUDIO_ENCODE_AMR = "1";
    public static final String PARAM_AUDIO_RATE = "rate";
    public static final String AUDIO_BITRATE_AMR_18K25 = "5";
    public static final String PARAM_VOCODER_OPTIM_LEVEL = "vocoder_optim_level";

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<String, String>();
    /** Utterances handed to the engine (or waiting for it) and not finished yet, oldest first. */
    private final List<Utterance> queue = new ArrayList<Utterance>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private boolean ready;
    private boolean paused;

    private static class Utterance {
        final String id;
        final String text;
        int base; // characters of text already spoken before the engine got it
        int spoken;

        Utterance(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** The cloud account is not needed by the device's own engine. */
    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        // The API key and secret are dropped and 0 is returned, unlike the Baidu SDK, which uses
        // them to authorize online synthesis.
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * The mode is ignored, unlike the Baidu SDK, where TtsMode chooses between online and mixed
     * synthesis. 0 comes back before the device engine has started. If the engine fails to start,
     * that shows up only later, through onEngineInit, as one onError for each text still queued.
     */
    public int initTts(TtsMode mode) {
        if (tts != null) {
            return 0;
        }
        ready = false;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        });
        // Only start, range, done and error reports are forwarded. onSynthesizeDataArrived is
        // never called here, unlike the Baidu SDK, which passes the synthesized audio to the
        // listener in chunks through it.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Utterance u = find(utteranceId);
                if (listener != null && u != null && u.base == 0) {
                    listener.onSynthesizeStart(utteranceId);
                    listener.onSpeechStart(utteranceId);
                }
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                Utterance u = find(utteranceId);
                if (u != null) {
                    u.spoken = u.base + start;
                    if (listener != null) {
                        listener.onSpeechProgressChanged(utteranceId, u.base + end);
                    }
                }
            }

            @Override
            public void onDone(String utteranceId) {
                Utterance u = remove(utteranceId);
                if (listener != null && u != null) {
                    listener.onSynthesizeFinish(utteranceId);
                    // Engines without range reports still get to the end of the text.
                    listener.onSpeechProgressChanged(utteranceId, u.text.length());
                    listener.onSpeechFinish(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                onError(utteranceId, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                if (remove(utteranceId) != null && listener != null) {
                    listener.onError(utteranceId, new SpeechError(errorCode, "speech engine error " + errorCode));
                }
            }
        });
        return 0;
    }

    private void onEngineInit(int status) {
        List<Utterance> waiting;
        synchronized (queue) {
            waiting = new ArrayList<Utterance>(queue);
            if (status == TextToSpeech.SUCCESS && tts != null) {
                ready = true;
                tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
                if (!paused) {
                    for (Utterance u : waiting) {
                        submit(u);
                    }
                }
                return;
            }
            queue.clear();
        }
        for (Utterance u : waiting) {
            if (listener != null) {
                listener.onError(u.id, new SpeechError(status, "speech engine not available"));
            }
        }
    }

    public int speak(String text) {
        return speak(text, "0");
    }

    /** Returns 0 when the text is taken, -1 when initTts has not run or text is empty. */
    public int speak(String text, String utteranceId) {
        if (tts == null || text == null || text.length() == 0) {
            return -1;
        }
        Utterance u = new Utterance(utteranceId, text);
        synchronized (queue) {
            queue.add(u);
            if (ready && !paused) {
                submit(u);
            }
        }
        return 0;
    }

    /** Speed "0".."9" (5 = normal); speakers 1-3 are the male voices, 4 the bright one. */
    private void submit(Utterance u) {
        // Only the speed and speaker entries are read from params. Audio encoding, rate, mix mode,
        // vocoder level and model files are stored but change nothing here, while the Baidu SDK
        // applies them to synthesis. For example, speed "8" gives rate 8/5 = 1.6, and a missing or
        // non-numeric entry falls back to 5, which gives rate 1.0.
        tts.setSpeechRate(parse(params.get(PARAM_SPEED), 5) / 5f);
        int speaker = parse(params.get(PARAM_SPEAKER), 0);
        tts.setPitch(speaker == 0 ? 1f : speaker == 4 ? 1.25f : 0.8f);
        tts.speak(u.text.substring(u.base), TextToSpeech.QUEUE_ADD, new Bundle(), u.id);
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Utterance find(String id) {
        synchronized (queue) {
            for (Utterance u : queue) {
                if (u.id.equals(id)) {
                    return u;
                }
            }
            return null;
        }
    }

    private Utterance remove(String id) {
        synchronized (queue) {
            Utterance u = find(id);
            queue.remove(u);
            return u;
        }
    }

    public int stop() {
        synchronized (queue) {
            queue.clear();
            paused = false;
        }
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    public int pause() {
        synchronized (queue) {
            paused = true;
            for (Utterance u : queue) {
                u.base = u.spoken;
            }
        }
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    public int resume() {
        synchronized (queue) {
            if (paused && ready) {
                for (Utterance u : queue) {
                    submit(u);
                }
            }
            paused = false;
        }
        return 0;
    }

    /** The device's engine has no model files to load; the speaker set before takes effect. */
    public int loadModel(String speechModelPath, String textModelPath) {
        return 0;
    }

    public void release() {
        stop();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        ready = false;
    }
}
