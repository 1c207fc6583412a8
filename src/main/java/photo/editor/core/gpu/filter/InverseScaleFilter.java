package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/**
 * The photo in square blocks; the intensity scales the number of blocks across (100 at 1), so a
 * lower intensity gives bigger blocks.
 */
public class InverseScaleFilter extends IntensityFilter {

    /**
     * The y size is scaled by the texel ratio so that blocks are square in pixels; max keeps one
     * block at intensity 0.
     */
    public InverseScaleFilter() {
        super(shader(
                "    highp vec2 block = vec2(1.0, texelSize.y / texelSize.x) / max(intensity * 100.0, 1.0);\n"
                + "    gl_FragColor = texture2D(inputImageTexture, (floor(textureCoordinate / block) + 0.5) * block);\n"));
    }
}
