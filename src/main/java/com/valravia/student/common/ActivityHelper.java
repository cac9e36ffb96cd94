/*
 * Builds explicit intents for the collection, follow list and teacher info screens and returns
 * them without starting them, so the caller decides how to start them; ActionUtil, for one, passes
 * the teacher intent to ActivityJumper.start.
 */
package com.valravia.student.common;

import android.content.Context;
import android.content.Intent;

import com.valravia.student.ui.activities.collection.CollectionActivity;
import com.valravia.student.ui.activities.my.FollowListActivity;
import com.valravia.student.ui.activities.my.TeacherInfoActivity;
import com.valravia.student.ui.utils.ActivityJumper;

/**
 * Builds the intents of screens that callers start themselves.
 */
public class ActivityHelper {

    public static Intent getCollectionIntent(Context context) {
        return new Intent(context, CollectionActivity.class);
    }

    public static Intent getFollowIntent(Context context) {
        return new Intent(context, FollowListActivity.class);
    }

    /**
     * The teacher's number goes in the String extra ActivityJumper.EXTRA_NUMBER.
     */
    public static Intent getTeacherInfoIntent(Context context, String teacherNumber) {
        // The number is put exactly as given, null included; ActionUtil calls this only after
        // checking that the number is non-empty.
        Intent intent = new Intent(context, TeacherInfoActivity.class);
        intent.putExtra(ActivityJumper.EXTRA_NUMBER, teacherNumber);
        return intent;
    }
}
