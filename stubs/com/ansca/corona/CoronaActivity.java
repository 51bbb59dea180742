package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

// Stand-in for the engine's activity: it makes itself known to CoronaEnvironment while it lives.
public class CoronaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
    }

    @Override
    protected void onDestroy() {
        CoronaEnvironment.activity = null;
        super.onDestroy();
    }
}
