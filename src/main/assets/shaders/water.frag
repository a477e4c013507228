#ifdef GL_ES
precision mediump float;
#endif
// The displacement map, scrolled by timedelta, shifts where the water texture is read.
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_texture_displacement;
uniform float timedelta;

void main() {
    vec2 displacement = texture2D(u_texture_displacement, v_texCoords + vec2(timedelta, 0.0)).rg;
    gl_FragColor = texture2D(u_texture, v_texCoords + (displacement - 0.5) * 0.05);
}
