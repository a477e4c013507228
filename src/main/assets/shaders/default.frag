#ifdef GL_ES
precision mediump float;
#endif
// Only the vertex alpha is used, so meshes without a color attribute draw their texture as is.
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

void main() {
    vec4 texColor = texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(texColor.rgb, texColor.a * v_color.a);
}
