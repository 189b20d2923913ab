// Stand-in for the renderer's click data, passed through to a component.
package io.bidmachine.rendering.model

class ClickData
