/*
 * Wraps a PopupWindow around an inflated layout and places it relative to an anchor view: at given
 * drop-down offsets, centered above the anchor, or inside its right edge. The constructor measures
 * the content so that the show methods can use its size before it is shown. It also registers a
 * one-shot layout listener that repositions the window from the stored anchor, pre_x, pre_y and
 * mode flags. show stores those fields before the window lays out, and the listener depends on
 * that.
 */
package jp.co.zalrivio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class Popup {
    public PopupWindow popup_window;
    private boolean renderd_update = true;
    private View anchor;
    private boolean mode_center_horizontal;
    private boolean mode_anchor_top;
    int pre_x;
    int pre_y;

    @SuppressWarnings("deprecation")
    public Popup(Context context, int layout_id)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(layout_id, null);
        // Unconstrained measuring gives the content its natural size, which the show methods need
        // before any layout has happened.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popup_window = new PopupWindow(popupView);
        popup_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        popup_window.setBackgroundDrawable(colorDrawable);

        if (renderd_update)
        {
            ViewTreeObserver vto = popup_window.getContentView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Because the listener removes itself first, the correction runs once, on the
                    // first layout after construction; later shows keep the offsets they were
                    // given.
                    popup_window.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int y = pre_y;
                    if (mode_anchor_top) {
                        // Places the popup's bottom at the anchor's top, raised by the caller's
                        // offset. For example, anchor 40, offset 0 and popup 100 give y = -140.
                        y = pre_y + popup_window.getContentView().getMeasuredHeight()
                            - popup_window.getContentView().getHeight();
                    }

                    int x = pre_x;
                    if (mode_center_horizontal) {
                        // Centers over the anchor, moved by the caller's offset. For example,
                        // anchor 200 wide, offset 0 and popup 120 wide give x = 40.
                        x = pre_x + anchor.getWidth() / 2 - popup_window.getContentView().getWidth() / 2;
                    }

                    popup_window.update(anchor, x, y,
                        popup_window.getWidth(), popup_window.getHeight());
                }
            });
        }
    }

    public void show(View anchor, int anchor_x, int anchor_y)
    {
        this.anchor = anchor;
        pre_x = anchor_x;
        pre_y = anchor_y;

        // Being outside-touchable and focusable lets a touch outside the window close it and lets
        // the window receive key events.
        popup_window.setOutsideTouchable(true);
        popup_window.setFocusable(true);

        popup_window.showAsDropDown(anchor, anchor_x, anchor_y);
    }

    public void showAnchorCenterTop(View anchor, int anchor_x, int anchor_y)
    {
        mode_anchor_top = true;
        mode_center_horizontal = true;

        // A drop-down starts below the anchor, so this offset lifts the popup above it. Example:
        // an anchor 40 high, offset 10 and a popup measured at 100 give -150. The mode flags stay
        // set afterwards.
        show(anchor, anchor_x,
            -(anchor.getHeight() + anchor_y + popup_window.getContentView().getMeasuredHeight()));
    }

    public void showAnchorInnerRight(View anchor)
    {
        // The right edges line up, and the vertical offset centers the popup on the anchor.
        // Example: an anchor 300 by 80 and a popup 100 by 40 give x = 200 and y = -60, which puts
        // the popup 20 below the anchor's top.
        pre_x = anchor.getWidth() - popup_window.getContentView().getMeasuredWidth();
        pre_y = -(anchor.getHeight() / 2 + popup_window.getContentView().getMeasuredHeight() / 2);

        show(anchor, pre_x, pre_y);
    }

    public void dismiss()
    {
        popup_window.dismiss();
    }

    public View getContentView()
    {
        return popup_window.getContentView();
    }
}
