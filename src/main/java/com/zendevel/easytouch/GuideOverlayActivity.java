/*
 * Shows a permission guide screen whose single button closes it, while a back press also plays a
 * slide-out transition after the default back handling.
 */
package com.zendevel.easytouch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zendevel.transition.ActivityTransitions;

import researchcenter.newversion.zendevel.easytouch.R;

public class GuideOverlayActivity extends Activity {
    private LinearLayout knowButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the slide-out transition is requested once the
        // activity is already finishing.
        ActivityTransitions.slideOut(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_permission_dialog);
        knowButton = findViewById(R.id.btKnow);
        knowButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
