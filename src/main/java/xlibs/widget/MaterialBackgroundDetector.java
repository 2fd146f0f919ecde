package xlibs.widget;

/**
 * Press feedback of the material widgets.
 */
public class MaterialBackgroundDetector {

    /**
     * A widget whose click runs once its press animation has ended.
     */
    public interface Callback {
        void performClickAfterAnimation();
    }
}
