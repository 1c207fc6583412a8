package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/** Comic black and white: pixels brighter than the intensity level turn white, the others black. */
public class LevelFilter extends IntensityFilter {

    /**
     * step gives 1 when the luminance is at or above the level, so a pixel equal to it turns
     * white.
     */
    public LevelFilter() {
        super(shader(
                "    highp float white = step(intensity, dot(color.rgb, luminanceWeight));\n"
                + "    gl_FragColor = vec4(vec3(white), color.a);\n"));
    }
}
