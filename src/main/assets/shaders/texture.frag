precision mediump float;

varying vec2 texCoord;

uniform sampler2D texSampler2D;
uniform float alpha;

// A luminance texture (the smoke) faded by alpha
void main() {
    gl_FragColor = texture2D(texSampler2D, texCoord) * alpha;
}
