/*
 * A dialog asks the user to install the keyboard app. Its decline action only closes it, and its
 * install action starts the download through DownloadUtil and then closes it. The constructor
 * builds the content at once, choosing the Japanese or default image and texts by
 * Constants.INPUT_TYPE_JA, and each action logs an event through StatisticUtil before dismissing.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class InstallPopupWindow extends Dialog {

    private ImageView mImageView;
    private TextView mActionNo;
    private TextView mActionInstall;

    /**
     * One listener serves both actions and dispatches on view id; any other id does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_no:
                    StatisticUtil.onEvent(100005);
                    dismiss();
                    break;
                case R.id.action_install:
                    StatisticUtil.onEvent(100004);
                    DownloadUtil.downloadSimejiKeyboardFromGP(getContext());
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public InstallPopupWindow(Context context) {
        // Content is built in the constructor, so the dialog is ready for show() as soon as it
        // exists.
        super(context, R.style.NoTitleDialog);
        init();
    }

    private void init() {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addContentView below supplies match-parent params instead.
        View v = factory.inflate(R.layout.dialog_install_popup, null);
        mActionNo = (TextView) v.findViewById(R.id.action_no);
        mActionInstall = (TextView) v.findViewById(R.id.action_install);
        mActionNo.setOnClickListener(mOnClickListener);
        mActionInstall.setOnClickListener(mOnClickListener);
        mImageView = (ImageView) v.findViewById(R.id.install_popup_img);

        TextView title = (TextView) v.findViewById(R.id.text_title);
        TextView desc = (TextView) v.findViewById(R.id.text_desc);
        final Resources res = getContext().getResources();
        // The image and all four texts switch together on the language flag.
        if(Constants.INPUT_TYPE_JA) {
            mImageView.setImageDrawable(res.getDrawable(R.drawable.install_popup_window_img_ja));
            title.setText(res.getString(R.string.install_popup_window_title_ja));
            desc.setText(res.getString(R.string.install_popup_window_desc_ja));
            mActionInstall.setText(res.getString(R.string.install_popup_window_text_install_ja));
            mActionNo.setText(res.getString(R.string.install_popup_window_text_no_ja));
        } else {
            mImageView.setImageDrawable(res.getDrawable(R.drawable.install_popup_window_img));
            title.setText(res.getString(R.string.install_popup_window_title));
            desc.setText(res.getString(R.string.install_popup_window_desc));
            mActionInstall.setText(res.getString(R.string.install_popup_window_text_install));
            mActionNo.setText(res.getString(R.string.install_popup_window_text_no));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // addContentView adds to the dialog's content area rather than replacing it as
        // setContentView would.
        addContentView(v, layoutParams);
    }

    /**
     * Returning true without calling super consumes the touches that content views leave
     * unhandled, so the Dialog's default cancel-on-outside-touch handling does not run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
