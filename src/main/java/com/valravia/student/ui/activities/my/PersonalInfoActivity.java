/*
 * Shows and edits the signed-in user's profile, read from AppContext's userAccount. Taps on the
 * nickname or gender rows open an edit screen with the current value. The portrait goes through
 * several steps: a source list dialog, then CropImageActivity, then onActivityResult uploads the
 * cropped file, then an ACTION_USER_UPLOAD_PORTRAIT success stores the returned image id as
 * "avatar", and finally ACTION_USER_UPDATE_INFO refreshes the views. One progress dialog stays
 * open across these steps. It is closed by a failed upload or by the end of the profile update.
 */
package com.valravia.student.ui.activities.my;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.UserManager;
import com.valravia.student.model.UserAccount;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.valravia.student.ui.viewsupport.NetworkImageView;
import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;
import com.common.lib.widgets.cropper.CropImageActivity;

import java.util.ArrayList;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private NetworkImageView mPortrait;
    private TextView mName;
    private TextView mGender;
    private TextView mNumber;
    private UserAccount mUser;
    /**
     * The file path of the last cropped portrait, taken from the crop result and passed to the
     * upload.
     */
    private String mImagePath;
    private ListDialog mPortraitDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        // Only these three rows get this activity as their click listener; onClick tells them
        // apart by view id.
        findViewById(R.id.activity_personal_info_portrait_layout).setOnClickListener(this);
        findViewById(R.id.activity_personal_info_nickname_layout).setOnClickListener(this);
        findViewById(R.id.activity_personal_info_gender_layout).setOnClickListener(this);

        mPortrait = (NetworkImageView) findViewById(R.id.activity_personal_info_portrait);
        mName = (TextView) findViewById(R.id.activity_personal_info_name);
        mGender = (TextView) findViewById(R.id.activity_personal_info_gender);
        mNumber = (TextView) findViewById(R.id.activity_personal_info_number);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.personal_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_personal_info_portrait_layout:
            // The dialog is built once, on the first tap, and shown again on later taps.
            if (mPortraitDialog == null) {
                mPortraitDialog = createPortraitListDialog();
            }
            mPortraitDialog.show();
            break;
        case R.id.activity_personal_info_nickname_layout:
            // Passes the field key "nickname" and the current value from mUser, so the edit screen
            // opens with it filled in.
            ActivityJumper.intoEdit(this, getString(R.string.edit_nickname), "nickname", mUser
                    .nickname, EditActivity.EditCategory.personal);
            break;
        case R.id.activity_personal_info_gender_layout:
            // 后台gender字段是由数字组成，显示是由文字组成，构建一个编辑数字的列表，是用来查询出当前存在的数字字段
            ActivityJumper.intoEdit(this, getString(R.string.edit_gender), "sex",
                    mUser.getGenderOption(), EditActivity.EditCategory.personal);
            break;
        case R.id.activity_personal_info_number_layout:
            ActivityJumper.intoEdit(this, getString(R.string.edit_number), "number", mUser
                    .mobileNumber, EditActivity.EditCategory.personal);
            break;
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_USER_UPDATE_INFO");
        filter.addAction("ACTION_USER_UPLOAD_PORTRAIT");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        if ("ACTION_USER_UPDATE_INFO".equals(action)) {
            // SUCCESS is the only type treated as success here. The progress dialog opened for a
            // portrait upload is closed when this update ends, whether it succeeds or fails.
            if (type == INotifyType.SUCCESS) {
                // 更新用户信息成功
                refreshUserInfo();
                // The view refresh runs before the dialog closes, so the user sees the updated
                // values as the progress dialog goes away.
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
            }
        } else if ("ACTION_USER_UPLOAD_PORTRAIT".equals(action)) {
            if (type == INotifyType.SUCCESS) {
                // The server's image id is sent on as the avatar value. Bundle.getInt returns 0 if
                // the key is missing.
                int id = bundle.getInt("id");
                // id 为服务器存储该头像图片的 id
                UserManager.getInstance().updateUserInfo("avatar", String.valueOf(id));
            } else {
                String message = bundle.getString("message");
                if (TextUtils.isEmpty(message)) {
                    // A failed upload shows the server's message when one is given, and otherwise
                    // the generic upload-failed text.
                    ToastUtils.showShortToast(this, R.string.common_upload_failed);
                } else {
                    ToastUtils.showShortToast(this, message);
                }
                dismissProgressDialog();
            }
        }
    }

    private void refreshUserInfo() {
        // Reads the shared account again on every call instead of keeping the first one, so a call
        // after a profile update shows the current values; mUser is also the source for the values
        // passed to the edit screens.
        mUser = AppContext.getInstance().userAccount;

        mPortrait.setImageUrl(mUser.avatar);
        mName.setText(mUser.nickname);
        mGender.setText(mUser.getStrGender());
        mNumber.setText(mUser.mobileNumber);
        // A gender value of 2 gets the lighter grey, and every other value the darker one.
        if (mUser.gender == 2) {
            mGender.setTextColor(getResources().getColor(R.color.gray_400_n));
        } else {
            mGender.setTextColor(getResources().getColor(R.color.gray_600_n));
        }
    }

    private ListDialog createPortraitListDialog() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getString(R.string.edit_portrait_camera));
        list.add(getString(R.string.edit_portrait_album));
        ListDialog dialog = new ListDialog(this, 0);
        dialog.setList(list);
        dialog.setConfirmClickListener(new ListDialog.OnClickListener() {

            @Override
            public void onClick(ListDialog dialog, int which) {
                // The index follows the list order: 0 is the camera entry added first, and any
                // other index picks the album. Both crop to a square.
                if (which == 0) {
                    CropImageActivity.crop(PersonalInfoActivity.this,
                            CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_CAMERA,
                            CropImageActivity.CropImageType.TYPE_CROP_IMAGE_SQUARE);
                } else {
                    CropImageActivity.crop(PersonalInfoActivity.this,
                            CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM,
                            CropImageActivity.CropImageType.TYPE_CROP_IMAGE_SQUARE);
                }
            }
        });
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so no progress dialog opens and nothing is
        // uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // 裁剪头像返回
            case CropImageActivity.REQUEST_CODE_CROP_IMAGE:
                // The path comes from the crop activity's result extra. The progress dialog opened
                // next stays up until the upload fails or the profile update ends.
                mImagePath = data.getStringExtra(CropImageActivity.TAG_CROP_IMAGE_RESULT_PATH);
                // The dialog opened here is not closed by this method. It stays up until the
                // upload broadcast reports failure or the profile update broadcast arrives.
                showProgressDialog(true);
                // 上传图片
                UserManager.getInstance().uploadPortrait(mImagePath);
                break;
            }
        }
    }
}
