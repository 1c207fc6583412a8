package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/** Widens the tonal range about mid grey by the intensity: above 1 more contrast, below 1 less. */
public class HighRangeFilter extends IntensityFilter {

    /**
     * Mid grey stays; at intensity 2, 0.75 becomes 1 and 0.25 becomes 0.
     */
    public HighRangeFilter() {
        super(shader(
                "    gl_FragColor = vec4(clamp((color.rgb - 0.5) * intensity + 0.5, 0.0, 1.0), color.a);\n"));
    }
}
