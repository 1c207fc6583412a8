package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/** Sepia, mixed over the photo with the intensity as its weight (1 and above is all sepia). */
public class WeightFilter extends IntensityFilter {

    /**
     * Each sepia channel weighs all three inputs. min caps bright results at 1 and keeps weights
     * above 1 from going past full sepia.
     */
    public WeightFilter() {
        super(shader(
                "    highp vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),\n"
                + "            dot(color.rgb, vec3(0.349, 0.686, 0.168)),\n"
                + "            dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n"
                + "    gl_FragColor = vec4(mix(color.rgb, min(sepia, 1.0), min(intensity, 1.0)), color.a);\n"));
    }
}
