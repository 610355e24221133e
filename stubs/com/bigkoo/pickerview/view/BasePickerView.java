// Stand-in for the Android-PickerView library (not served): the picker's view tree and the dialog
// that shows it. The wheels are Android's NumberPicker.
//
// With setLayoutRes the layout is inflated and handed to the CustomListener; the wheels go into the
// view with the id named by the subclass ("timepicker" / "optionspicker", a horizontal
// LinearLayout), or into the layout's root when it has none. A view with the id "btnSubmit" reports
// the selection (returnData) and one with the id "btnCancel" dismisses, unless the CustomListener
// sets their click listeners itself. The built-in layout has
// cancel, title and confirm across the top; its confirm also dismisses.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final Context context;
    protected PickerOptions options;
    protected ViewGroup rootView;
    protected View submitView;
    private TextView titleView;
    private Dialog dialog;
    private boolean keyBackCancelable = true;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
    }

    /** Builds rootView and returns the container the wheels go into. */
    protected ViewGroup initViews(String containerId) {
        if (options.layoutRes != 0) {
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(options.layoutRes, null);
            submitView = findByName("btnSubmit");
            if (submitView != null) submitView.setOnClickListener(v -> returnData());
            View cancel = findByName("btnCancel");
            if (cancel != null) cancel.setOnClickListener(v -> dismiss());
            // After the buttons, so the listener's own click handlers win.
            if (options.customListener != null) options.customListener.customLayout(rootView);
            View container = findByName(containerId);
            return container != null ? (ViewGroup) container : rootView;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        submitView = submit;
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView = root;
        return wheels;
    }

    private View findByName(String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : rootView.findViewById(id);
    }

    protected NumberPicker addWheel(ViewGroup container) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    protected void updateTitle() {
        if (titleView != null) titleView.setText(options.titleText);
    }

    /** Applies the text size, centre colour and divider lines of the options. */
    protected void style(NumberPicker wheel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    context.getResources().getDisplayMetrics()));
            wheel.setTextColor(options.textColorCenter);
            wheel.setSelectionDividerHeight(options.isLine
                    ? Math.round(2 * context.getResources().getDisplayMetrics().density) : 0);
        }
    }

    /** Reports the current selection to the confirm listener. */
    public abstract void returnData();

    public ViewGroup getRootView() {
        return rootView;
    }

    public void setKeyBackCancelable(boolean keyBackCancelable) {
        this.keyBackCancelable = keyBackCancelable;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            window.setGravity(options.gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(options.outSideCancelable);
            dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !keyBackCancelable);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
