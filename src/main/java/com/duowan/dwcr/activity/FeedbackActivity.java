/*
 * Shows a feedback screen under the shared toolbar, with the back control visible and the right
 * control hidden. Clicks on its two contact views go to FeedbackQqListener and UserQqListener.
 */
package com.duowan.dwcr.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.dwcr.R;

public class FeedbackActivity extends ToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("意见反馈");
        setBackVisibility(View.VISIBLE);
        setRightVisibility(View.GONE);

        findViewById(R.id.feedback_qq).setOnClickListener(new FeedbackQqListener(this));
        findViewById(R.id.user_qq).setOnClickListener(new UserQqListener(this));
    }
}
