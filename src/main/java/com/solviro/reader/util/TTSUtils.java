/*
 * Sets up text-to-speech on the speech SDK's synthesizer and can list which online voices have no
 * local model. init must run first. It creates the ModelManager, attaches this object as the
 * synthesizer's listener, and sets credentials from SiteTypeUtil, the stored speaker, AMR encoding
 * and the stored speed. It calls initTts in MIX mode last, after every parameter is in place.
 * checkLocalTTSModels then reads the Chinese local models through mModelManager. It returns the
 * online voices whose offline id matches none of those models.
 */
package com.solviro.reader.util;

import android.content.Context;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.baidu.tts.client.model.BasicHandler;
import com.baidu.tts.client.model.Conditions;
import com.baidu.tts.client.model.ModelBags;
import com.baidu.tts.client.model.ModelManager;
import com.solviro.reader.activity.read.EnumTTSVoice;
import com.solviro.reader.model.service.ConfigService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTSUtils implements SpeechSynthesizerListener{

    /**
     * Assigned only in init, so checkLocalTTSModels needs init to have run first or this is still
     * null.
     */
    private ModelManager mModelManager;
    private SpeechSynthesizer mSpeechSynthesizer;
    private boolean isPaused;

    public void init( Context context) {

        mModelManager = new ModelManager(context);

         /* 设置SpeechSynthesizer */
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // The instance comes from getInstance rather than a constructor, so the context, listener
        // and params below go onto the instance the SDK returns.
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);

        //设置APP ID 和 API KEY
        mSpeechSynthesizer.setAppId(SiteTypeUtil.getBDTTSAppId());
        mSpeechSynthesizer.setApiKey( SiteTypeUtil.getBDTTSApiKey(), SiteTypeUtil.getBDTTSSecretKey());

        // 发音人（在线引擎）
        int voiceId = ConfigService.getIntValue("config_tts_voice", EnumTTSVoice.VOICE_0.getId());
        // The saved setting holds the app's own voice id, with VOICE_0's id as the default when
        // nothing is stored. The speaker param gets the enum's getVoiceId instead, so the two ids
        // differ.
        EnumTTSVoice enumTTSVoice = EnumTTSVoice.getEnum(voiceId);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, enumTTSVoice.getVoiceId());

        // 该参数为固定值，勿更改
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        //编码模式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_AMR);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_AMR_18K25);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL, "1");
        //设置合成语速
        int speed = ConfigService.getIntValue("config_tts_speed", 5);
        // setParam takes string values here, so the stored int speed (default 5) becomes its
        // decimal string, e.g. 5 becomes "5".
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed + "");

        // 初始化tts
        mSpeechSynthesizer.initTts(TtsMode.MIX);
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {

    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {

    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {

    }

    /**
     * Filters EnumTTSVoice.getOnlineVoice() against the Chinese models on the device. It keeps
     * each online voice whose getVoiceIdOffLine() equals no local model's "id".
     */
    private List<EnumTTSVoice> checkLocalTTSModels() {
        List<EnumTTSVoice> list = new ArrayList<>();
        Conditions conditions = new Conditions();
        conditions.appendLanguage("chn");

        BasicHandler<ModelBags> handler = mModelManager.getLocalModels(conditions);
        //返回结果需要调用get
        ModelBags bags = handler.get();
        // A null result from get() leaves the list empty.
        if (bags != null) {
            String jsonStr = bags.toJson().toString();
            JSONArray jsonArr = JsonUtil.getJSONArray(jsonStr);
            List<EnumTTSVoice> onlineVoices = EnumTTSVoice.getOnlineVoice();
            // If the device has no local models, the result is also empty, not every online voice.
            if (onlineVoices != null && jsonArr != null && jsonArr.length() != 0) {
                for (int i = 0; i < onlineVoices.size(); i++) {
                    EnumTTSVoice voiceModel = onlineVoices.get(i);
                    boolean isLocal = false;

                    for (int j = 0; j < jsonArr.length(); j++) {
                        JSONObject jsModel = JsonUtil.getJSONObject(jsonArr ,j);
                        String id = JsonUtil.getString(jsModel,"id");

                        // A model without an "id" yields no match here, so it cannot mark a voice
                        // as local.
                        if (voiceModel.getVoiceIdOffLine().equals(id)) {
                            isLocal = true;
                            break;
                        }
                    }
                    // Example: online voices A and B with offline ids "a" and "b", and local
                    // models with id "b", give the list [A].
                    if (!isLocal) {
                        list.add(voiceModel);
                    }
                }
            }
        }

        return list;
    }
}
