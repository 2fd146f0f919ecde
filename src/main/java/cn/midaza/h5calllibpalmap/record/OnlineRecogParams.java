package cn.midaza.h5calllibpalmap.record;

/**
 * Online dictation in Mandarin: the cloud engine with JSON results; language, accent, the
 * silence limits (vad_bos / vad_eos, ms) and punctuation (asr_ptt) may be set by the user.
 */
public class OnlineRecogParams extends CommonRecogParams {

    public OnlineRecogParams() {
        fixedParams.put("engine_type", "cloud");
        fixedParams.put("result_type", "json");
        fixedParams.put("domain", "iat");
        fixedParams.put("language", "zh_cn");
        fixedParams.put("accent", "mandarin");
        fixedParams.put("vad_bos", "4000");
        fixedParams.put("vad_eos", "1000");
        fixedParams.put("asr_ptt", "1");

        stringParams.add("language");
        stringParams.add("accent");
        intParams.add("vad_bos");
        intParams.add("vad_eos");
        boolParams.add("asr_ptt");
    }
}
