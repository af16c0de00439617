// Stand-in for shvideolibrary's camera recorder, which no registry serves: there is no camera here,
// so it closes with no result.
package com.sh.shvideolibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoInputActivity extends Activity {
    public static final int Q720 = 720;

    public static void startActivityForResult(Activity activity, int requestCode, int quality, int seconds) {
        activity.startActivityForResult(new Intent(activity, VideoInputActivity.class)
                .putExtra("quality", quality).putExtra("seconds", seconds), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
