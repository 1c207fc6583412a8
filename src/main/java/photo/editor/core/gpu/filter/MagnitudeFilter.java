package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/**
 * A pencil sketch: grey lines on white, darker where the brightness changes more, scaled by the
 * intensity.
 */
public class MagnitudeFilter extends IntensityFilter {

    /**
     * Flat areas stay white; an edge of 0.125 at intensity 1 is black.
     */
    public MagnitudeFilter() {
        super(shader(
                "    gl_FragColor = vec4(vec3(1.0 - clamp(edgeAt() * intensity * 8.0, 0.0, 1.0)), color.a);\n"));
    }
}
