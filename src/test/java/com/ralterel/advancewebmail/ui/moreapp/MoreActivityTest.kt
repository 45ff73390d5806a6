/*
 * Runs the more-apps screen under Robolectric against the stub database. The tests check the
 * action bar, how the cards are filled, and the three outcomes of the download dialog. Tests that
 * read data call start, which drains the main looper so the stub's posted callback has already
 * run. One test picks the read file through a system property, and the After method clears it.
 */
package com.ralterel.advancewebmail.ui.moreapp

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.ralterel.advancewebmail.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Starts the screen as the launcher does, on the sample database, stubs/database.json. */
@RunWith(RobolectricTestRunner::class)
class MoreActivityTest {

    /**
     * These are card prefixes that build view ids such as radio_app, radio_name and
     * radio_download. Their order matches the expected name and description lists.
     */
    private val cards = listOf("radio", "sendme", "palmpin", "lite", "gen")

    private fun start(): MoreActivity {
        val application = RuntimeEnvironment.getApplication()
        // Going through the launch intent also checks the manifest, because the next line asserts
        // that the launcher entry resolves to MoreActivity.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        assertEquals(MoreActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MoreActivity::class.java, intent).setup().get()
        // The stub posts its result to the main looper, so without this idle the cards would not
        // yet be filled when the tests assert.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MoreActivity.view(name: String): View =
        findViewById(resources.getIdentifier(name, "id", packageName))

    private fun MoreActivity.text(name: String) = (view(name) as TextView).text.toString()

    /**
     * Clicks a card's download view, presses the given button on the newest alert dialog, then
     * idles so that work posted by the click runs.
     */
    private fun clickDownload(activity: MoreActivity, card: String, button: Int): AlertDialog {
        activity.view("${card}_download").performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @After
    fun useSampleDatabase() {
        // Clearing the property makes later tests read the default stubs/database.json again, so
        // the missing file set by failedReadLeavesCardsGone does not carry over.
        System.clearProperty("firebase.database.file")
    }

    @Test
    fun launcherShowsMoreScreenWithUpArrow() {
        val activity = start()
        val actionBar = activity.supportActionBar!!
        assertEquals(activity.getString(R.string.more_title), actionBar.title)
        // A nonzero AND with DISPLAY_HOME_AS_UP means the up arrow is enabled.
        assertNotEquals(0, actionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.single() is MoreFragment)
    }

    @Test
    fun launchStartsMoreActivity() {
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        MoreActivity.launch(other)
        assertEquals(MoreActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
    }

    @Test
    fun upClosesTheScreen() {
        val activity = start()
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun entriesFillTheirCardsAndSkippedOnesShowNothing() {
        val activity = start()
        for (card in cards) {
            assertEquals(View.VISIBLE, activity.view("${card}_app").visibility)
        }
        assertEquals(listOf("Radio", "SendMe", "PalmPin", "Lite", "Gen"), cards.map { activity.text("${it}_name") })
        assertEquals(listOf("Live radio", "File sharing", "Notes", "Light mail", "Generator"),
            cards.map { activity.text("${it}_app_desc") })
    }

    @Test
    fun leavingBeforeTheReadArrives() {
        // The activity is destroyed before the looper runs, so the queued read result arrives
        // after destroy. The test passes only if nothing throws at that point.
        Robolectric.buildActivity(MoreActivity::class.java).create().start().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun failedReadLeavesCardsGone() {
        // No such file exists, so the stub's read throws and it posts onCancelled instead of data.
        System.setProperty("firebase.database.file", "missing.json")
        val activity = start()
        for (card in cards) {
            assertEquals(View.GONE, activity.view("${card}_app").visibility)
        }
    }

    @Test
    fun downloadAsksThenOpensStorePage() {
        val activity = start()
        // The negative button is pressed first, so the activity start checked afterwards must come
        // from the positive click.
        val dialog = clickDownload(activity, "radio", AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Radio", shadowOf(dialog).title)
        assertEquals("Open Radio?", shadowOf(dialog).message)
        assertFalse(dialog.isShowing)
        clickDownload(activity, "radio", AlertDialog.BUTTON_POSITIVE)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.example.radio", intent.dataString)
    }

    @Test
    fun downloadOpensInstalledApp() {
        val activity = start()
        val installed = ComponentName("com.example.sendme", "com.example.sendme.Main")
        // Registering a launcher activity for the card's package makes that package look
        // installed. The positive button is then expected to start this component rather than the
        // store.
        shadowOf(activity.packageManager).addActivityIfNotPresent(installed)
        shadowOf(activity.packageManager).addIntentFilterForActivity(installed,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        clickDownload(activity, "sendme", AlertDialog.BUTTON_POSITIVE)
        assertEquals(installed, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun downloadWithoutStoreShowsToast() {
        val activity = start()
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which the toast case relies on.
        shadowOf(activity.application).checkActivities(true)
        clickDownload(activity, "lite", AlertDialog.BUTTON_POSITIVE)
        assertEquals("Google Play Market not found!", ShadowToast.getTextOfLatestToast())
    }
}
