/*
 * Shows one lesson pack's lessons in a LessonListView and keeps the shared toolbar in step with
 * them. setupToolbar runs when the view is created, on start, when the page becomes visible and on
 * every UpdatePacksEvent; each time it resets the menu, sets the pack's title if this screen is on
 * top, and offers a buy item while the pack is locked. Buying the pack or finding it owned hides
 * that item and redraws the list, and stopping or leaving the page hides the item too.
 */
package com.zenmelin.puppr.flow.screens

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.zenmelin.puppr.R
import com.zenmelin.puppr.State
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.events.UpdatePacksEvent
import com.zenmelin.puppr.flow.BackStackFragment
import com.zenmelin.puppr.flow.LessonUnlockView
import com.zenmelin.puppr.iap.GoogleIap
import com.zenmelin.puppr.iap.Iap
import com.zenmelin.puppr.misc.phrase

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeLessonListFragment : BackStackFragment() {
  lateinit var lessonListView: LessonListView

  /**
   * Set in setup from the arguments, or to the pack keyed "Basics" when none was passed;
   * setupToolbar needs it to be non-null by the time it runs.
   */
  var lessonPack: LessonPack? = null

  override fun getRootFragment(): Fragment = this

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.lesson_list, container, false)
    // Order matters: inflate sets lessonListView before setup binds the pack to it, and setup sets
    // lessonPack before setupToolbar reads it.
    inflate(view)
    setup()
    setupToolbar()
    return view
  }

  fun inflate(view: View) {
    // The root of the layout must be a LessonListView, or this cast throws.
    lessonListView = view as LessonListView
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: UpdatePacksEvent) {
    // Events that arrive after detach are ignored.
    if (activity == null) {
      return
    }
    // A pack update can change the lock state, so the buy item and the list rows are both redone.
    setupToolbar()
    lessonListView.recyclerView.adapter?.notifyDataSetChanged()
  }

  override fun onStart() {
    super.onStart()
    setupToolbar()
    // Registering in onStart and unregistering in onStop means pack updates arrive only while this
    // fragment is started.
    EventBus.getDefault().register(this)
  }

  override fun onStop() {
    super.onStop()
    // Hides only the buy item; the title and any other items are left for the next screen's setup.
    if (activity != null) (activity as MainActivity).hideMenuItem(R.id.buy)
    EventBus.getDefault().unregister(this)
  }

  /**
   * The pager calls this as pages switch: becoming visible rebuilds the toolbar and the list, and
   * becoming hidden drops the buy item.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      if (activity == null) {
        return
      }
      setupToolbar()

      // This hint can arrive before onCreateView, when the list view is not yet set.
      if (::lessonListView.isInitialized) {
        lessonListView.recyclerView?.adapter?.notifyDataSetChanged()
      }
    } else {
      if (activity != null) (activity as MainActivity).hideMenuItem(R.id.buy)
    }
  }

  fun setup() {
    if (arguments != null) {
      // Packs are loaded here so the fallback lookup by key below has data.
      if (LessonDataHelper.lessonPacks == null) {
        LessonDataHelper.initLessonPacks(context!!)
      }
      // The pack itself arrives as a Serializable under LESSON_PACK_ID, so a missing entry leaves
      // lessonPack null here.
      lessonPack = arguments!!.getSerializable(LESSON_PACK_ID) as LessonPack?
      lessonPack?.let { lessonListView.bindLessonPack(it) }
    }
    // Without a serialized pack, the pack keyed "Basics" is used for the toolbar and lock state,
    // but it is not bound to the list.
    if (lessonPack == null) {
      lessonPack = LessonDataHelper.lessonPackWithKey("Basics")
    }
  }

  fun setupToolbar() {
    // Skipped while detached; otherwise each call resets the whole menu, so the buy item is the
    // only item this screen leaves shown.
    if (activity == null) return
    (activity as MainActivity).updateToolbar()
    (activity as MainActivity).resetToolbar()

    // Only the top fragment sets the title, so a page that is present but not on top does not
    // overwrite the toolbar title.
    if ((activity as MainActivity).getCurrentFragment() is HomeLessonListFragment) {
      (activity as MainActivity).setToolbarTitle(
          context?.phrase(lessonPack?.title ?: "").toString())
    }

    // The buy item is added only for a locked pack, and setup first clears every toolbar item
    // listener.
    if (context != null && State.isLocked(lessonPack!!)) {
      (activity as MainActivity).showMenuItem(R.id.buy) {
        // Each tap logs the unlock and builds a new dialog with a new LessonUnlockView, so no
        // dialog state carries over between taps.
        Analytics.onUnlockClicked(context!!, lessonPack!!)
        // Inflated with a null parent, so the dialog sizes the view; the layout's root must be a
        // LessonUnlockView, or the cast throws.
        val lessonUnlockView =
            LayoutInflater.from(context).inflate(R.layout.lesson_locked_dialog, null)
                as LessonUnlockView
        val alertDialog =
            AlertDialog.Builder(context!!, R.style.Puppr_Dialog_Alert)
                .setTitle(R.string.unlock_lesson_pack)
                .setNegativeButton(R.string.cancel, null)
                .setView(lessonUnlockView)
                .create()
        // The dialog is shown first because its title view and buttons exist only after show();
        // before that, getButton can return null.
        alertDialog.show()
        // bind gets the pack, null as its second argument, the purchase callbacks, and a trailing
        // lambda that closes this dialog and opens the full-screen subscription offer instead.
        lessonUnlockView.bind(
            lessonPack!!,
            null,
            object : Iap.Callback {
              override fun onAlreadyOwned() {
                // Owning the pack and buying it end the same way: the dialog closes, the buy item
                // is hidden and the list redraws.
                alertDialog.dismiss()
                (activity as MainActivity).hideMenuItem(R.id.buy)
                lessonListView.recyclerView.adapter?.notifyDataSetChanged()
              }

              override fun onPurchaseSuccessful() {
                alertDialog.dismiss()
                (activity as MainActivity).hideMenuItem(R.id.buy)
                lessonListView.recyclerView.adapter?.notifyDataSetChanged()
              }

              override fun onPurchasedFailed(errorCode: Int) {
                // Error code 1 returns early, leaving the dialog open with no toast; every other
                // code dismisses it and shows the error text.
                if (errorCode == 1) return
                alertDialog.dismiss()
                Toast.makeText(context, GoogleIap.errorString(errorCode), Toast.LENGTH_LONG)
                    .show()
              }
            }) {
              alertDialog.dismiss()
              (activity as MainActivity).onUnlockRequested()
            }
        // alertTitle is the AppCompat dialog's own title view; findViewById can return null, so
        // the typeface is set through a safe call.
        val body =
            alertDialog.findViewById<TextView>(R.id.alertTitle)
        val myCustomFont: Typeface =
            Typeface.createFromAsset(activity?.assets, "fonts/Trenda/Trenda-Semibold.otf")
        body?.typeface = myCustomFont
        val btnNegativeControl = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnNegativeControl.typeface = myCustomFont
      }
    }
  }

  companion object {
    /**
     * The argument key that callers put the pack under and that setup reads with getSerializable.
     */
    val LESSON_PACK_ID = ".lessonPackId"
  }
}
