// Stand-in for the renderer's URL-processing result, passed through to a component.
package io.bidmachine.util

class ProcessUrlResult
