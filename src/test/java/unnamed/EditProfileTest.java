/*
 * Profile-editing tests on AppTestBase. Before each test, setUp logs in through ApeApi against the
 * server and installs the returned user in UserManager. Child screens and dialogs are driven by
 * hand: a started intent is taken from the ShadowActivity, the child activity is built with that
 * intent, and its result is fed back with receiveResult. dialog and clickPositive idle the main
 * looper, because fragment transactions are posted there, then find a DialogFragment tagged with
 * its simple class name. Saved state is checked both on the server, through getProfile and
 * getUpload, and in UserManager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.EditProfileActivity;
import com.vallenix.ape.zebritz.activity.ProvinceActivity;
import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.Province;
import com.vallenix.ape.zebritz.data.account.User;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;
import com.zensazo.android.common.imagecrop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;

/**
 * The profile screen against the stand-in: the checks before saving, province, birthday and grade
 * pickers, the saved profile read back from the server, a refused edit, a new avatar picked,
 * cropped, uploaded and shown (again once out of the caches), and a compressed picture's file closed.
 */
public class EditProfileTest extends AppTestBase {

    /**
     * The logged-in user's id, used to read the profile and uploads back from the server.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        AppTestBase.Recorder<User> login = new AppTestBase.Recorder<User>();
        ApeApi.buildLoginCall("13800138000", "123456").enqueue(login);
        // A failed login stops every test here, with the status or -1 in the failure message.
        assertEquals(200, login.await());
        UserManager.getInstance().setUser(login.data);
        userId = login.data.getId();
    }

    @Test
    public void savesAProfileThroughThePickersAndTheServerKeepsIt() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // A one-character name is refused before any request.
        activity.<EditText>findViewById(R.id.edit_name).setText("明");
        activity.findViewById(R.id.button_ok).performClick();
        assertEquals("名字长度应在2~8字之间", ShadowToast.getTextOfLatestToast());
        activity.<EditText>findViewById(R.id.edit_name).setText("小明同学");

        // Province: the screen lists them by initial and answers the chosen id as result code.
        activity.findViewById(R.id.view_province).performClick();
        // receiveResult later matches this same intent to recover the request code.
        Intent provinceIntent = shadow.getNextStartedActivityForResult().intent;
        ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class, provinceIntent).setup().get();
        LinearLayout list = provinces.findViewById(R.id.province_container);
        // Child 0 is the header for initial "A", so child 1 is the first province row under it.
        assertEquals("A", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(1).performClick();
        assertTrue(provinces.isFinishing());
        // Robolectric's back press only marks the screen finished; Android's ends in its finish().
        provinces.finish();
        // The province id comes back as the result code rather than in a data intent, so null data
        // is passed on.
        int provinceId = shadowOf(provinces).getResultCode();
        // Each province row carries its Province object as the view tag.
        assertEquals(provinceId, ((Province) list.getChildAt(1).getTag()).id);
        shadow.receiveResult(provinceIntent, provinceId, null);

        // Birthday: the picker opens at five years ago; grade: the third one (二年级).
        activity.findViewById(R.id.view_age).performClick();
        // Confirming without a change keeps the opening date, which is why birthYear is later
        // checked as the current year minus 5.
        clickPositive(activity, DatePickerDialogFragment.class);
        activity.findViewById(R.id.view_grade).performClick();
        GradePickerDialog grades = dialog(activity, GradePickerDialog.class);
        ((NumberPicker) grades.getDialog().findViewById(R.id.picker_grade)).setValue(2);
        clickPositive(activity, GradePickerDialog.class);

        activity.findViewById(R.id.button_ok).performClick();
        // The screen finishes once saving has completed; await pumps the looper until then, so the
        // server read below sees the save.
        AppTestBase.await(activity::isFinishing);
        JsonObject saved = new JsonParser().parse(server.getProfile(userId)).getAsJsonObject();
        assertEquals("小明同学", saved.get("name").getAsString());
        assertEquals(provinceId, saved.get("provinceId").getAsInt());
        int fiveYearsAgo = Calendar.getInstance().get(Calendar.YEAR) - 5;
        assertEquals(fiveYearsAgo, saved.get("birthYear").getAsInt());
        assertEquals(2, GradeUtils.getGrade(saved.get("graduationYear").getAsInt()));
        assertEquals("小明同学", UserManager.getInstance().getProfile().name);

        // A second change within the server's edit interval is refused with 403.
        server.setProfileEditInterval(30L * 24 * 3600 * 1000);
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        again.<EditText>findViewById(R.id.edit_name).setText("小红");
        again.findViewById(R.id.button_ok).performClick();
        // The refusal toast appears only after the server's 403 comes back, so the looper is
        // pumped until the text matches.
        AppTestBase.await(() -> "你的帐号存在违规行为\n30天内不允许修改个人信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // The refused edit leaves the profile in UserManager as it was saved before.
        assertEquals("小明同学", UserManager.getInstance().getProfile().name);
    }

    @Test
    public void aPickedPictureIsCroppedSquareUploadedAndSavedAsTheAvatar() throws Exception {
        Profile stored = new Profile();
        stored.userId = userId;
        stored.name = "小明";
        stored.provinceId = 11;
        stored.birthYear = 2012;
        stored.birthMonth = 3;
        stored.birthDay = 7;
        // Derived from the birth date fields, so those must be set first.
        stored.graduationYear = stored.getGraduationYear();
        UserManager.getInstance().setProfile(stored);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.image_avatar).performClick();
        PhotoSourceDialog source = dialog(activity, PhotoSourceDialog.class);
        // Looked up by resource name through getIdentifier; an unknown name returns 0,
        // findViewById then yields null, and the click throws.
        source.getDialog().findViewById(activity.getResources().getIdentifier("gallery", "id",
                activity.getPackageName())).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The gallery answers a 600 x 400 picture.
        File picture = new File(activity.getCacheDir(), "gallery.png");
        // A non-square 600 × 400 picture, so the square crop has to change its shape.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        OutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The picked file is returned as a file URI in the result data, as a gallery app answers.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_image_done).performClick();
        // Done sets RESULT_OK and a result intent, which is handed to the profile screen
        // unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The upload completes asynchronously and signals success with a toast, so the looper is
        // pumped until that toast appears.
        AppTestBase.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new avatar is shown from its image URL on the gallery host.
        ImageView avatar = activity.findViewById(R.id.image_avatar);
        // 270 px is the avatar's side after cropping and scaling; the server's copy is checked for
        // the same size below.
        AppTestBase.await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 270);
        AsyncRoundImageView view = (AsyncRoundImageView) avatar;
        assertTrue(view.isThemeEnabled());

        // Leaving now asks first; staying and saving keeps the uploaded id as the avatar.
        activity.onBackPressed();
        dialog(activity, EditProfileActivity.ExitConfirmDialog.class).getDialog()
                .findViewById(R.id.btn_negative).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_ok).performClick();
        AppTestBase.await(activity::isFinishing);
        String avatarId = new JsonParser().parse(server.getProfile(userId)).getAsJsonObject()
                .get("avatarId").getAsString();
        assertEquals(avatarId, UserManager.getInstance().getProfile().avatarId);
        // getUpload returns the stored bytes, which ImageIO decodes on the JVM, independently of
        // Android's Bitmap.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.getUpload(avatarId)));
        assertEquals(270, image.getWidth());
        assertEquals(270, image.getHeight());

        // Another image shown from the cache, then this one again once it left the caches: it loads.
        String url = AppBootstrap.getImageUrl(avatarId, 0), other = AppBootstrap.getImageUrl(avatarId, 100);
        // Seeding the disk cache with a 10 × 10 bitmap shows loadUrl serving a cached file
        // synchronously: the width is 10 without any waiting.
        new ImageDiskCache().saveBitmap(other, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        view.loadUrl(other);
        assertEquals(10, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // Nulling ImageCache.instance and deleting the disk file leaves no cached copy, so the
        // next load must fetch from the server.
        ImageCache.instance = null;
        assertTrue(new ImageDiskCache().getFile(url).delete());
        view.loadUrl(url);
        AppTestBase.await(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 270);
    }

    @Test
    public void compressingAPictureLeavesOnlyTheReturnedStreamOpen() throws Exception {
        int before = openCompressedFiles();
        // Compresses a 30 × 30 bitmap at quality 80 and closes the returned stream at once.
        BitmapFileUtils.compressToStream(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), 80).close();
        // Uses <= rather than ==, since files open beforehand may have been closed in between.
        assertTrue(openCompressedFiles() <= before);
    }

    /** How many files this process has open in the compressed pictures' folder. */
    private static int openCompressedFiles() throws IOException {
        int count = 0;
        // /proc/self/fd lists this process's open descriptors as links; it exists only on Linux,
        // and elsewhere listFiles returns null and the loop throws.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // The canonical path resolves each link to the path of the file it has open.
            count += fd.getCanonicalPath().contains("/bitmap_compress/") ? 1 : 0;
        }
        return count;
    }

    private static <T extends DialogFragment> T dialog(EditProfileActivity activity, Class<T> clazz) {
        // Fragment transactions are posted, so the looper is idled before the lookup; an absent
        // dialog yields null.
        shadowOf(Looper.getMainLooper()).idle();
        return clazz.cast(activity.getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName()));
    }

    private static void clickPositive(EditProfileActivity activity, Class<? extends DialogFragment> clazz) {
        dialog(activity, clazz).getDialog().findViewById(R.id.btn_positive).performClick();
        // Idles again so the dialog's dismissal and its callback to the screen have run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
