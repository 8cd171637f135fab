precision mediump float;

varying vec2 texCoord;

uniform sampler2D texSampler2D;
uniform float position;
uniform float alpha;

// The band of the scanner texture (its middle row) moved to position, which sweeps 0..1; the
// texture repeats, so the band wraps around.
void main() {
    vec4 color = texture2D(texSampler2D, vec2(texCoord.x, texCoord.y - position + 0.5));
    gl_FragColor = vec4(color.rgb, color.r * alpha);
}
