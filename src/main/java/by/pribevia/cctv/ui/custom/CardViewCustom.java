/*
 * A CardView whose two shadow colour setters pass through only once its stored context is present;
 * then the spot shadow colour is replaced by the black colour resource, while the ambient shadow
 * colour is passed on unchanged.
 */
package by.pribevia.cctv.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import by.pribevia.cctv.R;

public class CardViewCustom extends CardView {
    /**
     * Assigned only after super returns in each constructor, so any setter call made from inside
     * the CardView constructor sees null here and is dropped.
     */
    Context context;
    public CardViewCustom(Context context) {
        super(context);
        this.context = context;
    }

    public CardViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CardViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setOutlineSpotShadowColor(int color) {
        if( context != null){
            super.setOutlineSpotShadowColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    @Override
    public void setOutlineAmbientShadowColor(int color) {
        if( context != null) {
            super.setOutlineAmbientShadowColor(color);
        }
    }
}
