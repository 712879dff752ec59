/*
 * A frame layout that shows an agreement button with link text and tracks whether the user agreed.
 * Construction only posts an AgreementViewSetup, so the child widgets exist after the next
 * message-queue pass, and agreements stays null until the fetch succeeds. Consent travels through
 * a static listener list shared by all attached instances, so one click updates every attached tip
 * view. On detach the view leaves that list and cancels its pending requests.
 */
package com.alvoria.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import api.model.Result;

import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.utils.AgreementUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Agreement tips view
 */
public class AgreementTipView extends FrameLayout {

    /**
     * Null or empty means there is nothing to accept.
     */
    List<Agreement> agreements;

    RadioButton rbAgreement;
    TextView tvAgreement;

    int tipsType = 0;
    boolean showRadioButton = true;

    public AgreementTipView(Context context) {
        super(context);
        initView(context);
    }

    public AgreementTipView(Context context, boolean showRadioButton, int tipsType) {
        super(context);
        this.tipsType = tipsType;
        this.showRadioButton = showRadioButton;
        initView(context);
    }

    public AgreementTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AgreementTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AgreementTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Posted rather than run inline, so rbAgreement and tvAgreement are still null right after
        // construction.
        post(new AgreementViewSetup(this, context));
    }

    boolean agree = false;

    /**
     * Static and copy-on-write, so attach and detach can change it while a click walks the list.
     */
    static final List<AgreementChangeListener> agreeCallbacks = new CopyOnWriteArrayList<>();

    public void check(boolean checked) {
        agree = checked;
        // The button may not exist yet; agree is kept and applied to the button when setup runs.
        if (rbAgreement != null) {
            rbAgreement.setChecked(agree);
        }
    }

    public boolean isAgree() {
        // With no agreements, consent counts as given, for example before the fetch returns or
        // after it failed.
        return agreements == null || agreements.isEmpty() || agree;
    }

    public void promiseAgreement(HttpCallback<Result> callback) {
        if (!(agreements == null || agreements.isEmpty())) {
            AgreementUtils.promise(agreements, callback);
        } else {
            // With nothing to accept, the callback gets a code-0 result at once, with no request.
            Result<Object> result = new Result<>();
            result.setCode(0);
            callback.onSuccess(result);
        }
    }

    /**
     * This instance's entry in the shared list; it updates agree and the button for every
     * broadcast, including clicks on other tip views.
     */
    private final AgreementChangeListener agreeCallback = new AgreementChangeListener() {
        @Override
        public void onAgreementChanged(boolean checked) {
            agree = checked;
            rbAgreement.setChecked(agree);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so the static list holds only attached views.
        agreeCallbacks.add(agreeCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        agreeCallbacks.remove(agreeCallback);
        HttpClient.cancel("getAllAgreement");
        HttpClient.cancel("promiseAgreement");
    }

    public interface AgreementChangeListener {
        void onAgreementChanged(boolean checked);
    }
}
