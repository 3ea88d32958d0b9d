/*
 * Lets the user edit their profile (avatar, name, province, birthday and grade) and saves it to
 * the server. initProfile copies the stored profile from UserManager into a separate working
 * Profile, or starts a new one. populateViews then fills the screen from that copy. Province,
 * birthday, grade and avatar changes arrive through an activity result, two picker dialogs and a
 * pick-crop-upload chain; each writes into the working copy and sets the dirty flag. saveProfile
 * checks the fields in order, derives the graduation year and PUTs the profile. Only on success is
 * it stored back in UserManager and the screen closed. Backing out with unsaved changes first asks
 * for confirmation.
 */
package com.vallenix.ape.zebritz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.zensazo.android.common.ape.api.ApeGalleryApi;
import com.zensazo.android.common.ape.data.ImageMeta;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;
import com.zensazo.android.common.imagecrop.CropImage;
import com.zensazo.android.common.imagecrop.CropImageView;
import com.zensazo.android.common.network.exception.HttpStatusException;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

import unnamed.ApiCallback;
import unnamed.AppBootstrap;
import unnamed.AvatarLoader;
import unnamed.BasePage;
import unnamed.BindView;
import unnamed.BitmapFileUtils;
import unnamed.BitmapUtils;
import unnamed.ConfirmDialog;
import unnamed.DateUtils;
import unnamed.DatePickerDialogFragment;
import unnamed.GradePickerDialog;
import unnamed.GradeUtils;
import unnamed.LoginPage;
import unnamed.Logger;
import unnamed.PhotoSourceDialog;
import unnamed.SoundManager;
import unnamed.Toast;
import unnamed.UserManager;
import unnamed.UserStatePrefs;

public class EditProfileActivity extends BaseActivity {
    /**
     * 0 when no stored profile existed and 1 when one did; it is only attached to analytics
     * events.
     */
    private int editType;
    /**
     * Makes sure the name-field click event is logged once per activity instance, not on every
     * tap.
     */
    private boolean nameClicked;
    @BindView(R.id.image_back)
    ImageView backButton;
    @BindView(R.id.image_avatar)
    AsyncRoundImageView avatarImage;
    @BindView(R.id.text_edit_avatar)
    TextView editAvatarText;
    @BindView(R.id.edit_name)
    EditText nameEdit;
    @BindView(R.id.view_province)
    View provinceView;
    @BindView(R.id.text_province)
    TextView provinceText;
    @BindView(R.id.view_age)
    View birthdayView;
    @BindView(R.id.text_age)
    TextView birthdayText;
    @BindView(R.id.view_grade)
    View gradeView;
    @BindView(R.id.text_grade)
    TextView gradeText;
    @BindView(R.id.text_phone)
    TextView phoneText;
    @BindView(R.id.button_ok)
    Button okButton;

    /**
     * Set by the pickers, the province result and a successful avatar upload. onBackPressed reads
     * it to decide whether to ask before leaving. Typing in the name field does not set it; the
     * name is compared separately at back-press time.
     */
    private boolean dirty = false;
    /**
     * Taken from the "hide_back" extra. When true, the back button is hidden and onBackPressed
     * does nothing, so the screen can only close through a successful save.
     */
    private boolean hideBack;

    /**
     * The working copy built by initProfile. It is assigned before any listener can run, so the
     * null checks on it elsewhere always pass.
     */
    private Profile profile;
    /**
     * -1 means no grade chosen yet, and saveProfile refuses to save in that state. The profile's
     * graduation year is recomputed from this value only at save time.
     */
    private int gradeValue = -1;

    private PhotoSourceDialog.PhotoSourceListener pickListener = new PhotoSourceDialog.PhotoSourceListener() {
        @Override
        public void onCapture() {
            takePhoto();
        }

        @Override
        public void onGallery() {
            pickFromGallery();
        }
    };
    /**
     * Records whether the image being cropped came from the camera. startCrop passes it on to the
     * crop screen.
     */
    private boolean cameraPick;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBack = getIntent().getBooleanExtra("hide_back", false);
        // Must run before the enter event below, which reads editType, and before populateViews,
        // which reads the working profile.
        initProfile();
        // Logged only on first creation, so a recreated activity (for example after rotation) does
        // not count a second entry.
        if (savedInstanceState == null) {
            new ZebritzFrogData("/event", "EditProfile", "enter").extra(
                    "editType", editType).log();
        }

        if (hideBack) {
            backButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View.OnClickListener photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ZebritzFrogData("/click", "EditProfile", "photo").extra(
                        "editType", editType).log();
                SoundManager.playButtonSound();
                // The listener is set again on each open so that a dialog found by getOrAddDialog
                // also routes to takePhoto and pickFromGallery.
                helper.getOrAddDialog(PhotoSourceDialog.class).setListener(pickListener);
            }
        };
        avatarImage.setOnClickListener(photoClickListener);
        editAvatarText.setOnClickListener(photoClickListener);

        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nameClicked) {
                    new ZebritzFrogData("/click", "EditProfile", "name").extra(
                            "editType", editType).log();
                    nameClicked = true;
                }
            }
        });
        provinceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ZebritzFrogData("/click", "EditProfile", "city").extra(
                        "editType", editType).log();
                SoundManager.playButtonSound();
                Intent intent = new Intent(getActivity(), ProvinceActivity.class);
                if (profile != null) {
                    intent.putExtra("province_id", profile.provinceId);
                }
                // Request code 1 is matched by the province branch in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ZebritzFrogData("/click", "EditProfile", "birthday").extra(
                        "editType", editType).log();
                SoundManager.playButtonSound();
                showDatePicker();
            }
        });
        gradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ZebritzFrogData("/click", "EditProfile", "grade").extra(
                        "editType", editType).log();
                SoundManager.playButtonSound();
                showGradePicker();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        populateViews();
    }

    private void initProfile() {
        Profile profile = UserManager.getInstance().getProfile();
        // A missing stored profile means the user is filling in the profile for the first time.
        editType = profile == null ? 0 : 1;
        this.profile = new Profile();
        if (profile != null) {
            this.profile.userId = profile.userId;
            this.profile.name = profile.name;
            this.profile.avatarId = profile.avatarId;
            this.profile.provinceId = profile.provinceId;
            this.profile.birthYear = profile.birthYear;
            this.profile.birthMonth = profile.birthMonth;
            this.profile.birthDay = profile.birthDay;
            this.profile.graduationYear = profile.getGraduationYear();
            this.profile.updatedTime = profile.updatedTime;
            this.profile.createdTime = profile.createdTime;
        } else {
            // Without a stored profile, only the user id and an empty avatar id are set. The other
            // fields keep their zero defaults, which populateViews and saveProfile treat as "not
            // chosen".
            this.profile.userId = UserManager.getInstance().getUserId();
            this.profile.avatarId = "";
        }
    }

    private void populateViews() {
        AvatarLoader.load(avatarImage, profile, 0);
        if (profile != null) {
            nameEdit.setText(profile.name);
            // A zero province or birth year leaves the placeholder text and colour in place.
            if (profile.provinceId != 0) {
                showProvince();
            }
            if (profile.birthYear != 0) {
                showBirthday();
            }
            if (profile.graduationYear != 0) {
                // The grade shown is derived from the stored graduation year through
                // profile.getGrade().
                gradeValue = profile.getGrade();
                showGrade();
            }
        }

        User user = UserManager.getInstance().getUser();
        if (user != null) {
            // The phone number comes from the account User and is only displayed, never edited
            // here.
            phoneText.setText(user.getPhone());
        }
    }

    private void showProvince() {
        provinceText.setText(profile.getProvinceName());
        provinceText.setTextColor(getResources().getColor(R.color.text_04));
    }

    private void showBirthday() {
        // For example, year 2015, month 3, day 9 is shown as "2015年3月9日".
        birthdayText.setText(String.format("%d年%d月%d日", profile.birthYear, profile.birthMonth, profile.birthDay));
        birthdayText.setTextColor(getResources().getColor(R.color.text_04));
    }

    private void showGrade() {
        gradeText.setText(GradeUtils.getGradeName(gradeValue));
        gradeText.setTextColor(getResources().getColor(R.color.text_04));
    }

    private void showDatePicker() {
        Bundle bundle = null;

        if (profile != null && profile.birthYear != 0) {
            // composeDate can throw for a stored date it rejects. The error is only logged, and
            // the bundle stays null so the five-years-ago default below is used instead.
            try {
                int date = DateUtils.composeDate(profile.birthYear, profile.birthMonth, profile.birthDay);
                bundle = new DatePickerDialogFragment.Builder()
                        .setSelectedDate(date).getArguments();
            } catch (IllegalArgumentException e) {
                Logger.error(this, e);
            }
        }
        if (bundle == null) {
            // default to five years ago
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -5);
            // Calendar.MONTH is zero-based, hence the +1. For a current date of 2024-06-10, the
            // default selection is 2019-06-10.
            int date = DateUtils.composeDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            bundle = new DatePickerDialogFragment.Builder()
                    .setSelectedDate(date).getArguments();
        }

        helper.getOrAddDialog(DatePickerDialogFragment.class, bundle)
                .setOnDateSelectedListener(new DatePickerDialogFragment.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int date) {
                        int year = DateUtils.getYear(date);
                        int month = DateUtils.getMonth(date);
                        int day = DateUtils.getDay(date);

                        // Choosing the same date again leaves dirty and the displayed text
                        // unchanged.
                        if (profile.birthYear != year
                                || profile.birthMonth != month
                                || profile.birthDay != day) {
                            dirty = true;

                            profile.birthYear = year;
                            profile.birthMonth = month;
                            profile.birthDay = day;
                            showBirthday();
                        }
                    }
                });
    }

    private void showGradePicker() {
        Bundle bundle = new Bundle();
        // Without a chosen grade, the bundle is empty and the dialog uses its own initial
        // selection.
        if (gradeValue != -1) {
            bundle.putInt(GradePickerDialog.GRADE_ARG, gradeValue);
        }
        GradePickerDialog dialog = helper.getOrAddDialog(GradePickerDialog.class, bundle);
        dialog.setOnGradeSelectedListener(new GradePickerDialog.OnGradeSelectedListener() {
            @Override
            public void onGradeSelected(int grade) {
                // Unlike the birthday picker, any selection marks the profile dirty, even if it is
                // the same grade.
                dirty = true;
                gradeValue = grade;
                showGrade();
            }
        });
    }

    private void saveProfile() {
        // The checks run in this order; the first failing one shows a toast and nothing is sent.
        if (nameEdit.getText().length() == 0) {
            Toast.showToast("请输入姓名");
            return;
        }
        // Length is counted in Java chars: a two-character name such as "张三" passes, while nine
        // characters are rejected.
        if (nameEdit.getText().length() < 2 || nameEdit.getText().length() > 8) {
            Toast.showToast("名字长度应在2~8字之间");
            return;
        }
        profile.name = nameEdit.getText().toString();
        if (profile.provinceId == 0) {
            Toast.showToast("请选择地址");
            return;
        }
        if (profile.birthYear == 0) {
            Toast.showToast("请选择出生日期");
            return;
        }
        if (gradeValue == -1) {
            Toast.showToast("请选择年级");
            return;
        }

        // The graduation year is computed from the chosen grade together with the birth year and
        // month, so it changes if either changes.
        profile.graduationYear = GradeUtils.getSchoolYear(gradeValue, profile.birthYear, profile.birthMonth);
        profile.updatedTime = System.currentTimeMillis();
        // createdTime is set only on a first save; an existing profile keeps its original value.
        if (profile.createdTime == 0) {
            profile.createdTime = profile.updatedTime;
        }
        ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Nullable
            @Override
            public Class<? extends BasePage> getPageClass() {
                return LoginPage.class;
            }

            @Override
            public void onSuccess(@Nullable Void result) {
                super.onSuccess(result);

                Toast.showToastWithFlag("更新资料成功", true);
                // The stored profile is replaced only after the server accepts it, so a failed
                // call leaves UserManager unchanged.
                UserManager.getInstance().setProfile(profile);

                for (int i = 1; i <= 6; i++) {
                    // Clears the grow-dialog shown flags for indexes 1 through 6.
                    UserStatePrefs.getInstance().clearGrowDialogShown(i);
                }
                finish();
            }

            @Override
            public void onFailure(@Nullable Throwable ex) {
                super.onFailure(ex);
                // A 403 status gets a dedicated account-restriction message. Every other failure
                // gets a generic toast and is logged.
                if (ex instanceof HttpStatusException && ((HttpStatusException) ex).getStatusCode() == 403) {
                    Toast.showToast("你的帐号存在违规行为\n30天内不允许修改个人信息");
                } else {
                    Toast.showToastWithFlag("更新资料错误", false);
                    Logger.error(EditProfileActivity.this, ex);
                }
            }
        };
        ZebritzApi.buildPutUserProfileCall(profile).call(getActivity(), callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 is the province screen, then the photo pick and the crop.
        if (requestCode == 1) {
            // the province screen returns the chosen province id as result code
            if (resultCode != 0) {
                // A cancelled province screen returns RESULT_CANCELED, which is 0, so it falls
                // through the check above and changes nothing. Picking the province already set
                // also leaves dirty unchanged.
                if (profile.provinceId != resultCode) {
                    dirty = true;
                    profile.provinceId = resultCode;
                    showProvince();
                }
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Resolves the picked image's URI for both the camera and the gallery path before
                // cropping.
                Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);
                startCrop(imageUri);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.debug(this, "take/select picture canceled");
            } else {
                Logger.error(this, "take/select picture failed");
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Logger.debug(this, "crop image canceled");
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_RETAKE_CODE) {
                // The crop asks for a new picture: the camera pick is launched again.
                takePhoto();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Logger.error(this, "crop image failed");
            } else if (resultCode == Activity.RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (result == null || result.getUri() == null) {
                    Logger.error(this, "crop image failed (result == null)");
                } else {
                    File file = new File(result.getUri().getPath());
                    // Only a cropped file that actually exists on disk is uploaded; otherwise the
                    // path is logged.
                    if (file.exists()) {
                        handleCropResult(result.getUri());
                    } else {
                        Logger.error(this, "crop image result file not exist: " + result.getUri().getPath());
                    }
                }
            }
        }
    }

    private void startCrop(Uri imageUri) {
        // Produces a square crop: the aspect ratio is fixed at 1:1, the output size is 270,
        // rotation is disabled, and the camera flag tells the crop screen where the image came
        // from.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setOutputSize(270)
                .setBackgroundColor(Color.parseColor("#B3000000"))
                .setCamera(cameraPick)
                .setAllowRotation(false)
                .setAspectRatio(1, 1)
                .start(getActivity());
    }

    private void takePhoto() {
        // Set before launching so that startCrop, called later from onActivityResult, sees the
        // right source.
        cameraPick = true;
        CropImage.startPickImageActivity(this, CropImage.PickPhotoType.CAMERA);
    }

    private void pickFromGallery() {
        cameraPick = false;
        CropImage.startPickImageActivity(this, CropImage.PickPhotoType.GALLERY);
    }

    private void handleCropResult(Uri imageUri) {
        uploadAvatar(imageUri);
    }

    private void uploadAvatar(Uri imageUri) {
        try {
            // The cropped image is decoded and compressed into a stream for upload. If the stream
            // is null, nothing is uploaded and no message is shown.
            Bitmap bitmap = BitmapUtils.decodeSampled(imageUri, 300, 300, true, false);

            InputStream inputStream = BitmapFileUtils.compressToStream(getActivity(), bitmap, 80);
            if (inputStream != null) {
                ApiCallback<ImageMeta> callback = new ApiCallback<ImageMeta>() {
                    @Nullable
                    @Override
                    public Class<? extends BasePage> getPageClass() {
                        // Returns UploadingDialog, the LoginPage subclass defined below that
                        // carries the uploading text.
                        return UploadingDialog.class;
                    }

                    @Override
                    public void onSuccess(@Nullable ImageMeta result) {
                        if (result != null) {
                            // Only the working copy gets the new avatar id. It reaches the server
                            // when the user saves, and dirty makes leaving first ask for
                            // confirmation.
                            profile.avatarId = result.getImageId();
                            avatarImage.loadUrl(AppBootstrap.getImageUrl(profile.avatarId, 0));
                            dirty = true;

                            Toast.showToast("上传成功");
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Throwable ex) {
                        super.onFailure(ex);
                        Toast.showToast("上传失败");
                    }
                };

                ApeGalleryApi.buildUploadPublicImageCall(inputStream).call(getActivity(), callback);
            }
        } catch (Exception e) {
            // Any decode or compress failure is only logged; the user sees no toast.
            Logger.error(this, e);
        }
    }

    @Override
    public void onBackPressed() {
        // With hideBack set, the back key is swallowed entirely.
        if (!hideBack) {
            new ZebritzFrogData("/click", "EditProfile", "back").extra(
                    "editType", editType).log();
            // The name field is compared with the working profile here because typing does not set
            // dirty.
            if (!nameEdit.getText().toString().equals(profile.name)) {
                dirty = true;
            }
            if (dirty) {
                SoundManager.playButtonSound();
                // The dialog gets this activity so that confirming can finish it, discarding the
                // working copy.
                helper.getOrAddDialog(ExitConfirmDialog.class).setActivity(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Confirm dialog shown when leaving with unsaved edits; its positive button finishes the
     * activity that was passed in.
     */
    public static class ExitConfirmDialog extends ConfirmDialog {
        private Activity activity;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String getTitle() {
            return "确定离开？";
        }

        @Override
        protected String getDescription() {
            return "已修改的信息将不会保存";
        }

        @Override
        protected int getDescSizeRes() {
            return R.dimen.text_14;
        }

        @Override
        protected void onPositiveClick() {
            super.onPositiveClick();
            // The activity is only known through setActivity; if it was never set, confirming just
            // closes the dialog.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Loading page used by the avatar upload callback, differing from LoginPage only in its
     * loading text.
     */
    public static class UploadingDialog extends LoginPage {
        @Override
        protected String getLoadingText() {
            return "正在上传";
        }
    }
}
