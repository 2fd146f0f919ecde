package cn.midaza.h5calllibpalmap.record;

/**
 * Hears the end of a recognition session with its text.
 */
public interface MyIRecogListener {

    /** results: the recognised text, best first (at least one entry). */
    void onAsrFinalResult(String[] results, RecogResult recogResult);
}
