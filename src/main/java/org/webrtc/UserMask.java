/*
 * Inflates a layout holding a head label and a name label for a user placeholder;
 * SurfaceViewRendererWithMask resizes both through the getters.
 */
package org.webrtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.mask.res.R;

public class UserMask extends FrameLayout {

    private final static String TAG = UserMask.class.getSimpleName();

    private final TextView tvUserHead;

    private final TextView tvUserName;

    public UserMask(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_user_mask, this);
        tvUserHead = (TextView) view.findViewById(R.id.tv_user_head);
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
    }

    public TextView getTvUserHead() {
        return tvUserHead;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    /**
     * The name label always gets the raw string, and the head label is left unchanged for null.
     * Otherwise "Ann Lee" gives "ee", a one-character name such as "A" is kept whole, and a blank
     * "  " gives "".
     */
    public void setUserName(String userName){
        tvUserName.setText(userName);
        if (userName != null){
            // the head shows the last two characters of the trimmed name
            userName = userName.trim();
            int len = userName.length();
            if (len > 0)
            {
                int toLen = len - 2;
                if (toLen >= 0)
                    userName = userName.substring(len-2);
            }else
                userName="";
            tvUserHead.setText(userName);
        }
    }
}
