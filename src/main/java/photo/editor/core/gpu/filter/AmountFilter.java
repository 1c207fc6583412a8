package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/**
 * Ink outlines: the photo darkened where its brightness changes, by an amount that grows with the
 * intensity.
 */
public class AmountFilter extends IntensityFilter {

    /**
     * Example: an edge of 0.05 at intensity 1 keeps 60% of the colour; flat areas keep all of it.
     */
    public AmountFilter() {
        super(shader(
                "    gl_FragColor = vec4(color.rgb * (1.0 - clamp(edgeAt() * intensity * 8.0, 0.0, 1.0)), color.a);\n"));
    }
}
