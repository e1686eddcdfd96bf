// Stand-in for the Toaster library's CustomToastStyle (com.hjq.toast, not served): keeps the
// gravity and offsets that Toaster applies; the layout is not inflated.
package com.hjq.toast.style;

public class CustomToastStyle {
    public final int layoutId, gravity, xOffset, yOffset;

    public CustomToastStyle(int layoutId, int gravity, int xOffset, int yOffset) {
        this.layoutId = layoutId;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }
}
