package editor.common.core.feature.edit.frame;

/** The effect parameters of the photo that the effect panel and the overlay engine share. */
public class FrameHelper {
    public int level;
    public int mode;
    public int offsetX;
    public int offsetY;
}
