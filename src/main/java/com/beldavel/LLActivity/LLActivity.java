/*
 * Holds the current instance in a static field that onCreate sets, and passes activity results and
 * the pause, resume, stop and destroy calls to the registered handlers, in the order they were
 * added.
 */
package com.beldavel.LLActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldavel.LLActivity.util.LLInterfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's launcher activity. The plug-ins reach it through selfInstance and hook into its
 * activity results and lifecycle with AddHandler. The plug-ins' singletons register once and
 * outlive the activity, so the handlers are kept for the next instance too.
 */
public class LLActivity extends Activity {
    public static LLActivity selfInstance;

    /**
     * Static, and nothing shown here removes from it, so a handler added twice is called twice;
     * each loop walks a copy, so a handler may call AddHandler while it runs.
     */
    private static final List<LLInterfaces.ILLActivityListener> _handlers = new ArrayList<>();

    public static LLActivity getSelfInstance() {
        return selfInstance;
    }

    public void AddHandler(LLInterfaces.ILLActivityListener handler) {
        _handlers.add(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so getSelfInstance returns null until the first onCreate
        // has run.
        selfInstance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first handler that returns true ends the loop, so later handlers never see that
        // result; the order of AddHandler calls decides who is asked first.
        for (LLInterfaces.ILLActivityListener handler : new ArrayList<>(_handlers)) {
            if (handler.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LLInterfaces.ILLActivityListener handler : new ArrayList<>(_handlers)) {
            handler.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LLInterfaces.ILLActivityListener handler : new ArrayList<>(_handlers)) {
            handler.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LLInterfaces.ILLActivityListener handler : new ArrayList<>(_handlers)) {
            handler.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Handlers run before super.onDestroy; selfInstance is not reset here and keeps pointing
        // at this instance until another onCreate.
        for (LLInterfaces.ILLActivityListener handler : new ArrayList<>(_handlers)) {
            handler.onDestroy();
        }
        super.onDestroy();
    }
}
