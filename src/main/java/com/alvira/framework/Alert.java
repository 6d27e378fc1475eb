/*
 * Builds and immediately shows simple AlertDialogs, with either a custom view or a text message.
 * Each show call makes a fresh builder, titles it, and adds at most one neutral button labelled
 * with the app's close string. The button goes to a listener set earlier through
 * setOnClickListener, or else to this object's own onClick, which does nothing, so a click just
 * closes the dialog. getBuilder returns the builder from the latest show call.
 */
package com.alvira.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import org.wellaren.tool.lazydial.R;

/**
 * Simple Dialog의 interface를 구성한다.
 * */
public class Alert implements DialogInterface.OnClickListener {
    private AlertDialog.Builder builder;
    private DialogInterface.OnClickListener listener;
    /**
     * Every show method overwrites this from the close string resource before building, so this
     * literal is only seen before the first show.
     */
    private String CONFIRM = "close";

    public Alert() {
    }

    public void show(Context context, String alertTitle, View alertView) {
        CONFIRM = context.getResources().getString(R.string.close);
        show(context, alertTitle, alertView, true);
    }


    public void show(Context context, String alertTitle, View alertView, boolean showButton) {
        CONFIRM = context.getResources().getString(R.string.close);
        builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);
        builder.setView(alertView);
        if (showButton) {
            // The listener must be set before show; setting it later does not change a dialog
            // already on screen.
            if (listener == null) {
                builder.setNeutralButton(CONFIRM, this);
            } else {
                builder.setNeutralButton(CONFIRM, listener);
            }
        }
        builder.show();
    }

    public void show(Context context, String title, String contents) {
        CONFIRM = context.getResources().getString(R.string.close);
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(contents);
        if (listener == null) {
            builder.setNeutralButton(CONFIRM, this);
        } else {
            builder.setNeutralButton(CONFIRM, listener);
        }
        builder.show();
    }

    /**
     * Same as the text show, but no button is added at all.
     */
    public void showNoButton(Context context, String title, String contents) {
        CONFIRM = context.getResources().getString(R.string.close);
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(contents);
        builder.show();
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * AlertDialog dismisses itself after a button click, so this default handler has nothing left
     * to do.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        return;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

}
