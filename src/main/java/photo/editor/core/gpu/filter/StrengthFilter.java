package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/**
 * Sharpens: each pixel pushed away from the mean of its four neighbours, with a strength of 4
 * times the intensity.
 */
public class StrengthFilter extends IntensityFilter {

    /**
     * At intensity 0.5, a channel 0.1 above its neighbours' mean gains 0.2; flat areas are
     * unchanged.
     */
    public StrengthFilter() {
        super(shader(
                "    highp vec3 around = (colorAt(vec2(1.0, 0.0)) + colorAt(vec2(-1.0, 0.0))\n"
                + "            + colorAt(vec2(0.0, 1.0)) + colorAt(vec2(0.0, -1.0))) / 4.0;\n"
                + "    gl_FragColor = vec4(clamp(color.rgb + (color.rgb - around) * intensity * 4.0, 0.0, 1.0), color.a);\n"));
    }
}
