package com.velrinex.teacher.fromstudent;

import android.os.Bundle;
import android.widget.Button;

import com.velrinex.teacher.R;

/**
 * A question's hint: the feedback page showing the items of the "array" extra, under the hint
 * title, without a right or wrong head and without the next-page button.
 */
public class HelpDialogActivity extends FeedDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("mode", "help");
        getIntent().putExtra("isNote", true);
        super.onCreate(savedInstanceState);
        className = "做题帮助页";
        ((Button) findViewById(R.id.top)).setText(R.string.tips);
    }
}
