/*
 * Robolectric tests that drive the account screens end to end against StubServer: signup, logout
 * and login again, refused login and password reset, signup validation, profile edit with a
 * gallery photo, and password change. Each test clicks real views, then checks both what the
 * screens show and what StubServer recorded, along with the user id or image saved through
 * PreferenceConnector. Under Robolectric a started activity is only recorded, so the login and
 * next helpers take that intent and build the activity themselves. otherMenus opens the drawer
 * tab, and openAccount lays out its list so rows exist to click.
 */
package com.jalrefen.napuledeliveryitalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.fragment.FragChangePassword;
import com.jalrefen.napuledeliveryitalia.fragment.FragForgotPassword;
import com.jalrefen.napuledeliveryitalia.fragment.FragLogin;
import com.jalrefen.napuledeliveryitalia.fragment.FragMyAccount;
import com.jalrefen.napuledeliveryitalia.fragment.FragOtherMenus;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;
import com.jalrefen.napuledeliveryitalia.fragment.FragSignup;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AppTestBase for the waiting helpers (waitForFragment, waitForText, waitUntil,
 * visibleFragment, screenText) and for launchHome.
 */
public class AccountTest extends AppTestBase {

    @Test
    public void signupLogoutAndLoginAgainShowNameInMenuHeader() {
        // The home screen starts on the restaurant search, which must be shown before the menu tab
        // is used.
        ActHome home = launchHome();
        waitForFragment(home, FragSearchRestaurant.class);
        FragOtherMenus menus = otherMenus(home);
        // The login row starts ActLoginSignup, which next() builds from the recorded intent.
        menus.getView().findViewById(R.id.relativeDrawerLogin).performClick();
        ActLoginSignup login = next(ActLoginSignup.class);
        waitForFragment(login, FragLogin.class).getView().findViewById(R.id.login_txt_signup).performClick();
        View signup = waitForFragment(login, FragSignup.class).getView();
        // fillSignup always types Luca Bianchi and the password segreta1, which is why the later
        // login uses that password.
        fillSignup(signup, "luca.bianchi@example.it", "3331234567");
        signup.findViewById(R.id.signup_btn_signup).performClick();

        // A successful signup starts ActHome, so reaching it shows the signup went through.
        home = next(ActHome.class);
        JsonObject user = StubServer.findUserByEmail("luca.bianchi@example.it");
        assertEquals("Luca", user.get("first_name").getAsString());
        assertEquals("3331234567", user.get("phone").getAsString());
        // headerName trims the shown name and gives "" when the view is hidden, so this checks the
        // header is visible with first and last name.
        assertEquals("Luca Bianchi", headerName(otherMenus(home)));

        otherMenus(home).getView().findViewById(R.id.relativeDrawerLogout).performClick();
        // Logout asks for confirmation; the yes button of the newest dialog carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogYes).performClick();
        waitForFragment(home, FragSearchRestaurant.class);
        // The "" default makes this pass whether the id was removed or overwritten with an empty
        // string.
        assertEquals("", PreferenceConnector.readString(home, "KEY_USER_ID", ""));
        menus = otherMenus(home);
        assertEquals(View.VISIBLE, menus.getView().findViewById(R.id.relativeDrawerLogin).getVisibility());

        // Set before logging in so the failure is hit during that login, which must still reach
        // ActHome and fill the header.
        StubServer.setFailure("doUpdateDeviceToken", 500); // the token call that a login sends fails: no harm
        home = login("luca.bianchi@example.it", "segreta1");
        // Gives pending callbacks time to finish before the header is read.
        waitAWhile();
        assertEquals("Luca Bianchi", headerName(otherMenus(home)));
    }

    @Test
    public void wrongPasswordAndUnknownResetEmailAreRefused() {
        // Built directly, not from home, so the login screen is tested on its own.
        ActLoginSignup login = Robolectric.buildActivity(ActLoginSignup.class).setup().get();
        View view = waitForFragment(login, FragLogin.class).getView();
        type(view, R.id.login_edt_email, "mario.rossi@example.it");
        type(view, R.id.login_edt_password, "sbagliata");
        view.findViewById(R.id.login_btn_login).performClick();
        // A wrong password must show the invalid-login message and leave no user id stored.
        waitForText(login, login.getString(R.string.msg_invalid_login));
        assertEquals("", PreferenceConnector.readString(login, "KEY_USER_ID", ""));

        view.findViewById(R.id.login_txt_forgot_password).performClick();
        View forgot = waitForFragment(login, FragForgotPassword.class).getView();
        // An email the stub does not know must be refused with its own message.
        type(forgot, R.id.forgot_edt_email, "nessuno@example.it");
        forgot.findViewById(R.id.forgot_btn_send).performClick();
        waitForText(login, login.getString(R.string.msg_email_not_found));
        // No reset may be recorded for the refused email.
        assertTrue(StubServer.getPasswordResets().isEmpty());

        type(forgot, R.id.forgot_edt_email, "mario.rossi@example.it");
        forgot.findViewById(R.id.forgot_btn_send).performClick();
        // A successful reset sends the user back to FragLogin and records exactly one reset.
        waitForFragment(login, FragLogin.class);
        waitForText(login, login.getString(R.string.reset_password_success));
        assertEquals(1, StubServer.getPasswordResets().size());
    }

    @Test
    public void signupRefusesShortPhoneAndBadEmail() {
        ActLoginSignup login = Robolectric.buildActivity(ActLoginSignup.class).setup().get();
        waitForFragment(login, FragLogin.class).getView().findViewById(R.id.login_txt_signup).performClick();
        View signup = waitForFragment(login, FragSignup.class).getView();
        // One digit short of Config.PHONE_LENGTH: if that length were 10, this would be nine 3s.
        // The expected message is formatted with the same length.
        fillSignup(signup, "luca.bianchi@example.it", "3".repeat(Config.PHONE_LENGTH - 1));
        signup.findViewById(R.id.signup_btn_signup).performClick();
        waitForText(login, login.getString(R.string.valid_phone_error, Config.PHONE_LENGTH));

        // The phone is now valid, so only the email without a dot after the @ part is left to be
        // refused.
        fillSignup(signup, "luca.bianchi@example", "3331234567");
        signup.findViewById(R.id.signup_btn_signup).performClick();
        waitForText(login, login.getString(R.string.valid_email_error));
        // No user may be created, and the signup screen must still be the visible fragment.
        assertNull(StubServer.findUserByEmail("luca.bianchi@example"));
        assertEquals(FragSignup.class, visibleFragment(login).getClass());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the default graphics mode cannot decode the picked photo
    public void profileEditAndGalleryPhotoAreStored() throws IOException {
        // Uses a user the stub already knows.
        ActHome home = login("mario.rossi@example.it", "mario123");
        View account = openAccount(home).getView();
        assertEquals("Mario", ((TextView) account.findViewById(R.id.account_edt_first_name)).getText().toString());
        type(account, R.id.account_edt_first_name, "Marco");
        type(account, R.id.account_edt_phone, "3339876543");

        // The photo click shows a dialog; its no button leads to the gallery, as the ACTION_PICK
        // assertion below checks.
        account.findViewById(R.id.account_img_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogNo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Writes a real 8 by 8 JPEG to the app's files dir and keeps its bytes, to compare later
        // with what the stub stored.
        File photo = new File(home.getFilesDir(), "foto.jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(bytes); }
        // Delivers RESULT_OK with the file Uri to the activity, as if the gallery had returned the
        // photo.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Drawable preview = ((ImageView) account.findViewById(R.id.account_img_profile)).getDrawable();
        // A width of 8 shows the picked file was decoded and put into the preview.
        assertEquals(8, ((BitmapDrawable) preview).getBitmap().getWidth());
        // Runs tasks posted to the main looper, so any error they would show is on screen before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screenText(home).contains(home.getString(R.string.default_error)));
        // Save sends the typed names and phone along with the picked photo.
        account.findViewById(R.id.account_btn_save).performClick();

        waitForText(home, home.getString(R.string.profile_updated));
        JsonObject user = StubServer.findUserByEmail("mario.rossi@example.it");
        assertEquals("Marco", user.get("first_name").getAsString());
        assertEquals("3339876543", user.get("phone").getAsString());
        String image = user.get("profile_image").getAsString();
        // The stub keys stored images by file name, so the part after the last slash is taken:
        // a/b/p1.jpg gives p1.jpg.
        byte[] stored = StubServer.getImages().get(image.substring(image.lastIndexOf('/') + 1));
        // Byte-for-byte equality shows the photo was uploaded unchanged.
        assertTrue(java.util.Arrays.equals(bytes, stored));
        // The stored preference must hold the same image reference the server returned.
        assertEquals(image, PreferenceConnector.readString(home, "KEY_USER_PROFILE_IMAGE", ""));
    }

    @Test
    public void changePasswordRefusesWrongOldAndAcceptsRightOne() {
        ActHome home = login("mario.rossi@example.it", "mario123");
        openAccount(home).getView().findViewById(R.id.account_txt_change_password).performClick();
        View change = waitForFragment(home, FragChangePassword.class).getView();
        // fillPasswords also clicks save, so each call is one change attempt.
        fillPasswords(change, "sbagliata", "pizza456");
        waitForText(home, home.getString(R.string.msg_wrong_old_password));
        // The refused attempt must leave the stub's password unchanged.
        assertEquals("mario123", StubServer.findUserByEmail("mario.rossi@example.it").get("password").getAsString());

        fillPasswords(change, "mario123", "pizza456");
        waitForText(home, home.getString(R.string.password_changed));
        assertEquals("pizza456", StubServer.findUserByEmail("mario.rossi@example.it").get("password").getAsString());
        // next() inside login waits for ActHome, so this only passes if the new password is
        // accepted.
        login("mario.rossi@example.it", "pizza456");
    }

    /**
     * Types the new password into both the new and confirm fields, so mismatch checks are not what
     * is tested, then saves.
     */
    private static void fillPasswords(View view, String old, String fresh) {
        type(view, R.id.change_password_edt_old, old);
        type(view, R.id.change_password_edt_new, fresh);
        type(view, R.id.change_password_edt_confirm, fresh);
        view.findViewById(R.id.change_password_btn_save).performClick();
    }

    /**
     * Only email and phone vary between calls; names, password and address are fixed.
     */
    private static void fillSignup(View view, String email, String phone) {
        type(view, R.id.signup_edt_name, "Luca");
        type(view, R.id.signup_edt_last_name, "Bianchi");
        type(view, R.id.signup_edt_email, email);
        type(view, R.id.signup_edt_password, "segreta1");
        type(view, R.id.signup_edt_phone, phone);
        type(view, R.id.signup_edt_address, "Piazza Dante, Napoli");
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** Logs in on a fresh ActLoginSignup (as ActHome.openLoginPage opens it) and returns the ActHome it opens. */
    private static ActHome login(String email, String password) {
        // A fresh activity each time, independent of whatever screen the caller had open.
        ActLoginSignup login = Robolectric.buildActivity(ActLoginSignup.class).setup().get();
        View view = waitForFragment(login, FragLogin.class).getView();
        type(view, R.id.login_edt_email, email);
        type(view, R.id.login_edt_password, password);
        view.findViewById(R.id.login_btn_login).performClick();
        return next(ActHome.class);
    }

    /**
     * Waits for the next started activity of the given class, builds it with that intent so its
     * extras reach it, and waits until it shows a fragment.
     */
    private static <T extends Activity> T next(Class<T> type) {
        // A one-slot array so the lambda can store the intent it polled; a plain local would have
        // to be effectively final.
        final Intent[] next = new Intent[1];
        // Each poll takes one intent off Robolectric's started-activity queue, so intents for
        // other classes are dropped while waiting.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, next[0]).setup().get();
        waitUntil(() -> visibleFragment((androidx.fragment.app.FragmentActivity) activity) != null);
        return activity;
    }

    /**
     * Clicking the tab swaps in FragOtherMenus, which is waited for before use.
     */
    private static FragOtherMenus otherMenus(ActHome home) {
        home.findViewById(R.id.layoutOtherMenuTab).performClick();
        return waitForFragment(home, FragOtherMenus.class);
    }

    /**
     * A hidden name view counts as "", which is what a logged-out header compares as.
     */
    private static String headerName(FragOtherMenus menus) {
        TextView name = menus.getView().findViewById(R.id.other_menu_txt_user_name);
        return name.getVisibility() == View.VISIBLE ? name.getText().toString().trim() : "";
    }

    /** Other menus → the "my account" row. */
    private static FragMyAccount openAccount(ActHome home) {
        // Measured and laid out at a fixed 1080 by 1920 so the RecyclerView binds its rows;
        // without layout findViewHolderForAdapterPosition has no holders to return.
        RecyclerView rv = otherMenus(home).getView().findViewById(R.id.other_menu_rv_other_menu);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Finds the row by its label rather than by position, so a change in menu order does not
        // break the test.
        String label = home.getString(R.string.other_menu_3);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Clicks every row whose text contains the label, then waits for the account fragment.
            if (screenText(row).contains(label)) row.findViewById(R.id.root_menu).performClick();
        }
        return waitForFragment(home, FragMyAccount.class);
    }
}
