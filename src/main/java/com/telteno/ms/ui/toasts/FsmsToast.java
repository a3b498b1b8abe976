/*
 * Shows a custom overlay notification at the top of the screen through the window manager, and
 * subclasses supply the content view. show() posts a message to one shared main-looper handler.
 * That handler inflates the container, adds it as a window and starts the enter animation. When
 * the enter animation ends, a hide is scheduled after getDuration(); the exit animation then posts
 * a removal message, and the handler removes the window. A touch expands the toast, cancels the
 * pending hide and reveals a checkbox that switches the type's notification setting. Showing a new
 * toast starts the exit of every toast still on screen.
 */
package com.telteno.ms.ui.toasts;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class FsmsToast {

    /**
     * Its notification setting gates construction, sets the checkbox's initial state and receives
     * the checkbox's changes.
     */
    protected final FsmsToastType type;
    /**
     * Null when the notification was disabled at construction; every message this toast posts goes
     * through this shared instance.
     */
    private FsmsToastHandler handler;
    private ToastEventListener eventListener;
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * These three views are assigned by the handler when the toast is shown, so they are null
     * before then; the listener's touch and click paths rely on show having run.
     */
    private ViewGroup mainContainer;
    private View checkboxContainer;
    private View checkboxItem;

    /**
     * Set true by the first touch that expands the toast. While it is true, the end of the enter
     * animation schedules no hide, and the next press or outside touch hides the toast instead. It
     * is never reset.
     */
    private boolean shown;

    FsmsToast(final FsmsToastType type) {
        this.type = type;

        // Handler, listener and animations are created only if the type's notification passes isEnabled()
        // at construction. Otherwise handler stays null and show() does nothing for this instance.
        if (this.type.notification.isEnabled()) {
            final MobileSecurityApplication app = MobileSecurityApplication.getInstance();

            this.handler = FsmsToastHandler.getInstance();
            this.eventListener = new ToastEventListener(this);

            this.enterAnimation = AnimationUtils.loadAnimation(app, R.anim.fsms_toast_enter);
            this.enterAnimation.setAnimationListener(this.eventListener);

            this.exitAnimation = AnimationUtils.loadAnimation(app, R.anim.fsms_toast_exit);
            this.exitAnimation.setAnimationListener(this.eventListener);
        }
    }

    /**
     * Milliseconds between the end of the enter animation and the hide message, so a default toast
     * stays about four seconds plus the animation length.
     */
    protected int getDuration() {
        return 4000;
    }

    /**
     * Called on the main thread by the handler, with the content container as parent; the returned
     * view is cast to ViewGroup before it is added.
     */
    protected abstract View createView(final MobileSecurityApplication app, final ViewGroup parent);

    public void show() {
        if (this.handler != null) {
            // the toast is shown on the main thread by the handler
            final Message msg = this.handler.obtainMessage(101 - 1, this);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Fresh params on every call, because expansion adds flags to its own copy. The window is not
     * focusable and not touch-modal, so touches outside it reach the windows below. If the overlay
     * window is refused, addView throws an exception that the show case catches.
     */
    private final static LayoutParams createLayoutParams() {
        final LayoutParams params = new LayoutParams();

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        // From Android 8 on, apps may add overlay windows only with TYPE_APPLICATION_OVERLAY.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;

        return params;
    }

    /**
     * Message codes: 100 shows the toast in msg.obj, 101 starts its exit animation and 102 removes
     * its window. Because it runs on the main looper, views are built and changed on the UI thread
     * whatever thread calls show().
     */
    protected static final class FsmsToastHandler extends Handler {

        /**
         * Created lazily by the first toast constructed with its notification enabled.
         */
        private static FsmsToastHandler instance = null;

        /**
         * Holds each window currently added. The values are weak, so a group that is no longer
         * reachable reads as null and is skipped by the exit and removal paths.
         */
        private HashMap<FsmsToast, WeakReference<ViewGroup>> toastGroups = new HashMap<FsmsToast, WeakReference<ViewGroup>>();

        static FsmsToastHandler getInstance() {
            if (FsmsToastHandler.instance == null) {
                FsmsToastHandler.instance = new FsmsToastHandler();
            }

            return FsmsToastHandler.instance;
        }

        private FsmsToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {

                // show toast
                case 101 - 1:
                    // Runs before the new window is added, so only older toasts get exit
                    // animations; each of them later posts its own removal.
                    this.startAllExitAnimations();

                    final FsmsToast toast = (FsmsToast) msg.obj;
                    final MobileSecurityApplication app = MobileSecurityApplication.getInstance();
                    final ViewGroup toastGroup = (ViewGroup) LinearLayout.inflate(app, R.layout.fsms_toast_container, null);

                    toast.checkboxContainer = toastGroup.findViewById(R.id.toast_checkbox_container);
                    toast.checkboxContainer.setOnClickListener(toast.eventListener);
                    // Hidden until a touch expands the toast.
                    toast.checkboxContainer.setVisibility(View.GONE);

                    toast.checkboxItem = toastGroup.findViewById(R.id.toast_checkbox_item);
                    // A selected checkbox means notifications are off, so it shows the inverse of
                    // isEnabled().
                    toast.checkboxItem.setSelected(!toast.type.notification.isEnabled());

                    toast.mainContainer = (ViewGroup) toastGroup.findViewById(R.id.toast_main_container);
                    toast.mainContainer.setOnTouchListener(toast.eventListener);

                    final ViewGroup contentContainer = (ViewGroup) toastGroup.findViewById(R.id.toast_content_container);
                    contentContainer.addView((ViewGroup) toast.createView(app, contentContainer));

                    final LayoutParams params = FsmsToast.createLayoutParams();
                    final WindowManager winMgr = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

                    try {

                        winMgr.addView(toastGroup, params);

                        // Recorded only after addView succeeds, so a refused window leaves no
                        // entry to exit or remove.
                        this.toastGroups.put(toast, new WeakReference<ViewGroup>(toastGroup));

                        // When this animation ends, the listener schedules the hide message.
                        toast.mainContainer.startAnimation(toast.enterAnimation);

                    } catch (SecurityException | WindowManager.BadTokenException se) {
                        // the toast window could not be added
                        return;
                    }

                    break;

                //  hide toast
                case 101:
                    this.startExitAnimation((FsmsToast) msg.obj);
                    break;

                // remove toast
                case 102:
                    final FsmsToast toast2 = (FsmsToast) msg.obj;
                    // Removing the entry first means a repeated removal message for the same toast
                    // finds nothing and does nothing.
                    final WeakReference<ViewGroup> groupRef = this.toastGroups.remove(toast2);

                    if (groupRef != null) {
                        final ViewGroup group = groupRef.get();

                        if (group != null) {
                            final Context ctx = MobileSecurityApplication.getInstance();
                            final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.removeView(group);
                        }

                        groupRef.clear();
                    }

                    break;
            }
        }

        /**
         * Iterates the current keys; startExitAnimation only starts animations and changes no map
         * entries.
         */
        private synchronized void startAllExitAnimations() {
            for (final FsmsToast toast : this.toastGroups.keySet()) {
                if (toast != null) {
                    this.startExitAnimation(toast);
                }
            }
        }

        /**
         * Does nothing for a toast with no live window. The identity check keeps a second hide
         * request, such as an outside touch after a timed hide, from restarting an exit that is
         * already running.
         */
        private void startExitAnimation(final FsmsToast toast) {
            final WeakReference<ViewGroup> groupRef = this.toastGroups.get(toast);

            if ((groupRef != null) && (groupRef.get() != null)) {
                final View container = toast.mainContainer;
                final Animation exitAnimation = toast.exitAnimation;

                if (container.getAnimation() != exitAnimation) {
                    container.clearAnimation();
                    container.startAnimation(exitAnimation);
                }
            }
        }
    }

    /**
     * Turns one toast's animation ends, touches and checkbox clicks into handler messages.
     */
    private final class ToastEventListener implements Animation.AnimationListener, View.OnTouchListener, View.OnClickListener {

        /**
         * The only construction passes the enclosing toast, so this field and targetToast refer to
         * the same instance.
         */
        private FsmsToast outerToast = FsmsToast.this;
        private final FsmsToast targetToast;

        ToastEventListener(final FsmsToast targetToast) {
            this.targetToast = targetToast;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
            // do nothing
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // The enter animation object is shared by the main container and the checkbox
            // container, so this branch also runs after the checkbox slides in; shown is already
            // true then, so no hide is scheduled.
            if (animation == this.outerToast.enterAnimation) {
                if (!this.outerToast.shown) {
                    // schedule hiding once the entering animation is finished,
                    // unless the toast has been expanded by a touch
                    final Message msg = this.outerToast.handler.obtainMessage(101, this.targetToast);
                    this.outerToast.handler.sendMessageDelayed(msg, this.outerToast.getDuration());
                }
            } else {
                if (animation == this.outerToast.exitAnimation) {
                    // add toast removal event to the message queue
                    // once exiting animation is finished
                    final Message msg = this.outerToast.handler.obtainMessage(102, this.targetToast);
                    this.outerToast.handler.sendMessage(msg);
                }
            }
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Outside touches are reported only after expansion adds FLAG_WATCH_OUTSIDE_TOUCH.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (this.outerToast.shown) {
                    // Cancels any queued timed hide before posting an immediate one.
                    this.outerToast.handler.removeMessages(101);
                    // hide toast container
                    final Message msg = this.outerToast.handler.obtainMessage(101, this.outerToast);
                    this.outerToast.handler.sendMessage(msg);
                    return true;
                }
            } else {
                // A first press expands the toast; a press on an expanded toast hides it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!this.outerToast.shown) {
                        this.outerToast.handler.removeMessages(101);
                        this.outerToast.shown = true;

                        // New params report outside touches and dim the screen behind the window
                        // by 0.6.
                        final LayoutParams params = FsmsToast.createLayoutParams();
                        params.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                        params.flags |= LayoutParams.FLAG_DIM_BEHIND;
                        params.dimAmount = 0.6f;

                        final MobileSecurityApplication app = MobileSecurityApplication.getInstance();
                        final WindowManager winMgr = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
                        // The parent is the root view added as the window, so its layout is the
                        // one updated. Giving it this listener lets touches anywhere in the
                        // window, including outside ones, reach onTouch.
                        final View mainGroup = (View) this.outerToast.mainContainer.getParent();
                        winMgr.updateViewLayout(mainGroup, params);
                        mainGroup.setOnTouchListener(this.outerToast.eventListener);

                        // show checkbox container
                        this.outerToast.checkboxContainer.startAnimation(this.outerToast.enterAnimation);
                        this.outerToast.checkboxContainer.setVisibility(View.VISIBLE);

                    } else {

                        this.outerToast.handler.removeMessages(101);

                        // hide toast container
                        final Message msg = this.outerToast.handler.obtainMessage(101, this.outerToast);
                        this.outerToast.handler.sendMessage(msg);
                    }

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Consumes the release and fires any click listener on the touched view.
                    view.performClick();

                    return true;
                }
            }

            return false;
        }

        @Override
        public final void onClick(View v) {
            // The id check keeps clicks on any other view from toggling the setting.
            if (v.getId() == this.outerToast.checkboxContainer.getId()) {
                // The old state becomes the new enabled value: clicking a selected box
                // (notifications off) gives setEnabled(true), and clicking an unselected box gives
                // setEnabled(false).
                final boolean checkboxState = this.outerToast.checkboxItem.isSelected();
                this.outerToast.checkboxItem.setSelected(!checkboxState);
                // store appropriate setting for notification
                this.outerToast.type.notification.setEnabled(checkboxState);
            }
        }
    }
}
