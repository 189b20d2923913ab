// Stand-in for the renderer's animation parameters, passed through to a component.
package io.bidmachine.rendering.model.animation

class AnimationParams
