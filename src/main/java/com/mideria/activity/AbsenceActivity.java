/*
 * Shows an attendance screen with two tabs, late and absence, whose pages sit in a ViewFlipper
 * that the tab handler switches between. onCreate registers the activity with the application
 * instance and fills a student spinner with the one value stored under "id". onDestroy unregisters
 * it, keeping the two calls paired. A back control finishes the activity.
 */
package com.mideria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.qualazo.activity.R;
import com.mideria.app.MyApplication;
import com.mideria.util.SharePreferenceHelp;

public class AbsenceActivity extends Activity
{
    private ViewFlipper viewFlipper;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Must run before setContentView on the next line, since Android rejects window feature
        // requests once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_attendance);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        Spinner studentname = (Spinner) findViewById(R.id.spinner_attandance_student);
        String userName = SharePreferenceHelp.getInstance(this).getStringValue("id");
        // The spinner gets exactly one entry, the stored id, so the user has nothing to choose
        // between.
        String[] name = {userName};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinnerlayout, name);
        studentname.setAdapter(adapter);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Only the back control is handled; any other id matches no case and does nothing.
        case R.id.back_attendance:
            finish();
            break;
        }
    }

    /**
     * Resets both tab buttons and their images to the inactive look, then highlights the clicked
     * one. The clicked view is cast to Button, so it must be one.
     */
    public void onTabClicked(View view)
    {

        ((Button) findViewById(R.id.Text_late)).setTextColor(-8224641);
        ((Button) findViewById(R.id.Text_absence)).setTextColor(-8224641);

        ((ImageView) findViewById(R.id.imageViewlate)).setImageResource(R.drawable.nav_top_bt_bg);
        ((ImageView) findViewById(R.id.imageViewabsence)).setImageResource(R.drawable.nav_top_bt_bg);

        ((Button) findViewById(view.getId())).setTextColor(-32756);

        // Text_late shows flipper child 0 and Text_absence shows child 1; any other id changes
        // only the colours.
        switch (view.getId())
        {
        case R.id.Text_late:
            ((ImageView) findViewById(R.id.imageViewlate)).setImageResource(R.drawable.nav_top_bt_curr);
            viewFlipper.setDisplayedChild(0);
            break;
        case R.id.Text_absence:
            ((ImageView) findViewById(R.id.imageViewabsence)).setImageResource(R.drawable.nav_top_bt_curr);
            viewFlipper.setDisplayedChild(1);
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }
}
