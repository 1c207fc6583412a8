package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/** Raises each channel to the power of the intensity: below 1 lightens, above 1 darkens. */
public class PowerFilter extends IntensityFilter {

    /**
     * At intensity 2, 0.5 becomes 0.25 and 1 stays white.
     */
    public PowerFilter() {
        super(shader(
                "    gl_FragColor = vec4(pow(color.rgb, vec3(intensity)), color.a);\n"));
    }
}
