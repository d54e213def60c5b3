package com.beldavel.LLActivity.util;

import android.content.Intent;

public class LLInterfaces {
    /**
     * A plug-in's hook into LLActivity. onActivityResult returns true when it has handled the
     * result, which stops LLActivity from passing it on.
     */
    public interface ILLActivityListener {
        void onPause();

        void onResume();

        void onStop();

        void onDestroy();

        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
