/*
 * Base for the app's screens. attachBaseContext applies the stored locale. onCreate inflates
 * getLayoutId, adds an optional watermark and screenshot block, and binds views with ButterKnife,
 * then calls initData before initView. The screen observes EcmClient while resumed, joins EventBus
 * when annotated, and drops an ACTION_DOWN arriving within 200 ms of the previous one. Optional
 * touch routing sends touches that land near small registered views to those views. touchTargets
 * holds the views and their padding, ParentTouchDelegate supplies the parent and slop, and
 * activeTouchTarget ties one gesture's events to the target picked on ACTION_DOWN.
 */
package com.alvoria.phone.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import api.model.UpdateInfo;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvoria.phone.model.WaterMarkConfig;
import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.LocaleUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.alvoria.phone.view.WaterMarkBuilder;
import com.umeng.analytics.MobclickAgent;

import app.listener.ClientListener;

import ecm.EcmClient;
import ecm.model.CallMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SubscribeMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TypeAnnotation
public abstract class BaseActivity extends AppCompatActivity implements ClientListener {
    /**
     * The field is static, so the 200 ms window is shared by every BaseActivity instance. Because
     * it starts at 0, the first press never counts as a double click.
     */
    private static long lastClickTime;
    protected Unbinder unbinder;


    /**
     * Off by default. While false, onTouchEvent returns false at once and no event is redirected.
     */
    private boolean touchInterceptEnabled;
    private  ArrayList<TouchTarget> touchTargets;
    private View touchParentView;
    /**
     * Assigned only by the ParentTouchDelegate constructor. Until then it is 0, so each touch area
     * equals its padded bounds.
     */
    private int touchSlop;

    /**
     * Redirects one gesture to a registered target. ACTION_DOWN picks the target and later events
     * reuse it. Each event is moved to the target's centre when inside its touch area, or to
     * (-2*slop, -2*slop) when outside, so the view sees either a press on itself or a move past
     * its own slop. For example, with slop 8, drifting out puts the event at (-16,-16), beyond the
     * view's 8-pixel slop, so it leaves the pressed state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchInterceptEnabled){
            return false;
        }

        boolean handled = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean innerTouch=true;
        TouchTarget touchTarget=null;
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                innerTouch=true;
                // Every target's bounds are recomputed on each ACTION_DOWN, so a view that moved
                // since the last gesture is tested at its current place.
                touchTarget=findTouchTarget(x,y,true);
                activeTouchTarget = touchTarget;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // ACTION_UP does not clear activeTouchTarget. It stays until the next ACTION_DOWN
                // replaces it or ACTION_CANCEL clears it.
                touchTarget = activeTouchTarget;
                if (touchTarget != null) {
                    innerTouch=touchTarget.isInTouchArea(x,y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchTarget = activeTouchTarget;
                // The cancel still goes to the target held before clearing, with innerTouch left
                // true, so it arrives at the view's centre.
                activeTouchTarget = null;
                break;
        }
        if (touchTarget != null) {
            View target = touchTarget.viewRef.get();
            float originalX = event.getX();
            float originalY = event.getY();
            if(innerTouch){
                event.setLocation(target.getWidth()/2f,target.getHeight()/2f);
            }else{
                event.setLocation(-2*touchSlop,-2*touchSlop);
            }
            // This result decides whether dispatchTouchEvent consumes the event instead of sending
            // it down the normal view tree.
            handled = target.dispatchTouchEvent(event);
            event.setLocation(originalX, originalY);
        }

        return handled;
    }

    public boolean isFastClickBlockEnabled(){
        return true;
    }

    /**
     * Every call becomes the new last press, so a press is compared only with the one just before
     * it.
     */
    public boolean isDoubleClick(){
        long now = System.currentTimeMillis();
        long delta=now - lastClickTime;
        boolean value=delta< 200;
        lastClickTime = now;
        return value;
    }
    /**
     * With update false, the active target is reused when its padded bounds contain the point.
     * Otherwise the list is scanned in insertion order and the first target whose touch area holds
     * the point is chosen. If that target is not visible, the result is null rather than the next
     * match.
     */
    private TouchTarget findTouchTarget(int x,int y,boolean update) {
        if (!update && activeTouchTarget != null && activeTouchTarget.hitTest(x, y)) {
            return activeTouchTarget.isVisible() ? activeTouchTarget : null;
        } else if (touchTargets != null && !touchTargets.isEmpty()) {
            // touchParentView is set only by the ParentTouchDelegate constructor, so one must have
            // been created before targets are scanned.
            touchParentView.getLocationInWindow(parentLocation);
            for (TouchTarget t : touchTargets) {
                if(update){
                    t.updateBounds(parentLocation,touchSlop);
                }
                if (t.isInTouchArea(x,y)) {
                    return t.isVisible() ? t : null;
                }
            }
        }
        return null;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // The touch redirect looks first. An event it consumes skips both the double-click filter
        // and normal dispatch.
        if (onTouchEvent(ev)) {
            handled = true;
        }
        if (!handled) {
            // isDoubleClick runs before the enabled check on every unhandled ACTION_DOWN, so the
            // timestamp updates even when blocking is off. Presses at 1000, 1150 and 1300 ms each
            // give a delta of 150, so the second and third are dropped.
            if ((ev.getAction() == MotionEvent.ACTION_DOWN) && isDoubleClick() && isFastClickBlockEnabled()) {
                LogUtil.debug(BaseActivity.class.getSimpleName(),"快速点击");
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }else{
            return true;
        }


    }

    /**
     * Runs on the main thread when a WaterMarkConfig is posted. The text is the display name, a
     * space and today's date as yyyy-MM-dd. Nothing is drawn when the config is hidden or the name
     * is empty, and a watermark already shown is not removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWaterMark(WaterMarkConfig config){
        if(config.isShow()){
            if(!TextUtils.isEmpty(UserUtils.getDisplayName())) {
                String content = UserUtils.getDisplayName()+" " +
                        DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
                WaterMarkBuilder.create()
                        .setText(content)
                        .setDegree(config.getDegree())
                        .setTextColor(Color.parseColor(config.getColor()))
                        .setFont(config.getFont())
                        .show(this);
            }
        }
    }

    /**
     * Padding grows the view outward on each side. Registering a view again reuses its TouchTarget
     * with the new padding but moves it to the end of the list, which changes which target
     * findTouchTarget matches first.
     */
    public void addTouchDelegateArea(View view,int left,int top,int right,int bottom){
        if(touchTargets==null){
            touchTargets=new ArrayList<>();
        }
        TouchTarget findTouchTarget=removeTouchTarget(view);
        if(findTouchTarget!=null){
            findTouchTarget.extraPadding.set(left,top,right,bottom);
        }else{
            findTouchTarget=new TouchTarget(view,new Rect(left, top, right, bottom));
        }
        touchTargets.add(findTouchTarget);
    }
    /**
     * Its empty Rect never contains a point, so the base TouchDelegate forwards nothing. Creating
     * it records the group's scaled touch slop, makes the group the parent for window positions,
     * and installs it on the group.
     */
    class ParentTouchDelegate extends TouchDelegate{

        public ParentTouchDelegate(ViewGroup viewGroup){
            super(new Rect(),viewGroup);
            touchSlop=ViewConfiguration.get(viewGroup.getContext()).getScaledTouchSlop();
            touchParentView = viewGroup;
            touchParentView.setTouchDelegate(this);
        }


    }
    /**
     * Posted so that getHitRect reads the view after layout. For example, a 48x48 view at (10,10)
     * with padding 12 gets bounds (-2,-2,70,70). A parent holds one TouchDelegate, so this
     * replaces any earlier one. The view's parent must be a View.
     */
    public static void expandTouchArea(View view, int padding){
        final View parent = (View) view.getParent();
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            bounds.top -= padding;
            bounds.bottom += padding;
            bounds.left -= padding;
            bounds.right += padding;
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }

    /**
     * Holds one registered view through a WeakReference, so registration alone does not keep the
     * view reachable. bounds is the padded rectangle and touchArea is that rectangle grown by the
     * slop; updateBounds is the only method here that changes either.
     */
    static class TouchTarget{
        WeakReference<View> viewRef;
        Rect extraPadding;
        Rect bounds=new Rect();
        Rect touchArea=new Rect();
        int[] windowLocation=new int[2];
        public TouchTarget(View view, Rect extraPadding){
            this.viewRef=new WeakReference<>(view);
            this.extraPadding=extraPadding;
        }
        /**
         * hitTest uses the padded bounds, while isInTouchArea uses the larger slop area. Both
         * return false once the view has been collected.
         */
        boolean hitTest(int x,int y){
            return viewRef!=null&&viewRef.get()!=null&&bounds.contains(x,y);
        }
        boolean isVisible(){
            return viewRef.get() != null && viewRef.get().getVisibility() == View.VISIBLE;
        }
        boolean isInTouchArea(int x,int y){
            return viewRef!=null&&viewRef.get()!=null&&touchArea.contains(x,y);
        }
        /**
         * Coordinates are kept in window space, then widened by the padding and the slop.
         * Example: a 100x40 view at window (50,200), padding 10, slop 8 gives
         * bounds (40,190,160,250) and touchArea (32,182,168,258).
         */
        void updateBounds(int[] parentLocation,int scaledTouchSlop){
            if(viewRef!=null&&viewRef.get()!=null){
                View view=viewRef.get();
                view.getLocationInWindow(windowLocation);
                bounds.set(view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
                bounds.offsetTo(windowLocation[0],windowLocation[1]);
                bounds.left=bounds.left-extraPadding.left;
                bounds.right=bounds.right+extraPadding.right;
                bounds.top=bounds.top-extraPadding.top;
                bounds.bottom=bounds.bottom+extraPadding.bottom;
                touchArea.set(bounds);
               touchArea.inset(-scaledTouchSlop,-scaledTouchSlop);
            }
        }
    }
    /**
     * Returns the removed entry for view, or null. Entries whose view was collected are dropped
     * along the way, but only those before the match.
     */
    public TouchTarget removeTouchTarget(View view) {
        if (touchTargets != null && !touchTargets.isEmpty()) {
            // stale entries are removed in place, so the index only advances past kept entries
            for (int i = 0, count = touchTargets.size(); i < count; ) {
                TouchTarget target = touchTargets.get(i);
                if (target.viewRef.get() == null) {
                    touchTargets.remove(i);
                    count = touchTargets.size();
                } else if (target.viewRef.get() == view) {
                    return touchTargets.remove(i);
                } else {
                    i++;
                }
            }
        }
        return null;
    }

    private final int[] parentLocation=new int[2];
    /**
     * The target chosen on the latest ACTION_DOWN, used by every later event of that gesture.
     */
    private TouchTarget activeTouchTarget;

    public interface KeyDownListener{
        boolean onKeyDown(int keyCode, KeyEvent event);
    }
    private KeyDownListener keyDownListener;
    /**
     * Only stored here. dispatchKeyDown hands keys to it, and onDestroy clears it.
     */
    public void setKeyDownListener(KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.touchInterceptEnabled = interceptTouch;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        LogUtil.debug("BaseActivity","attachBaseContext："+this.getClass().getSimpleName());
        Locale defaultLocale = Locale.CHINA;
        String language = MmkvUtils.getString("sp_language","");
        String country = MmkvUtils.getString("sp_country","");
        Locale usLocale=Locale.US;
        // Only the exact pair en and US selects US English. Language en with an empty country
        // falls back to Locale.CHINA.
        if(language.equals(usLocale.getLanguage())&&country.equals(usLocale.getCountry())){
            defaultLocale=usLocale;
        }
        super.attachBaseContext(LocaleUtils.wrapContext(newBase,defaultLocale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be inflated before ButterKnife.bind below, which looks up the bound ids in this
        // content.
        setContentView(getLayoutId());
        WaterMarkConfig config=MmkvUtils.getParcelable("watermark_config", WaterMarkConfig.class);
        if(config!=null&&config.isShow()){
            if(!TextUtils.isEmpty(UserUtils.getDisplayName())) {
                String content = UserUtils.getDisplayName() + " " +
                        DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
                WaterMarkBuilder.create()
                        .setText(content)
                        .setDegree(config.getDegree())
                        .setTextColor(Color.parseColor(config.getColor()))
                        .setFont(config.getFont())
                        .show(this);
            }
        }
        // FLAG_SECURE keeps this window out of screenshots and screen recordings when the app
        // setting disables them.
        if(!AppStateUtils.isScreenShotEnabled(this)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        unbinder = ButterKnife.bind(this);
        // initData runs first, so a subclass can read intent extras there and use them while
        // building views.
        initData();
        initView();
        EcmClient.getInstance().addObserver(this);
        //判断是否是需要注册事件
        if (getClass().isAnnotationPresent(TypeAnnotation.class)) {
            // The isRegistered check keeps the same instance from being registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    public abstract void initData();

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EcmClient.getInstance().removeObserver(this);
        // Uses the same annotation test as onCreate, so only instances that were registered get
        // unregistered.
        if (getClass().isAnnotationPresent(TypeAnnotation.class)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        keyDownListener=null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading dialog shows, every key, back included, is consumed here, so back
        // cannot close the screen.
        if(LoadingProgressDialog.isDialogShowing()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the listener's answer, or false when no listener is set.
     */
    public boolean dispatchKeyDown(int keyCode,KeyEvent event){
        if(keyDownListener!=null){
            return keyDownListener.onKeyDown(keyCode,event);
        }else{
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Observation stops here and restarts in onResume, so a paused screen gets no EcmClient
        // callbacks.
        EcmClient.getInstance().removeObserver(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.debug("BaseActivity","onRestart："+this.getClass().getSimpleName());
    }

    /**
     * Returns whether the fragment is visible afterwards. The first call adds it to res with a
     * back stack entry and returns true. Later calls toggle hide (false) and show (true) without
     * adding back stack entries.
     */
    public boolean switchFragment(Fragment to, int res){
        FragmentTransaction tagFragmentTransaction =getSupportFragmentManager()
                .beginTransaction();
        boolean isShow;
        if(!to.isAdded()){
            tagFragmentTransaction.add(res,to);
            tagFragmentTransaction.addToBackStack(null);
            tagFragmentTransaction.commit();
            isShow=true;
        }else{
            if(to.isHidden()){
                tagFragmentTransaction.show(to).commit();
                isShow=true;
            }else{
                tagFragmentTransaction.hide(to).commit();
                isShow=false;
            }

        }
        return isShow;
    }
    @Override
    protected void onResume() {
        super.onResume();
        EcmClient.getInstance().addObserver(this);
        MobclickAgent.onResume(this);
    }

    /**
     * These ClientListener callbacks are empty here. Subclasses override only the events they
     * handle.
     */
    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onSubscribed(SubscribeMessage subscribeMessage) {

    }

    @Override
    public void onTextReceived(String s) {

    }

    @Override
    public void onUpdateAvailable(UpdateInfo updateInfo) {

    }

    @Override
    public void onLoginResult(LoginResponse loginResponse) {

    }

    @Override
    public void onCallEvent(CallMessage callMessage) {

    }

    @Override
    public void onCountChanged(int i) {

    }

    @Override
    public void onLiveMessage(LiveMessage liveMessage) {

    }

    @Override
    public void onConferenceInfo(ConfMessage confMessage) {

    }

    @Override
    public void onOperatorChanged(LiveOperator liveOperator) {

    }
}
