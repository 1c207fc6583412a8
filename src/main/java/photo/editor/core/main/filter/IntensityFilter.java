package photo.editor.core.main.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImage filter with one strength, the float uniform "intensity". Its own shader scales the
 * light: the colour times twice the intensity, so 0.5 keeps the photo. The filters of
 * photo.editor.core.gpu.filter extend it with their own shaders, made by shader(body); those that
 * look at neighbouring pixels use the "texelSize" uniform, one pixel in texture coordinates.
 */
public class IntensityFilter extends GPUImageFilter {
    /**
     * 0.5 leaves the photo as it is in the default shader: colour × 0.5 × 2.
     */
    private float intensity = 0.5f;
    private int intensityLocation;
    private int texelSizeLocation;

    public IntensityFilter() {
        this(shader("    gl_FragColor = vec4(clamp(color.rgb * intensity * 2.0, 0.0, 1.0), color.a);\n"));
    }

    protected IntensityFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    /**
     * A fragment shader of this family: body turns color, the pixel, into gl_FragColor. It may
     * use intensity, luminanceWeight, colorAt(offset in pixels) and edgeAt(), the luminance
     * gradient's length at the pixel.
     */
    protected static String shader(String body) {
        // luminanceWeight adds up to 1, so a grey pixel's luminance equals its channel value.
        // edgeAt takes differences across two pixels, so a step from 0 to 1 gives 1.
        return "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform highp float intensity;\n"
                + "uniform highp vec2 texelSize;\n"
                + "const highp vec3 luminanceWeight = vec3(0.2125, 0.7154, 0.0721);\n"
                + "highp vec3 colorAt(highp vec2 offset) {\n"
                + "    return texture2D(inputImageTexture, textureCoordinate + offset * texelSize).rgb;\n"
                + "}\n"
                + "highp float edgeAt() {\n"
                + "    highp float dx = dot(colorAt(vec2(1.0, 0.0)) - colorAt(vec2(-1.0, 0.0)), luminanceWeight);\n"
                + "    highp float dy = dot(colorAt(vec2(0.0, 1.0)) - colorAt(vec2(0.0, -1.0)), luminanceWeight);\n"
                + "    return length(vec2(dx, dy));\n"
                + "}\n"
                + "void main() {\n"
                + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + body
                + "}\n";
    }

    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit, which builds the program. A uniform the shader does not use
        // gives -1, and GL ignores values set there.
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes a strength set before setup, which setIntensity could only store.
        setIntensity(intensity);
        // Without an output size yet, onOutputSizeChanged sets it later.
        if (getOutputWidth() > 0 && getOutputHeight() > 0) {
            setTexelSize(getOutputWidth(), getOutputHeight());
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Before setup the location is unknown; onInitialized covers that case.
        if (isInitialized()) {
            setTexelSize(width, height);
        }
    }

    /** Sets the strength; it reaches the shader on the next draw (or once the filter is set up). */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (isInitialized()) {
            setFloat(intensityLocation, intensity);
        }
    }

    private void setTexelSize(int width, int height) {
        // One pixel in texture coordinates: 1080×720 gives (1/1080, 1/720).
        setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
    }
}
