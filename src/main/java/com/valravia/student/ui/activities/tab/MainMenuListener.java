/*
 * Supplies the nav-bar menu shared by the tab fragments: a scan item with id 0 and a messages item
 * with id 1. The messages item carries the unread push-message count as a badge when that count is
 * above zero. Selecting an item logs an analytics event and opens either the capture screen or
 * MessageActivity.
 */
package com.valravia.student.ui.activities.tab;

import android.content.Context;
import android.content.Intent;

import com.valravia.student.graduate.R;
import com.valravia.student.manager.PushManager;
import com.valravia.student.ui.activities.message.MessageActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.umeng.analytics.MobclickAgent;

public class MainMenuListener implements OnNavBarMenuListener {
    private Context mContext;

    public MainMenuListener(Context context) {
        mContext = context;
    }

    @Override
    public NavBarMenu onCreateOptionsMenu() {
        NavBarMenu navBarMenu = new NavBarMenu();
        navBarMenu.addItem(0, R.drawable.ic_qrcode, "二维码", true);
        // The count is read only when the menu is created, so the badge shows the value at that
        // moment.
        int unReadCount = PushManager.getInstance().getUnread_message_number();
        if (unReadCount > 0) {
            navBarMenu.addItem(1, R.drawable.ic_msg, "消息", true, 0,
                    String.valueOf(unReadCount));
        } else {
            navBarMenu.addItem(1, R.drawable.ic_msg, "消息", true);
        }
        return navBarMenu;
    }

    @Override
    public void onPrepareOptionsMenu(NavBarMenu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(NavBarMenuItem item) {
        // The ids match those given in onCreateOptionsMenu, and any other id does nothing. The
        // method returns false for every item.
        switch (item.getItemId()) {
            case 0:
                MobclickAgent.onEvent(mContext, "ScanningClick");
                ActivityJumper.intoCapture(mContext);
                break;
            case 1:
                MobclickAgent.onEvent(mContext, "MessageCentreClick");
                Intent intent = new Intent(mContext, MessageActivity.class);
                mContext.startActivity(intent);
                break;
        }
        return false;
    }
}
