/*
 * Full-screen dialog built from the dialog_apply_popup layout with the NoTitleDialog style, whose
 * close icon dismisses it. The layout is inflated once in the constructor and attached as content.
 * Touches that no view handles are swallowed, so tapping outside the content does not cancel it.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.shiba.R;

public class ApplyThemePopupWindow extends Dialog {
    private ImageView mActionClose;
    private TextView mAdCounter;
    public ApplyThemePopupWindow(Context context) {
        super(context, R.style.NoTitleDialog);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params come from the addContentView call below
        // and not from the XML root.
        View view = inflater.inflate(R.layout.dialog_apply_popup, null);

        mActionClose = (ImageView)view.findViewById(R.id.action_close);
        mAdCounter = (TextView)view.findViewById(R.id.ad_counter);

        mActionClose.setOnClickListener(mOnClickListener);

        // MATCH_PARENT on both axes lets the inflated view fill the dialog window.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        addContentView(view, params);
    }

    /**
     * Returning true consumes every unhandled touch, so Dialog's default handling, which can
     * cancel on an outside touch, never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //ignore
        return true;
    }

    /**
     * Only the close icon has this listener; any other id falls to the default branch and is
     * ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.action_close:
                    ApplyThemePopupWindow.this.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
