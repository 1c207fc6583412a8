package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/**
 * Sets the upper end of the tonal range: the intensity becomes white, so below 1 lightens and
 * above 1 darkens.
 */
public class UpperRangeFilter extends IntensityFilter {

    /**
     * At intensity 0.8, channels from 0.8 up turn white and 0.4 becomes 0.5.
     */
    public UpperRangeFilter() {
        super(shader(
                "    gl_FragColor = vec4(clamp(color.rgb / intensity, 0.0, 1.0), color.a);\n"));
    }
}
