precision mediump float;

varying vec2 texCoord;

uniform sampler2D texSampler2D;
uniform float brightness;

// The camera image, darkened by brightness (below 1 while a video plays full screen)
void main() {
    vec4 color = texture2D(texSampler2D, texCoord);
    gl_FragColor = vec4(color.rgb * brightness, color.a);
}
