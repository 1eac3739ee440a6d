/*
 * Stand-in for ActionSheetDialog of the outside library com.zf.iosdialog, which no registry serves,
 * written from the app's calls: a dialog at the bottom of the screen with one row per added item
 * and a cancel row.
 */
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a full-width dialog at the bottom of the screen from a vertical list whose cancel row
 * stays last, because each added item is inserted just above it. Clicking an item dismisses the
 * dialog, then reports a zero-based index.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Red(Color.RED);

        private final int mColor;

        SheetItemColor(int pColor) {
            mColor = pColor;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mItems;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        mItems = new LinearLayout(mContext);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(Color.WHITE);
        addRow(mContext.getString(android.R.string.cancel), Color.DKGRAY).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mItems);
        Window objWindow = mDialog.getWindow();
        objWindow.setGravity(Gravity.BOTTOM);
        objWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        final int which = mItems.getChildCount() - 1;
        addRow(strItem, color.mColor).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick(which);
            }
        });
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private TextView addRow(String pText, int pColor) {
        TextView objRow = new TextView(mContext);
        objRow.setText(pText);
        objRow.setTextColor(pColor);
        objRow.setTextSize(18);
        objRow.setGravity(Gravity.CENTER);
        objRow.setPadding(0, 24, 0, 24);
        mItems.addView(objRow, Math.max(0, mItems.getChildCount() - 1));
        return objRow;
    }
}
