/*
 * A LinearLayout that, in every constructor, sets its background to one built by
 * ViewUtils.generateBackgroundWithShadow from white, the _4dp and _0dp dimensions, a light gray
 * shadow colour and Gravity.BOTTOM.
 */
package by.pribevia.cctv.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import by.pribevia.cctv.R;
import by.pribevia.cctv.ui.utils.ViewUtils;

public class RoundLinerLayoutNormal extends LinearLayout {


    public RoundLinerLayoutNormal(Context context) {
        super(context);
        initBackground();
    }


    public RoundLinerLayoutNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public RoundLinerLayoutNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }



    /**
     * Public, so calling it again rebuilds the background and discards any background set after
     * construction.
     */
    public void initBackground() {
        setBackground(ViewUtils.generateBackgroundWithShadow(this, R.color.white, R.dimen._4dp, R.color.txt_gray_light_background_shadow, R.dimen._0dp, Gravity.BOTTOM));
    }
}
