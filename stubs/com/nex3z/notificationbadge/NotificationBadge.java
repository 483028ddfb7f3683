/*
 * Stand-in for com.nex3z:notification-badge (not served by Maven Central): a round count badge.
 */
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class NotificationBadge extends AppCompatTextView {

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
    }

    /** Shows the count; zero shows nothing. */
    public void setNumber(int number) {
        setText(number == 0 ? "" : String.valueOf(number));
    }
}
