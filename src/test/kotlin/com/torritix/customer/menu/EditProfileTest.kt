/*
 * Robolectric tests that drive the edit-profile screen the way a user reaches it, from
 * SettingsActivity, against the server that BackendRule provides. Each test signs a user in first,
 * so openProfile has a profile to show. It then taps modify, types a name and taps save. settle
 * waits until the screen finishes, and the test then checks the server's user record. The first
 * test also checks the last toast, the profile kept in SharedPrefs and a fresh screen. The second
 * test first hands the picker a file that does not exist, so only the name can reach the server.
 */
package com.torritix.customer.menu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.menu.settings.SettingsActivity
import com.torritix.customer.ui.menu.settings.editprofile.EditProfileActivity
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.webservices.models.AppDetail
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Edit profile from Settings: a new name, no picture, saved on the stand-in and shown when the
 * profile is opened again.
 */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    /**
     * Exposed through a getter so JUnit can apply the rule; it supplies the server and the signIn
     * helper that both tests call first.
     */
    @get:Rule
    val backend = BackendRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper 20 ms per try inside waitUntil, so posted callbacks and replies
     * run, until cond holds.
     */
    private fun settle(cond: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        cond()
    }

    /** Settings -> Edit profile, as the user taps it. */
    private fun openProfile(): EditProfileActivity {
        // setup() runs create, start and resume, so the click listener is in place before the tap.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tvEditProfile).performClick()
        // Robolectric records the started intent instead of launching it. EditProfileActivity is
        // built from that same intent, so any extras Settings puts on it carry over.
        val intent = shadowOf(settings).nextStartedActivity
        return Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
    }

    @Test
    fun newNameIsSavedAndShown() {
        val user = backend.signIn(name = "Ana Lopez")
        val profile = openProfile()
        // The name shown must come from the signed-in user before any edit.
        assertEquals("Ana Lopez", profile.findViewById<TextView>(R.id.tvName).text.toString())

        profile.findViewById<View>(R.id.tvModifyButton).performClick()
        // Leading and trailing spaces are typed on purpose. The expected saved name has none, so
        // saving must trim them and keep the inner spaces.
        profile.findViewById<EditText>(R.id.etName).setText("  Ana Maria Lopez ")
        profile.findViewById<View>(R.id.tvSave).performClick()
        // The screen finishes after saving, so isFinishing marks the end of the save.
        settle { profile.isFinishing }

        assertEquals("Ana Maria Lopez", user.name)
        // No picture was picked, so the server's user must still have none.
        assertEquals(null, user.profilePic)
        assertEquals(app.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast())
        // The updated profile is also cached locally under PROFILE and read back as an AppDetail.
        val saved = SharedPrefs.with(app).getObject(PROFILE, AppDetail::class.java)
        assertEquals("Ana Maria Lopez", saved.user?.name)

        // A newly built screen must show the new name, not the one from sign-in.
        assertEquals("Ana Maria Lopez", openProfile().findViewById<TextView>(R.id.tvName).text.toString())
    }

    /** A gallery picture that can't be read is left out: the name is saved without a picture. */
    @Test
    fun unreadableGalleryPictureIsLeftOut() {
        val user = backend.signIn(name = "Ana Lopez")
        val profile = openProfile()
        // Granted before the tap, since the test expects the picture-source dialog right after it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profile.findViewById<View>(R.id.ivProfilePic).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 1 of the dialog's list is clicked, and the next for-result intent is taken as the
        // gallery pick.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        val pick = shadowOf(profile).nextStartedActivityForResult
        // The result carries a file URI for gone.jpg in the cache dir, which the test never
        // creates, so the picture cannot be read.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "gone.jpg"))))

        profile.findViewById<View>(R.id.tvModifyButton).performClick()
        profile.findViewById<EditText>(R.id.etName).setText("Ana Maria Lopez")
        profile.findViewById<View>(R.id.tvSave).performClick()
        settle { profile.isFinishing }
        assertEquals("Ana Maria Lopez", user.name)
        // The unreadable picture leaves profilePic null while the name change still reaches the
        // server.
        assertEquals(null, user.profilePic)
    }
}
