/*
 * A dialog keypad that collects DTMF digits into a read-only field and reports each tap, and the
 * final dismissal, to a DtmfListener. The keys come from a portrait or landscape layout chosen in
 * onCreateView, and all eleven route through onDigitClick. On a configuration change the dialog
 * dismisses and re-shows itself, so the other layout is inflated. The reshowing flag stops
 * onDismiss from clearing the digits or telling the listener, and the typed digits carry over to
 * the new field.
 */
package com.mideto.cmview.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.id.LayoutRes;
import app.res.id.StyleRes;
import app.res.id.ViewIds;

import com.mideto.base.log.LogUtils;

public class DtmfFragment extends DialogFragment {
    private static final String TAG = DtmfFragment.class.getName();

    private View rootView;
    private DtmfListener listener;
    EditText digitsInput;
    /**
     * Set only across the dismiss/show pair in onConfigurationChanged; onDismiss reads it and
     * resets it.
     */
    private boolean reshowing;
    /**
     * Each key is a ViewGroup whose first child is the TextView holding its digit. The digit is
     * appended first, and for "#" the pad is dismissed before the listener is still told.
     */
    public void onDigitClick(View v){
        ViewGroup container = (ViewGroup)v ;
        String digit = ((TextView)container.getChildAt(0)).getText().toString();
        LogUtils.log(TAG,"点击："+digit);
        digitsInput.append(digit);
        if("#".equals(digit))
            dismiss();
        if(listener !=null){
            listener.onDigit(digit);
        }
    }
    public DtmfFragment(){

    }
    /**
     * Returns this so it can be chained with show().
     */
    public DtmfFragment setListener(DtmfListener listener){
        this.listener = listener;
        return this;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reshowing = true;
        dismiss();
        show(getFragmentManager(),getTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleRes.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // digitsInput still points at the previous view here, so its text is read before initViews
        // replaces it; on first creation it is null and nothing is restored.
        CharSequence digits = digitsInput != null ? digitsInput.getText() : null;
        // Orientation is checked each time the view is built, which is what lets the re-show in
        // onConfigurationChanged switch layouts.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            rootView = inflater.inflate(LayoutRes.fragment_dtmf,container,false);
        else
            rootView = inflater.inflate(LayoutRes.fragment_dtmf_land,container,false);
        initViews();
        if(digits != null)
            digitsInput.setText(digits);
        initData();
        return rootView;
    }
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);//用于控制返回键是否生效
        dialog.setCanceledOnTouchOutside(true);//用于控制点击屏幕外是否消失
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(reshowing){
            reshowing = false;
            return;
        }
        // A real dismissal empties the digits, so the next show starts blank.
        digitsInput.setText("");
        if(listener!=null)
            listener.onDismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // Commits the transaction on manager before calling super.show. Any exception from either is
        // printed and swallowed.
        try{
            FragmentTransaction transaction = manager.beginTransaction();
            // Removing this instance first lets super.show add it again while it is still
            // attached, as in the re-show after a configuration change.
            transaction.remove(this).commitAllowingStateLoss();
            super.show(manager,tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here because the dialog and its window exist by onStart.
        setDialogLayout();
    }

    private void initViews(){
        digitsInput = rootView.findViewById(ViewIds.et_digits);
        rootView.findViewById(ViewIds.ll_digit_0).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_1).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_2).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_3).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_4).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_5).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_6).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_7).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_8).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_9).setOnClickListener(this::onDigitClick);
        rootView.findViewById(ViewIds.ll_digit_sharp).setOnClickListener(this::onDigitClick);
        // With the field disabled and its key listener removed, typed text cannot reach it, and
        // only onDigitClick appends digits.
        digitsInput.setEnabled(false);
        digitsInput.setKeyListener(null);
    }
    private void initData(){}
    /**
     * 设置对话框参数
     */
    private void setDialogLayout() {
        // Returns quietly when the fragment is detached or before the dialog window exists.
        if (getContext() == null || getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // WRAP_CONTENT in both directions, with CENTER gravity, sizes the window to the keypad and
        // centers it.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public interface  DtmfListener{
        public void onDigit(String digit);
        public void onDismiss();
    }
}
