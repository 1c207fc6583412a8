package photo.editor.core.gpu.filter;

import photo.editor.core.main.filter.IntensityFilter;

/** Turns every hue round the colour wheel by the intensity in whole turns (0.25 is 90 degrees). */
public class DegreeFilter extends IntensityFilter {

    /**
     * A rotation about the normalised grey axis (1, 1, 1), so greys stay as they are; 2π is one
     * full turn.
     */
    public DegreeFilter() {
        super(shader(
                "    highp float angle = intensity * 6.2831853;\n"
                + "    highp vec3 axis = vec3(0.57735);\n"
                + "    highp vec3 turned = color.rgb * cos(angle) + cross(axis, color.rgb) * sin(angle)\n"
                + "            + axis * dot(axis, color.rgb) * (1.0 - cos(angle));\n"
                + "    gl_FragColor = vec4(clamp(turned, 0.0, 1.0), color.a);\n"));
    }
}
