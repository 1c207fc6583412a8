package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/**
 * Cel shading: the brightness falls into the intensity plus 2 flat steps, and each pixel keeps
 * its hue.
 */
public class StepFilter extends IntensityFilter {

    /**
     * Intensity 1 gives 3 steps: luminance 0.5 stays 0.5 and 0.2 becomes 1/6. The 0.001 floor
     * keeps black from dividing by zero.
     */
    public StepFilter() {
        super(shader(
                "    highp float steps = intensity + 2.0;\n"
                + "    highp float luminance = max(dot(color.rgb, luminanceWeight), 0.001);\n"
                + "    highp float stepped = (floor(luminance * steps) + 0.5) / steps;\n"
                + "    gl_FragColor = vec4(clamp(color.rgb * stepped / luminance, 0.0, 1.0), color.a);\n"));
    }
}
