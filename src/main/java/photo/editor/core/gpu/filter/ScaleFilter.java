/*
 * The shader mixes each pixel between its luminance grey and its colour by 1 plus the intensity: 0
 * keeps the photo, -1 gives grey, and positive values oversaturate.
 */
package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/** Scales the colour saturation by 1 plus the intensity. */
public class ScaleFilter extends IntensityFilter {

    public ScaleFilter() {
        super(shader(
                "    highp vec3 grey = vec3(dot(color.rgb, luminanceWeight));\n"
                + "    gl_FragColor = vec4(clamp(mix(grey, color.rgb, 1.0 + intensity), 0.0, 1.0), color.a);\n"));
    }
}
