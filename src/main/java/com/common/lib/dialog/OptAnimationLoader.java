package com.common.lib.dialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads the dialogs' in/out animations; an anim file with a {@code <set>} root gives an
 * AnimationSet.
 */
public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
