/*
 * A bottom-anchored dialog that shows a given help message in a full-width sheet, with a confirm
 * button that dismisses it. It uses the bottom slide animation and sets FLAG_SECURE when the app's
 * screenshot setting is off.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvoria.phone.utils.AppStateUtils;
import com.mideto.ulink.cicem.R;

public class HelpBottomDialog extends Dialog {
    public HelpBottomDialog(Context context, String msg){
        super(context, R.style.CustomDialog);
        initView(msg);
    }

    private void initView(String msg) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_help, null);
        TextView tv = view.findViewById(R.id.tv_help_content);
        TextView cofhm = view.findViewById(R.id.tv_confirm);
        tv.setText(msg);
        // Confirm only dismisses the dialog; nothing is reported back to the caller.
        cofhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpBottomDialog.this.dismiss();
            }
        });
        setContentView(view);
        // The cast relies on setContentView having given the root params that carry margins; the
        // width is the full display width, with no side inset.
        ViewGroup.MarginLayoutParams mLayoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        mLayoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(mLayoutParams);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.BottomDialogAnimation);

            // When screenshots are disabled for the app, the help text cannot be captured from
            // this window.
            if (!AppStateUtils.isScreenShotEnabled(getContext())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }
}
