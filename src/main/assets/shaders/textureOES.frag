#extension GL_OES_EGL_image_external : require
precision mediump float;

varying vec2 texCoord;

uniform samplerExternalOES texSamplerOES;
uniform float alpha;

// The video frame from its SurfaceTexture, faded by alpha
void main() {
    vec4 color = texture2D(texSamplerOES, texCoord);
    gl_FragColor = vec4(color.rgb, color.a * alpha);
}
