package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/**
 * Deep shadows: the lower end of the tonal range, up to half the intensity, turns black and the
 * rest is stretched.
 */
public class RangeFilter extends IntensityFilter {

    /**
     * At intensity 1, channels up to 0.45 turn black and 0.725 becomes 0.5.
     */
    public RangeFilter() {
        super(shader(
                "    highp float black = intensity * 0.45;\n"
                + "    gl_FragColor = vec4(clamp((color.rgb - black) / (1.0 - black), 0.0, 1.0), color.a);\n"));
    }
}
